/*
 * Binds one nullable string, tutorialText, into a text view held inside a scroll view.
 * setTutorialText stores the text and sets bit 0x1 under the lock, then notifies and requests a
 * rebind. invalidateAll sets the all bit 0x2 instead. executeBindings copies and clears the bits
 * and writes the text when either bit is set.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binding for fragment_tutorial_welcome: the first tutorial page, showing tutorialText.
 */
public class FragmentTutorialWelcomeBinding extends BaseViewBinding {

    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final TextView textView;
    @Nullable
    private String tutorialText;
    // dirty flag
    private long dirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): tutorialText
        flag 1 (0x2L): all
    flag mapping end*/

    public FragmentTutorialWelcomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: the scroll view at index 0 and the text view at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }
    private FragmentTutorialWelcomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.textView = (TextView) bindings[1];
        this.textView.setTag(null);
        setRootTag(root);
        // Makes the first pass write the text view even if setTutorialText is never called; in
        // that case the text is null.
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
        // 12 is the variable id of "tutorialText"
        if (12 == variableId) {
            setTutorialText((String) variable);
            // Any other id returns false without touching state. A value that is not a String
            // throws ClassCastException.
            return true;
        }
        return false;
    }

    public void setTutorialText(@Nullable String tutorialText) {
        this.tutorialText = tutorialText;
        // The bit is set before notifyPropertyChanged and requestRebind run, so a pass that
        // follows them finds it.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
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
            // The flags are copied and cleared together under the lock, so a change made while the
            // text is being written stays pending for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // 0x3 covers both the text bit 0x1 and the all bit 0x2, so this one check serves both
        // setTutorialText and invalidateAll.
        if ((flags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(textView, tutorialText);
        }
    }
}
