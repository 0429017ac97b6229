/*
 * Edit favourites (the radar's title): the current place, the favourites (stored list
 * "my_locations"), each with a delete button that a swipe on its row shows, and a hint to add
 * one. Typing in the search field lists matching places; a tap on one adds it to the favourites,
 * as the detail's favourite switch does (LocationFavoriteHandler). A tap on a place hands it back:
 * to the radar, as a web page's chosen place is handed on, and as the result to the caller.
 */
package com.jaldavia.app.views.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByNameSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.databinding.FavoriteEditBinding;
import app.databinding.ItemCurrentLocationBinding;
import app.databinding.ItemFavoriteLocationBinding;
import app.databinding.ItemFavoritesHeaderBinding;
import app.weather.LocationListStore;
import app.weather.LocationPreferences;
import handlers.LocationFavoriteHandler;

public class EditFavoritesActivity extends BaseActivity {

    /**
     * Search result rows use the platform's one-line layout id as their view type. This is what
     * sets them apart from the data-bound layouts in onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_RESULT = android.R.layout.simple_list_item_1;
    /**
     * Every search request carries this tag, so the next keystroke can cancel a search still in
     * flight.
     */
    private static final Object SEARCH_TAG = new Object();

    private FavoriteEditBinding binding;
    private final LocationFavoriteHandler favorites = new LocationFavoriteHandler(this);
    private final RowAdapter adapter = new RowAdapter();
    /** The favourite whose row was swiped aside: its delete button shows. */
    private JaldaViaLocation swiped;

    /** One list row: its layout and the place it shows (none for the header and the hint). */
    private static class Row {
        /**
         * A layout id, which doubles as the adapter's view type.
         */
        final int type;
        final JaldaViaLocation location;

        Row(int type, JaldaViaLocation location) {
            this.type = type;
            this.location = location;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_favorites_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.edit_favorites_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added below the toolbar with zero height and weight 1, so the list takes the remaining
        // space of the root LinearLayout.
        binding = FavoriteEditBinding.inflate(getLayoutInflater());
        ((LinearLayout) findViewById(R.id.edit_favorites_root)).addView(binding.getRoot(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(adapter);
        // No drag directions, only left and right swipes.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView list, @NonNull RecyclerView.ViewHolder holder) {
                // Only favourite rows can be swiped. The current place, header, hint and search
                // results return 0.
                return holder.getItemViewType() == R.layout.item_favorite_location ? super.getSwipeDirs(list, holder) : 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView list, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // Drag directions are 0, so rows never move.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                // The swipe removes nothing; deleting happens only through the row's delete
                // button.
                int position = holder.getBindingAdapterPosition();
                swiped = adapter.rows.get(position).location;
                // Rebinding shows the button only on the row whose location is the same object as
                // swiped (compared with ==).
                adapter.notifyItemChanged(position);   // the row comes back, its delete button shown
            }
        }).attachToRecyclerView(binding.list);
        binding.searchView.setQueryHint(getString(R.string.search_place_hint));
        // Both a submit and every change run a search.
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                search(text);
                return true;
            }
        });
        // The favourites are shown first, before anything is typed.
        showFavorites();
    }

    private void showFavorites() {
        List<Row> rows = new ArrayList<>();
        // The current place row appears only when a location is saved.
        JaldaViaLocation current = LocationPreferences.loadSavedLocation(this);
        if (current != null) rows.add(new Row(R.layout.item_current_location, current));
        rows.add(new Row(R.layout.item_favorites_header, null));
        // Row order: current place, header, favourites in stored order, then the add hint.
        for (JaldaViaLocation location : new LocationListStore(this, "my_locations").getLocations()) {
            rows.add(new Row(R.layout.item_favorite_location, location));
        }
        rows.add(new Row(R.layout.item_add_location_hint, null));
        adapter.setRows(rows);
    }

    /** Places matching the text (two letters at least); an empty field shows the favourites again. */
    private void search(String text) {
        // Cancelling before the length check stops a pending search from replacing the favourites
        // with stale results when the text becomes short again.
        GlobalRequestQueue.get().cancelAll(SEARCH_TAG);
        // Text shorter than two letters after trimming, such as "a " or an empty field, shows the
        // favourites instead.
        if (text.trim().length() < 2) {
            showFavorites();
            return;
        }
        // Each result becomes a place whose id is the geo id as text. The displayName has its HTML
        // markup stripped.
        LocationByNameSearchRequest request = new LocationByNameSearchRequest(text.trim(), result -> {
            List<Row> rows = new ArrayList<>();
            for (LocationByNameSearchRequest.Place place : result.places) {
                rows.add(new Row(TYPE_RESULT, new JaldaViaLocation(String.valueOf(place.geoId),
                        Html.fromHtml(place.displayName).toString(), place.lat, place.lon, place.countryCode, place.warningIdentifier)));
            }
            adapter.setRows(rows);
        }, error -> adapter.setRows(new ArrayList<>()));
        request.setTag(SEARCH_TAG);
        GlobalRequestQueue.get().add(request);
    }

    /**
     * The query is cleared without submitting. The change still reaches onQueryTextChange, which
     * cancels any pending search and shows the favourites as well.
     */
    private void add(JaldaViaLocation location) {
        favorites.add(location);
        // RESULT_OK without data tells the caller the favourites changed. A later choose replaces
        // it with the chosen place.
        setResult(Activity.RESULT_OK);
        binding.searchView.setQuery("", false);
        showFavorites();
    }

    private void remove(JaldaViaLocation location) {
        favorites.remove(location);
        setResult(Activity.RESULT_OK);
        showFavorites();
    }

    private void choose(JaldaViaLocation location) {
        // The place is posted to splashLocationPublisher before the result is set, so its
        // subscribers see it even when the caller ignores the result.
        BusKt.showSplashLocation(location);
        setResult(Activity.RESULT_OK, new Intent().putExtra("location", location));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Row> rows = new ArrayList<>();

        /**
         * The whole list is swapped, for example favourites for search results, hence
         * notifyDataSetChanged rather than item updates.
         */
        void setRows(List<Row> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Search result rows are plain inflated views without a binding; all other rows go
            // through DataBindingUtil, so getBinding finds them later.
            return new RecyclerView.ViewHolder(viewType == TYPE_RESULT
                    ? inflater.inflate(viewType, parent, false)
                    : DataBindingUtil.inflate(inflater, viewType, parent, false).getRoot()) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            // The listener is reset on every bind because holders are recycled. Rows without a
            // place (header, hint) get none. A result row adds its place to the favourites; the
            // other place rows choose it.
            holder.itemView.setOnClickListener(row.location == null ? null
                    : v -> { if (row.type == TYPE_RESULT) add(row.location); else choose(row.location); });
            // A result row's root is the TextView of simple_list_item_1 and has no binding, so
            // binding stops here.
            if (row.type == TYPE_RESULT) {
                ((TextView) holder.itemView).setText(row.location.name);
                return;
            }
            ViewDataBinding item = DataBindingUtil.getBinding(holder.itemView);
            if (item instanceof ItemCurrentLocationBinding) {
                ((ItemCurrentLocationBinding) item).setLocation(row.location);
            } else if (item instanceof ItemFavoriteLocationBinding) {
                ((ItemFavoriteLocationBinding) item).setLocation(row.location);
                ((ItemFavoriteLocationBinding) item).setDeleteListener(v -> remove(row.location));
                ((ItemFavoriteLocationBinding) item).setSwipeActive(row.location == swiped);
            } else if (item instanceof ItemFavoritesHeaderBinding) {
                ((ItemFavoritesHeaderBinding) item).setTitle(getString(R.string.favorites_header));
            }
            // Runs for every data-bound row, the hint included, so the values set above show at
            // once.
            item.executePendingBindings();
        }
    }
}
