/*
 * Hosts the ad-enabled web view in a fragment and connects it to the host activity. The view is
 * inflated with its toolbar, pull-to-refresh, spinner and fullscreen video container. It then gets
 * the ad flag, the ad target zone, the link-handling options and a fullscreen-capable chrome
 * client. Its page-loaded, progress, location and open-link events come back through the Listener
 * methods implemented here. Those updates go to the toolbar and spinner and, when the host
 * implements FragmentCallback, to the activity. A file picked in the system chooser is handed back
 * to the page through the stored file-path callback in onActivityResult.
 */
package com.jaldavia.app.views.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;

import billing.SubscriptionManager;

import app.databinding.NativeAdsWebviewBinding;

import webchrome.FullscreenChromeClient;

import timber.log.Timber;

/**
 * Acts as the web view's listener and as the toolbar's navigation click listener, so one instance
 * receives both page events and back clicks.
 */
public class AdWebViewFragment extends Fragment implements NativeAdsWebView.Listener, View.OnClickListener {

    private String pageTitle;

    /**
     * Implemented optionally by the host activity; every use checks callback for null, so a host
     * without it still works.
     */
    public interface FragmentCallback {
        void onLocationAdd(JaldaViaLocation location);
        String getPendingUrl();
        void onFullscreenChanged(boolean isInFullscreenMode);
        void onTitleChanged(String title);
    }

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    FullscreenChromeClient webChromeClient;
    private NativeAdsWebView webView;
    private FrameLayout fullscreenContainer;
    private View progressView;
    private LinearLayout customViewContainer;
    private ValueCallback<Uri[]> filePathCallback;
    private NativeAdsWebviewBinding binding;
    private FragmentCallback callback;
    private SubscriptionManager viewModel;
    /**
     * Read from the arguments in onCreateView, then given both to the web view and to every
     * activity opened by openInNewActivity.
     */
    Ads.TargetZone targetZone;

    /**
     * Defaults: toolbar shown, URL interception on, and each link the view does not handle itself
     * is forwarded to a new activity.
     */
    public static AdWebViewFragment newInstance(String title, String url, Ads.TargetZone targetZone) {
        return newInstanceWithOptions(title, url, false, targetZone, true, true);
    }

    /**
     * The argument keys set here are the ones read back in onCreateView, onViewCreated and
     * setupWebChromeClient.
     */
    public static AdWebViewFragment newInstanceWithOptions(String title, String url, boolean hideToolbar, Ads.TargetZone targetZone, boolean doOverride, boolean forward) {
        AdWebViewFragment f = new AdWebViewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("HIDE_TOOLBAR", hideToolbar);
        args.putBoolean("DO_OVERRIDE", doOverride);
        args.putParcelable("TARGET_ZONE", targetZone);
        args.putBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", forward);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements FragmentCallback is kept; otherwise callback stays null and
        // location events fall back to the event bus.
        if(context instanceof FragmentCallback)
            this.callback = (FragmentCallback)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes while its views are rebuilt, which is why
        // the chrome client is wired again on every onCreateView.
        setRetainInstance(true);
        viewModel = SubscriptionManager.Companion.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a video is fullscreen the web view is not resumed, because its onResume reloads
        // the page and would end playback.
        if(webChromeClient == null || !webChromeClient.isInFullscreen()) {
            Timber.d("Resuming webview");
            webView.onResume();
            progressView.setVisibility(View.GONE);
            if(callback != null) {
                String url = callback.getPendingUrl();
                // A URL queued by the host is opened in a separate activity instead of in this
                // page.
                if (url != null) openInNewActivity(url);
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing the web view clears its banners and blocks further ad loading until the next
        // onResume.
        this.webView.onPause();
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NativeAdsWebviewBinding.inflate(inflater, container, false);

        toolbar = binding.toolbar;
        swipeRefresh = binding.refreshLayout;
        webView = binding.webView;
        fullscreenContainer = binding.videoView;
        progressView = binding.loadingSpinner;
        customViewContainer = binding.nativeAdsWebviewRoot;


        // With the toolbar hidden pageTitle stays null, so openInNewActivity passes a null title.
        if(getArguments().getBoolean("HIDE_TOOLBAR")) {
            toolbar.setVisibility(View.GONE);
        }
        else {
            pageTitle = getArguments().getString("title");
            toolbar.setTitle(pageTitle);
            toolbar.setNavigationOnClickListener(this);
        }

        // Must be read before setupWebChromeClient, which hands it to the web view.
        targetZone = getArguments().getParcelable("TARGET_ZONE");
        setupWebChromeClient();


        return binding.getRoot();
    }

    private void setupWebChromeClient() {
        final Activity activity = getActivity();
        // Ads are turned on or off for the web view from the subscription state.
        webView.setAds(viewModel.hasAds());
        webView.setAdTargetZone(targetZone);

        // Wired for every new view: a retained fragment gets a new WebView after rotation.
        {
            webChromeClient = new FullscreenChromeClient(customViewContainer, fullscreenContainer) {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // A small blank bitmap is used as the video poster in place of the default
                    // one.
                    return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                }

                @RequiresApi(api = 19)
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // Tells the web view to skip its reload on the next onResume, so the page is
                    // still there when the picked file comes back.
                    AdWebViewFragment.this.webView.fileChooserPending = true;
                    AdWebViewFragment.this.filePathCallback = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

                    // Request code 1001 is the one onActivityResult matches to deliver the result
                    // to filePathCallback.
                    startActivityForResult(Intent.createChooser(i, ""), 1001);

                    // Returning true commits to calling filePathCallback later, with a value or
                    // null.
                    return true;
                }
            };
            webView.setWebChromeClient(webChromeClient);

            webChromeClient.setFullscreenCallback(new FullscreenChromeClient.Callback() {
                @Override
                public void onToggledFullscreen(boolean fullscreen) {
                    // Uses the activity captured when the client was built, not getActivity() at
                    // toggle time.
                    setFullscreen(activity, fullscreen);
                }
            });

            // Both defaults apply only if the keys are absent; newInstanceWithOptions always sets
            // them.
            webView.setDoOverride(getArguments().getBoolean("DO_OVERRIDE", true));
            webView.propagateToListener(getArguments().getBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", false));
            webView.setListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh calls the web view's reload, which collapses the banner divs and removes
        // the ad views first.
        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    @Override
    public void openInNewActivity(String url) {
        FragmentActivity activity = getActivity();
        if (activity==null) return;
        startActivity(new Intent(activity, NativeAdsWebViewActivity.class)
                .putExtra("title", pageTitle)
                .putExtra("url", url)
                .putExtra("do_override", true)
                .putExtra("target_zone", (Parcelable) targetZone));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes, or a result with no pending callback, go straight to the default
        // handling.
        if (requestCode != 1001 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only a single URI from getData() is passed on; a cancel or missing data yields null,
        // which ends the page's pending file request.
        if(resultCode == Activity.RESULT_OK && data != null) {
            Uri[] dataUris = new Uri[1];
            dataUris[0] = data.getData();
            filePathCallback.onReceiveValue(dataUris);
        }
        else
            filePathCallback.onReceiveValue(null);
        // Cleared so a late or repeated result cannot be delivered twice.
        filePathCallback = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Triggered by the toolbar navigation icon, which onPageLoaded shows only when there is
        // history to go back to.
        progressView.setVisibility(View.VISIBLE);
        webView.goBack();
    }

    public boolean handleBackPressed() {
        // The chrome client gets the first chance to consume back; only then is web history used,
        // and false lets the host handle it.
        if ( !webChromeClient.onBackPressed() ) {
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
        return true;
    }

    private void setFullscreen(Activity activity, boolean enabled) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // The host is told before the window flags change.
        if (callback != null) callback.onFullscreenChanged(enabled);
        if(enabled) {
            // Fullscreen allows any sensor orientation and keeps the screen on; leaving it locks
            // to sensor portrait and clears both flags.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        window.setAttributes(winParams);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLocationChanged(JaldaViaLocation location) {
        // zend de locatie naar de activity
        if(callback != null) callback.onLocationAdd(location);
        else {
            BusKt.showSplashLocation(location);
        }
    }

    @Override
    public void onPageLoaded(String pageTitle) {
        Context context = getContext();
        if(context == null) return;

        progressView.setVisibility(View.GONE);

        webView.scrollTo(0,0);
        // The back arrow appears only when the web view has history, otherwise the icon is
        // removed.
        toolbar.setNavigationIcon(webView.canGoBack() ? ContextCompat.getDrawable(context, R.drawable.ic_arrow_back) : null);
        swipeRefresh.setRefreshing(false);

        // A title that is empty or begins with "http" is ignored, so a page with no real title
        // leaves the toolbar as it was.
        if(callback != null && pageTitle != null && pageTitle.length() > 0 && !pageTitle.startsWith("http")) {
            // callback geeft de applicatie de opdracht de titel van de webview pagina te gebruiken.
            toolbar.setTitle(pageTitle);
            callback.onTitleChanged(pageTitle);
        }
    }
}
