/*
 * Derives one button's label and enabled state from three inputs: active, price and
 * subscriptionsAvailable. Each setter ORs its own bit into dirtyFlags through changed, then
 * notifies and requests a rebind. invalidateAll sets the all bit 0x8 instead. Both the label and
 * the enabled state depend on active, so executeBindings recomputes both whenever any bit is set.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.jaldavia.app.R;

/**
 * Binding for item_subscription_button. The button offers the subscription at price, or says that
 * it is active; it can be pressed only while subscriptions are available and none is active.
 */
public class ItemSubscriptionButtonBinding extends BaseViewBinding {

    @NonNull
    private final Button button;
    /**
     * Defaults to false, as does subscriptionsAvailable. The first pass therefore shows the price
     * label with the button disabled.
     */
    private boolean active;
    @Nullable
    private String price;
    private boolean subscriptionsAvailable;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): active
        flag 1 (0x2L): price
        flag 2 (0x4L): subscriptionsAvailable
        flag 3 (0x8L): all
    flag mapping end*/

    public ItemSubscriptionButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One view is mapped: the button at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ItemSubscriptionButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.button = (Button) bindings[0];
        this.button.setTag(null);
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
        // 1 is the variable id of "active", 8 of "price", 9 of "subscriptionsAvailable"
        if (1 == variableId) {
            // The boolean cast unboxes a Boolean. A null value throws NullPointerException, and
            // any other type throws ClassCastException.
            setActive((boolean) variable);
        } else if (8 == variableId) {
            setPrice((String) variable);
        } else if (9 == variableId) {
            setSubscriptionsAvailable((boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
        changed(0x1L, 1);
    }

    public void setPrice(@Nullable String price) {
        this.price = price;
        changed(0x2L, 8);
    }

    public void setSubscriptionsAvailable(boolean subscriptionsAvailable) {
        this.subscriptionsAvailable = subscriptionsAvailable;
        changed(0x4L, 9);
    }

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
        // 0xf holds all four bits, so any setter or invalidateAll runs the whole block.
        if ((flags & 0xfL) != 0) {
            // When active is true, the fixed active string is shown and price is ignored.
            // Otherwise price is formatted into the price string, with null replaced by an empty
            // string. Both strings come from the root view's context.
            button.setText(active ? getRoot().getContext().getString(R.string.subscription_button_active)
                    : getRoot().getContext().getString(R.string.subscription_button_price, price == null ? "" : price));
            // Enabled only when subscriptionsAvailable is true and active is false. Available and
            // active gives disabled, and so does unavailable and not active.
            button.setEnabled(subscriptionsAvailable && !active);
        }
    }
}
