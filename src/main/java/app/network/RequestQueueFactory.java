/*
 * Builds a Volley queue that caches responses on disk in a pmvolley folder under the app's cache
 * directory, using the caller's network.
 */
package app.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class RequestQueueFactory {
    public static CacheRequestQueue newQueue(@NonNull Context context, @NonNull Network network) {
        final File file = new File(context.getCacheDir(), "pmvolley");
        final Cache cache = new DiskBasedCache(file);
        final CacheRequestQueue queue = new CacheRequestQueue(cache, network);
        // Starts the dispatcher threads, so requests added to the returned queue run without
        // further calls.
        queue.start();
        return queue;
    }
}
