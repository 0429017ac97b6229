/*
 * Chrome client that plays a page's video fullscreen: the WebView's custom view goes into the
 * video layout, the rest of the screen (the non-video layout) is hidden, and the callback hears
 * each change. Back leaves fullscreen first.
 */
package webchrome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class FullscreenChromeClient extends WebChromeClient {

    public interface Callback {
        void onToggledFullscreen(boolean fullscreen);
    }

    private final ViewGroup nonVideoLayout;
    private final ViewGroup videoLayout;
    private View customView;
    private CustomViewCallback customViewCallback;
    private Callback callback;

    public FullscreenChromeClient(ViewGroup nonVideoLayout, ViewGroup videoLayout) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    public boolean isInFullscreen() {
        return customView != null;
    }

    public void setFullscreenCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        if (customView != null) {
            viewCallback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = viewCallback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (callback != null) callback.onToggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(customView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
        customView = null;
        customViewCallback = null;
        if (callback != null) callback.onToggledFullscreen(false);
    }

    /** True when the press left fullscreen; false lets the caller handle it. */
    public boolean onBackPressed() {
        if (!isInFullscreen()) return false;
        onHideCustomView();
        return true;
    }
}
