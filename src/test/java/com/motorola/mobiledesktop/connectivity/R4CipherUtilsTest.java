package com.motorola.mobiledesktop.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.entity.PairedDevice;
import app.device.entity.RemoteDevice;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import ble.AesGcmCipher;

@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (an instrumentation setting of its own): the paired PC it stores stays out of other tests
@Config(application = Application.class, instrumentedPackages = "app.util")
public class R4CipherUtilsTest {

    @Test
    public void aMessageSealedWithAPairedPcsKeyOpensUnderAnotherOfItsNonceIdsAndNotWhenAltered() {
        Application app = ApplicationProvider.getApplicationContext();
        byte[] real = new byte[16];
        real[0] = 42;
        String realId = BleBroadcastHelper.encodeBase64(real);
        String seenId = BleBroadcastHelper.encodeBase64(BleBroadcastHelper.buildBroadcastBytes(real, BleBroadcastHelper.generateNonce()));
        String rotatedId = BleBroadcastHelper.encodeBase64(BleBroadcastHelper.buildBroadcastBytes(real, BleBroadcastHelper.generateNonce()));
        // the PC as pairing stores it (BaseServiceHelper): its real id, seen under one nonce id, with a fresh key
        RemoteDevice pc = new RemoteDevice(realId, "PC-SN-42");
        pc.nonceDeviceId = seenId;
        DeviceHelper helper = DeviceHelper.getInstance();
        helper.insertOrUpdateRemoteDevice(app, pc);
        helper.insertOrUpdatePairedDevice(app, new PairedDevice(realId, AesGcmCipher.generateKeyString(), "PC", 1L, seenId));

        // framed under the id the PC advertises after its nonce rotated, as the PC frames what it sends
        byte[] sealed = R4CipherUtils.encryptData(app, "{\"cmd\":7}", true, seenId, rotatedId).array();
        assertEquals(1, sealed[16]);
        assertEquals("{\"cmd\":7}", R4CipherUtils.decryptData(app, sealed));

        sealed[sealed.length - 1] ^= 1;
        assertNull(R4CipherUtils.decryptData(app, sealed));
        // an id no paired PC advertises has no key: nothing is sealed for it
        byte[] stranger = new byte[16];
        assertNull(R4CipherUtils.encryptData(app, "{}", true, BleBroadcastHelper.encodeBase64(stranger), rotatedId));
    }
}
