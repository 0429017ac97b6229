/*
 * Holds one process-wide Volley RequestQueue, backed by a disk cache in the app cache directory
 * and the HttpURLConnection stack, which the request classes are sent through.
 */
package com.jaldavia.app.api.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.jaldavia.app.api.Hosts;

/**
 * Base queue for VolleyRequests
 */
public class GlobalRequestQueue {

    private static RequestQueue sQueue;

    public static RequestQueue get() {
        // Returns null until init has run.
        return sQueue;
    }

    /**
     * Creates and starts the queue with a disk cache in the cache directory. Be sure to call this
     * method before any requests are made
     *
     * @param context to use
     */
    public static void init(Context context) throws Exception {
        sQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir()), new BasicNetwork(new HurlStack(Hosts::rewrite)));
        // start() launches the cache and network dispatcher threads; requests added before this
        // only wait in the queue.
        sQueue.start();
    }
}
