/*
 * Lists the available ensembles from one EnsemblesRequest and opens EnsembleDetailActivity for the
 * one tapped. When the intent names a selected_ensemble, the matching ensemble opens as soon as
 * the list arrives. A selected_region extra is passed on to the first detail screen opened. Both
 * extras are cleared after first use, so later taps open the detail screen without them.
 */
package com.jaldavia.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.api.EnsemblesRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.views.base.BaseActivity;

import app.databinding.EnsemblesBinding;
import app.databinding.EnsembleItemBinding;

import com.bumptech.glide.Glide;

import timber.log.Timber;

public class EnsemblesActivity extends BaseActivity {
    private EnsemblesBinding binding;

    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * Both come from the intent and are set to null once used, which makes them one-time choices.
     */
    private String selectedEnsembleKey;
    private String selectedRegion;

    private Response.ErrorListener errorListener = error -> logError(error);
    private Response.Listener<Ensemble[]> ensemblesListener = new Response.Listener<Ensemble[]>() {
        @Override
        public void onResponse(final Ensemble[] response) {
            // The list is replaced by whatever the response holds; no ordering or filtering is
            // applied.
            recyclerView.setAdapter(new EnsembleAdapter(response));

            final Ensemble selected = findSelectedEnsemble(response);
            if (selected != null) {
                // Cleared before opening, so a later response does not open the detail screen
                // again on its own.
                selectedEnsembleKey = null;
                openEnsembleDetail(selected);
            }
        }
    };

    private static void logError(final VolleyError error) {
        Timber.e(error, "Error getting ensembles: %s", error.getMessage());
    }

    private void openEnsembleDetail(final Ensemble ensemble) {
        startActivity(new Intent(this, EnsembleDetailActivity.class)
                .putExtra("item", ensemble)
                .putExtra("selected_region", selectedRegion));
        // Only the first detail screen gets the region. Later ones get null, and
        // EnsembleDetailActivity then falls back to "midden".
        selectedRegion = null;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EnsemblesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        recyclerView = binding.recyclerView;

        selectedEnsembleKey = getIntent().getStringExtra("selected_ensemble");
        selectedRegion = getIntent().getStringExtra("selected_region");

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.ensembles);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        GlobalRequestQueue.get().add(new EnsemblesRequest(ensemblesListener, errorListener));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String screenName() {
        return "15daagse";
    }

    /**
     * Returns the first ensemble whose modelKey equals selected_ensemble exactly, or null when no
     * key was given or none matches.
     */
    protected Ensemble findSelectedEnsemble(final Ensemble[] ensembles) {
        if (selectedEnsembleKey == null) {
            return null;
        }

        for (Ensemble ensemble : ensembles) {
            if (ensemble.modelKey.equals(selectedEnsembleKey)) {
                return ensemble;
            }
        }

        return null;
    }

    /**
     * Binds each ensemble's icon, model and title into a row; taps are passed to the activity's
     * openEnsembleDetail.
     */
    public class EnsembleAdapter extends RecyclerView.Adapter<EnsembleAdapter.EnsembleViewHolder> {

        private final Ensemble[] ensembles;

        public EnsembleAdapter(final Ensemble[] ensembles) {
            this.ensembles = ensembles;
        }

        @Override
        public void onBindViewHolder(final EnsembleViewHolder ensembleViewHolder, final int i) {

            // The icon is loaded with Glide's default caching, unlike the detail graphs, which
            // skip the caches.
            Glide.with(ensembleViewHolder.itemView.getContext())
                    .load(ensembles[i].icon)
                    .into(ensembleViewHolder.iconView);
            ensembleViewHolder.modelView.setText(ensembles[i].model);
            ensembleViewHolder.titleView.setText(ensembles[i].title);
        }

        @Override
        public EnsembleViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new EnsembleViewHolder(EnsembleItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return ensembles.length;
        }

        public class EnsembleViewHolder extends RecyclerView.ViewHolder {

            protected TextView modelView;
            protected TextView titleView;
            protected ImageView iconView;

            public EnsembleViewHolder(final EnsembleItemBinding binding) {
                super(binding.getRoot());

                modelView = binding.model;
                titleView = binding.title;
                iconView = binding.icon;

                itemView.setOnClickListener(view -> onItemClick(view));
            }

            private void onItemClick(final View view) {
                // The holder's adapter position indexes the same array the rows were bound from.
                openEnsembleDetail(ensembles[getAdapterPosition()]);
            }
        }
    }
}
