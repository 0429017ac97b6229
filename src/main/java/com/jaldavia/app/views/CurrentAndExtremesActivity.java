/*
 * Shows two lists of images, current and extremes, in one swipeable pager and switches between
 * them with a button. onCreate starts two ChannelRequest calls. Each listener builds an
 * ImagePagerAdapter and hands it to updateView, which puts the adapter for the active mode into
 * the pager once that adapter exists. The showCurrent flag is set from the intent and flipped by
 * the switch button; it decides which adapter is shown, and the sub_type extra picks the opening
 * page. Each resume reloads all pages and shows or clears a banner depending on the subscription
 * state.
 */
package com.jaldavia.app.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.ChannelRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.ChannelResponse;
import com.jaldavia.app.views.base.BaseActivity;
import com.rd.PageIndicatorView;

import billing.SubscriptionManager;
import billing.SubscriptionState;

import java.util.List;

import timber.log.Timber;

import app.databinding.CurrentAndExtremesBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CurrentAndExtremesActivity extends BaseActivity {
    private Object adHolder = new Object();

    /**
     * Each is null until its request answers. While the adapter for the active mode is still null,
     * updateView returns early, so the pager stays empty and the title and button text stay as
     * they were.
     */
    ImagePagerAdapter currentAdapter;
    ImagePagerAdapter extremesAdapter;

    private CurrentAndExtremesBinding binding;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private TextView switchButton;
    private LinearLayout adContainer;

    /**
     * Shared by both requests. It only logs, so after a failure that mode's adapter stays null and
     * switching to it changes nothing on screen.
     */
    private Response.ErrorListener errorListener = error -> logError(error);
    private Response.Listener<ChannelResponse> currentListener = new Response.Listener<ChannelResponse>() {
        @Override
        public void onResponse(final ChannelResponse response) {
            List<ChannelResponse.Item> items = response.map.currentItems;
            currentAdapter = new ImagePagerAdapter(items);

            // The sub_type page is only looked for in the list of the mode being shown. A value of
            // -1 tells updateView not to move the pager, so the list opens at page 0.
            int index = -1;
            if (showCurrent) {
                index = findSubtypeIndex(items);
            }
            updateView(switchButton, index);
        }
    };

    private Response.Listener<ChannelResponse> extremesListener = new Response.Listener<ChannelResponse>() {
        @Override
        public void onResponse(final ChannelResponse response) {
            List<ChannelResponse.Item> items = response.map.extremesItems;
            extremesAdapter = new ImagePagerAdapter(items);

            int index = -1;
            if (!showCurrent) {
                index = findSubtypeIndex(items);
            }
            updateView(switchButton, index);
        }
    };

    private static void logError(final VolleyError error) {
        Timber.e(error, "Error getting current/extremes: %s", error.getMessage());
    }

    /**
     * True shows the current list and false the extremes list. It is read from the show_current
     * extra (default true) and flipped on each switch click.
     */
    private boolean showCurrent;
    private void onSwitchClick(final View view) {
        toggleMode(view);
    }

    private void toggleMode(final View view) {
        showCurrent = !showCurrent;
        switchToOther((TextView) view);
    }

    private void switchToOther(final TextView view) {
        // Passing -1 means a switch never jumps to the sub_type page; the other list opens at page
        // 0.
        updateView(view, -1);
    }

    /**
     * Acts only when the pager does not already hold the active mode's adapter, so a second call
     * for the same mode leaves the page where it is. Example: with showCurrent true and the
     * extremes response arriving first, neither branch runs and the pager stays empty. When the
     * current response comes, its adapter is set, the title becomes current and the button offers
     * extremes.
     */
    private void updateView(final TextView view, final int index) {
        if (showCurrent && viewPager.getAdapter() != currentAdapter) {
                if (currentAdapter == null) {
                    return;
                }
                viewPager.setAdapter(currentAdapter);
                toolbar.setTitle(R.string.current);
                view.setText(R.string.switch_to_extremes);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                }
        } else if (!showCurrent && viewPager.getAdapter() != extremesAdapter) {
                if (extremesAdapter == null) {
                    return;
                }
                viewPager.setAdapter(extremesAdapter);
                toolbar.setTitle(R.string.extremes);
                view.setText(R.string.switch_to_current);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                }
        }

        // Rebound on every call once the pager has an adapter, so after a swap the indicator
        // follows the new list's page count.
        if (viewPager.getAdapter() != null) {
            pageIndicator.setViewPager(viewPager);
        }
    }

    private String subType;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CurrentAndExtremesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        viewPager = binding.viewPager;
        pageIndicator = binding.pageIndicator;
        adContainer = binding.adContainer;

        switchButton = binding.switchButton;
        switchButton.setOnClickListener(view -> onSwitchClick(view));

        showCurrent = getIntent().getBooleanExtra("show_current", true);
        subType = getIntent().getStringExtra("sub_type");

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        // The action bar starts with the current title even in extremes mode; updateView sets the
        // toolbar title once an adapter is shown.
        actionBar.setTitle(R.string.current);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both lists are requested at once, and the boolean chooses which list each request
        // fetches, matching the listener it gets. Either may answer first, and updateView allows
        // for both orders.
        GlobalRequestQueue.get().add(new ChannelRequest(false, currentListener, errorListener));
        GlobalRequestQueue.get().add(new ChannelRequest(true, extremesListener, errorListener));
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

        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, and since Glide
        // skips its caches the images are downloaded again on each resume.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        SubscriptionManager subscriptionManager = SubscriptionManager.Companion.getInstance(this);
        // One-shot listener that removes itself after the first state it receives (addListener
        // reports the state at once). SUBSCRIPTION clears the ad container and FREE_USER shows a
        // banner, created once and kept over later resumes; any other state leaves it unchanged.
        SubscriptionManager.BillingListener billingListener = new SubscriptionManager.BillingListener() {
            @Override
            public void onSubscriptionStateChanged(SubscriptionState state) {
                if (state == SubscriptionState.SUBSCRIPTION) {
                    adContainer.removeAllViews();
                } else if(state == SubscriptionState.FREE_USER && adContainer.getChildCount() == 0){
                    adContainer.addView(Ads.createBannerView(CurrentAndExtremesActivity.this, Ads.createRequestBuilder(CurrentAndExtremesActivity.this, Ads.TargetZone.WEERPLAZA_OTHER, null, null).build(), adContainer, R.string.zone_banner_header, adHolder));
                }
                subscriptionManager.removeListener(this);
            }
        };
        subscriptionManager.addListener(billingListener, null);
    }

    @Override
    protected String screenName() {
        return "actueel";
    }

    /**
     * Makes one ImageView per item, full width, with its height following the image and the image
     * aligned to the top.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final List<ChannelResponse.Item> items;

        public ImagePagerAdapter(final List<ChannelResponse.Item> items) {
            this.items = items;
        }

        /**
         * POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged
         * instead of keeping the existing views.
         */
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
            return items.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final ImageView view = new ImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setScaleType(ImageView.ScaleType.FIT_START);
            view.setAdjustViewBounds(true);

            // Both caches are skipped, so every page creation fetches the URL anew rather than
            // reusing an older copy.
            Glide.with(container.getContext())
                    .load(items.get(position).url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(view);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /**
     * Returns the position of the first item whose subtype equals sub_type, or -1 when sub_type is
     * null or nothing matches. Example: subtypes ["a", "b", "b"] with sub_type "b" give 1.
     */
    protected int findSubtypeIndex(final List<ChannelResponse.Item> items) {
        if (subType == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).subtype.equals(subType)) {
                return i;
            }
        }

        return -1;
    }
}
