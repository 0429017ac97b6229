/*
 * Binds a title block with a heading and a description text view under a ConstraintLayout root,
 * which is also exposed as contentLayout. inflate creates the tree and calls bind. bind checks the
 * description before the title and only then casts the root.
 */
package consent.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;

/**
 * A view binding class for the lr_privacy_manager_title_layout.xml layout file, using androidx.viewbinding library
 */
public final class TitleLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView pmTitleDescTv;

  @NonNull
  public final TextView pmTitleTv;

  /**
   * The same object as root, taken by casting rootView in bind.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private TitleLayoutBinding(@NonNull ConstraintLayout root, @NonNull TextView pmTitleDescTv,
      @NonNull TextView pmTitleTv, @NonNull ConstraintLayout contentLayout) {
    this.root = root;
    this.pmTitleDescTv = pmTitleDescTv;
    this.pmTitleTv = pmTitleTv;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; the view is added below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.pmTitleDescTv;
      TextView pmTitleDescTv = rootView.findViewById(id);
      if (pmTitleDescTv == null) {
        break missingId;
      }

      id = R.id.pmTitleTv;
      TextView pmTitleTv = rootView.findViewById(id);
      if (pmTitleTv == null) {
        break missingId;
      }

      // Done after both lookups, so a missing text view is reported first even when the root has
      // the wrong type; with both views present, a wrong root throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new TitleLayoutBinding((ConstraintLayout) rootView, pmTitleDescTv, pmTitleTv, contentLayout);
    }
    // id is either pmTitleDescTv or pmTitleTv, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
