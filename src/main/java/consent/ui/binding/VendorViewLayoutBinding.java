/*
 * Binds a vendor row under a LinearLayout root that doubles as parentSwitch, holding a name label
 * and a second text view. Its fields match SwitchGroupVendorsBinding without the switch and the
 * always-on label. inflate creates the tree, and bind checks tvGroupName before tvGroupSwitch.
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
 * A view binding class for the lr_privacy_manager_vendor_view_layout.xml layout file, using androidx.viewbinding library
 */
public final class VendorViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The same object as root.
   */
  @NonNull
  public final LinearLayout parentSwitch;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSwitch;

  private VendorViewLayoutBinding(@NonNull LinearLayout root, @NonNull LinearLayout parentSwitch,
      @NonNull TextView tvGroupName, @NonNull TextView tvGroupSwitch) {
    this.root = root;
    this.parentSwitch = parentSwitch;
    this.tvGroupName = tvGroupName;
    this.tvGroupSwitch = tvGroupSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static VendorViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false; addView below attaches when asked and then needs a non-null
    // parent.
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
      // The root itself is parentSwitch. The cast throws ClassCastException for any other root type
      // before an ID is checked.
      LinearLayout parentSwitch = (LinearLayout) rootView;

      // If both text views are absent, this ID is the one reported.
      id = R.id.tvGroupName;
      TextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tvGroupSwitch;
      TextView tvGroupSwitch = rootView.findViewById(id);
      if (tvGroupSwitch == null) {
        break missingId;
      }

      // rootView is passed as both root and parentSwitch.
      return new VendorViewLayoutBinding((LinearLayout) rootView, parentSwitch, tvGroupName, tvGroupSwitch);
    }
    // Reached only from a failed lookup, so id is one of the two text view IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
