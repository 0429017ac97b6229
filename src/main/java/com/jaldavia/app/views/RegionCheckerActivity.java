/*
 * Sets the app's region and restarts the app. After location permission is asked for, a granted
 * fine location is looked up for its country code. A denial, or no result within five seconds,
 * falls back to the default locale's language. The user can also pick a country from the list and
 * confirm it. Each of these paths ends in saveRegionAndRestart, which stores the region, cancels
 * pending lookups, finishes this screen and starts the app's launch intent.
 */
package com.jaldavia.app.views;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.databinding.RegionCheckerBinding;
import app.databinding.RegionItemBinding;

import com.jaldavia.app.location.LocationLiveData;

import app.weather.LocationPreferences;

public class RegionCheckerActivity extends AppCompatActivity {
    private RegionCheckerBinding binding;

    private RecyclerView recyclerView;
    /**
     * Runs the five-second fallback. It is created on the main thread along with the activity, so
     * its task runs there.
     */
    Handler handler = new Handler();

    /**
     * The fallback is posted before observing, so it fires after five seconds unless onPause has
     * removed it first, which also happens when a lookup finishes the screen.
     */
    private void requestLocation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                useDefaultRegion();
            }
        }, 5000);

        LocationLiveData locationLiveData = new LocationLiveData(this);

        // Observing with this activity ties the updates to its lifecycle; every non-null fix
        // starts a new lookup.
        locationLiveData.observe(this, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable final Location location) {
                if (location == null) {
                    return;
                }

                final LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {
                    @Override
                    public void onResponse(final JaldaViaLocation response) {
                        // A null result leaves the decision to the fallback timer; lookup errors
                        // are dropped in the same way.
                        if (response != null) {
                            saveRegionAndRestart(response.countryCode);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Ignored
                    }
                });
                request.setMinTtl(2 * DateUtils.HOUR_IN_MILLIS);
                // This tag is what cancelAll(this) in saveRegionAndRestart matches.
                request.setTag(RegionCheckerActivity.this);
                GlobalRequestQueue.get().add(request);
            }
        });
    }

    private void requestLocationPermission() {
        // Registration has to happen before the activity is started, which holds here because it
        // runs from onCreate.
        ActivityResultLauncher<String[]> launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionResult -> {
            onPermissionResult(permissionResult);
        });
        launcher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    private void onPermissionResult(Map permissionResult) {
        // Only fine location counts: a grant of coarse location alone, or a missing entry, leads
        // to the default region.
        Boolean fineLocationGranted = (Boolean) permissionResult.get(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationGranted != null && fineLocationGranted) {
            requestLocation();
        } else {
            useDefaultRegion();
        }
    }

    /**
     * Relaunches the app through its launch intent so the new region is used from the start.
     * Lookups still in flight are cancelled, so a later answer cannot save and relaunch again.
     * apply() updates the in-memory preferences at once, before the new launch reads them. The
     * region is kept upper-case ("NL"), as the ad domains and the SIM country are.
     */
    private void saveRegionAndRestart(final String regionCode) {
        final String key = getString(R.string.pref_key_region);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(key, regionCode.toUpperCase(Locale.US))
                .apply();
        GlobalRequestQueue.get().cancelAll(this);

        finish();

        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RegionCheckerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        recyclerView = binding.recyclerView;

        //
        //          PERMISSION CHECK
        //

        requestLocationPermission();

        //
        //          FILL REGION LIST
        //

        final Pair<List<String>, List<String>> pair = LocationPreferences.getCountryNames();
        // Names and codes are read at the same position, so the two lists must line up entry for
        // entry.
        final List<String> names = pair.first;
        final List<String> codes = pair.second;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(new RecyclerView.Adapter<RegionViewHolder>() {
            @Override
            public void onBindViewHolder(final RegionViewHolder holder, final int position) {
                holder.nameView.setText(names.get(position));
            }

            @Override
            public RegionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                RegionItemBinding binding = RegionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                final RegionViewHolder holder = new RegionViewHolder(binding);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The position is read at click time, since rows are recycled and the
                        // holder may now show another entry.
                        final int position = holder.getAdapterPosition();
                        final String name = names.get(position);
                        final String code = codes.get(position);

                        new AlertDialog.Builder(RegionCheckerActivity.this)
                                .setTitle(name)
                                .setMessage(R.string.are_you_sure)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, final int i) {
                                        // The code is stored as given, then saveRegionAndRestart
                                        // stores it again in upper case under the same key.
                                        final String key = getString(R.string.pref_key_region);
                                        PreferenceManager.getDefaultSharedPreferences(RegionCheckerActivity.this).edit()
                                                .putString(key, code)
                                                .apply();

                                        saveRegionAndRestart(code);
                                    }
                                })
                                .show();
                    }
                });

                return holder;
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        });

    }

    @Override
    protected void onPause() {
        // Removes the pending fallback so it cannot fire while the screen is not in front; nothing
        // posts it again on resume.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Stores the language, not a country, as the region; for example, a default locale of nl_NL
     * gives "NL".
     */
    protected void useDefaultRegion() {
        // Use the language code of the default locale
        saveRegionAndRestart(Locale.getDefault().getLanguage());
    }

    /**
     * Holds the row's name view; clicks are wired in onCreateViewHolder.
     */
    class RegionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public RegionViewHolder(final RegionItemBinding binding) {
            super(binding.getRoot());
            nameView = binding.name;
        }
    }
}
