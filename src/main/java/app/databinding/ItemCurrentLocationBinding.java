/*
 * Shows the name field of one nullable location object in a text view inside a row layout.
 * setLocation stores the object and sets bit 0x1 under the lock, then notifies and requests a
 * rebind. invalidateAll sets the all bit 0x2 instead. executeBindings copies and clears the bits
 * and rewrites the name when either bit is set.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Binding for item_current_location: the current-location row of the favourites list, showing the
 * name of location under a fixed label.
 */
public class ItemCurrentLocationBinding extends BaseViewBinding {

    @NonNull
    private final LinearLayout rowLayout;
    @NonNull
    private final TextView nameView;
    /**
     * Only the name field is read, and only during executeBindings. A later change to that name
     * sets no flag, so it shows only on the next pass that some other flag triggers.
     */
    @Nullable
    private JaldaViaLocation location;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): location
        flag 1 (0x2L): all
    flag mapping end*/

    public ItemCurrentLocationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: the row layout at index 0 and the name view at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }
    private ItemCurrentLocationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rowLayout = (LinearLayout) bindings[0];
        this.rowLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        setRootTag(root);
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
        // 7 is the variable id of "location"
        if (7 == variableId) {
            setLocation((JaldaViaLocation) variable);
            // Other ids return false. A value of another type throws ClassCastException.
            return true;
        }
        return false;
    }

    public void setLocation(@Nullable JaldaViaLocation location) {
        this.location = location;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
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
            // The flags are copied and cleared in one locked step, so a setLocation that runs
            // during the write stays pending.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x3L) != 0) {
            // A null location gives null text instead of throwing. A location whose name is null
            // also passes null on.
            TextViewBindingAdapter.setText(nameView, location == null ? null : location.name);
        }
    }
}
