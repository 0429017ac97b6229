/*
 * Typed holder for a row that contains two alert rows, each wrapped in its own AlertRowBinding.
 * inflate builds the row detached and hands it to bind. bind finds each included view by id and
 * delegates to AlertRowBinding.bind, so the nested holders are created in the same pass. A failure
 * at either level throws NullPointerException naming the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

public final class SplashFlashRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AlertRowBinding flashWarning;

  @NonNull
  public final AlertRowBinding splashWarning;

  private SplashFlashRowBinding(@NonNull LinearLayout rootView,
      @NonNull AlertRowBinding flashWarning, @NonNull AlertRowBinding splashWarning) {
    this.rootView = rootView;
    this.flashWarning = flashWarning;
    this.splashWarning = splashWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashFlashRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_splash_flash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashFlashRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.flash_warning;
      View flashWarning = ViewBindings.findChildViewById(rootView, id);
      if (flashWarning == null) {
        break missingId;
      }
      // The nested bind throws on its own if this row lacks an alert, icon or title, before
      // splash_warning is looked up.
      AlertRowBinding binding_flashWarning = AlertRowBinding.bind(flashWarning);

      id = R.id.splash_warning;
      View splashWarning = ViewBindings.findChildViewById(rootView, id);
      if (splashWarning == null) {
        break missingId;
      }
      // Both nested holders use AlertRowBinding, so each included view must have that row's
      // RelativeLayout root and children.
      AlertRowBinding binding_splashWarning = AlertRowBinding.bind(splashWarning);

      return new SplashFlashRowBinding((LinearLayout) rootView, binding_flashWarning,
          binding_splashWarning);
    }
    // Only the two ids checked at this level reach here; a missing child inside an alert row is
    // reported by AlertRowBinding.bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
