package com.motorola.readyfor.plugin.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.hecplatform.sdk.plugin.IPluginServiceBinder;
import com.lenovo.hecplatform.sdk.plugin.IPluginServiceCallback;
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination;
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload;
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The agent binds the file-transfer plugin; a send asked for before the plugin started is refused with an event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferPluginServiceTest {

    @Test
    public void sendBeforeStartIsRefusedWithInvalidState() throws Exception {
        // the plugin id the manifest's application meta-data names (Robolectric leaves it out of ApplicationInfo)
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("FileTransfer_plugin_id", "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Intent intent = new Intent().putExtra("correlation_id", "cid-1");
        FileTransferPluginService service = Robolectric.buildService(FileTransferPluginService.class, intent).create().get();
        IPluginServiceBinder binder = IPluginServiceBinder.Stub.asInterface(service.onBind(intent));
        final List<PluginEvent> events = new ArrayList<>();
        binder.registerCallback(new IPluginServiceCallback.Stub() {
            @Override
            public void sendMessage(MessageDestination destination, MessagePayload payload, String pluginId) {
            }

            @Override
            public void notify(PluginEvent event) {
                events.add(event);
            }
        });

        boolean accepted = binder.executeConnectWithPluginCommand(
                new PluginCommand(PluginCommandType.Connected, "sendFileTo", "c-7", "{}", null, null));

        assertFalse(accepted);
        assertEquals(1, events.size());
        assertEquals("c-7", events.get(0).getCorrelationId());
        assertEquals("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", events.get(0).getPluginId());
        assertTrue(events.get(0).getContext().contains("Invalid state"));
    }
}
