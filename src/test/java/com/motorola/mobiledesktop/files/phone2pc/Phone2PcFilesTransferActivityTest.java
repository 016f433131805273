package com.motorola.mobiledesktop.files.phone2pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import desktop.cache.SendTextStateCache;

/** A file or text shared into the app goes to the PC the user picks; files go over the Go library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// its own sandbox (an instrumentation setting that matches no class): the app's singletons start fresh, as in a
// new process
@Config(instrumentedPackages = "sandbox.Phone2PcFilesTransferActivityTest")
public class Phone2PcFilesTransferActivityTest {
    private Application app;
    private LoopbackPc pc;

    @Before
    public void linkThePc() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        pc = LoopbackPc.link(app);
    }

    @After
    public void leave() throws Exception {
        // mDNS discovery stops as when the app leaves the foreground; the next test's screen starts it anew
        MotoDiscoveryManager.getInstance(app).stopScanDevice();
        pc.unlink(app);
    }

    @Test
    public void sharedFileReachesThePcTheUserPicks() throws Exception {
        sharePhotoWithThePc();
        File saved = new File(app.getCacheDir(), "pc");
        pc.download(pc.next(2, 10), saved);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(saved, "photo.jpg").toPath()),
                StandardCharsets.UTF_8));
    }

    /** A file whose name holds a double quote reaches the PC too. */
    @Test
    public void sharedFileWithAQuoteInItsNameReachesThePc() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File photo = new File(app.getFilesDir(), "say \"hi\".jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        shareAndPickThePc(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        File saved = new File(app.getCacheDir(), "pc");
        pc.download(pc.next(2, 10), saved);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(saved, photo.getName()).toPath()),
                StandardCharsets.UTF_8));
    }

    /** The PC's user declines the shared file: the PC's row shows the refusal, not a completed send. */
    @Test
    public void declinedFileShowsAsRefused() throws Exception {
        RecyclerView devices = sharePhotoWithThePc();
        pc.decline(pc.next(2, 10));
        for (int i = 0; i < 100 && devices.getChildAt(0).findViewById(R.id.cancel_cv).getVisibility() != View.VISIBLE;
                i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, devices.getChildAt(0).findViewById(R.id.cancel_cv).getVisibility());
        assertEquals(View.INVISIBLE, devices.getChildAt(0).findViewById(R.id.success_cv).getVisibility());
    }

    /** A photo from the phone's shared storage, to which the user gave the app access to all files, is shared. */
    private RecyclerView sharePhotoWithThePc() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        return shareAndPickThePc(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
    }

    /** Shared text goes to the PC's clipboard; the PC's receipt shows as sent. */
    @Test
    public void sharedTextReachesThePc() throws Exception {
        shareAndPickThePc(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "meeting at 3"));
        JsonObject text = pc.next(2, 10);
        assertEquals("meeting at 3", text.get("text").getAsString());
        pc.send("{\"serviceId\":2,\"data\":{\"cmd\":5,\"requestId\":\"" + text.get("requestId").getAsString() + "\"}}");
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Text sent to Office PC", ShadowToast.getTextOfLatestToast());
    }

    /** Text the PC never confirms stops showing as sending after the timeout, with no screen listening. */
    @Test
    public void unconfirmedTextStopsShowingAsSending() throws Exception {
        FileExServiceHelper helper = FileExServiceHelper.getInstance(app);
        helper.removeTextSendStatusListener();
        RemoteClient client = R4ConnectivityManager.getInstance(app).getConnectedClient(LoopbackPc.PC_ID).clone();
        client.setServiceId(2);
        helper.sendText(client, "meeting at 3");
        assertEquals("meeting at 3", pc.next(2, 10).get("text").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(SendTextStateCache.getInstance().getCache(LoopbackPc.PC_ID));
    }

    /**
     * The share sheet opens the app's target (enabled at its start); the PC shows up among the found devices, in
     * place of the search, and the user taps it. The sheet's close and settings buttons show and have a size.
     */
    private RecyclerView shareAndPickThePc(Intent share) throws Exception {
        assertEquals(Phone2PcFilesTransferActivity.class.getName(),
                app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Phone2PcFilesTransferActivity activity = Robolectric.buildActivity(Phone2PcFilesTransferActivity.class,
                share).setup().get();
        announceOverMdns(app);
        RecyclerView devices = activity.findViewById(R.id.device_rv);
        for (int i = 0; i < 100 && devices.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View pcRow = devices.getChildAt(0);
        ScreenCheck.usable(activity.findViewById(R.id.close_fl), activity.findViewById(R.id.setting_iv),
                activity.findViewById(R.id.titleTv), pcRow);
        assertTrue(ScreenCheck.within(pcRow, activity.findViewById(R.id.has_device_found_ll)));
        assertEquals(View.GONE, activity.findViewById(R.id.no_device_found_rl).getVisibility());
        ScreenCheck.png(activity, "phone2pc-files-transfer");
        pcRow.performClick();
        return devices;
    }

    /** The PC's file-transfer service (capability 0x20), as NSD reports it found and resolved to the phone. */
    private static void announceOverMdns(Context app) throws Exception {
        ShadowNsdManager nsd = Shadow.extract(app.getSystemService(NsdManager.class));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Office PC");
        found.setServiceType("_readyformdns._tcp.");
        for (NsdManager.DiscoveryListener discovery : nsd.getDiscoveryListeners("_readyformdns._tcp.")) {
            discovery.onServiceFound(found);
        }
        found.setHost(InetAddress.getByName("127.0.0.1"));
        found.setAttribute("deviceId", LoopbackPc.PC_ID);
        found.setAttribute("deviceName", "Office PC");
        found.setAttribute("cap", "32");
        found.setAttribute("os", "0");
        for (NsdManager.ResolveListener resolve : nsd.getResolveListeners(found)) {
            resolve.onServiceResolved(found);
        }
    }
}
