/*
 * Abstract data-binding type for a native ad card, holding its call-to-action button, ad view,
 * body and headline texts, and media view. The concrete subclass fills these fields and, when
 * bindings run, copies text from the bound NativeAd into them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdBinding extends ViewDataBinding {
  @NonNull
  public final Button callToAction;

  @NonNull
  public final NativeAdView adView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView headline;

  @NonNull
  public final MediaView mediaView;

  /**
   * The ad whose texts are shown; it may be null, in which case the subclass sets the three texts
   * to null.
   */
  @Bindable
  protected NativeAd mNativeAd;

  protected NativeAdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button callToAction, NativeAdView adView, TextView body, TextView headline,
      MediaView mediaView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callToAction = callToAction;
    this.adView = adView;
    this.body = body;
    this.headline = headline;
    this.mediaView = mediaView;
  }
}
