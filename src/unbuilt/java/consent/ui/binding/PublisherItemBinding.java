package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selmemex.mobilesdk.R;

/**
 * A view binding class for the lr_privacy_manager_publisher_item.xml layout file, using androidx.viewbinding library
 */
public final class PublisherItemBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView consentAllTv;

  @NonNull
  public final SwitchGroupVendorsBinding publisherLayout;

  @NonNull
  public final TextView thirdPartyTv;

  private PublisherItemBinding(@NonNull LinearLayout root, @NonNull TextView consentAllTv,
      @NonNull SwitchGroupVendorsBinding publisherLayout, @NonNull TextView thirdPartyTv) {
    this.root = root;
    this.consentAllTv = consentAllTv;
    this.publisherLayout = publisherLayout;
    this.thirdPartyTv = thirdPartyTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates detached so the parent only supplies layout params. The view is added afterwards when
   * attachToParent is true, and then a null parent makes addView throw.
   */
  @NonNull
  public static PublisherItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_publisher_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublisherItemBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.pmVlConsentAllTv;
      TextView consentAllTv = rootView.findViewById(id);
      if (consentAllTv == null) {
        break missingId;
      }

      // The nested layout is bound as its own binding. A view missing inside it is reported by
      // SwitchGroupVendorsBinding.bind under that inner ID, before thirdPartyTv is checked.
      id = R.id.pmVlPublisherLayout;
      View publisherLayout = rootView.findViewById(id);
      if (publisherLayout == null) {
        break missingId;
      }
      SwitchGroupVendorsBinding bindingPublisherLayout = SwitchGroupVendorsBinding.bind(publisherLayout);

      id = R.id.pmVlThirdPartyTv;
      TextView thirdPartyTv = rootView.findViewById(id);
      if (thirdPartyTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new PublisherItemBinding((LinearLayout) rootView, consentAllTv, bindingPublisherLayout,
          thirdPartyTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
