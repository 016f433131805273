package com.motorola.mobiledesktop.audio;

import com.motorola.mobiledesktop.PlainAppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;


import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.MotoDesktopService;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.ServiceHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/** The PC asks for the phone's audio (RF audio service 21); the phone streams it as SRTP to the PC's port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RFAudioManagerTest {

    @Test
    public void pcPeerStartThenStartSuccessfulStreamsAudioToPc() throws Exception {
        Application app = PlainAppStart.start();
        PackageInfo core = new PackageInfo();
        core.packageName = "com.motorola.mobiledesktop.core";
        core.requestedPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
        core.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(core);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(core.packageName,
                MotoDesktopService.class.getName()), Robolectric.setupService(MotoDesktopService.class).onBind(null));
        // A fresh app process: it binds the core once, when the manager is made, and has no USB tunnel to a PC.
        ReflectionHelpers.setStaticField(MotoDesktopCoreManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RdpNetworkManager.class, "sInstance", null);
        MotoDesktopCoreManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putInt(app.getContentResolver(), "is_allow_rdp_audio_output", 1);
        // Stands in for the AAC encoder: one frame of 1/64 the size per PCM read.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(
                64 * 1024, 2048, (in, out) -> out.put(new byte[in.remaining() / 64])));

        DatagramSocket pc = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        pc.setSoTimeout(5000);
        RemoteClient client = new RemoteClient();
        client.setDeviceId("pc-1");
        String loopbackIp = pc.getLocalAddress().getHostAddress();
        List<String> loopback = Collections.singletonList(loopbackIp);
        client.setRdpWebSocket(new RdpWebSocket(0, loopback, loopback, loopbackIp));
        BaseServiceHelper helper = ServiceHelperFactory.createHelper(app, 21);
        helper.handleMessage(client, message(1, "{\"port\":" + pc.getLocalPort() + "}"));
        // The SRTP session to the PC starts on the session's own thread.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(RFAudioManager.getInstance(app), "session") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        helper.handleMessage(client, message(4, "{}"));

        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        pc.receive(packet);
        assertEquals(4, helper.getConnectStatus());
        assertEquals(0x80, packet.getData()[0] & 0xff);
        assertEquals(96, packet.getData()[1] & 0x7f);
        helper.handleMessage(client, message(7, "{}"));
        assertEquals(0, helper.getConnectStatus());
        // The session stops its stream on the main thread; left queued, the stream would run on into later tests.
        shadowOf(Looper.getMainLooper()).idle();
        pc.close();
    }

    @Test
    public void stopEndsTheIdleDecodeThread() throws Exception {
        RtpAudioReceiver receiver = new RtpAudioReceiver();
        RFAudioData.SetParametersData param = new RFAudioData.SetParametersData();
        param.setKey(Base64.encodeToString("0123456789abcdef0123456789abcd".getBytes(), Base64.NO_WRAP));
        param.setFreq(44100);
        param.setChannels(2);
        receiver.setupSession(null, param);
        receiver.initWorkers();
        Thread decodeThread = ReflectionHelpers.getField(receiver, "decodeThread");
        // No packet arrives, so the decode thread waits on the empty queue when the PC stops.
        receiver.stop();
        decodeThread.join(2000);
        assertFalse(decodeThread.isAlive());
    }

    private static String message(int cmd, String data) {
        return "{\"serviceId\":21,\"data\":{\"ver\":\"1\",\"cmd\":" + cmd + ",\"data\":" + data + "}}";
    }
}
