package com.motorola.mobiledesktop;


import android.app.Application;


import org.robolectric.util.ReflectionHelpers;

/** Binds the app to the vendor core's stand-in from stubs/core-platform. */
public final class CoreStandIn {
    private CoreStandIn() {
    }

    /**
     * The stand-in answers the bind before it is created, since its creation runs the queued bind. The core manager is
     * a process-wide singleton that an earlier test in this JVM may have bound to its own stand-in: it is made anew.
     */
    public static MotoDesktopCoreManager bind(Application app) {
        FreshCore.serveCore(app);
        ReflectionHelpers.setStaticField(MotoDesktopCoreManager.class, "instance", null);
        return MotoDesktopCoreManager.getInstance(app);
    }
}
