/*
 * Concrete native ad binding that copies the call-to-action, body and headline strings of a
 * NativeAd into the card's views. Construction maps the layout into a six-slot array, assigns the
 * fields and marks all bindings dirty. setNativeAd stores the ad, sets dirty bit 0x1 and requests
 * a rebind. executeBindings takes the dirty bits under the lock and, if either known bit is set,
 * reads the three strings and pushes them to the views. The ad view and media view are exposed but
 * receive no values here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaldavia.app.R;

public class NativeAdBindingImpl extends NativeAdBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts the ad view and media view in slots 4 and 5, which the constructor casts by index.
        sViewsWithIds.put(R.id.adview, 4);
        sViewsWithIds.put(R.id.mediaView, 5);
    }
    // views
    @NonNull
    private final CardView rootCard;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): nativeAd
        flag 1 (0x2L): all
    flag mapping end*/

    public NativeAdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count, covering indices 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NativeAdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (NativeAdView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (MediaView) bindings[5]
            );
        this.callToAction.setTag(null);
        this.body.setTag(null);
        this.headline.setTag(null);
        this.rootCard = (CardView) bindings[0];
        this.rootCard.setTag(null);
        setRootTag(root);
        // Sets the all bit, so the first pass writes the texts even before an ad is set, which
        // leaves them null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the variable id of "nativeAd"
        if (2 == variableId) {
            // The cast accepts null; an object of another type throws ClassCastException.
            setNativeAd((NativeAd) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNativeAd(@Nullable NativeAd NativeAd) {
        this.mNativeAd = NativeAd;
        synchronized(this) {
            // ORs rather than overwrites, so a pending all bit from invalidateAll is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and zeroed together under the lock, so a later setNativeAd
            // schedules its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NativeAd nativeAd = mNativeAd;
        String nativeAdCallToAction = null;
        String nativeAdBody = null;
        String nativeAdHeadline = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no ad, the three strings stay null and the views are cleared rather than
                // keeping old text.
                if (nativeAd != null) {
                    // read nativeAd.callToAction
                    nativeAdCallToAction = nativeAd.getCallToAction();
                    // read nativeAd.body
                    nativeAdBody = nativeAd.getBody();
                    // read nativeAd.headline
                    nativeAdHeadline = nativeAd.getHeadline();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs for either bit; e.g. after invalidateAll (0x2) with ad A set, all three views
            // take A's strings.
            TextViewBindingAdapter.setText(this.callToAction, nativeAdCallToAction);
            TextViewBindingAdapter.setText(this.body, nativeAdBody);
            TextViewBindingAdapter.setText(this.headline, nativeAdHeadline);
        }
    }
}
