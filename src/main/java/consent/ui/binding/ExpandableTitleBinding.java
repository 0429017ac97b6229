/*
 * Wraps an already inflated expandable-title layout whose root is a ConstraintLayout, looking up
 * its single title TextView once in bind and handing it out through a final field. There is no
 * inflate here, so the caller inflates or includes the layout and passes its root to bind.
 */
package consent.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds an included lr_privacy_manager_expandable_title.
 */
public final class ExpandableTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExpandTitle;

  private ExpandableTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvExpandTitle) {
    this.rootView = rootView;
    this.tvExpandTitle = tvExpandTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableTitleBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the exception after the block can name it.
    int id;
    missingId: {
      id = R.id.tvExpandTitle;
      TextView tvExpandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandTitle == null) {
        break missingId;
      }

      return new ExpandableTitleBinding((ConstraintLayout) rootView, tvExpandTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
