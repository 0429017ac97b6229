/*
 * Gives typed access to a purposes-list screen rooted in a ConstraintLayout: two labels with two
 * RecyclerViews, a consent-all text, and two nested layouts wrapped in their own bindings. inflate
 * builds the tree from its layout and passes it to bind, which checks seven ids in a fixed order
 * and either builds the holder or throws for the first missing one. The nested IabLayoutBinding is
 * built through its own bind, so its requirement of a pmPurposeExplanationText view under a
 * ConstraintLayout root also applies here.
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
public final class PurposesListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Same object as rootLayout; bind passes the cast root for both.
     */
    @NonNull
    public final ConstraintLayout containerLayout;
    @NonNull
    public final TextView consentAllText;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final RecyclerView firstRecyclerView;
    /**
     * Binding built from the view with id pmPlIabLayout, not the view itself.
     */
    @NonNull
    public final IabLayoutBinding iabLayout;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final RecyclerView secondRecyclerView;
    @NonNull
    public final TitleLayoutBinding titleLayout;

    /**
     * Arguments are positional and several share a type (three TextViews, two RecyclerViews, two
     * ConstraintLayouts), so a swapped pair compiles but wires the wrong views.
     */
    private PurposesListBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull TextView consentAllText, @NonNull TextView firstLabel,
            @NonNull RecyclerView firstRecyclerView, @NonNull IabLayoutBinding iabLayout,
            @NonNull ConstraintLayout containerLayout, @NonNull TextView secondLabel,
            @NonNull RecyclerView secondRecyclerView, @NonNull TitleLayoutBinding titleLayout) {
        this.rootLayout = rootLayout;
        this.consentAllText = consentAllText;
        this.firstLabel = firstLabel;
        this.firstRecyclerView = firstRecyclerView;
        this.iabLayout = iabLayout;
        this.containerLayout = containerLayout;
        this.secondLabel = secondLabel;
        this.secondRecyclerView = secondRecyclerView;
        this.titleLayout = titleLayout;
    }

    @NonNull
    public static PurposesListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Added to parent only when attachToParent is true, in which case parent must be non-null
        // or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_purposes_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PurposesListBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.pmPlConsentAllTv;
            TextView consentAllText = rootView.findViewById(id);
            if (consentAllText == null) {
                break missingId;
            }

            id = R.id.pmPlFirstLabel;
            TextView firstLabel = rootView.findViewById(id);
            if (firstLabel == null) {
                break missingId;
            }

            id = R.id.pmPlFirstRv;
            RecyclerView firstRecyclerView = rootView.findViewById(id);
            if (firstRecyclerView == null) {
                break missingId;
            }

            id = R.id.pmPlIabLayout;
            View iabLayout = rootView.findViewById(id);
            if (iabLayout == null) {
                break missingId;
            }
            // IabLayoutBinding.bind throws its own NullPointerException if that subtree lacks
            // pmPurposeExplanationText, and it does so before the second label, second list and
            // title layout are checked.
            IabLayoutBinding binding_iabLayout = IabLayoutBinding.bind(iabLayout);

            // Cast after four lookups, so missing earlier views are reported first; a root of
            // another type throws ClassCastException here.
            ConstraintLayout containerLayout = (ConstraintLayout)rootView;

            id = R.id.pmPlSecondLabel;
            TextView secondLabel = rootView.findViewById(id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.pmPlSecondRv;
            RecyclerView secondRecyclerView = rootView.findViewById(id);
            if (secondRecyclerView == null) {
                break missingId;
            }

            id = R.id.pmPlTitleLayout;
            View titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }
            // Any exception from the nested TitleLayoutBinding.bind propagates unchanged.
            TitleLayoutBinding binding_titleLayout = TitleLayoutBinding.bind(titleLayout);

            return new PurposesListBinding((ConstraintLayout) rootView, consentAllText, firstLabel,
                    firstRecyclerView, binding_iabLayout, containerLayout, secondLabel,
                    secondRecyclerView, binding_titleLayout);
        }
        // id holds whichever lookup broke the block, for example R.id.pmPlSecondRv when only the
        // second list is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
