/*
 * Entry point for searches, with two modes: a picked suggestion arrives with a data URI and goes
 * straight to LocationDetailActivity, while a typed search shows SearchFragment.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.views.localweather.LocationDetailActivity;

import java.util.Locale;

public class SearchableActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.single_fragment);

    Intent intent = getIntent();
    Uri data = intent.getData();

    if (data != null) { // uri is filled if returning from search result
      String geoId = data.getLastPathSegment();
      String countryCode = data.getPathSegments().get(0);

      Intent locationDetailIntent = new Intent(this, LocationDetailActivity.class);
      locationDetailIntent.putExtra("geo_id", geoId);
      // This extra holds the suggestion's SUGGEST_COLUMN_INTENT_EXTRA_DATA, which is the place
      // name with markup removed.
      locationDetailIntent.putExtra("name", getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY));
      locationDetailIntent.putExtra("country_code", countryCode.toLowerCase(Locale.US));
      locationDetailIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

      setResult(RESULT_OK);
      startActivity(locationDetailIntent);
      finish();
    } else { // normal search
      // Added only on first creation, because after recreation the restored fragment is already
      // present.
      if (savedInstanceState == null) {
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.fragment, new SearchFragment(), null)
            .commit();
      }
    }
  }

}
