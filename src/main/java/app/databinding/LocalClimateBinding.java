/*
 * Holds typed references to the local climate layout: a LinearLayout root with title, text and
 * button children. inflate builds the layout and passes it to bind. bind finds each child by id in
 * that order and either returns the binding or throws with the resource name of the first id it
 * could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds local_climate, the climate card of the weather list.
 */
public final class LocalClimateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView text;

  @NonNull
  public final Button button;

  private LocalClimateBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView text, @NonNull Button button) {
    this.rootView = rootView;
    this.title = title;
    this.text = text;
    this.button = button;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalClimateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; addView is called separately when asked. Passing true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.local_climate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalClimateBinding bind(@NonNull View rootView) {
    int id;
    // The block is left on the first null lookup, and id still holds that view's id. The checks
    // run in order title, text, button, so the earliest missing one is the one reported.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new LocalClimateBinding((LinearLayout) rootView, title, text, button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
