package com.motorola.mobiledesktop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.core.MotoDesktopService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helper: the app with a new core manager bound to the core stand-in. Robolectric keeps statics between the
 * tests of a sandbox, so the core manager and the given singletons, which hold an earlier test's services, are
 * dropped first.
 */
public final class FreshCore {
    /** The core stand-in that the app's binds reach. */
    public static MotoDesktopService core;

    public static Application bind(Class<?>... singletons) throws IllegalAccessException {
        drop(MotoDesktopCoreManager.class);
        for (Class<?> c : singletons) {
            drop(c);
        }
        Application app = ApplicationProvider.getApplicationContext();
        serveCore(app);
        MotoDesktopCoreManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** The app's binds to the core service reach the stand-in from stubs/core-platform. */
    public static void serveCore(Application app) {
        ServiceController<MotoDesktopService> core = Robolectric.buildService(MotoDesktopService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.motorola.mobiledesktop.core", "com.motorola.mobiledesktop.core.MotoDesktopService"),
                core.get().onBind(null));
        core.create();
        FreshCore.core = core.get();
    }

    /** Drops a singleton: the next getInstance makes it anew on the calling test's application. */
    public static void drop(Class<?> singleton) throws IllegalAccessException {
        for (Field f : singleton.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == singleton) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }
}
