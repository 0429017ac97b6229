/*
 * View binding for the meteo_block layout with a ConstraintLayout root. inflate creates the layout
 * detached and optionally adds it to a parent. bind then resolves seven required child views in a
 * fixed order and passes them to the private constructor. If any lookup returns null, bind leaves
 * the labelled block at that id and throws a NullPointerException with the id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

public final class MeteoBlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView image;

  /**
   * Filled from the resource id imageView2.
   */
  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  /**
   * Typed only as View, so callers get View methods unless they cast.
   */
  @NonNull
  public final View view;

  private MeteoBlockBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull TextView heading, @NonNull ImageView image, @NonNull ImageView secondImage,
      @NonNull TextView message, @NonNull TextView name, @NonNull View view) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.heading = heading;
    this.image = image;
    this.secondImage = secondImage;
    this.message = message;
    this.name = name;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeteoBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the ConstraintLayout root that the cast in
    // bind expects.
    View root = inflater.inflate(R.layout.meteo_block, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeteoBlockBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks here to the error path, with id left at the failing resource
    // id.
    missingId: {
      id = R.id.guideline;
      // A Guideline is itself a View, so it is found by id like the visible children.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new MeteoBlockBinding((ConstraintLayout) rootView, guideline, heading, image,
          secondImage, message, name, view);
    }
    // Turns the numeric id into its full resource name so the exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
