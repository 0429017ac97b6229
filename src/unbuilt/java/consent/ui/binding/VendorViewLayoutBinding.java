package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selmemex.mobilesdk.R;

/**
 * A view binding class for the lr_privacy_manager_vendor_view_layout.xml layout file, using androidx.viewbinding library
 */
public final class VendorViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView groupSwitchTv;

  private VendorViewLayoutBinding(@NonNull LinearLayout root, @NonNull LinearLayout groupLayout,
      @NonNull TextView nameTv, @NonNull TextView groupSwitchTv) {
    this.root = root;
    this.groupLayout = groupLayout;
    this.nameTv = nameTv;
    this.groupSwitchTv = groupSwitchTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Attaches only after inflation. A null parent with attachToParent true throws.
   */
  @NonNull
  public static VendorViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VendorViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // The root itself is groupLayout. The cast throws ClassCastException for any other root type
      // before an ID is checked.
      LinearLayout groupLayout = (LinearLayout) rootView;

      // tvGroupName and tvGroupSwitch are the same IDs the switch-group bindings use, here without
      // a switch. findViewById takes the first match below the root.
      id = R.id.tvGroupName;
      TextView nameTv = rootView.findViewById(id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.tvGroupSwitch;
      TextView groupSwitchTv = rootView.findViewById(id);
      if (groupSwitchTv == null) {
        break missingId;
      }

      return new VendorViewLayoutBinding((LinearLayout) rootView, groupLayout, nameTv, groupSwitchTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
