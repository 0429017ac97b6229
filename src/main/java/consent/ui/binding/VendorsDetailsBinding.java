/*
 * Gives typed access to a vendor-details screen rooted in a ConstraintLayout, with twenty-two
 * required lookups: text views, RecyclerViews, two SwitchCompat toggles, a ProgressBar, a plain
 * divider view and six nested layouts wrapped in their own bindings. inflate builds the tree from
 * its layout and hands it to bind, which checks every id in one fixed order and either constructs
 * the holder or throws for the first view it cannot find. Four nested views use
 * ExpandableTitleBinding and one each uses IabLayoutBinding and TitleLayoutBinding, so the
 * requirements of those bindings' own bind methods apply to their subtrees too.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Root View:
 * - ConstraintLayout
 */
public final class VendorsDetailsBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind passes the same root object here and as containerLayout.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout containerLayout;
    /**
     * Typed as plain View, so callers get only View methods without a cast.
     */
    @NonNull
    public final View dividerView;
    @NonNull
    public final TextView disclosureDescText;
    /**
     * A binding built from the view with id tvVdDisclosureExpandableTitle; like the other
     * ExpandableTitleBinding fields, the holder keeps the binding, not the view.
     */
    @NonNull
    public final ExpandableTitleBinding disclosureExpandableTitle;
    @NonNull
    public final TextView disclosureEmptyMessageText;
    @NonNull
    public final RecyclerView disclosureRecyclerView;
    @NonNull
    public final ExpandableTitleBinding firstExpandableTitle;
    @NonNull
    public final RecyclerView firstRecyclerView;
    /**
     * Built by IabLayoutBinding.bind from the view with id pmVdIabLayout, so it carries that
     * subtree's pmPurposeExplanationText reference.
     */
    @NonNull
    public final IabLayoutBinding iabLayout;
    @NonNull
    public final SwitchCompat legitimateInterestSwitch;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ExpandableTitleBinding secondExpandableTitle;
    @NonNull
    public final RecyclerView secondRecyclerView;
    @NonNull
    public final ExpandableTitleBinding thirdExpandableTitle;
    @NonNull
    public final RecyclerView thirdRecyclerView;
    @NonNull
    public final TitleLayoutBinding titleLayout;
    @NonNull
    public final TextView vendorConsentText;
    @NonNull
    public final SwitchCompat vendorConsentSwitch;
    @NonNull
    public final TextView legitimateInterestText;
    @NonNull
    public final TextView privacyPolicyLinkText;
    @NonNull
    public final TextView legIntAlwaysOnText;
    @NonNull
    public final TextView purposeAlwaysOnText;

    /**
     * Parameter order follows the lookup order in bind, not the field order; with many parameters
     * sharing the TextView, RecyclerView and ExpandableTitleBinding types, a swapped argument
     * still compiles but wires the wrong view, so any change here must be matched in the call at
     * the end of bind.
     */
    private VendorsDetailsBinding(@NonNull ConstraintLayout rootLayout, @NonNull View dividerView,
            @NonNull ProgressBar progressBar, @NonNull ExpandableTitleBinding firstExpandableTitle,
            @NonNull RecyclerView firstRecyclerView, @NonNull IabLayoutBinding iabLayout,
            @NonNull TextView legitimateInterestText, @NonNull TextView nameText,
            @NonNull ConstraintLayout containerLayout,
            @NonNull ExpandableTitleBinding secondExpandableTitle,
            @NonNull RecyclerView secondRecyclerView,
            @NonNull ExpandableTitleBinding thirdExpandableTitle,
            @NonNull RecyclerView thirdRecyclerView, @NonNull TitleLayoutBinding titleLayout,
            @NonNull TextView vendorConsentText, @NonNull TextView privacyPolicyLinkText,
            @NonNull RecyclerView disclosureRecyclerView,
            @NonNull SwitchCompat vendorConsentSwitch, @NonNull SwitchCompat legitimateInterestSwitch,
            @NonNull TextView legIntAlwaysOnText, @NonNull TextView purposeAlwaysOnText,
            @NonNull TextView disclosureDescText,
            @NonNull TextView disclosureEmptyMessageText,
            @NonNull ExpandableTitleBinding disclosureExpandableTitle) {
        this.rootLayout = rootLayout;
        this.dividerView = dividerView;
        this.progressBar = progressBar;
        this.firstExpandableTitle = firstExpandableTitle;
        this.firstRecyclerView = firstRecyclerView;
        this.iabLayout = iabLayout;
        this.legitimateInterestText = legitimateInterestText;
        this.nameText = nameText;
        this.containerLayout = containerLayout;
        this.secondExpandableTitle = secondExpandableTitle;
        this.secondRecyclerView = secondRecyclerView;
        this.thirdExpandableTitle = thirdExpandableTitle;
        this.thirdRecyclerView = thirdRecyclerView;
        this.titleLayout = titleLayout;
        this.vendorConsentText = vendorConsentText;
        this.privacyPolicyLinkText = privacyPolicyLinkText;
        this.disclosureRecyclerView = disclosureRecyclerView;
        this.vendorConsentSwitch = vendorConsentSwitch;
        this.legitimateInterestSwitch = legitimateInterestSwitch;
        this.legIntAlwaysOnText = legIntAlwaysOnText;
        this.purposeAlwaysOnText = purposeAlwaysOnText;
        this.disclosureDescText = disclosureDescText;
        this.disclosureEmptyMessageText = disclosureEmptyMessageText;
        this.disclosureExpandableTitle = disclosureExpandableTitle;
    }

    @NonNull
    public static VendorsDetailsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view to parent only when attachToParent is true;
        // parent must then be non-null, otherwise addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_vendors_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VendorsDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is overwritten before every lookup, so when a null result breaks out of the block
            // it still holds the id of the first missing view in this order.
            id = R.id.dividerView;
            View dividerView = rootView.findViewById(id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.pbDisclosure;
            // Each typed local forces a cast of the findViewById result; a view with the right id
            // but the wrong class throws ClassCastException at this assignment instead of the
            // missing-view message.
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.pmVdFirstExpandableTitle;
            View firstExpandableTitle = rootView.findViewById(id);
            if (firstExpandableTitle == null) {
                break missingId;
            }
            // The nested bind runs as soon as its view is found, so a failure inside it surfaces
            // before any later id here is checked.
            ExpandableTitleBinding binding_firstExpandableTitle = ExpandableTitleBinding.bind(firstExpandableTitle);

            id = R.id.pmVdFirstRv;
            RecyclerView firstRecyclerView = rootView.findViewById(id);
            if (firstRecyclerView == null) {
                break missingId;
            }

            id = R.id.pmVdIabLayout;
            View iabLayout = rootView.findViewById(id);
            if (iabLayout == null) {
                break missingId;
            }
            // IabLayoutBinding.bind throws its own missing-view NullPointerException if
            // pmPurposeExplanationText is absent from this subtree, or ClassCastException if that
            // subtree's root is not a ConstraintLayout.
            IabLayoutBinding binding_iabLayout = IabLayoutBinding.bind(iabLayout);

            id = R.id.pmVdLegitimeInterestTv;
            TextView legitimateInterestText = rootView.findViewById(id);
            if (legitimateInterestText == null) {
                break missingId;
            }

            id = R.id.pmVdNameTv;
            TextView nameText = rootView.findViewById(id);
            if (nameText == null) {
                break missingId;
            }

            // Cast after seven lookups; a root of another type throws ClassCastException here,
            // while a missing earlier view is still reported first.
            ConstraintLayout containerLayout = (ConstraintLayout)rootView;

            id = R.id.pmVdSecondExpandableTitle;
            View secondExpandableTitle = rootView.findViewById(id);
            if (secondExpandableTitle == null) {
                break missingId;
            }
            // The second and third titles follow the same pattern: each binds its subtree before
            // the matching RecyclerView is looked up.
            ExpandableTitleBinding binding_secondExpandableTitle = ExpandableTitleBinding.bind(secondExpandableTitle);

            id = R.id.pmVdSecondRv;
            RecyclerView secondRecyclerView = rootView.findViewById(id);
            if (secondRecyclerView == null) {
                break missingId;
            }

            id = R.id.pmVdThirdExpandableTitle;
            View thirdExpandableTitle = rootView.findViewById(id);
            if (thirdExpandableTitle == null) {
                break missingId;
            }
            ExpandableTitleBinding binding_thirdExpandableTitle = ExpandableTitleBinding.bind(thirdExpandableTitle);

            id = R.id.pmVdThirdRv;
            RecyclerView thirdRecyclerView = rootView.findViewById(id);
            if (thirdRecyclerView == null) {
                break missingId;
            }

            id = R.id.pmVdTitleLayout;
            View titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }
            // Any exception from TitleLayoutBinding.bind propagates unchanged.
            TitleLayoutBinding binding_titleLayout = TitleLayoutBinding.bind(titleLayout);

            id = R.id.pmVdVendorConsentTv;
            TextView vendorConsentText = rootView.findViewById(id);
            if (vendorConsentText == null) {
                break missingId;
            }

            id = R.id.pmVdViewPrivacyPolicyLink;
            TextView privacyPolicyLinkText = rootView.findViewById(id);
            if (privacyPolicyLinkText == null) {
                break missingId;
            }

            id = R.id.rvVdDisclosure;
            RecyclerView disclosureRecyclerView = rootView.findViewById(id);
            if (disclosureRecyclerView == null) {
                break missingId;
            }

            // For example, if svVendorConsent is missing, id holds R.id.svVendorConsent at the
            // break, the message names it, and the six lookups after it never run.
            id = R.id.svVendorConsent;
            SwitchCompat vendorConsentSwitch = rootView.findViewById(id);
            if (vendorConsentSwitch == null) {
                break missingId;
            }

            id = R.id.svVendorLegitimateInterest;
            SwitchCompat legitimateInterestSwitch = rootView.findViewById(id);
            if (legitimateInterestSwitch == null) {
                break missingId;
            }

            id = R.id.tvLegIntAlwaysOn;
            TextView legIntAlwaysOnText = rootView.findViewById(id);
            if (legIntAlwaysOnText == null) {
                break missingId;
            }

            id = R.id.tvPurposeAlwaysOn;
            TextView purposeAlwaysOnText = rootView.findViewById(id);
            if (purposeAlwaysOnText == null) {
                break missingId;
            }

            id = R.id.tvVdDisclosureDesc;
            TextView disclosureDescText = rootView.findViewById(id);
            if (disclosureDescText == null) {
                break missingId;
            }

            id = R.id.tvVdDisclosureEmptyListMessage;
            TextView disclosureEmptyMessageText = rootView.findViewById(id);
            if (disclosureEmptyMessageText == null) {
                break missingId;
            }

            id = R.id.tvVdDisclosureExpandableTitle;
            View disclosureExpandableTitle = rootView.findViewById(id);
            if (disclosureExpandableTitle == null) {
                break missingId;
            }
            // The last required view; only after this fourth ExpandableTitleBinding is built can
            // the holder be constructed.
            ExpandableTitleBinding binding_disclosureExpandableTitle = ExpandableTitleBinding.bind(disclosureExpandableTitle);

            // rootView is passed both as rootLayout and, through containerLayout, as the same
            // object again.
            return new VendorsDetailsBinding((ConstraintLayout) rootView, dividerView, progressBar,
                    binding_firstExpandableTitle, firstRecyclerView, binding_iabLayout,
                    legitimateInterestText, nameText, containerLayout, binding_secondExpandableTitle,
                    secondRecyclerView, binding_thirdExpandableTitle, thirdRecyclerView,
                    binding_titleLayout, vendorConsentText, privacyPolicyLinkText,
                    disclosureRecyclerView, vendorConsentSwitch, legitimateInterestSwitch,
                    legIntAlwaysOnText, purposeAlwaysOnText, disclosureDescText,
                    disclosureEmptyMessageText, binding_disclosureExpandableTitle);
        }
        // Reached only through break; getResourceName expands the recorded id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
