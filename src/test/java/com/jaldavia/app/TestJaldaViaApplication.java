package com.jaldavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.android.volley.RequestQueue;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import app.consent.CmpStatus;
import app.consent.LRPrivacyManagerHelper;
import app.gdpr.consent.ConsentManager;
import banner.StatusBanner;
import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of JaldaViaApplication in tests. After each test it waits for
 * the work the test started and clears what the app keeps once per process (the default EventBus,
 * WorkManager, the request queue, the banner, Material's one SnackbarManager, the consent SDK), so
 * the next test's Application starts as on a fresh device and no answer meant for this test
 * reaches the next one.
 */
public class TestJaldaViaApplication extends JaldaViaApplication implements TestLifecycleApplication {
    /** The queue the app start made; a test's own GlobalRequestQueue.init replaces it. */
    private RequestQueue startQueue;

    @Override
    public void beforeTest(Method method) {
        startQueue = GlobalRequestQueue.get();
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        resetProcessState();
        stop(startQueue);
    }

    /** Also the clean-up of tests that run on a plain Application and start the consent SDK. */
    public static void resetProcessState() {
        try {
            awaitConsentStart();
            stop(GlobalRequestQueue.get());
            for (Class<?> consentObject : new Class<?>[] {LRPrivacyManagerHelper.class, ConsentManager.class}) {
                clearVars(consentObject);
            }
            field(LRPrivacyManagerHelper.class, "sdkState").set(null, CmpStatus.STUB.name());
            ((List<?>) field(ConsentManager.class, "pendingCallbacks").get(null)).clear();
            field(EventBus.class, "defaultInstance").set(null, null);
            field(WorkManagerImpl.class, "sDefaultInstance").set(null, null);
            field(WorkManagerImpl.class, "sDelegatedInstance").set(null, null);
            field(StatusBanner.class, "current").set(null, null);
            field(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cancels the queue's requests and waits for its threads to end, so that what they post to the
     * main looper is there before Robolectric empties it.
     */
    private static void stop(RequestQueue queue) {
        if (queue == null) return;
        queue.cancelAll(request -> true);
        queue.stop();
        try {
            join((Thread) field(RequestQueue.class, "mCacheDispatcher").get(queue));
            for (Thread dispatcher : (Thread[]) field(RequestQueue.class, "mDispatchers").get(queue)) {
                join(dispatcher);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void join(Thread thread) throws InterruptedException {
        if (thread == null) return;
        thread.join(30_000);
        if (thread.isAlive()) throw new IllegalStateException(thread.getName() + " still runs");
    }

    /** A consent SDK start answers on the main thread: run it until the start has ended. */
    private static void awaitConsentStart() throws ReflectiveOperationException, InterruptedException {
        Field initializing = field(ConsentManager.class, "initializing");
        for (int i = 0; i < 300 && initializing.getBoolean(null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (initializing.getBoolean(null)) throw new IllegalStateException("the consent SDK start did not end");
    }

    /** Sets a Kotlin object's vars to false or null; vals, such as its lists, stay. */
    private static void clearVars(Class<?> type) throws ReflectiveOperationException {
        for (Field var : type.getDeclaredFields()) {
            if (!Modifier.isStatic(var.getModifiers()) || Modifier.isFinal(var.getModifiers())) continue;
            var.setAccessible(true);
            var.set(null, var.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
