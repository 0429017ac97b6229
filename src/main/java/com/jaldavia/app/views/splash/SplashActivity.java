/*
 * Hosts the splash fragment for a location passed in the launching intent, and opens the help
 * screen when the fragment asks for it through its callback. An intent without a "location" extra
 * finishes the activity before any layout is set.
 */
package com.jaldavia.app.views.splash;

import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.BaseActivity;

public class SplashActivity extends BaseActivity implements SplashFragment.SplashFragmentCallbacks {
    @Override
    public void openHelp() {
        startActivity(new Intent(this, SplashHelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JaldaViaLocation location = getIntent().getParcelableExtra("location");
        // Nothing can be shown without a location. The return skips setContentView and the action
        // bar calls.
        if (location == null) {
            finish();
            return;
        }
        setContentView(R.layout.single_fragment);
        // After re-creation the fragment manager restores the existing fragment, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing "show_selector" extra defaults to true.
            boolean showLocationSelector = getIntent().getBooleanExtra("show_selector", true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, SplashFragment.newInstance(location, showLocationSelector))
                    .commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
