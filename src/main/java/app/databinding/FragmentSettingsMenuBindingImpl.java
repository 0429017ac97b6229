/*
 * Concrete settings menu binding that shows or hides the detail views according to the visible
 * flag. The constructor collects the layout's views into a ten-slot array via mapBindings, assigns
 * them to fields and marks everything dirty. setVisible records the value, sets dirty bit 0x1 and
 * requests a rebind. executeBindings later takes and clears the dirty bits under the object's lock
 * and applies VISIBLE or GONE to two views. The flags are guarded by synchronized(this) because
 * setters set them while executeBindings reads and clears them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.R;

public class FragmentSettingsMenuBindingImpl extends FragmentSettingsMenuBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the listed view ids to fixed slots 5 to 9 of the bindings array that mapBindings
        // fills; the constructor casts each slot by these indices.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menu_how_to_use, 5);
        sViewsWithIds.put(R.id.menu_notifications, 6);
        sViewsWithIds.put(R.id.menu_feedback, 7);
        sViewsWithIds.put(R.id.menu_privacy, 8);
        sViewsWithIds.put(R.id.banner_container, 9);
    }
    // views
    @NonNull
    private final ScrollView scrollRoot;
    @NonNull
    private final LinearLayout contentLayout;
    @Nullable
    private final SettingsBannerBinding settingsBanner;
    @NonNull
    private final View detailView;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): visible
        flag 1 (0x2L): all
    flag mapping end*/

    public FragmentSettingsMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the size of the bindings array, covering slots 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            );
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // Slot 4 may be empty, in which case no banner binding is created and settingsBanner stays
        // null.
        this.settingsBanner = bindings[4] != null ? SettingsBannerBinding.bind((View) bindings[4]) : null;
        this.detailView = (View) bindings[3];
        this.detailView.setTag(null);
        this.settingsMenuDetailBlock.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, leaving only the all bit 0x2; executeBindings tests
                // the mask 0x3, so this forces visibility to be reapplied even if visible never
                // changed.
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
        // 13 is the variable id of "visible"
        if (13 == variableId) {
            // The cast unboxes to boolean, so a null variable passed with id 13 throws
            // NullPointerException.
            setVisible((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVisible(boolean Visible) {
        this.mVisible = Visible;
        synchronized(this) {
            // ORs bit 0x1 so that a pending all bit from invalidateAll survives.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 13, the same id setVariable accepts.
        notifyPropertyChanged(13);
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
            // Copies and clears the flags in one locked step, so a setter running after this point
            // marks a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean visible = mVisible;
        int visibility = 0;

        // Either the visible bit 0x1 or the all bit 0x2 leads here; e.g. flags 0x2 from
        // invalidateAll with visible false give GONE.
        if ((dirtyFlags & 0x3L) != 0) {
            if((dirtyFlags & 0x3L) != 0) {
                if(visible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read visible ? View.VISIBLE : View.GONE
                visibility = ((visible) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both views get the same value, so the detail view and the detail block text show or
            // hide together.
            this.detailView.setVisibility(visibility);
            this.settingsMenuDetailBlock.setVisibility(visibility);
        }
    }
}
