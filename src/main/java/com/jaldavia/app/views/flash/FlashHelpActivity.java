/*
 * Shows the flash help fragment in a single-fragment layout, with an Up button that closes the
 * activity.
 */
package com.jaldavia.app.views.flash;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.BaseActivity;

import help.FlashHelpFragment;

public class FlashHelpActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_fragment);

    // After recreation the fragment manager restores the fragment itself, so it is only added on a
    // fresh start.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment, new FlashHelpFragment())
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit();
    }

    // Needs R.id.action_bar in the layout, because BaseActivity sets the support action bar only
    // when that toolbar exists.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }
}
