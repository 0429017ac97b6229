/*
 * Binds a switch-group row under a LinearLayout root, also exposed as parentSwitch, holding a
 * switch and three text views. Besides this class's own inflate, PublisherItemBinding.bind calls
 * bind on a nested view of its layout. The same lookups therefore serve a standalone layout and an
 * included one. bind checks four child IDs in order and throws on the first one absent.
 */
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

import com.jaldavia.app.R;

/**
 * A view binding class for the lr_privacy_manager_switch_group_vendors.xml layout file, using androidx.viewbinding library
 */
public final class SwitchGroupVendorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The same object as root, taken by casting rootView in bind.
   */
  @NonNull
  public final LinearLayout parentSwitch;

  @NonNull
  public final SwitchCompat swGroup;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSwitch;

  @NonNull
  public final TextView tvPurposeAlwaysOn;

  private SwitchGroupVendorsBinding(@NonNull LinearLayout root, @NonNull LinearLayout parentSwitch,
      @NonNull SwitchCompat swGroup, @NonNull TextView tvGroupName,
      @NonNull TextView tvGroupSwitch, @NonNull TextView tvPurposeAlwaysOn) {
    this.root = root;
    this.parentSwitch = parentSwitch;
    this.swGroup = swGroup;
    this.tvGroupName = tvGroupName;
    this.tvGroupSwitch = tvGroupSwitch;
    this.tvPurposeAlwaysOn = tvPurposeAlwaysOn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SwitchGroupVendorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams here; addView below attaches when asked and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_switch_group_vendors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchGroupVendorsBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // When called from PublisherItemBinding.bind, a ClassCastException here escapes from that
      // outer bind as well.
      LinearLayout parentSwitch = (LinearLayout) rootView;

      // findViewById searches only rootView and its descendants, so these IDs resolve inside this
      // row even where other views in the window share them.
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

      id = R.id.tvPurposeAlwaysOn;
      TextView tvPurposeAlwaysOn = rootView.findViewById(id);
      if (tvPurposeAlwaysOn == null) {
        break missingId;
      }

      // rootView is passed as both root and parentSwitch.
      return new SwitchGroupVendorsBinding((LinearLayout) rootView, parentSwitch, swGroup,
          tvGroupName, tvGroupSwitch, tvPurposeAlwaysOn);
    }
    // The message names the first missing ID in the order swGroup, tvGroupName, tvGroupSwitch,
    // tvPurposeAlwaysOn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
