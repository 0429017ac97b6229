/*
 * Binds a dialog layout with a title, a description and two text views used as OK and cancel
 * buttons, all under a ConstraintLayout root. A one-argument inflate forwards to the
 * three-argument form with no parent, which inflates the tree and passes it to bind. bind looks up
 * the four children in a fixed order and throws NullPointerException on the first one missing.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * A view binding class for the lr_privacy_manager_reset_id_dialog.xml layout file, using androidx.viewbinding library
 */
public final class ResetIdDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView pmDialogCancelBtn;

  @NonNull
  public final TextView pmDialogDescTv;

  @NonNull
  public final TextView pmDialogOkBtn;

  @NonNull
  public final TextView pmDialogTitleTv;

  private ResetIdDialogBinding(@NonNull ConstraintLayout root, @NonNull TextView pmDialogCancelBtn,
      @NonNull TextView pmDialogDescTv, @NonNull TextView pmDialogOkBtn, @NonNull TextView pmDialogTitleTv) {
    this.root = root;
    this.pmDialogCancelBtn = pmDialogCancelBtn;
    this.pmDialogDescTv = pmDialogDescTv;
    this.pmDialogOkBtn = pmDialogOkBtn;
    this.pmDialogTitleTv = pmDialogTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ResetIdDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build LayoutParams from, so the root's
    // layout attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResetIdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false here; the view is added below only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_reset_id_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetIdDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // Lookups run in alphabetical ID order, so when several views are absent the cancel button's
      // ID is the one reported.
      id = R.id.pmDialogCancelBtn;
      TextView pmDialogCancelBtn = rootView.findViewById(id);
      if (pmDialogCancelBtn == null) {
        break missingId;
      }

      id = R.id.pmDialogDescTv;
      TextView pmDialogDescTv = rootView.findViewById(id);
      if (pmDialogDescTv == null) {
        break missingId;
      }

      id = R.id.pmDialogOkBtn;
      TextView pmDialogOkBtn = rootView.findViewById(id);
      if (pmDialogOkBtn == null) {
        break missingId;
      }

      id = R.id.pmDialogTitleTv;
      TextView pmDialogTitleTv = rootView.findViewById(id);
      if (pmDialogTitleTv == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here after
      // all four lookups pass.
      return new ResetIdDialogBinding((ConstraintLayout) rootView, pmDialogCancelBtn, pmDialogDescTv, pmDialogOkBtn,
          pmDialogTitleTv);
    }
    // getResourceName converts the int ID into a package:type/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
