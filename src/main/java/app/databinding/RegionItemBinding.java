/*
 * Wraps a layout whose root is itself the text view, so rootView and name refer to the same
 * object. inflate builds the layout, and bind only casts the root. There are no child lookups, so
 * no missing-id error can be thrown.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * Binds region_item; name is the root itself.
 */
public final class RegionItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, exposed under its own name.
   */
  @NonNull
  public final TextView name;

  private RegionItemBinding(@NonNull TextView rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, and addView is called separately. Passing true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.region_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegionItemBinding bind(@NonNull View rootView) {
    // A root that is not a TextView throws ClassCastException here.
    TextView name = (TextView) rootView;

    return new RegionItemBinding((TextView) rootView, name);
  }
}
