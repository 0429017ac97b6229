/*
 * Binds a group row with a name label, a switch and a second text view under a ConstraintLayout
 * root, which is also exposed as layoutParentGroup. inflate hands the new tree to bind. bind casts
 * the root first and then checks swGroup, tvGroupName and tvGroupSwitch in that order, throwing on
 * the first one absent.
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
 * A view binding class for the lr_privacy_manager_switch_group_parent.xml layout file, using androidx.viewbinding library
 */
public final class SwitchGroupParentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * The same object as root, taken by casting rootView in bind.
   */
  @NonNull
  public final ConstraintLayout layoutParentGroup;

  @NonNull
  public final SwitchCompat swGroup;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSwitch;

  private SwitchGroupParentBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout layoutParentGroup, @NonNull SwitchCompat swGroup,
      @NonNull TextView tvGroupName, @NonNull TextView tvGroupSwitch) {
    this.root = root;
    this.layoutParentGroup = layoutParentGroup;
    this.swGroup = swGroup;
    this.tvGroupName = tvGroupName;
    this.tvGroupSwitch = tvGroupSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SwitchGroupParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater only borrows parent for LayoutParams; addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchGroupParentBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // The cast comes before any ID is set, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is looked up.
      ConstraintLayout layoutParentGroup = (ConstraintLayout) rootView;

      id = R.id.swGroup;
      SwitchCompat swGroup = rootView.findViewById(id);
      if (swGroup == null) {
        break missingId;
      }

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

      // rootView is passed twice, once as root and once as layoutParentGroup.
      return new SwitchGroupParentBinding((ConstraintLayout) rootView, layoutParentGroup, swGroup,
          tvGroupName, tvGroupSwitch);
    }
    // id holds the ID of the first of the three lookups that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
