/*
 * Gives typed access to a view tree whose root is a ConstraintLayout and which must contain the
 * pmPurposeExplanationText view. inflate creates the tree from its layout resource and passes it
 * to bind, which looks the view up and either builds the holder or throws, naming the missing id.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - ConstraintLayout
 */
public final class IabLayoutBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind passes the same root object for this field and for container, so
     * both refer to one view.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView pmPurposeExplanationText;

    private IabLayoutBinding(
            @NonNull ConstraintLayout rootLayout, @NonNull TextView pmPurposeExplanationText,
            @NonNull ConstraintLayout container) {
        this.rootLayout = rootLayout;
        this.pmPurposeExplanationText = pmPurposeExplanationText;
        this.container = container;
    }

    @NonNull
    public static IabLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself; it is added afterwards only when
        // attachToParent is true, and then parent must be non-null or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IabLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is assigned before the lookup so that, after break, it still holds the id of the
            // view that was not found.
            id = R.id.pmPurposeExplanationText;
            TextView pmPurposeExplanationText = rootView.findViewById(id);
            if (pmPurposeExplanationText == null) {
                break missingId;
            }

            // Cast after the lookup, so a missing text view is reported first; a root that is not
            // a ConstraintLayout fails here with a ClassCastException rather than the missing-view
            // message.
            ConstraintLayout container = (ConstraintLayout)rootView;

            // pmPurposeExplanationText goes second and the root third, matching the constructor rather than
            // the field order.
            return new IabLayoutBinding(container, pmPurposeExplanationText, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
