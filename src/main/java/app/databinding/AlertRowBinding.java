/*
 * Holds typed references to the views of a single alert row: a RelativeLayout root with an alert
 * text, an icon and a title. The static bind looks up each child by id in a fixed order and builds
 * the holder only when all of them are found. Otherwise it throws, naming the resource of the
 * first id that was not found. The row field is not a looked-up child but the root view itself.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

public final class AlertRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alert;

  @NonNull
  public final RelativeLayout row;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private AlertRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView alert,
      @NonNull RelativeLayout row, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.alert = alert;
    this.row = row;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      // row is not searched for; it is the root cast to RelativeLayout, so row and getRoot()
      // return the same object, and a root of another type fails here with ClassCastException.
      RelativeLayout row = (RelativeLayout) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AlertRowBinding((RelativeLayout) rootView, alert, row, icon, title);
    }
    // id still holds the last value assigned before the break, so the message names exactly the
    // view not found, e.g. icon when alert exists but icon does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
