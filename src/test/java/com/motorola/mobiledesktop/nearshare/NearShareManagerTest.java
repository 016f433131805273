/*
 * Announces three PCs to RemoteSystemWatcher after discovery starts, then checks which ids
 * NearShareManager hands to its callback.
 */
package com.motorola.mobiledesktop.nearshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.microsoft.connecteddevices.remotesystems.RemoteSystem;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemApp;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemStatusType;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearShareManagerTest {

    private static RemoteSystem pc(String id, String name, boolean proximal, boolean nearShare) {
        return new RemoteSystem(id, name, "Desktop", RemoteSystemStatusType.AVAILABLE,
                Collections.singletonList(new RemoteSystemApp(proximal)), nearShare);
    }

    @Test
    public void keepsOneEntryPerNameAndSkipsPcsWithoutNearShare() {
        List<String> ids = new ArrayList<>();
        // Each callback replaces ids with the whole list it is given, so after idling, ids holds
        // only the latest list.
        NearShareManager.getInstance(ApplicationProvider.getApplicationContext()).startDiscovery(list -> {
            ids.clear();
            for (RemoteSystem r : list) ids.add(r.getId());
        });
        // a1 and a2 share the name Laptop, with a1 proximal and a2 not; b has nearShare false.
        RemoteSystemWatcher.announce(pc("a1", "Laptop", true, true));
        RemoteSystemWatcher.announce(pc("a2", "Laptop", false, true));
        RemoteSystemWatcher.announce(pc("b", "Tablet", true, false));
        shadowOf(Looper.getMainLooper()).idle();

        // Only a2 remains: one Laptop entry, here the later-announced and non-proximal one, and no
        // Tablet.
        assertEquals(Collections.singletonList("a2"), ids);
    }
}
