/*
 * Keeps a page layout and two text views in step with three nullable values: title, description
 * and a background drawable. Each setter stores its value and goes through changed, which ORs one
 * bit into dirtyFlags under the lock, then notifies and requests a rebind. executeBindings later
 * copies and clears the bits and writes only the values whose bit is set. invalidateAll sets a
 * separate all bit, which every check there includes, so the next pass writes all three.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

/**
 * Binding for fragment_tutorial_image: a tutorial page whose picture is the page background, with a
 * title and a description over it.
 */
public class FragmentTutorialImageBinding extends BaseViewBinding {

    @NonNull
    private final LinearLayout pageLayout;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView descriptionView;
    @Nullable
    private String title;
    @Nullable
    private String description;
    @Nullable
    private Drawable background;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): description
        flag 2 (0x4L): background
        flag 3 (0x8L): all
    flag mapping end*/

    public FragmentTutorialImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 3 passed to mapBindings matches the indices 0 to 2 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }
    private FragmentTutorialImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.pageLayout = (LinearLayout) bindings[0];
        this.pageLayout.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.descriptionView = (TextView) bindings[2];
        this.descriptionView.setTag(null);
        setRootTag(root);
        // Called after every view field is assigned, so the first pass writes all three views even
        // if no setter ever runs. Unset values go through as null.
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

    /**
     * Returns true only for the three ids it handles; any other id leaves all state unchanged. A
     * value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 11 is the variable id of "title", 5 of "description", 3 of "background"
        if (11 == variableId) {
            setTitle((String) variable);
        } else if (5 == variableId) {
            setDescription((String) variable);
        } else if (3 == variableId) {
            setBackground((Drawable) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        changed(0x1L, 11);
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        changed(0x2L, 5);
    }

    public void setBackground(@Nullable Drawable background) {
        this.background = background;
        changed(0x4L, 3);
    }

    /**
     * Shared by the three setters. Bits are ORed in rather than assigned, so changes from several
     * setters before a pass add up, and one pass applies them all.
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
            // Copying and clearing in one synchronized step keeps a change made during the writes
            // below: its setter marks a fresh bit for the next pass instead of losing it.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // 0x9 joins title's bit 0x1 with the all bit 0x8. In the same way 0xa pairs description
        // with all, and 0xc pairs background with all. After setTitle alone, flags is 0x1, so only
        // this first branch runs.
        if ((flags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(titleView, title);
        }
        if ((flags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(descriptionView, description);
        }
        if ((flags & 0xcL) != 0) {
            ViewBindingAdapter.setBackground(pageLayout, background);
        }
    }
}
