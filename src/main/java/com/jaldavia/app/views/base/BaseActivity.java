/*
 * A base activity that paints the window white, sets up permission handling, and listens on the
 * default EventBus only while it is in the foreground. It also reports the screen to analytics on
 * each resume. Whenever content is set, it looks for a toolbar in the layout and makes it the
 * support action bar. Its hide and show methods track toolbar visibility in one flag.
 */
package com.jaldavia.app.views.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldavia.app.R;
import com.jaldavia.app.api.volley.RequestErrorEvent;
import com.jaldavia.app.util.PermissionUtil;
import com.jaldavia.app.views.widget.ShadowLinearLayout;

import app.weather.Analytics;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public class BaseActivity extends AppCompatActivity {
  private static final String TAG = "BaseActivity";
  private Toolbar mToolbar;
  private boolean mToolbarHidden = false;
  public PermissionUtil permissionUtils;

  public void hideToolbar() {
    // The flag stops repeat calls from changing visibility again, and the null check covers
    // layouts that have no toolbar.
    if (!mToolbarHidden && mToolbar != null) {
      mToolbarHidden = true;
      mToolbar.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the white background is in place before any content is drawn.
    getWindow().setBackgroundDrawableResource(android.R.color.white);
    super.onCreate(savedInstanceState);
    // Created here so subclasses can use permissionUtils as soon as their own super.onCreate
    // returns, as LocationActivity does.
    permissionUtils = PermissionUtil.newInstance(this, getActivityResultRegistry());
    permissionUtils.onCreate(this);
  }

  /**
   * This empty handler gives every subclass at least one onEvent method, which EventBus needs
   * before register will succeed.
   */
  @SuppressWarnings("UnusedParameters")
  public void onEvent(RequestErrorEvent requestErrorEvent) {
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // Paired with the register call in onResume, so events are delivered only while the activity
      // is resumed.
      EventBus.getDefault().unregister(this);
    } catch (EventBusException e) { } // Failures are ignored
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Subclasses name the screen by overriding screenName; by default it is null.
    Analytics.INSTANCE.trackScreen(screenName());
    try {
      EventBus.getDefault().register(this);
    } catch (EventBusException e) { } // Failures are ignored
  }

  protected String screenName() {
    return null;
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    // Runs for every form of setContentView. Layouts without R.id.action_bar leave mToolbar null,
    // and hideToolbar and showToolbar then do nothing.
    mToolbar = (Toolbar)findViewById(R.id.action_bar);
    if (mToolbar != null) {
      mToolbar.setPopupTheme(R.style.PopupTheme);
      setSupportActionBar(mToolbar);
      ShadowLinearLayout shadowLayout = (ShadowLinearLayout)findViewById(R.id.shadow_layout);
      if (shadowLayout != null) {
        shadowLayout.setShadow(R.drawable.bottom_shadow, mToolbar);
      }
    }
  }

  public void showToolbar() {
    if (mToolbarHidden && mToolbar != null) {
      mToolbarHidden = false;
      mToolbar.setVisibility(View.VISIBLE);
    }
  }
}
