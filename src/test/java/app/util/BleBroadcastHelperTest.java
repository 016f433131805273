package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.DesktopUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.device.entity.RemoteDevice;

@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (an instrumentation setting of its own): the paired PC it stores stays out of other tests
@Config(application = Application.class, instrumentedPackages = "app.util")
public class BleBroadcastHelperTest {

    @Test
    public void rotatingTheNonceChangesTheBroadcastIdYetAPeerStillResolvesItToTheRealId() {
        Application app = ApplicationProvider.getApplicationContext();
        BleBroadcastHelper.sCurrentNonce = null;
        byte[] first = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(app);
        assertArrayEquals(first, BleBroadcastHelper.getCurrentNonceDeviceIdBytes(app));

        byte[] rotated = BleBroadcastHelper.rotateNonceDeviceIdBytes(app);
        assertFalse(Arrays.equals(first, rotated));
        assertArrayEquals(rotated, BleBroadcastHelper.getCurrentNonceDeviceIdBytes(app));

        // a peer that stored this device under its first broadcast id resolves the rotated one as DeviceHelper does
        String realId = DesktopUtils.getDeviceId(app);
        RemoteDevice known = new RemoteDevice(realId, "SN-ROTATE");
        known.nonceDeviceId = BleBroadcastHelper.encodeBase64(first);
        DeviceHelper helper = DeviceHelper.getInstance();
        helper.insertOrUpdateRemoteDevice(app, known);
        assertEquals(realId, helper.getRealDeviceIdByBytes(app, rotated));
        byte[] forged = rotated.clone();
        forged[15] ^= 1;
        assertNull(helper.getRealDeviceIdByBytes(app, forged));
    }
}
