/*
 * Binds the consent wall layout: a LinearLayout root with consent, subscribe and close buttons.
 * Callers inflate through inflate or hand an existing root to bind, which looks the three buttons
 * up in a fixed order and builds the binding only when all of them exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * Binds ask_for_cookies: the consent wall's three buttons.
 */
public final class AskForCookiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final Button closeButton;

  private AskForCookiesBinding(@NonNull LinearLayout rootView, @NonNull Button consentButton,
      @NonNull Button subscribeButton, @NonNull Button closeButton) {
    this.rootView = rootView;
    this.consentButton = consentButton;
    this.subscribeButton = subscribeButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskForCookiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AskForCookiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ask_for_cookies, parent, false);
    // Added by hand after inflating unattached, so the same bind path runs whether or not the root
    // is attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskForCookiesBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so on break it holds the id of the first button that was not
    // found; for example, with consent_button present but subscribe_button absent it holds
    // subscribe_button, and close_button is never looked up.
    int id;
    missingId: {
      id = R.id.consent_button;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new AskForCookiesBinding((LinearLayout) rootView, consentButton, subscribeButton,
          closeButton);
    }
    // getResourceName turns the int id into its package:type/name form so the message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
