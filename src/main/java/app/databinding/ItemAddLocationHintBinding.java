/*
 * Wraps a single text view whose content this binding never changes. With no variables there is
 * nothing to track: setVariable rejects every id, hasPendingBindings always returns false, and
 * invalidateAll and executeBindings do nothing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding for item_add_location_hint, a fixed hint row with no variables.
 */
public class ItemAddLocationHintBinding extends BaseViewBinding {

    @NonNull
    private final TextView hintView;

    public ItemAddLocationHintBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One view is mapped, and the private constructor reads it back at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ItemAddLocationHintBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.hintView = (TextView) bindings[0];
        this.hintView.setTag(null);
        // No invalidateAll call follows, since it has no effect in this class.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so no variable can be set on this row.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
