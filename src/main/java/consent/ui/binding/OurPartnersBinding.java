/*
 * Gives typed access to a partners layout rooted in a LinearLayout that must contain one text view
 * with id tvGroupName. inflate builds the tree and passes it to bind, which either returns the
 * holder or throws naming the missing id.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - LinearLayout
 */
public final class OurPartnersBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * The same LinearLayout as rootLayout; bind passes the root view for both.
     */
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView tvGroupName;

    private OurPartnersBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout container,
            @NonNull TextView tvGroupName) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.tvGroupName = tvGroupName;
    }

    @NonNull
    public static OurPartnersBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Added to parent only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OurPartnersBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast before the lookup, so a root of another type throws ClassCastException before a
            // missing text view is checked.
            LinearLayout container = (LinearLayout)rootView;

            id = R.id.tvGroupName;
            TextView tvGroupName = rootView.findViewById(id);
            if (tvGroupName == null) {
                break missingId;
            }

            return new OurPartnersBinding((LinearLayout) rootView, container, tvGroupName);
        }
        // Reached only through break, with id still holding R.id.tvGroupName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
