/*
 * Binds the subscribe layout, whose root is a MotionLayout exposed both as getRoot and as
 * motionLayout, together with five TextViews and two Buttons. inflate always inflates unattached,
 * adds the root to the parent on request and then calls bind. bind checks the seven children in a
 * fixed order and throws on the first one missing, so every public field of a returned binding is
 * non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds subscribe; motionLayout is the root itself.
 */
public final class SubscribeBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  /**
   * The same object as rootView, not looked up among the children.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subscriptionOffer;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView detailsText;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  /**
   * rootView and motionLayout are separate parameters, but bind passes the root view for both.
   */
  private SubscribeBinding(@NonNull MotionLayout rootView, @NonNull MotionLayout motionLayout,
      @NonNull TextView titleText, @NonNull TextView subscriptionOffer, @NonNull TextView priceText,
      @NonNull TextView descriptionText, @NonNull TextView detailsText,
      @NonNull Button primaryButton, @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.motionLayout = motionLayout;
    this.titleText = titleText;
    this.subscriptionOffer = subscriptionOffer;
    this.priceText = priceText;
    this.descriptionText = descriptionText;
    this.detailsText = detailsText;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscribeBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup; after a break it names the first absent view, for
    // example price_text when title_text and subscription_offer were found but price_text was not.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a MotionLayout throws
      // ClassCastException and never reaches the missing-id message.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subscription_offer;
      TextView subscriptionOffer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionOffer == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.details_text;
      TextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Every lookup above passed, so all seven children are non-null here.
      return new SubscribeBinding((MotionLayout) rootView, motionLayout, titleText, subscriptionOffer,
          priceText, descriptionText, detailsText, primaryButton, secondaryButton);
    }
    // Only reached after a break; the thrown message carries the resource name of the id left in
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
