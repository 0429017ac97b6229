/*
 * A list fragment whose list can be pulled down to refresh, which also passes its lifecycle to the
 * ad state it holds. The list view is wrapped in a swipe-refresh layout that reports the pull to
 * the fragment. Pausing also hides any status banner.
 */
package com.jaldavia.app.views.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldavia.app.ads.Ads;


import banner.StatusBanner;

public abstract class BaseListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
  protected SwipeRefreshLayout refreshLayout;

  @NonNull
  protected byte[] adState = new byte[0];

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    ViewGroup content = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

    // The refresh layout's direct child is the list's container, not the list itself, so the
    // subclass below asks the list directly.
    refreshLayout = new ScrollableRefreshLayout(inflater.getContext());
    refreshLayout.addView(content);
    refreshLayout.setOnRefreshListener(this);

    return refreshLayout;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Ads.destroy(adState);
  }

  @Override
  public void onPause() {
    super.onPause();
    Ads.pause(adState);
    StatusBanner.hide();
  }

  @Override
  public void onResume() {
    super.onResume();
    Ads.resume(adState);
  }

  // Inner classes

  private class ScrollableRefreshLayout extends SwipeRefreshLayout {
    public ScrollableRefreshLayout(Context context) {
      super(context);
    }

    @Override
    public boolean canChildScrollUp() {
      // A direction of -1 asks whether the list can still scroll toward the top, so a pull
      // refreshes only when the list is already at its first row.
      return getListView().canScrollVertically(-1);
    }
  }

  // region Status banner

  protected void showBanner(@DrawableRes int icon, String text, int duration, boolean tapToDismiss) {
    StatusBanner.show(this, icon, text, duration, tapToDismiss, true);
  }

  // endregion
}
