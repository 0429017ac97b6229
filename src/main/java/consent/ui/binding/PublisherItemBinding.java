/*
 * Gives typed access to the views of a publisher-item layout: a LinearLayout root holding two text
 * views and a nested switch group. inflate builds the view tree and hands it to bind. bind looks
 * up each required child by ID in a fixed order and wraps the nested group in its own
 * SwitchGroupVendorsBinding. The root and the public final fields are set once in the private
 * constructor, which only bind calls.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * A view binding class for the lr_privacy_manager_publisher_item.xml layout file, using androidx.viewbinding library
 */
public final class PublisherItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView pmVlConsentAllTv;

  @NonNull
  public final SwitchGroupVendorsBinding pmVlPublisherLayout;

  @NonNull
  public final TextView pmVlThirdPartyTv;

  private PublisherItemBinding(@NonNull LinearLayout root, @NonNull TextView pmVlConsentAllTv,
      @NonNull SwitchGroupVendorsBinding pmVlPublisherLayout, @NonNull TextView pmVlThirdPartyTv) {
    this.root = root;
    this.pmVlConsentAllTv = pmVlConsentAllTv;
    this.pmVlPublisherLayout = pmVlPublisherLayout;
    this.pmVlThirdPartyTv = pmVlThirdPartyTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PublisherItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without adding the view; the add happens below only when asked. With attachToParent
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.lr_privacy_manager_publisher_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublisherItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup, so a break out of this labeled block leaves it
    // naming the view that was not found.
    missingId:
    {
      id = R.id.pmVlConsentAllTv;
      TextView pmVlConsentAllTv = rootView.findViewById(id);
      if (pmVlConsentAllTv == null) {
        break missingId;
      }

      // The nested layout is bound as its own binding. A view missing inside it is reported by
      // SwitchGroupVendorsBinding.bind under that inner ID, before pmVlThirdPartyTv is checked.
      id = R.id.pmVlPublisherLayout;
      View pmVlPublisherLayout = rootView.findViewById(id);
      if (pmVlPublisherLayout == null) {
        break missingId;
      }
      SwitchGroupVendorsBinding bindingPublisherLayout = SwitchGroupVendorsBinding.bind(pmVlPublisherLayout);

      id = R.id.pmVlThirdPartyTv;
      TextView pmVlThirdPartyTv = rootView.findViewById(id);
      if (pmVlThirdPartyTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast runs only after all three lookups succeed, so a
      // missing view is reported before a wrong root type.
      return new PublisherItemBinding((LinearLayout) rootView, pmVlConsentAllTv, bindingPublisherLayout,
          pmVlThirdPartyTv);
    }
    // Reached only through a break; getResourceName turns the int ID into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
