/*
 * Binds an expandable-section header layout: a divider, a title text view and the ConstraintLayout
 * root. The root is exposed twice, as the private root returned by getRoot and as the public
 * pmPdFirstExpandableTitle field. inflate creates the tree and calls bind, which checks the
 * divider first and the title last.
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
 * A view binding class for the lr_privacy_manager_show_hide_list_layout.xml layout file, using androidx.viewbinding library
 */
public final class ShowHideListLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View dividerView;

  /**
   * Holds the same object as root, so changes made through either reference affect the one view.
   */
  @NonNull
  public final ConstraintLayout pmPdFirstExpandableTitle;

  @NonNull
  public final TextView tvExpandTitle;

  private ShowHideListLayoutBinding(@NonNull ConstraintLayout root, @NonNull View dividerView,
      @NonNull ConstraintLayout pmPdFirstExpandableTitle, @NonNull TextView tvExpandTitle) {
    this.root = root;
    this.dividerView = dividerView;
    this.pmPdFirstExpandableTitle = pmPdFirstExpandableTitle;
    this.tvExpandTitle = tvExpandTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ShowHideListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; adding happens below when attachToParent is true, and
    // then parent must not be null.
    View root = inflater.inflate(R.layout.lr_privacy_manager_show_hide_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowHideListLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // Checked first, so if both the divider and the title are absent, the divider's ID is
      // reported.
      id = R.id.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      // The root itself serves as pmPdFirstExpandableTitle, so nothing can be missing here and id still holds
      // the divider's ID. A root that is not a ConstraintLayout throws ClassCastException at this
      // cast.
      ConstraintLayout pmPdFirstExpandableTitle = (ConstraintLayout) rootView;

      id = R.id.tvExpandTitle;
      TextView tvExpandTitle = rootView.findViewById(id);
      if (tvExpandTitle == null) {
        break missingId;
      }

      // Both the root and pmPdFirstExpandableTitle receive rootView, cast again to
      // ConstraintLayout.
      return new ShowHideListLayoutBinding((ConstraintLayout) rootView, dividerView, pmPdFirstExpandableTitle,
          tvExpandTitle);
    }
    // Reached only by a break from a failed lookup; id names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
