package com.motorola.readyfor.plugin.appstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lenovo.hecplatform.sdk.plugin.IPluginServiceBinder;
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceCallback;
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination;
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload;
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.apis.R4Apis;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.AppStreamActivity;
import com.motorola.mobiledesktop.service.AppStreamHelper;

import app.remote.RemoteClientRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The agent starts the app-streaming plugin; a PC asks to stream an app, the agent accepts through the plugin,
 * and once the PC has the video stream the app runs on a core virtual display and shows in the streamed-apps list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStreamingPluginServiceTest {

    @Test
    public void acceptedPcRequestStartsAppOnVirtualDisplay() throws Exception {
        Application app = FreshCore.bind(AppStreamManager.class, AppStreamHelper.class, R4Apis.class,
                ReadyForCapabilityManager.class);
        // The process-wide client store may hold a post for service 15 that an earlier test left queued, which would
        // swallow this test's posts: it starts empty.
        ReflectionHelpers.<Map<?, ?>>getField(RemoteClientRepository.getInstance(), "liveClients").clear();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // the plugin id the manifest's meta-data names (Robolectric leaves it out of ApplicationInfo)
        Bundle meta = new Bundle();
        meta.putString("AppStreaming_plugin_id", AppStreamingPluginAPI.PLUGIN_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        Intent bind = new Intent().putExtra("correlation_id", "cid-1");
        AppStreamingPluginService plugin = Robolectric.buildService(AppStreamingPluginService.class, bind).create().get();
        IPluginServiceBinder binder = IPluginServiceBinder.Stub.asInterface(plugin.onBind(bind));
        List<String> events = new CopyOnWriteArrayList<>();
        binder.registerCallback(new IPluginServiceCallback.Stub() {
            @Override public void sendMessage(MessageDestination destination, MessagePayload payload, String pluginId) {}
            @Override public void notify(PluginEvent event) { events.add(event.getEventId() + " " + event.getContext()); }
        });
        binder.start();
        waitFor(() -> events.size() == 1);

        // A PC on the phone's link asks to stream the notes app; the plugin hands the request to the agent.
        RemoteClient pc = new RemoteClient();
        pc.setDeviceId("UEMtMDE=");
        pc.setFsDeviceId("pc-1");
        pc.setUsedSource(6);
        pc.setRdpWebSocket(new RdpWebSocket(0, Collections.singletonList("127.0.0.1"),
                Collections.singletonList("127.0.0.1"), "127.0.0.1"));
        AppStreamHelper helper = AppStreamHelper.getInstance(app);
        helper.handleMessage(pc, fromPc(1, "{\"pkg\":\"com.example.notes\",\"port\":40000,\"instanceId\":7}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(1).contains("notifyAppStreamIncoming"));
        binder.executeLocalPluginCommand(new PluginCommand(PluginCommandType.Local, "responseAppStreamIncoming", "c-2",
                "{\"pkg\":\"com.example.notes\",\"action\":1}", null, null));
        AppStreamManager streams = AppStreamManager.getInstance(app);
        waitFor(() -> !streams.getSessionList().isEmpty());
        long session = streams.getSessionList().get(0).getVideoSessionId();
        helper.handleMessage(pc, fromPc(4, "{\"sessionId\":" + session + "}"));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivityForResult()) != null);
        assertEquals(notes, started[0].intent.getComponent());
        int display = streams.getAppStreamInfoList().get(0).displayId;
        assertEquals(display, ActivityOptions.fromBundle(started[0].options).getLaunchDisplayId());
        assertTrue(events.get(2).contains("notifyAppStreamStatus"));
        AppStreamActivity list = Robolectric.buildActivity(AppStreamActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.openedAppsLyt).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        ScreenCheck.usable(list.findViewById(R.id.closeAllTv),
                ((ListView) list.findViewById(R.id.openedAppsListView)).getChildAt(0).findViewById(R.id.closeApp));
        ScreenCheck.titled(list.findViewById(R.id.customAppbar), app.getString(R.string.app_name));

        // The phone stops the session (its app's task left the display): the agent is told which app stopped.
        int told = events.size();
        helper.stopSession(session);
        waitFor(() -> events.size() > told);
        assertTrue(events.toString(), events.get(told).contains("notifyAppStreamStatus")
                && events.get(told).contains("com.example.notes"));

        // The PC closes the window: the stream ends and the core's display is released.
        helper.handleMessage(pc, fromPc(7, "{\"sessionId\":" + session + "}"));
        waitFor(() -> streams.getAppStreamCount() == 0);
        assertEquals(0, streams.getAppStreamCount());
    }

    /** The agent stops the plugin before it ever started it: the plugin stops cleanly. */
    @Test
    public void pluginStoppedBeforeStartStops() throws Exception {
        Application app = FreshCore.bind(AppStreamManager.class, AppStreamHelper.class, R4Apis.class,
                ReadyForCapabilityManager.class);
        Bundle meta = new Bundle();
        meta.putString("AppStreaming_plugin_id", AppStreamingPluginAPI.PLUGIN_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Intent bind = new Intent().putExtra("correlation_id", "cid-2");
        AppStreamingPluginService plugin = Robolectric.buildService(AppStreamingPluginService.class, bind).create().get();

        assertTrue(IPluginServiceBinder.Stub.asInterface(plugin.onBind(bind)).stop());
    }

    /** An app-streaming message (service 15) as the PC sends it over the link. */
    private static String fromPc(int cmd, String data) {
        return "{\"serviceId\":15,\"data\":{\"ver\":\"1\",\"cmd\":" + cmd + ",\"data\":" + data + "}}";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
