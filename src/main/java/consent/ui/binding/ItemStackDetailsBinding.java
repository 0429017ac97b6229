/*
 * Gives typed access to a stack-details item whose ConstraintLayout root must contain three text
 * views. inflate builds the tree and hands it to bind, which looks the views up in order and
 * either constructs the holder or throws for the first missing one.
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
public final class ItemStackDetailsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final TextView groupDescText;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final TextView groupNameText;

    private ItemStackDetailsBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull TextView groupDescText, @NonNull TextView tipText,
            @NonNull TextView groupNameText) {
        this.rootLayout = rootLayout;
        this.groupDescText = groupDescText;
        this.tipText = tipText;
        this.groupNameText = groupNameText;
    }

    @NonNull
    public static ItemStackDetailsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the view is added afterwards only when attachToParent is true,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.lr_privacy_manager_item_stack_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemStackDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.pmGroupDescTv;
            TextView groupDescText = rootView.findViewById(id);
            if (groupDescText == null) {
                break missingId;
            }

            // If pmTipTv is missing, id already holds R.id.pmTipTv when the block breaks, so the
            // message names it and tvGroupName is not looked up.
            id = R.id.pmTipTv;
            TextView tipText = rootView.findViewById(id);
            if (tipText == null) {
                break missingId;
            }

            id = R.id.tvGroupName;
            TextView groupNameText = rootView.findViewById(id);
            if (groupNameText == null) {
                break missingId;
            }

            // The root is cast only after all three views are found; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new ItemStackDetailsBinding((ConstraintLayout) rootView, groupDescText, tipText,
                    groupNameText);
        }
        // getResourceName expands the recorded id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
