/*
 * The live lightning feed of the lightning map: polls /v1/flash/live (FlashRequest) every ten seconds
 * while started. The first answer after fitBounds(..., true) is the last hour (history), later ones
 * only the strikes since the previous answer (live). Only strikes inside the bounds are handed on;
 * the empty state (no strike in view) is reported when it changes.
 */
package source;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.FlashItem;
import com.jaldavia.app.model.FlashItemResponse;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FlashSource {
    public interface Callback {
        void call(Object value);
    }

    static final long POLL_MS = 10_000, HISTORY_MS = 3_600_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::poll;
    private Callback onFlashesLoaded, onHistoryLoaded, onEmptyStateChanged;
    private LatLng topLeft, bottomRight;
    private boolean historyLoaded;
    private long since;
    private Boolean empty;

    public void setOnFlashesLoaded(Callback callback) {
        onFlashesLoaded = callback;
    }

    public void setOnHistoryLoaded(Callback callback) {
        onHistoryLoaded = callback;
    }

    public void setOnEmptyStateChanged(Callback callback) {
        onEmptyStateChanged = callback;
    }

    /** The part of the map in view (north-west and south-east corners); reload starts with the history again. */
    public void fitBounds(LatLng topLeft, LatLng bottomRight, boolean reload) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        if (reload) {
            historyLoaded = false;
            since = System.currentTimeMillis() - HISTORY_MS;
        }
        stop();
        poll();
    }

    public void stop() {
        handler.removeCallbacks(poll);
        if (GlobalRequestQueue.get() != null) GlobalRequestQueue.get().cancelAll(this);
    }

    private void poll() {
        FlashRequest request = new FlashRequest(since, this::onResponse, error -> {
            Timber.w("flash request failed: %s", error);
            handler.postDelayed(poll, POLL_MS);
        });
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    private void onResponse(FlashItemResponse response) {
        if (response.getPublishDate() != null) since = response.getPublishDate();
        List<FlashItem> inView = new ArrayList<>();
        for (FlashItem item : response.getPulse()) {
            if (contains(item)) inView.add(item);
        }
        boolean history = !historyLoaded;
        historyLoaded = true;
        if (history || !inView.isEmpty()) setEmpty(inView.isEmpty());
        Callback callback = history ? onHistoryLoaded : onFlashesLoaded;
        if (callback != null) callback.call(inView);
        handler.postDelayed(poll, POLL_MS);
    }

    private boolean contains(FlashItem item) {
        if (topLeft == null || bottomRight == null) return true;
        boolean lat = item.getLatitude() <= topLeft.latitude && item.getLatitude() >= bottomRight.latitude;
        boolean lon = topLeft.longitude <= bottomRight.longitude
                ? item.getLongitude() >= topLeft.longitude && item.getLongitude() <= bottomRight.longitude
                : item.getLongitude() >= topLeft.longitude || item.getLongitude() <= bottomRight.longitude;
        return lat && lon;
    }

    private void setEmpty(boolean value) {
        if (empty != null && empty == value) return;
        empty = value;
        if (onEmptyStateChanged != null) onEmptyStateChanged.call(value);
    }
}
