/*
 * Checks that the notification worker uploads the saved place to the server under the device's
 * messaging token. The test points Hosts.PROPERTY at a StandInServer and registers for messages.
 * It drains the main looper, saves a place and runs the worker directly on the test thread. It
 * then reads the stored location back from the server and looks for the saved coordinates.
 */
package com.jaldavia.app.location.notificationwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import app.weather.LocationPreferences;
import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {
    @Test
    public void sendsTheSavedLocation() throws Exception {
        String server = StandInServer.start(0);
        System.setProperty(Hosts.PROPERTY, server);
        Context context = RuntimeEnvironment.getApplication();
        FCMMessagingService.register(context);
        // Runs what registration posted to the main looper, so a token exists before the worker
        // runs and before the test reads it below.
        shadowOf(Looper.getMainLooper()).idle();
        new LocationPreferences(context).saveLocation(new JaldaViaLocation("2759794", "Amsterdam", 52.37, 4.89, "NL", null));
        // Empty input data, no tags, run attempt and generation 0. Runnable::run makes the
        // worker's executor run each task inline on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null, null, null, null);

        ListenableWorker.Result result = new NotificationWorker(context, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        String token = FCMMessagingService.getToken(context);
        // The stored location is fetched under the token's path, so the upload must have used the
        // same token getToken returns.
        try (InputStream in = new URL(server + "/alerts.forecast-data.example/api/user/" + token + "/location").openStream()) {
            String stored = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(stored, stored.contains("\"lat\":52.37") && stored.contains("\"lon\":4.89"));
        }
    }
}
