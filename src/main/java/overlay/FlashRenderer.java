/*
 * Draws the strikes of the lightning map that are no longer animated: one marker per strike (by its
 * geohash key, so a repeat in the same cell is drawn once), tagged with its FlashItem. Strikes from
 * the history come in through addFlashes, live ones when the animation overlay lets them go.
 * tick() (every second) removes strikes older than an hour.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldavia.app.R;
import com.jaldavia.app.model.FlashItem;
import com.jaldavia.app.views.flash.MyFlashOverlay;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlashRenderer implements MyFlashOverlay.FlashListener {
    static final long MAX_AGE_MS = 3_600_000;

    private final GoogleMap map;
    private final BitmapDescriptor icon;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    public FlashRenderer(Context context, GoogleMap map) {
        this.map = map;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_flash_16px);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void addFlashes(List<FlashItem> flashes) {
        for (FlashItem flash : flashes) {
            addFlash(flash);
        }
    }

    private void addFlash(FlashItem flash) {
        if (markers.containsKey(flash.getKey()) || isExpired(flash, System.currentTimeMillis())) return;
        Marker marker = map.addMarker(new MarkerOptions().position(flash.getLatLng()).icon(icon).anchor(0.5f, 0.5f));
        marker.setTag(flash);
        markers.put(flash.getKey(), marker);
    }

    private static boolean isExpired(FlashItem flash, long now) {
        return now - flash.getTimeStamp().getTime() > MAX_AGE_MS;
    }

    public void tick() {
        long now = System.currentTimeMillis();
        Iterator<Marker> it = markers.values().iterator();
        while (it.hasNext()) {
            Marker marker = it.next();
            if (isExpired((FlashItem) marker.getTag(), now)) {
                marker.remove();
                it.remove();
            }
        }
    }

    public void reset() {
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    @Override
    public void onFlashFaded(FlashItem flash) {
        addFlash(flash);
    }

    @Override
    public void onFlashesExpired(List<FlashItem> flashes) {
        addFlashes(flashes);
    }
}
