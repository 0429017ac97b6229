/*
 * Holds typed references to the views of ensemble_detail. inflate inflates without attaching, adds
 * the root to the parent only when asked, and then calls bind. bind requires the toolbar, title,
 * pager, indicator and switch button in that order. The first missing one throws a
 * NullPointerException naming its id. The explanation is looked up without any check, so callers
 * must handle it being null.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.rd.PageIndicatorView;

/**
 * Binds ensemble_detail. The explanation is optional: a layout variant may leave it out.
 */
public final class EnsembleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @Nullable
  public final TextView explanation;

  @NonNull
  public final Button switchButton;

  private EnsembleDetailBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextView title, @NonNull ViewPager viewPager,
      @NonNull PageIndicatorView pageIndicator, @Nullable TextView explanation,
      @NonNull Button switchButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.title = title;
    this.viewPager = viewPager;
    this.pageIndicator = pageIndicator;
    this.explanation = explanation;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnsembleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnsembleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout's own root as the returned view, so bind gets
    // the right one.
    View root = inflater.inflate(R.layout.ensemble_detail, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnsembleDetailBinding bind(@NonNull View rootView) {
    // This is updated before each required lookup, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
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

      // This lookup neither sets id nor breaks, so a missing explanation is stored as null. A
      // later failure still reports the correct id.
      TextView explanation = ViewBindings.findChildViewById(rootView, R.id.explanation);

      id = R.id.switch_button;
      Button switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new EnsembleDetailBinding((LinearLayout) rootView, toolbar, title, viewPager,
          pageIndicator, explanation, switchButton);
    }
    // The message carries the full package:type/name resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
