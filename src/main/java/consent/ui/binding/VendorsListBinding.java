/*
 * Gives typed access to a vendor list layout rooted in a LinearLayout that must contain one
 * RecyclerView with id pmVlRecyclerView. inflate builds the tree and hands it to bind, which
 * returns the holder or throws naming the missing id.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - LinearLayout
 */
public final class VendorsListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * The same LinearLayout as rootLayout, since bind passes the root view for both.
     */
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final RecyclerView recyclerView;

    private VendorsListBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout container,
            @NonNull RecyclerView recyclerView) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static VendorsListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Added to parent only when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_vendors_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VendorsListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast before the lookup, so a root of another type throws ClassCastException even
            // when the list is missing.
            LinearLayout container = (LinearLayout)rootView;

            id = R.id.pmVlRecyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new VendorsListBinding((LinearLayout) rootView, container, recyclerView);
        }
        // Only reachable through break, with id still holding R.id.pmVlRecyclerView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
