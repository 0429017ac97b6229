/*
 * Gives typed access to a disclosure item layout rooted in a ConstraintLayout: a nested expandable
 * title, a RecyclerView and five text views. inflate builds the tree from its layout and passes it
 * to bind, which checks each required view in a fixed order and either constructs the holder or
 * throws for the first one it cannot find. The nested title is wrapped in its own binding during
 * that pass, so this holder exposes a binding object for it rather than a plain view.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - ConstraintLayout
 */
public final class ItemDisclosureBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Same object as the private rootLayout, since bind passes the cast root for both arguments.
     */
    @NonNull
    public final ConstraintLayout container;
    /**
     * Holds the binding built from the view with id disclosureExpandableTitle, not the view
     * itself.
     */
    @NonNull
    public final DisclosureExpandableTitleBinding expandableTitle;
    @NonNull
    public final TextView hostText;
    @NonNull
    public final TextView identifierText;
    @NonNull
    public final TextView maxStorageDurationText;
    @NonNull
    public final RecyclerView purposesRecyclerView;
    @NonNull
    public final TextView refreshCookieText;
    @NonNull
    public final TextView storageTypeText;

    /**
     * Parameter order differs from field order, and five parameters share the TextView type, so a
     * misordered argument still compiles but wires the wrong view.
     */
    private ItemDisclosureBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout container,
            @NonNull DisclosureExpandableTitleBinding expandableTitle,
            @NonNull RecyclerView purposesRecyclerView,
            @NonNull TextView hostText, @NonNull TextView identifierText,
            @NonNull TextView maxStorageDurationText, @NonNull TextView refreshCookieText,
            @NonNull TextView storageTypeText) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.expandableTitle = expandableTitle;
        this.purposesRecyclerView = purposesRecyclerView;
        this.hostText = hostText;
        this.identifierText = identifierText;
        this.maxStorageDurationText = maxStorageDurationText;
        this.refreshCookieText = refreshCookieText;
        this.storageTypeText = storageTypeText;
    }

    @NonNull
    public static ItemDisclosureBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the view is added afterwards only when attachToParent is true,
        // and parent must then be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.lr_privacy_manager_item_disclosure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDisclosureBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of another type fails with
            // ClassCastException even if views are also missing.
            ConstraintLayout container = (ConstraintLayout)rootView;

            id = R.id.disclosureExpandableTitle;
            View expandableTitle = rootView.findViewById(id);
            if (expandableTitle == null) {
                break missingId;
            }
            // Built as soon as the title view is found; any exception from the nested bind
            // propagates before the remaining ids are checked.
            DisclosureExpandableTitleBinding binding_expandableTitle = DisclosureExpandableTitleBinding.bind(expandableTitle);

            // Each lookup first records its id; for example, if tvHost is absent, id still holds
            // R.id.tvHost at the break and the later text views are never looked up.
            id = R.id.rvPurposesGroup;
            RecyclerView purposesRecyclerView = rootView.findViewById(id);
            if (purposesRecyclerView == null) {
                break missingId;
            }

            id = R.id.tvHost;
            TextView hostText = rootView.findViewById(id);
            if (hostText == null) {
                break missingId;
            }

            id = R.id.tvIdentifier;
            TextView identifierText = rootView.findViewById(id);
            if (identifierText == null) {
                break missingId;
            }

            id = R.id.tvMaxStorageDuration;
            TextView maxStorageDurationText = rootView.findViewById(id);
            if (maxStorageDurationText == null) {
                break missingId;
            }

            id = R.id.tvRefreshCookie;
            TextView refreshCookieText = rootView.findViewById(id);
            if (refreshCookieText == null) {
                break missingId;
            }

            id = R.id.tvStorageType;
            TextView storageTypeText = rootView.findViewById(id);
            if (storageTypeText == null) {
                break missingId;
            }

            return new ItemDisclosureBinding((ConstraintLayout) rootView, container,
                    binding_expandableTitle, purposesRecyclerView, hostText, identifierText,
                    maxStorageDurationText, refreshCookieText, storageTypeText);
        }
        // Reached only by break; getResourceName turns the recorded id into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
