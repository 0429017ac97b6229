/*
 * Abstract data-binding type for the settings menu layout, exposing its menu entries, banner
 * container and detail block as typed fields, plus a bindable visible flag. The concrete subclass
 * fills these fields and implements setVisible. Callers obtain an instance through inflate, which
 * hands the layout id to ViewDataBinding so the library creates the binding for that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.R;

public abstract class FragmentSettingsMenuBinding extends ViewDataBinding {
  /**
   * Last value passed to setVisible; the subclass reads it when bindings run to choose the detail
   * views' visibility.
   */
  @Bindable
  protected boolean mVisible;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView howToUse;

  @NonNull
  public final TextView notifications;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final TextView settingsMenuDetailBlock;

  protected FragmentSettingsMenuBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bannerContainer, TextView feedback,
      TextView howToUse, TextView notifications, TextView privacy,
      TextView settingsMenuDetailBlock) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.feedback = feedback;
    this.howToUse = howToUse;
    this.notifications = notifications;
    this.privacy = privacy;
    this.settingsMenuDetailBlock = settingsMenuDetailBlock;
  }

  public abstract void setVisible(boolean visible);

  @NonNull
  public static FragmentSettingsMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSettingsMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the settings menu layout and returns the binding created for it,
    // attaching to root only when attachToRoot is true.
    return ViewDataBinding.<FragmentSettingsMenuBinding>inflateInternal(inflater, R.layout.fragment_settings_menu, root, attachToRoot, component);
  }
}
