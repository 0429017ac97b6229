/*
 * Holds typed references to the views of current_and_extremes. inflate inflates without attaching,
 * adds the root to the parent only when asked, and passes it to bind. bind looks up the five
 * required views by id, in order. The first missing one aborts with a NullPointerException that
 * names its resource, and a root other than a LinearLayout throws ClassCastException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.rd.PageIndicatorView;

/**
 * Binds current_and_extremes: toolbar, channel pager with its page indicator, switch button and ad container.
 */
public final class CurrentAndExtremesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView switchButton;

  @NonNull
  public final LinearLayout adContainer;

  private CurrentAndExtremesBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ViewPager viewPager, @NonNull PageIndicatorView pageIndicator,
      @NonNull TextView switchButton, @NonNull LinearLayout adContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.pageIndicator = pageIndicator;
    this.switchButton = switchButton;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentAndExtremesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot resolve the root's layout parameters against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrentAndExtremesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, which is
    // what bind needs; attaching happens separately below.
    View root = inflater.inflate(R.layout.current_and_extremes, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrentAndExtremesBinding bind(@NonNull View rootView) {
    // This holds the last id tried, so the error names the view that was missing.
    int id;
    // Any break leaves this labeled block and falls through to the error path below.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.switch_button;
      TextView switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.ad_container;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root view itself is cast to LinearLayout, so a different root type fails here.
      return new CurrentAndExtremesBinding((LinearLayout) rootView, toolbar, viewPager, pageIndicator,
          switchButton, adContainer);
    }
    // getResourceName gives the full package:type/name form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
