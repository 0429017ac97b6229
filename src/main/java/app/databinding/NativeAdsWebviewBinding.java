/*
 * Typed holder for the native-ads web view screen. Its FrameLayout root contains a loading
 * spinner, an inner LinearLayout, a swipe-refresh layout, a toolbar, a video container and a
 * NativeAdsWebView. inflate builds the layout detached and then hands its root to bind. bind looks
 * up all six children by id in a fixed order and constructs the holder only when every one is
 * found. Callers then reach the views through the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;
import com.jaldavia.app.views.webview.NativeAdsWebView;

public final class NativeAdsWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingSpinner;

  @NonNull
  public final LinearLayout nativeAdsWebviewRoot;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoView;

  @NonNull
  public final NativeAdsWebView webView;

  private NativeAdsWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingSpinner, @NonNull LinearLayout nativeAdsWebviewRoot,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar,
      @NonNull FrameLayout videoView, @NonNull NativeAdsWebView webView) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.nativeAdsWebviewRoot = nativeAdsWebviewRoot;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.videoView = videoView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdsWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout params but false for attach, so root is the layout's own
    // FrameLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_native_ads_webview, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, which then requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdsWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, and the first one that returns null decides the id in the
      // exception message.
      id = R.id.loading_spinner;
      FrameLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.nativeAdsWebviewRoot;
      LinearLayout nativeAdsWebviewRoot = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdsWebviewRoot == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videoView;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.web_view;
      // The view found is cast to the declared type here, so a view of another class under this id
      // throws ClassCastException.
      NativeAdsWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout; another root type throws ClassCastException after
      // all lookups succeed.
      return new NativeAdsWebviewBinding((FrameLayout) rootView, loadingSpinner,
          nativeAdsWebviewRoot, refreshLayout, toolbar, videoView, webView);
    }
    // Converts the id of the failed lookup into its resource name for the message, e.g. toolbar
    // when that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
