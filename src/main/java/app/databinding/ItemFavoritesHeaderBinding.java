/*
 * Puts one nullable title string into the header text view. setTitle stores the title and sets bit
 * 0x1 under the lock, then notifies and requests a rebind. invalidateAll sets the all bit 0x2
 * instead. executeBindings copies and clears the bits and writes the title when either bit is set.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binding for item_favorites_header, a section header of the favourites list showing title.
 */
public class ItemFavoritesHeaderBinding extends BaseViewBinding {

    @NonNull
    private final TextView headerView;
    @Nullable
    private String title;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): all
    flag mapping end*/

    public ItemFavoritesHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One view is mapped, and the private constructor reads the header text view at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ItemFavoritesHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.headerView = (TextView) bindings[0];
        this.headerView.setTag(null);
        setRootTag(root);
        // Makes the first pass write the header even when setTitle is never called, leaving it
        // null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
        // 11 is the variable id of "title"
        if (11 == variableId) {
            setTitle((String) variable);
            // Other ids return false without touching state. A value that is not a String throws
            // ClassCastException.
            return true;
        }
        return false;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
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
            // The flags are copied and cleared in one locked step, so a setTitle that runs during
            // the write stays pending for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x3L) != 0) {
            // This runs when flags has 0x1 from setTitle or 0x2 from invalidateAll, because the
            // mask 0x3 covers both.
            TextViewBindingAdapter.setText(headerView, title);
        }
    }
}
