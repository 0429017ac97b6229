/*
 * Abstract data-binding class for the fragment_favorite_edit layout. It holds the layout's
 * RecyclerView and SearchView as final fields. Its static inflate methods pass the layout id to
 * ViewDataBinding.inflateInternal, which creates and returns the concrete binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.R;

public abstract class FavoriteEditBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SearchView searchView;

  /**
   * Subclasses find the two views themselves and pass them in. _localFieldCount is the number of
   * observable fields that the subclass watches.
   */
  protected FavoriteEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView list, SearchView searchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.searchView = searchView;
  }

  @NonNull
  public static FavoriteEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent, so callers without one can use this
    // overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FavoriteEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToParent is false, so the returned root is detached and the
    // caller must add it to a view hierarchy.
    return ViewDataBinding.<FavoriteEditBinding>inflateInternal(inflater, R.layout.fragment_favorite_edit, null, false, component);
  }
}
