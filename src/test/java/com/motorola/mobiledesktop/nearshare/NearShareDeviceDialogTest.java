/*
 * Shows NearShareDeviceDialog over a bare AppCompat activity after a PC has been announced to
 * RemoteSystemWatcher. It taps that PC's row and checks NearShareSender.SENT for a send naming the
 * PC. Announcing before showDialog means the dialog's list already holds the PC when it is read.
 * Withdrawing it at the end keeps it out of later tests in the same process.
 */
package com.motorola.mobiledesktop.nearshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.connecteddevices.remotesystems.RemoteSystem;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemApp;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemStatusType;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemWatcher;
import com.microsoft.connecteddevices.remotesystems.commanding.nearshare.NearShareSender;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NearShareDeviceDialogTest {

    /**
     * Builds one available desktop with a single app, whose proximity flag is the proximal
     * argument; nearShare is passed straight to the RemoteSystem.
     */
    private static RemoteSystem pc(String id, String name, boolean proximal, boolean nearShare) {
        return new RemoteSystem(id, name, "Desktop", RemoteSystemStatusType.AVAILABLE,
                Collections.singletonList(new RemoteSystemApp(proximal)), nearShare);
    }

    private ListView showDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class)
                .create().start().resume().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        NearShareDeviceDialog dialog = NearShareDeviceDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "nearshare");
        // Runs the fragment transaction so the dialog exists and getDialog() is non-null before
        // its ListView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().findViewById(R.id.contentLv);
    }

    @Test
    public void sendsUriToTheTappedPc() {
        RemoteSystem officePc = pc("pc-1", "Office PC", true, true);
        RemoteSystemWatcher.announce(officePc);
        ListView list = showDialog();
        // Scans the adapter for id pc-1, and the last match wins. If none is found, position stays
        // -1 and getView below fails.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("pc-1".equals(((RemoteSystem) list.getAdapter().getItem(i)).getId())) position = i;
        }

        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded send is expected to be the PC's id, a space, then the dialog's URI row
        // text; SENT's contents become the failure message.
        assertTrue(NearShareSender.SENT.toString(), NearShareSender.SENT.contains(
                "pc-1 " + list.getContext().getString(R.string.dialog_nearshare_uri_row)));
        // The stand-in SDK's nearby PCs are process-wide: the PC leaves so later tests start without it.
        RemoteSystemWatcher.withdraw(officePc);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
