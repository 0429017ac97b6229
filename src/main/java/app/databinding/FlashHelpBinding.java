/*
 * View binding that inflates fragment_flash_help without attaching it, optionally adds it to the
 * given parent, and then passes the root to bind. bind looks up the image view by id and throws a
 * NullPointerException naming the id if it is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds fragment_flash_help, a ScrollView with one required child.
 */
public final class FlashHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View image;

  private FlashHelpBinding(@NonNull ScrollView rootView, @NonNull View image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlashHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root rather than the parent,
    // so bind receives the ScrollView. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(com.jaldavia.app.R.layout.fragment_flash_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlashHelpBinding bind(@NonNull View rootView) {
    int id;
    // A lookup miss breaks out of this labelled block to the single error path below. id still
    // holds the failing resource id at that point.
    missingId: {
      id = R.id.image;
      View image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView.
      return new FlashHelpBinding((ScrollView) rootView, image);
    }
    // getResourceName turns the numeric id into its readable package:id/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
