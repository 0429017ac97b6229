/*
 * Shows the help fragment in a single-fragment layout, with an up button that finishes the
 * activity and returns to the screen below it.
 */
package com.jaldavia.app.views.splash;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.BaseActivity;

import help.HelpFragment;

public class SplashHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        // On re-creation the fragment manager already holds the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new HelpFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever activity started this one.
        finish();
        return true;
    }
}
