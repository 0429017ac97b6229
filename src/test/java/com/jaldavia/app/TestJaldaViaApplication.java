package com.jaldavia.app;

import androidx.work.impl.WorkManagerImpl;

import com.jaldavia.app.api.volley.GlobalRequestQueue;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of JaldaViaApplication in tests. After each test it clears what
 * the app start sets up once per process (the default EventBus, WorkManager, the request queue),
 * so the next test's Application starts as on a fresh device.
 */
public class TestJaldaViaApplication extends JaldaViaApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        resetProcessState();
    }

    static void resetProcessState() {
        if (GlobalRequestQueue.get() != null) GlobalRequestQueue.get().stop();
        clear(EventBus.class, "defaultInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
