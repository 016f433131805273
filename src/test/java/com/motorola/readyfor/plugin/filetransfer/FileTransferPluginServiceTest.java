/*
 * Drives the file-transfer plugin through the same binder interface the agent uses, and drives its
 * download receiver directly. boundPlugin writes the plugin id into the app's meta-data, builds
 * the service with a correlation id, binds it and registers a callback, so every PluginEvent the
 * plugin raises lands in the caller's list. The tests then check the refusal of a send before
 * start, the failed-to-start event when no agent is installed, and the failure event of a
 * handshake that carries no correlation id. eventsInto is shared by the binder tests and the
 * SDK-level handshake test.
 */
package com.motorola.readyfor.plugin.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceBinder;
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceCallback;
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination;
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin;
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload;
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType;
import com.motorola.readyfor.plugin.filetransfer.receiver.DownloadFiles;
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The agent binds the file-transfer plugin; a send asked for before the plugin started is refused with an event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferPluginServiceTest {

    @Test
    public void sendBeforeStartIsRefusedWithInvalidState() throws Exception {
        // A plain list is enough here: the refusal event has to arrive before the call returns,
        // because it is checked straight after with no waiting.
        final List<PluginEvent> events = new ArrayList<>();
        IPluginServiceBinder binder = boundPlugin("cid-1", events);

        // The command is sent while the plugin is bound but before start() was ever called.
        boolean accepted = binder.executeConnectWithPluginCommand(
                new PluginCommand(PluginCommandType.Connected, "sendFileTo", "c-7", "{}", null, null));

        assertFalse(accepted);
        assertEquals(1, events.size());
        assertEquals("c-7", events.get(0).getCorrelationId());
        // The event carries the id that boundPlugin put in the meta-data, so the plugin reads its
        // id from there.
        assertEquals("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", events.get(0).getPluginId());
        assertTrue(events.get(0).getContext().contains("Invalid state"));
    }

    /** The agent app is not installed: the started plugin tells the agent it failed to start. */
    @Test
    public void startWithoutAgentReportsFailedToStart() throws Exception {
        // This event can arrive from another thread after start() returns, so the list is
        // thread-safe and polled below.
        final List<PluginEvent> events = new CopyOnWriteArrayList<>();
        IPluginServiceBinder binder = boundPlugin("cid-2", events);

        binder.start();
        // Polls every 20 ms for up to 250 rounds, about 5 s, and stops at the first event; if none
        // comes, the size check below fails.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(1, events.size());
        assertEquals("PluginFailedToStartEvent", events.get(0).getEventId());
    }

    /** A PC offers a file over the size limit without a correlation id: the download is reported failed, the plugin does not crash. */
    @Test
    public void handshakeWithoutCorrelationIdFailsTheDownload() {
        PluginSDKApi sdk = new PluginSDKApi("com.example", "ft");
        final List<PluginEvent> events = new ArrayList<>();
        sdk.getPluginSDK().registerPluginCallback(eventsInto(events));
        // A one-element array, so the anonymous callback can count failures while the local stays
        // effectively final.
        final int[] failed = {0};
        DownloadFiles download = new DownloadFiles.Builder().withPluginSDK(sdk).withPluginId("ft")
                .withCallback(new DownloadFiles.OnDownloadFilesCallback() {
                    @Override
                    public void onDownloadSuccess() {
                    }

                    @Override
                    public void onDownloadFailed() {
                        failed[0]++;
                    }
                }).build();
        // tb is 6,000,000,000, above the 5,368,709,120-byte bound that UtilsTest asserts; the JSON
        // has no correlation field.
        HandShakeRequest request = new Gson().fromJson(
                "{\"fn\":\"a.txt\",\"ip\":\"127.0.0.1\",\"pt\":4000,\"tb\":6000000000,\"nf\":1,\"dn\":\"PC\"}",
                HandShakeRequest.class);

        download.handleHandshakeRequest(RuntimeEnvironment.getApplication(), request, new MessageOrigin("mqtt", "pc-1", "ft-pc"));

        // Greater than zero rather than exactly one, so the test does not depend on how many times
        // the failure is reported.
        assertTrue(failed[0] > 0);
        // The failure reaches the agent as an event through the callback registered on the SDK
        // above, not only through the local callback.
        assertTrue(events.stream().anyMatch(event -> "FileTransferFailedEvent".equals(event.getEventId())));
    }

    /** The agent binds the plugin with this correlation id and registers a callback that keeps each event in events. */
    private static IPluginServiceBinder boundPlugin(String correlationId, List<PluginEvent> events) throws RemoteException {
        // the plugin id the manifest's application meta-data names (Robolectric leaves it out of ApplicationInfo)
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("FileTransfer_plugin_id", "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The same intent is given to the builder and to onBind, so the correlation id is present
        // on both paths.
        Intent intent = new Intent().putExtra("correlation_id", correlationId);
        FileTransferPluginService service = Robolectric.buildService(FileTransferPluginService.class, intent).create().get();
        // In one process, Stub.asInterface hands back the local binder object, so every binder
        // call below runs on the test thread.
        IPluginServiceBinder binder = IPluginServiceBinder.Stub.asInterface(service.onBind(intent));
        // Registered before any command or start(), so no event raised after binding is missed.
        binder.registerCallback(eventsInto(events));
        return binder;
    }

    /**
     * sendMessage is ignored; only notify is recorded, and each event is added as it arrives.
     */
    private static IPluginServiceCallback.Stub eventsInto(List<PluginEvent> events) {
        return new IPluginServiceCallback.Stub() {
            @Override
            public void sendMessage(MessageDestination destination, MessagePayload payload, String pluginId) {
            }

            @Override
            public void notify(PluginEvent event) {
                events.add(event);
            }
        };
    }
}
