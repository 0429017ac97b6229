/*
 * Binds the introduction layout with one variable, lastPage. Setting it marks dirty bit 0x1 and
 * asks for a rebind. executeBindings later sets the next button's text from it. Bit 0x2 means that
 * everything is dirty. dirtyFlags is read and written only under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.jaldavia.app.R;

/**
 * Binding for activity_introduction: the tutorial pager and its next button, which reads "Done" on
 * the last page.
 */
public class ActivityIntroductionBinding extends BaseViewBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The pager is found by its id and stored in slot 2 of the bindings array that the private
        // constructor reads.
        sViewsWithIds.put(R.id.pager, 2);
    }
    @NonNull
    public final Button nextButton;
    @NonNull
    public final ViewPager2 pager;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * It starts false, so the first binding shows the next text.
     */
    private boolean lastPage;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): lastPage
        flag 1 (0x2L): all
    flag mapping end*/

    public ActivityIntroductionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: root, button and pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ActivityIntroductionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButton = (Button) bindings[1];
        this.nextButton.setTag(null);
        this.pager = (ViewPager2) bindings[2];
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings sets the button text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough, because the 0x2 bit covers every pending change.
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
        // 6 is the variable id of "lastPage"
        if (6 == variableId) {
            // The cast unboxes the value, so a null variable throws NullPointerException.
            setLastPage((boolean) variable);
            return true;
        }
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout has no observable fields, so no field change ever marks anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and clearing under the lock means a setLastPage during this pass keeps its
            // bit for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // 0x3 covers both the lastPage bit and the everything bit.
        if ((flags & 0x3L) != 0) {
            nextButton.setText(lastPage ? R.string.tutorial_done : R.string.tutorial_next);
        }
    }
}
