/*
 * Lists search results for the query in the host activity's intent and opens the chosen place. The
 * query is put into a content URI and loaded from SearchSuggestionProvider through a CursorLoader.
 * A CursorAdapter draws each name with its flag. A click reads the row's geoId, name and country
 * code and starts LocationDetailActivity.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldavia.app.R;
import com.jaldavia.app.views.localweather.LocationDetailActivity;

import java.util.Locale;

public class SearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

  private CursorAdapter adapter;

  /**
   * The query becomes the last path segment, which the provider reads as its search text.
   */
  private Uri buildSearchUri() {
    return SearchSuggestionProvider.AUTHORITY_URI.buildUpon().appendPath(getActivity().getIntent().getStringExtra(SearchManager.QUERY)).build();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    adapter = new CursorAdapter(getActivity(), null, 0) {

      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.search_result, parent, false);
      }

      @Override
      public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view;
        final String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        final String icon = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));
        Drawable drawable = null;
        int resourceId = 0;
        if (icon != null) {
          // The icon column holds an android.resource URI ending in the drawable id, so parseId
          // takes the trailing number; a URI ending in /123 gives 123.
          resourceId = (int) ContentUris.parseId(Uri.parse(icon));
        }

        // places without a flag icon are shown without a drawable
        if (resourceId != 0) {
          drawable = context.getResources().getDrawable(resourceId);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv.setText(text);
      }
    };

    setListAdapter(adapter);
    // Uses loader 0 in the activity's LoaderManager; on recreation initLoader reuses the existing
    // loader and its cursor instead of searching again.
    LoaderManager.getInstance(getActivity()).initLoader(0, null, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(getActivity(), buildSearchUri(), null, null, null, null);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
    Cursor item = (Cursor) adapter.getItem(pos);

    String geoId = item.getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
    String name = item.getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
    String countryCode = item.getString(item.getColumnIndex("countryCode"));

    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
    intent.putExtra("geo_id", geoId);
    intent.putExtra("name", name);
    // Lowercased with a fixed locale, since the detail screen builds a drawable name from it and
    // drawable names are lowercase.
    intent.putExtra("country_code", countryCode != null ? countryCode.toLowerCase(Locale.US) : null);

    startActivity(intent);
    // Because the search screen finishes, pressing back from the detail screen skips it.
    getActivity().finish();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the cursor so the adapter no longer holds one that the loader is about to close.
    adapter.swapCursor(null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setDrawSelectorOnTop(true);
    getListView().setSelector(R.drawable.list_selector);
    getListView().setOnItemClickListener(this);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
    // Set only when a load finishes, so the no-results text cannot appear before the search has
    // answered.
    setEmptyText(getString(R.string.no_search_results));
    adapter.swapCursor(c);
  }
}
