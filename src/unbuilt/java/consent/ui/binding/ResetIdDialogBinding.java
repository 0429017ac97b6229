package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.selmemex.mobilesdk.R;

/**
 * A view binding class for the lr_privacy_manager_reset_id_dialog.xml layout file, using androidx.viewbinding library
 */
public final class ResetIdDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final TextView okBtn;

  @NonNull
  public final TextView titleTv;

  private ResetIdDialogBinding(@NonNull ConstraintLayout root, @NonNull TextView cancelBtn,
      @NonNull TextView descTv, @NonNull TextView okBtn, @NonNull TextView titleTv) {
    this.root = root;
    this.cancelBtn = cancelBtn;
    this.descTv = descTv;
    this.okBtn = okBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * With no parent the root gets no layout params from a container, so its own layout width and
   * height attributes do not apply until it is added to one.
   */
  @NonNull
  public static ResetIdDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches afterwards only on request. attachToParent true with a null
   * parent throws in addView.
   */
  @NonNull
  public static ResetIdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_reset_id_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order. The first ID not found is turned into its resource name and thrown
   * as a NullPointerException.
   */
  @NonNull
  public static ResetIdDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.pmDialogCancelBtn;
      TextView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.pmDialogDescTv;
      TextView descTv = rootView.findViewById(id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.pmDialogOkBtn;
      TextView okBtn = rootView.findViewById(id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.pmDialogTitleTv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      return new ResetIdDialogBinding((ConstraintLayout) rootView, cancelBtn, descTv, okBtn,
          titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
