/*
 * Shows an ensemble's graphs for one location in a swipeable pager, one image per element, with a
 * dialog to pick another location. selectLocation builds an ElementPagerAdapter whose image links
 * carry that location's code. updateGraphTitle puts the model and element name in the title view
 * in portrait, or in the action bar in landscape. The chosen location index and page are kept in
 * fields, saved with the instance state and restored in onCreate, where a first start may also
 * pick a location by the selected_region extra.
 */
package com.jaldavia.app.views;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Ensemble;
import com.rd.PageIndicatorView;

import java.util.List;

import app.databinding.EnsembleDetailBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class EnsembleDetailActivity extends AppCompatActivity {
    private EnsembleDetailBinding binding;

    private Ensemble ensemble;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private TextView titleView;
    private TextView explanationView;

    private View switchButton;
    private List<Ensemble.Location> locations;
    /**
     * Both are written to the saved state as current_location and current_graph_position and read
     * back in onCreate. graphPosition follows the page on screen through updateGraphTitle.
     */
    private int locationIndex = 0;
    private int graphPosition = 0;

    private void onSwitchClick(final View view) {
        showLocationDialog();
    }

    /**
     * Stores the page so it survives recreation, then sets the title. The position indexes
     * ensemble.elements, the same list the pager shows.
     */
    private void updateGraphTitle(final int position) {
        this.graphPosition = position;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setText(getString(R.string.ensemble_title, ensemble.model, ensemble.elements.get(position).name));
        } else {
            getSupportActionBar().setTitle(getString(R.string.ensemble_title, ensemble.model, ensemble.elements.get(position).name));
        }
    }

    private void showLocationDialog() {
        // Each row shows the location's toString(). The adapter is filled in list order, so the
        // tapped row's index is the same index in locations.
        ArrayAdapter<Ensemble.Location> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (Ensemble.Location location : locations) {
            adapter.add(location);
        }

        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                selectLocation(which);
            }
        }).show();
    }

    private void selectLocation(final int index){
        this.locationIndex = index;
        Ensemble.Location location = locations.get(index);

        // A new adapter for the location's code replaces the old one, so the pager goes back to
        // page 0, which the updateGraphTitle(0) call below matches.
        viewPager.setAdapter(new ElementPagerAdapter(ensemble.elements, location.code));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The location name goes in the action bar only in portrait; in landscape the action
            // bar carries the graph title instead.
            getSupportActionBar().setTitle(getString(R.string.ensemble_toolbar_title, location.name));
        }

        updateGraphTitle(0);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EnsembleDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewPager = binding.viewPager;
        titleView = binding.title;
        pageIndicator = binding.pageIndicator;
        explanationView = binding.explanation;

        // Keeps graphPosition and the title in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                updateGraphTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        switchButton = binding.switchButton;
        switchButton.setOnClickListener(view -> onSwitchClick(view));

        if (savedInstanceState != null) {
            // retrieve saved values
            locationIndex = savedInstanceState.getInt("current_location");
            graphPosition = savedInstanceState.getInt("current_graph_position");
        }

        ensemble = (Ensemble) getIntent().getSerializableExtra("item");
        // Only the locations of the first region are offered.
        locations = ensemble.regions.get(0).locations;

        // Must come before selectLocation, which calls getSupportActionBar().
        setSupportActionBar(binding.toolbar);

        // selectLocation resets graphPosition to 0, so the restored page is kept aside first.
        final int restoredPosition = graphPosition;
        selectLocation(locationIndex);
        // Moving to a non-zero page fires onPageSelected, which sets that page's title and stores
        // it again in graphPosition.
        viewPager.setCurrentItem(restoredPosition);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pageIndicator.setViewPager(viewPager);

        // Only on a first start: a location whose name matches replaces the first one. A recreated
        // screen keeps its restored location and graph.
        String region = getIntent().getStringExtra("selected_region");
        if (region == null) {
            region = "midden";
        }

        // Every matching name selects its location, so the last match wins, and each selection
        // sends the pager back to page 0. Example: with no extra, region is "midden" and a
        // location named "Midden" is chosen.
        for (int i=0; i < locations.size(); i++) {
            if (savedInstanceState == null && locations.get(i).name.equalsIgnoreCase(region)) {
                selectLocation(i);
            }
        }

        // The layout in use may have no explanation view, in which case the binding field is null.
        if (explanationView != null) {
            explanationView.setText(getString(R.string.ensemble_explanation, ensemble.model));
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selected location and graph position
        outState.putInt("current_location", locationIndex);
        outState.putInt("current_graph_position", graphPosition);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because getItemPosition returns POSITION_NONE, every graph page is rebuilt and, since
        // Glide skips its caches, downloaded again.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    private class ElementPagerAdapter extends PagerAdapter {

        private final List<Ensemble.Element> elements;
        private final String locationCode;

        public ElementPagerAdapter(final List<Ensemble.Element> elements, final String code) {
            this.elements = elements;
            this.locationCode = code;
        }

        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            final ImageView view = new ImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Glide.with(container.getContext())
                    .load(this.elements.get(position).link.replace("{code}", locationCode))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(view);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }
    }

}
