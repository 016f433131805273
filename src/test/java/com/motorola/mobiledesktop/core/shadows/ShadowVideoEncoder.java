package com.motorola.mobiledesktop.core.shadows;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's video encoder (Robolectric's MediaCodec) with the persistent input surface the device's codec makes,
 * which Robolectric lacks: ScreenManager and the app's other encoders draw their virtual displays into it.
 */
@Implements(MediaCodec.class)
public class ShadowVideoEncoder extends ShadowMediaCodec {

    @Implementation
    protected static Object native_createPersistentInputSurface() {
        return ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(MediaCodec.class.getClassLoader(),
                "android.media.MediaCodec$PersistentSurface"));
    }
}
