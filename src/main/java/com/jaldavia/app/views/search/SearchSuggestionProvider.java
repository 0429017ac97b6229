package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.volley.toolbox.RequestFuture;
import com.jaldavia.app.api.LocationByNameSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SearchSuggestionProvider extends ContentProvider {
  /**
   * SearchFragment appends the query to this URI as its last path segment.
   */
  static final Uri AUTHORITY_URI = Uri.parse("content://com.jaldavia.app.search");

  /**
   * Maps flag drawable names to resource ids, including 0 for names with no drawable, so each
   * country is looked up only once per process.
   */
  private static final ArrayMap<String,Integer> ICON_CACHE = new ArrayMap<>(256);

  private int getFlagResId(String countryCode) {
    String key = "vlag_" + countryCode.toLowerCase(Locale.US);
    // Queries run on several binder threads at once, and ArrayMap is not thread-safe.
    synchronized (ICON_CACHE) {
      Integer resId = ICON_CACHE.get(key);
      if (resId == null) {
        resId = getContext().getResources().getIdentifier(key, "drawable", getContext().getPackageName());
        ICON_CACHE.put(key, resId);
      }
      return resId;
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.dir/vnd.android.search.suggest";
  }

  @Override
  public Uri insert(Uri uri, ContentValues cv) {
    return null;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String receivedQuery, String[] receivedSelectionArgs,
                      String sortOrder) {
    MatrixCursor cursor = new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
        "countryCode", SearchManager.SUGGEST_COLUMN_INTENT_DATA, "latitude", "longitude", "warningIdentifier"});

    // A URI with no path carries no query and gets an empty cursor.
    if (uri.getLastPathSegment() == null) {
      return cursor;
    }

    // toLowerCase with no locale argument uses the device's default locale.
    String query = uri.getLastPathSegment().toLowerCase();

    // Blocks until the search request has completed
    RequestFuture<LocationByNameSearchRequest.Result> future = RequestFuture.newFuture();

    LocationByNameSearchRequest request = new LocationByNameSearchRequest(query, future, future);
    GlobalRequestQueue.get().add(request);
      try {
      // Waits at most 15 s. Any failure, including a timeout, is logged and returns the rows
      // added so far.
      LocationByNameSearchRequest.Result result = future.get(15, TimeUnit.SECONDS);
      final Uri iconUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName());

      // Regular places come first, then ski places; _id is the position in this combined list.
      // Either list may be absent from the reply.
      List<LocationByNameSearchRequest.Place> places = new ArrayList<>();
      if (result.places != null) places.addAll(result.places);
      if (result.skiPlaces != null) places.addAll(result.skiPlaces);

      for (int i = 0; i < places.size(); i++) {
        LocationByNameSearchRequest.Place place = places.get(i);
        String placeUri = Uri.parse("geoid://result")
            .buildUpon()
            .appendEncodedPath(place.countryCode)
            .build()
            .toString();
        int resId = getFlagResId(place.countryCode);
        String icon = null;
        if (resId > 0) {
          icon = iconUri
              .buildUpon()
              .appendPath("" + resId)
              .build()
              .toString();
        }

        // The display text and the extra data both hold the name with any HTML markup removed; for
        // example, <b>Ams</b>terdam becomes Amsterdam.
        String sugText1 = Html.fromHtml(place.displayName).toString();
        cursor.addRow(new Object[] { i, sugText1,
            icon, place.geoId, sugText1,
            place.countryCode, placeUri, place.lat, place.lon, place.warningIdentifier});
      }
    } catch (Exception e) {
      Log.e("SearchSuggProvider", "Search failed", e);
    }
    
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
