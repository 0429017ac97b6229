package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.selmemex.mobilesdk.R;

/**
 * A view binding class for the lr_privacy_manager_purpose_switch_layout.xml layout file, using androidx.viewbinding library
 */
public final class PurposeSwitchLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView legalDescTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final TextView legitimateInterestOnTv;

  @NonNull
  public final SwitchCompat legitimateInterestSwitch;

  @NonNull
  public final TextView legitimateInterestTv;

  @NonNull
  public final SwitchCompat purposeConsentSwitch;

  @NonNull
  public final TextView purposeConsentTv;

  @NonNull
  public final TextView purposeLegalTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView alwaysOnTv;

  private PurposeSwitchLayoutBinding(@NonNull ConstraintLayout root, @NonNull View dividerView,
      @NonNull TextView legalDescTv, @NonNull TextView descTv,
      @NonNull TextView legitimateInterestOnTv, @NonNull SwitchCompat legitimateInterestSwitch,
      @NonNull TextView legitimateInterestTv, @NonNull SwitchCompat purposeConsentSwitch,
      @NonNull TextView purposeConsentTv, @NonNull TextView purposeLegalTv,
      @NonNull TextView titleTv, @NonNull TextView alwaysOnTv) {
    this.root = root;
    this.dividerView = dividerView;
    this.legalDescTv = legalDescTv;
    this.descTv = descTv;
    this.legitimateInterestOnTv = legitimateInterestOnTv;
    this.legitimateInterestSwitch = legitimateInterestSwitch;
    this.legitimateInterestTv = legitimateInterestTv;
    this.purposeConsentSwitch = purposeConsentSwitch;
    this.purposeConsentTv = purposeConsentTv;
    this.purposeLegalTv = purposeLegalTv;
    this.titleTv = titleTv;
    this.alwaysOnTv = alwaysOnTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passing parent with false gives the root layout params from parent without attaching it twice.
   * attachToParent true with a null parent throws in addView.
   */
  @NonNull
  public static PurposeSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every view is required. Each lookup stores its ID in id before searching, so the failure
   * message names the first missing view in this order, and no binding is returned with a null
   * field. findViewById searches the whole subtree, root included, and returns the first match for
   * a repeated ID.
   */
  @NonNull
  public static PurposeSwitchLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // dividerView is typed as a plain View, so any view class under this ID passes the check.
      id = R.id.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.lpmPdLegalDescTv;
      TextView legalDescTv = rootView.findViewById(id);
      if (legalDescTv == null) {
        break missingId;
      }

      id = R.id.pmPdDescTv;
      TextView descTv = rootView.findViewById(id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.pmPdLegitimateInterestOnTv;
      TextView legitimateInterestOnTv = rootView.findViewById(id);
      if (legitimateInterestOnTv == null) {
        break missingId;
      }

      // Both switches are read as SwitchCompat. A different view class under these IDs fails here
      // with ClassCastException instead of the missing-view message.
      id = R.id.pmPdLegitimateInterestSwitch;
      SwitchCompat legitimateInterestSwitch = rootView.findViewById(id);
      if (legitimateInterestSwitch == null) {
        break missingId;
      }

      id = R.id.pmPdLegitimateInterestTv;
      TextView legitimateInterestTv = rootView.findViewById(id);
      if (legitimateInterestTv == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeConsentSwitch;
      SwitchCompat purposeConsentSwitch = rootView.findViewById(id);
      if (purposeConsentSwitch == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeConsentTv;
      TextView purposeConsentTv = rootView.findViewById(id);
      if (purposeConsentTv == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeLegalTv;
      TextView purposeLegalTv = rootView.findViewById(id);
      if (purposeLegalTv == null) {
        break missingId;
      }

      id = R.id.pmPdTitleTv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tvPurposeAlwaysOn;
      TextView alwaysOnTv = rootView.findViewById(id);
      if (alwaysOnTv == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all children were found.
      return new PurposeSwitchLayoutBinding((ConstraintLayout) rootView, dividerView, legalDescTv,
          descTv, legitimateInterestOnTv, legitimateInterestSwitch, legitimateInterestTv,
          purposeConsentSwitch, purposeConsentTv, purposeLegalTv, titleTv, alwaysOnTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
