/*
 * Volley request queue over a given cache and network, constructible only from within this
 * package.
 */
package app.network;

import androidx.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class CacheRequestQueue extends RequestQueue {
    CacheRequestQueue(@NonNull Cache cache,
                      @NonNull Network network) {
        super(cache, network);
    }
}
