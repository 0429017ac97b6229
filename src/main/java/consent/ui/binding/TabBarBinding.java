/*
 * Binds a two-tab bar under a ConstraintLayout: purpose and vendor tab labels plus two indicator
 * views. Unlike the other bindings here it has no inflate, so callers must already hold the view
 * tree and pass its root to bind.
 */
package consent.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * A view binding class of the layout file, using androidx.viewbinding library
 */
public final class TabBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Field names drop the pm prefix of their resource IDs; this one is looked up as
   * R.id.pmGrayTabIndicator.
   */
  @NonNull
  public final View grayTabIndicator;

  @NonNull
  public final TextView purposeTab;

  @NonNull
  public final View tabIndicator;

  @NonNull
  public final TextView vendorTab;

  private TabBarBinding(@NonNull ConstraintLayout root, @NonNull View grayTabIndicator,
      @NonNull TextView purposeTab, @NonNull View tabIndicator, @NonNull TextView vendorTab) {
    this.root = root;
    this.grayTabIndicator = grayTabIndicator;
    this.purposeTab = purposeTab;
    this.tabIndicator = tabIndicator;
    this.vendorTab = vendorTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // Lookups run gray indicator, purpose tab, indicator, vendor tab; the first one missing is
      // the one reported.
      id = R.id.pmGrayTabIndicator;
      View grayTabIndicator = rootView.findViewById(id);
      if (grayTabIndicator == null) {
        break missingId;
      }

      id = R.id.pmPurposeTab;
      TextView purposeTab = rootView.findViewById(id);
      if (purposeTab == null) {
        break missingId;
      }

      id = R.id.pmTabIndicator;
      View tabIndicator = rootView.findViewById(id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = R.id.pmVendorTab;
      TextView vendorTab = rootView.findViewById(id);
      if (vendorTab == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast is reached only after all four lookups
      // succeed.
      return new TabBarBinding((ConstraintLayout) rootView, grayTabIndicator, purposeTab, tabIndicator,
          vendorTab);
    }
    // getResourceName yields the resource name, such as pmVendorTab, not the field name, in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
