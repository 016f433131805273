package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.bleservice.MotoBleServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanResultCacheTest {

    @Test
    public void repeatedAdvertisementIsNoChangeAndSilentPcExpires() {
        ScanResultCache cache = new ScanResultCache();
        assertTrue(cache.addScanResult(MotoBleServiceTest.advertisement("AA:BB:CC:DD:EE:01", "PC one")));
        assertFalse(cache.addScanResult(MotoBleServiceTest.advertisement("AA:BB:CC:DD:EE:01", "PC one")));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertTrue(cache.addScanResult(MotoBleServiceTest.advertisement("AA:BB:CC:DD:EE:02", "PC two")));
        assertEquals(2, cache.getDeviceList().size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        assertTrue(cache.addScanResult(MotoBleServiceTest.advertisement("AA:BB:CC:DD:EE:02", "PC two")));
        assertEquals(1, cache.getDeviceList().size());
        assertEquals("PC two", cache.getDeviceList().get(0).getName());
    }
}
