package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.time.Duration;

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
}
