package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.selmemex.mobilesdk.R;

/**
 * A view binding class for the lr_privacy_manager_switch_group_vendors.xml layout file, using androidx.viewbinding library
 */
public final class SwitchGroupVendorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Same object as root; it is bound without an ID lookup.
   */
  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final SwitchCompat groupSwitch;

  @NonNull
  public final TextView groupNameTv;

  @NonNull
  public final TextView groupSwitchLabelTv;

  @NonNull
  public final TextView alwaysOnTv;

  private SwitchGroupVendorsBinding(@NonNull LinearLayout root, @NonNull LinearLayout groupLayout,
      @NonNull SwitchCompat groupSwitch, @NonNull TextView groupNameTv,
      @NonNull TextView groupSwitchLabelTv, @NonNull TextView alwaysOnTv) {
    this.root = root;
    this.groupLayout = groupLayout;
    this.groupSwitch = groupSwitch;
    this.groupNameTv = groupNameTv;
    this.groupSwitchLabelTv = groupSwitchLabelTv;
    this.alwaysOnTv = alwaysOnTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Attaches only after inflation. attachToParent true requires a non-null parent.
   */
  @NonNull
  public static SwitchGroupVendorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_switch_group_vendors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds to any LinearLayout root holding all four IDs. PublisherItemBinding calls this on a
   * nested view, so its failure message then names an inner ID rather than one of the outer
   * layout.
   */
  @NonNull
  public static SwitchGroupVendorsBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // A root that is not a LinearLayout fails here with ClassCastException before any ID is
      // checked.
      LinearLayout groupLayout = (LinearLayout) rootView;

      id = R.id.swGroup;
      SwitchCompat groupSwitch = rootView.findViewById(id);
      if (groupSwitch == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView groupNameTv = rootView.findViewById(id);
      if (groupNameTv == null) {
        break missingId;
      }

      id = R.id.tvGroupSwitch;
      TextView groupSwitchLabelTv = rootView.findViewById(id);
      if (groupSwitchLabelTv == null) {
        break missingId;
      }

      // tvPurposeAlwaysOn is also used by PurposeSwitchLayoutBinding. Each binding searches only
      // below its own root.
      id = R.id.tvPurposeAlwaysOn;
      TextView alwaysOnTv = rootView.findViewById(id);
      if (alwaysOnTv == null) {
        break missingId;
      }

      return new SwitchGroupVendorsBinding((LinearLayout) rootView, groupLayout, groupSwitch,
          groupNameTv, groupSwitchLabelTv, alwaysOnTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
