/*
 * Gives typed access to a header whose ConstraintLayout root must contain three image views. Only
 * bind is provided, so callers pass a view tree that already exists; bind checks the ids in order
 * and either builds the holder or throws naming the first one missing.
 */
package consent.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - ConstraintLayout
 */
public final class PmHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView closeIcon;
    @NonNull
    public final ImageView ghostView;
    @NonNull
    public final ImageView logoIcon;

    private PmHeaderBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView closeIcon,
            @NonNull ImageView ghostView, @NonNull ImageView logoIcon) {
        this.rootLayout = rootLayout;
        this.closeIcon = closeIcon;
        this.ghostView = ghostView;
        this.logoIcon = logoIcon;
    }

    @NonNull
    public static PmHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookup order sets which id is reported: with pmHeaderCloseIv present but
            // pmHeaderGhostView absent, the message names pmHeaderGhostView and the logo is never
            // looked up.
            id = R.id.pmHeaderCloseIv;
            ImageView closeIcon = rootView.findViewById(id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.pmHeaderGhostView;
            ImageView ghostView = rootView.findViewById(id);
            if (ghostView == null) {
                break missingId;
            }

            id = R.id.pmHeaderLogoIv;
            ImageView logoIcon = rootView.findViewById(id);
            if (logoIcon == null) {
                break missingId;
            }

            // The root is cast only after all three lookups succeed; any other root type throws
            // ClassCastException here.
            return new PmHeaderBinding((ConstraintLayout) rootView, closeIcon, ghostView, logoIcon);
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
