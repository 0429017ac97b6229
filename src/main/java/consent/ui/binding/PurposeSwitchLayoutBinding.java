/*
 * Binds a purpose-detail layout rooted at a ConstraintLayout, exposing a divider, eight text views
 * and two SwitchCompat toggles as public final fields. inflate creates the tree without attaching
 * it, optionally adds it to the parent, then calls bind. bind checks eleven child IDs one after
 * another and stops at the first absent one, so the exception names only the earliest missing view
 * in that order, never all of them. Only bind calls the private constructor, so each instance
 * holds non-null views.
 */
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

import com.jaldavia.app.R;

/**
 * A view binding class for the lr_privacy_manager_purpose_switch_layout.xml layout file, using androidx.viewbinding library
 */
public final class PurposeSwitchLayoutBinding implements ViewBinding {
  /**
   * The top-level view of the layout, returned by getRoot so callers can place it in a parent or
   * use it as content.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView lpmPdLegalDescTv;

  @NonNull
  public final TextView pmPdDescTv;

  @NonNull
  public final TextView pmPdLegitimateInterestOnTv;

  /**
   * One of two SwitchCompat toggles in the layout; the other is pmPdPurposeConsentSwitch. If the
   * view carrying this ID is of another class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat pmPdLegitimateInterestSwitch;

  @NonNull
  public final TextView pmPdLegitimateInterestTv;

  @NonNull
  public final SwitchCompat pmPdPurposeConsentSwitch;

  @NonNull
  public final TextView pmPdPurposeConsentTv;

  @NonNull
  public final TextView pmPdPurposeLegalTv;

  @NonNull
  public final TextView pmPdTitleTv;

  @NonNull
  public final TextView tvPurposeAlwaysOn;

  private PurposeSwitchLayoutBinding(@NonNull ConstraintLayout root, @NonNull View dividerView,
      @NonNull TextView lpmPdLegalDescTv, @NonNull TextView pmPdDescTv,
      @NonNull TextView pmPdLegitimateInterestOnTv, @NonNull SwitchCompat pmPdLegitimateInterestSwitch,
      @NonNull TextView pmPdLegitimateInterestTv, @NonNull SwitchCompat pmPdPurposeConsentSwitch,
      @NonNull TextView pmPdPurposeConsentTv, @NonNull TextView pmPdPurposeLegalTv,
      @NonNull TextView pmPdTitleTv, @NonNull TextView tvPurposeAlwaysOn) {
    this.root = root;
    this.dividerView = dividerView;
    this.lpmPdLegalDescTv = lpmPdLegalDescTv;
    this.pmPdDescTv = pmPdDescTv;
    this.pmPdLegitimateInterestOnTv = pmPdLegitimateInterestOnTv;
    this.pmPdLegitimateInterestSwitch = pmPdLegitimateInterestSwitch;
    this.pmPdLegitimateInterestTv = pmPdLegitimateInterestTv;
    this.pmPdPurposeConsentSwitch = pmPdPurposeConsentSwitch;
    this.pmPdPurposeConsentTv = pmPdPurposeConsentTv;
    this.pmPdPurposeLegalTv = pmPdPurposeLegalTv;
    this.pmPdTitleTv = pmPdTitleTv;
    this.tvPurposeAlwaysOn = tvPurposeAlwaysOn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PurposeSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent but attaching later lets the inflater derive LayoutParams from it without
    // adding the view twice.
    View root = inflater.inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurposeSwitchLayoutBinding bind(@NonNull View rootView) {
    // Declared without a value because every break below follows an assignment to it, which the
    // compiler's definite-assignment check accepts.
    int id;
    missingId:
    {
      // View.findViewById checks rootView itself as well as its descendants, so the root could
      // match an ID too.
      id = R.id.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.lpmPdLegalDescTv;
      TextView lpmPdLegalDescTv = rootView.findViewById(id);
      if (lpmPdLegalDescTv == null) {
        break missingId;
      }

      id = R.id.pmPdDescTv;
      TextView pmPdDescTv = rootView.findViewById(id);
      if (pmPdDescTv == null) {
        break missingId;
      }

      id = R.id.pmPdLegitimateInterestOnTv;
      TextView pmPdLegitimateInterestOnTv = rootView.findViewById(id);
      if (pmPdLegitimateInterestOnTv == null) {
        break missingId;
      }

      id = R.id.pmPdLegitimateInterestSwitch;
      SwitchCompat pmPdLegitimateInterestSwitch = rootView.findViewById(id);
      if (pmPdLegitimateInterestSwitch == null) {
        break missingId;
      }

      id = R.id.pmPdLegitimateInterestTv;
      TextView pmPdLegitimateInterestTv = rootView.findViewById(id);
      if (pmPdLegitimateInterestTv == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeConsentSwitch;
      SwitchCompat pmPdPurposeConsentSwitch = rootView.findViewById(id);
      if (pmPdPurposeConsentSwitch == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeConsentTv;
      TextView pmPdPurposeConsentTv = rootView.findViewById(id);
      if (pmPdPurposeConsentTv == null) {
        break missingId;
      }

      id = R.id.pmPdPurposeLegalTv;
      TextView pmPdPurposeLegalTv = rootView.findViewById(id);
      if (pmPdPurposeLegalTv == null) {
        break missingId;
      }

      id = R.id.pmPdTitleTv;
      TextView pmPdTitleTv = rootView.findViewById(id);
      if (pmPdTitleTv == null) {
        break missingId;
      }

      id = R.id.tvPurposeAlwaysOn;
      TextView tvPurposeAlwaysOn = rootView.findViewById(id);
      if (tvPurposeAlwaysOn == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and is reached only when all eleven lookups
      // succeed, so a missing child is always reported before a wrong root type.
      return new PurposeSwitchLayoutBinding((ConstraintLayout) rootView, dividerView, lpmPdLegalDescTv,
          pmPdDescTv, pmPdLegitimateInterestOnTv, pmPdLegitimateInterestSwitch, pmPdLegitimateInterestTv,
          pmPdPurposeConsentSwitch, pmPdPurposeConsentTv, pmPdPurposeLegalTv, pmPdTitleTv, tvPurposeAlwaysOn);
    }
    // id still holds the last assigned ID, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
