/*
 * Drives a favourite-location row from three inputs. A nullable location's name fills the text
 * view, a click listener goes on the delete image, and swipeActive shows that image as VISIBLE or
 * GONE. Each setter stores its value and goes through changed, which ORs one bit into dirtyFlags
 * under the lock, then notifies and requests a rebind. executeBindings copies and clears the bits
 * and updates only the views whose bit, or the all bit from invalidateAll, is set.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Binding for item_favorite_location: a favourite's name and its delete button. The button shows
 * while swipeActive is set, and a tap on it goes to deleteListener.
 */
public class ItemFavoriteLocationBinding extends BaseViewBinding {

    @NonNull
    private final LinearLayout rowLayout;
    @NonNull
    private final TextView nameView;
    @NonNull
    private final ImageView deleteButton;
    @Nullable
    private JaldaViaLocation location;
    @Nullable
    private View.OnClickListener deleteListener;
    /**
     * Defaults to false, so the first pass after construction hides the delete button until
     * setSwipeActive(true) is called.
     */
    private boolean swipeActive;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): location
        flag 1 (0x2L): deleteListener
        flag 2 (0x4L): swipeActive
        flag 3 (0x8L): all
    flag mapping end*/

    public ItemFavoriteLocationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three views are mapped, and the private constructor reads them as indices 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }
    private ItemFavoriteLocationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rowLayout = (LinearLayout) bindings[0];
        this.rowLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.deleteButton = (ImageView) bindings[2];
        this.deleteButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 7 is the variable id of "location", 4 of "deleteListener", 10 of "swipeActive"
        if (7 == variableId) {
            setLocation((JaldaViaLocation) variable);
        } else if (4 == variableId) {
            setDeleteListener((View.OnClickListener) variable);
        } else if (10 == variableId) {
            // The boolean cast unboxes a Boolean. A null value throws NullPointerException, and
            // any other type throws ClassCastException.
            setSwipeActive((boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setLocation(@Nullable JaldaViaLocation location) {
        this.location = location;
        changed(0x1L, 7);
    }

    public void setDeleteListener(@Nullable View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
        changed(0x2L, 4);
    }

    public void setSwipeActive(boolean swipeActive) {
        this.swipeActive = swipeActive;
        changed(0x4L, 10);
    }

    /**
     * Bits are ORed in, so several setters called before one pass are all applied by that pass.
     */
    private void changed(long flag, int variableId) {
        synchronized (this) {
            dirtyFlags |= flag;
        }
        notifyPropertyChanged(variableId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // Each mask joins one input's bit with the all bit 0x8: 0x9 for location, 0xa for the
        // listener and 0xc for swipeActive. setSwipeActive(true) alone leaves flags at 0x4, so
        // only the visibility branch runs.
        if ((flags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(nameView, location == null ? null : location.name);
        }
        if ((flags & 0xaL) != 0) {
            // A null listener is passed on as is and replaces whatever listener the button had.
            deleteButton.setOnClickListener(deleteListener);
        }
        if ((flags & 0xcL) != 0) {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            deleteButton.setVisibility(swipeActive ? View.VISIBLE : View.GONE);
        }
    }
}
