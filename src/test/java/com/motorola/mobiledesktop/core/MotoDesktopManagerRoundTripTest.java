/*
 * Checks that the core service answers calls coming through the AIDL proxy, not only through its
 * local stub. Each test wraps the service's binder in a plain Binder whose onTransact forwards
 * every transaction, so asInterface finds no local interface and builds a proxy; arguments and
 * results then really pass through Parcels. The first test covers the version, the clipboard with
 * its change listener, Wi-Fi display sinks, audio reads and MotoDesktopCoreManager binding to the
 * same binder. The second also wraps the listener's binder, so the core must call back through
 * transactions, and checks that removing the listener stops the callbacks.
 */
package com.motorola.mobiledesktop.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotoDesktopManagerRoundTripTest {

    @Test
    public void callsReachTheCoreOfAnotherProcessThroughTheProxy() throws RemoteException {
        // setupService creates the service and runs onCreate; onBind(null) hands back its real
        // binder, which the wrappers below forward to.
        IBinder core = Robolectric.setupService(MotoDesktopService.class).onBind(null);
        // The core's binder as another process sees it: no local object, every call is a transaction.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The reply Parcel is filled by the core's own stub, so the proxy reads the result
                // exactly as it would from another process.
                return core.transact(code, data, reply, flags);
            }
        };
        // Nothing is attached to this Binder, so queryLocalInterface returns null and asInterface
        // has to return the proxy class.
        IMotoDesktopManager manager = IMotoDesktopManager.MotoDesktopManagerStub.asInterface(remote);
        // If this failed, the calls below would skip the Parcel code and the test would prove
        // nothing about marshalling.
        assertFalse(manager instanceof IMotoDesktopManager.MotoDesktopManagerStub);

        assertEquals(69, manager.aidlVersion());

        // A one-element array lets the anonymous listener count callbacks from inside its method.
        int[] clipChanges = {0};
        manager.addPrimaryClipChangedListener(new IRdpPimaryClipChangedListener.RdpPrimaryClipChangedListenerStub() {
            @Override
            public void onRdpPrimaryClipChanged() {
                clipChanges[0]++;
            }
        });
        manager.setPrimaryClip(ClipData.newPlainText("note", "from the PC"));
        // The count is read right after setPrimaryClip returns, so the test relies on the callback
        // running during that call.
        assertEquals(1, clipChanges[0]);
        assertEquals("from the PC", manager.getPrimaryClip().getItemAt(0).getText().toString());

        // These expectations hold the sink list the core returns: two entries, the second with
        // this address and the first marked remembered.
        List<MotoWifiDisplay> sinks = manager.queryWifiDisplayDevice();
        assertEquals(2, sinks.size());
        assertEquals("02:00:00:00:00:02", sinks.get(1).deviceAddress);
        assertTrue(sinks.get(0).isRemembered);

        // The caller's buffer comes back filled.
        byte[] audio = {1, 2, 3, 4};
        // Recording is started first so the read has a source to return data from.
        manager.startAudioRecording();
        assertEquals(4, manager.readAudioRecordData(audio, 0, 4));
        // The buffer starts as {1,2,3,4} and comes back as {0,0,0,0}, which shows the output array
        // was copied back out of the reply Parcel.
        assertArrayEquals(new byte[4], audio);

        // The app's core manager binds to the same remote binder and works through the proxy too.
        Application app = ApplicationProvider.getApplicationContext();
        // Any bindService to this component is now answered with the forwarding binder, so the
        // core manager also ends up on a proxy.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.motorola.mobiledesktop.core", "com.motorola.mobiledesktop.core.MotoDesktopService"),
                remote);
        // Clearing the singleton makes getInstance bind again in this test's application instead
        // of reusing an instance from another test.
        ReflectionHelpers.setStaticField(MotoDesktopCoreManager.class, "instance", null);
        MotoDesktopCoreManager coreManager = MotoDesktopCoreManager.getInstance(app);
        // The service connection is delivered on the main looper, so it must run before the
        // connected check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coreManager.isCoreServiceConnected());
        // The clip set earlier through the first proxy is visible here because both paths reach
        // the same service.
        assertEquals("from the PC", coreManager.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aListenerOfAnotherProcessIsCalledBackThroughItsBinder() throws RemoteException {
        IBinder core = Robolectric.setupService(MotoDesktopService.class).onBind(null);
        IMotoDesktopManager manager = IMotoDesktopManager.MotoDesktopManagerStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return core.transact(code, data, reply, flags);
            }
        });
        int[] clipChanges = {0};
        IRdpPimaryClipChangedListener.RdpPrimaryClipChangedListenerStub listener = new IRdpPimaryClipChangedListener.RdpPrimaryClipChangedListenerStub() {
            @Override
            public void onRdpPrimaryClipChanged() {
                clipChanges[0]++;
            }
        };
        // The listener's binder as the core sees it: no local object, every callback is a transaction.
        IBinder remoteListener = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Callbacks from the core reach the real stub only as transactions, so its
                // onTransact decodes them and calls onRdpPrimaryClipChanged.
                return listener.transact(code, data, reply, flags);
            }

            @Override
            public String getInterfaceDescriptor() {
                // Reports the listener's descriptor to any caller that asks this binder which
                // interface it carries.
                return listener.getInterfaceDescriptor();
            }
        };
        // The client's own callback does nothing; any count therefore comes through
        // remoteListener, the binder that asBinder gives the proxy to send.
        IRdpPimaryClipChangedListener client = new IRdpPimaryClipChangedListener() {
            @Override
            public IBinder asBinder() {
                return remoteListener;
            }

            @Override
            public void onRdpPrimaryClipChanged() {
            }
        };
        manager.addPrimaryClipChangedListener(client);

        manager.setPrimaryClip(ClipData.newPlainText("note", "from the PC"));
        assertEquals(1, clipChanges[0]);
        // removed, it is called back no more
        manager.removePrimaryClipChangedListener(client);
        // Removal goes through the same binder that was registered, so the core can match it; the
        // count stays at 1.
        manager.setPrimaryClip(ClipData.newPlainText("note", "again"));
        assertEquals(1, clipChanges[0]);
    }
}
