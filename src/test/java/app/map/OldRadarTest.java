package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.splash.SplashActivity;
import com.jaldavia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

/** The old radar (osmdroid) loads the frames of its map from the stand-in server and steps through them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtonsController.class)
public class OldRadarTest {
    @Test
    public void loadsEveryFrameThenAnimates() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        GlobalRequestQueue.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("location", new JaldaViaLocation("2004", "Utrecht", 52.0907, 5.1214, "NL", null));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The preload ends when every tile of every frame is answered; the progress bar goes then.
        boolean loading = false;
        for (int i = 0; i < 750 && !(loading && fragment.progressBar.getVisibility() == View.GONE); i++) {
            loading |= fragment.progressBar.getVisibility() == View.VISIBLE;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(loading && fragment.progressBar.getVisibility() == View.GONE);
        assertEquals(25, fragment.layers.size());
        fragment.stopAnimation(true);
        fragment.layerAnimator.setFrame(0);
        assertTrue(fragment.layerAnimator.prepareNextFrame());
        assertEquals(1, fragment.layerAnimator.advanceFrame());
        assertTrue(fragment.layerAnimator.prepareNextFrame());
        assertEquals(2, fragment.layerAnimator.advanceFrame());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRetriedTileCountsOnceAndAnUnreadableTileFails() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AnimatedTileOverlay overlay = new AnimatedTileOverlay(RuntimeEnvironment.getApplication(), new OkHttpClient());
        AnimatedTileOverlay.AnimationFrame frame = overlay.new AnimationFrame(3, 5, 4, 5, 4);
        // Tile 3 fails and its retry then brings the image, while tile 4 is still on its way.
        frame.setTile(3, 5, null);
        frame.setTile(3, 5, png.toByteArray());
        assertFalse(frame.isComplete());
        frame.setTile(4, 5, png.toByteArray());
        assertTrue(frame.isComplete());

        // A cut-off tile body fails the tile instead of throwing.
        byte[] cut = Arrays.copyOf(png.toByteArray(), 20);
        assertNull(new MeteoTileSource("radar", 5, 10, null, "key").getDrawable(new ByteArrayInputStream(cut)));
    }

    @Test
    public void firstCreationKeepsTheDrawerDefaults() throws Exception {
        // The request queue is stopped, so no answer comes and the screen keeps the state it
        // starts with.
        GlobalRequestQueue.init(RuntimeEnvironment.getApplication());
        GlobalRequestQueue.get().stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("location", new JaldaViaLocation("2004", "Utrecht", 52.0907, 5.1214, "NL", null));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Bundle state = new Bundle();
        activity.getSupportFragmentManager().getFragments().get(0).onSaveInstanceState(state);
        // The first red or orange alert is still to open the drawer, over the radar layer.
        assertTrue(state.getBoolean("initialOpen"));
        assertEquals("rad", state.getString("layerName"));
    }
}
