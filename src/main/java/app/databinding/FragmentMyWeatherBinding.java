/*
 * Typed view holder for the weather fragment layout, whose LinearLayout root contains an action
 * bar, a title, a page indicator, a ViewPager2 and an app bar. inflate creates the layout and
 * delegates to bind. bind resolves each child by id in a fixed order and constructs the holder
 * only when all five are present. Callers keep the returned object and reach the views through its
 * public final fields instead of repeated lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.jaldavia.app.R;
import com.rd.PageIndicatorView;

public final class FragmentMyWeatherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final TextView myWeatherTitle;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private FragmentMyWeatherBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionBar,
      @NonNull TextView myWeatherTitle, @NonNull PageIndicatorView pageIndicator,
      @NonNull ViewPager2 pager, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.myWeatherTitle = myWeatherTitle;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the layout can get its layout params, but attach is false, so bind receives
    // the inflated layout's own root rather than the parent; attaching is done separately below.
    View root = inflater.inflate(com.jaldavia.app.R.layout.fragment_my_weather, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true; parent is @Nullable, so passing true with a null
      // parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyWeatherBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing:
      // the first one that fails wins.
      id = R.id.action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = com.jaldavia.app.R.id.myWeatherTitle;
      TextView myWeatherTitle = ViewBindings.findChildViewById(rootView, id);
      if (myWeatherTitle == null) {
        break missingId;
      }

      id = com.jaldavia.app.R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = com.jaldavia.app.R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = com.jaldavia.app.R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a view of another type passed to bind fails here with
      // ClassCastException, after all lookups have succeeded.
      return new FragmentMyWeatherBinding((LinearLayout) rootView, actionBar, myWeatherTitle,
          pageIndicator, pager, toolbarLayout);
    }
    // Turns the failing id into its resource name for the message, so for a layout lacking the
    // pager the exception names pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
