/*
 * Holds typed references to one row of the ensembles list: icon, model and title. Only the
 * parent-taking inflate exists, since rows are inflated into a list. inflate adds the row to the
 * parent only when asked, then bind checks the three ids in order. The first missing one throws a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds ensemble_item, one row of the ensembles list.
 */
public final class EnsembleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView model;

  @NonNull
  public final TextView title;

  private EnsembleItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView model, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.model = model;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnsembleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the row's own root for bind, and the parent's layout
    // parameters still apply.
    View root = inflater.inflate(R.layout.ensemble_item, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException; RecyclerView callers pass
      // false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnsembleItemBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this labeled block, and id still holds the view that was not found.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.model;
      TextView model = ViewBindings.findChildViewById(rootView, id);
      if (model == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so any other root type throws ClassCastException.
      return new EnsembleItemBinding((LinearLayout) rootView, icon, model, title);
    }
    // getResourceName gives the full package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
