/*
 * Holds the root ConstraintLayout of an included disclosure title layout and its title TextView.
 * The static bind looks the text view up by id under the given root and fails at once when the
 * view is missing, so a binding never holds a null view.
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
 * Binds an included lr_privacy_manager_disclosure_expandable_title.
 */
public final class DisclosureExpandableTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDisclosureTitle;

  private DisclosureExpandableTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvDisclosureTitle) {
    this.rootView = rootView;
    this.tvDisclosureTitle = tvDisclosureTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisclosureExpandableTitleBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits early when the lookup fails, which leads to the error below;
    // success returns from inside it.
    missingId: {
      id = R.id.tvDisclosureTitle;
      TextView tvDisclosureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclosureTitle == null) {
        break missingId;
      }

      return new DisclosureExpandableTitleBinding((ConstraintLayout) rootView, tvDisclosureTitle);
    }
    // Puts the missing id's resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
