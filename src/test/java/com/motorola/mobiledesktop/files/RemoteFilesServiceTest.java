package com.motorola.mobiledesktop.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.motorola.mobiledesktop.IFileOperation;
import com.motorola.mobiledesktop.IFileOperationCallback;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.service.DragDropFilesManager;
import com.motorola.mobiledesktop.service.RdpServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another app, bound to RemoteFilesService while a PC uses the phone's desktop, drags a file (a media Uri) to
 * the PC; the PC drops it on its desktop and downloads it, and the app hears each step.
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting that matches no class): the app's singletons start fresh, as in a
// new process
@Config(instrumentedPackages = "sandbox.RemoteFilesServiceTest")
public class RemoteFilesServiceTest {

    @Test
    public void appDragsAFileThePcDropsAndDownloads() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        // the PC starts using the phone's desktop
        pc.send("{\"serviceId\":1,\"data\":{\"ver\":\"1.0.0\",\"cmd\":1,\"user\":\"u\",\"pass\":\"p\"}}");
        for (int i = 0; i < 100 && RdpServiceHelper.getInstance(app).currentClient() == null; i++) {
            Thread.sleep(50);
        }
        File report = new File(app.getFilesDir(), "report.pdf");
        Files.write(report.toPath(), "pdf bytes".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").file = report.getPath();

        // the other app's end: a proxy over a binder that is not the service's own object
        Intent bind = new Intent().setComponent(new ComponentName(app, RemoteFilesService.class));
        assertTrue(app.getPackageManager().resolveService(bind, 0).serviceInfo.exported);
        IBinder served = Robolectric.buildService(RemoteFilesService.class, bind).create().get().onBind(bind);
        IFileOperation files = IFileOperation.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return served.transact(code, data, reply, flags);
            }
        });
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        files.registerCallback(new IFileOperationCallback.Stub() {
            public void onSendFileStatus(int status, Bundle extras) {
                statuses.add(status);
            }

            public void onConnectionStateChange(int state) { }
        });
        assertTrue(files.getValue("ready_for_connected").getBoolean("ready_for_connected"));

        files.sendFile(Collections.singletonList(Uri.parse("content://media/external/file/7")), new Bundle());
        assertEquals("report.pdf", pc.next(7, 10).getAsJsonArray("files").get(0).getAsString());
        pc.send("{\"serviceId\":1,\"data\":{\"ver\":\"1.0.0\",\"cmd\":22,\"path\":\"C:/Users/pc/Desktop\"}}");
        JsonObject pull = pc.next(2, 10);
        assertEquals("C:/Users/pc/Desktop", pull.get("filePath").getAsString());
        File desktop = new File(app.getCacheDir(), "pc-desktop");
        pc.download(pull, desktop);
        for (int i = 0; i < 100 && !statuses.contains(2); i++) {
            Thread.sleep(50);
        }
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(desktop, "report.pdf").toPath()),
                StandardCharsets.UTF_8));
        // dropped, started, complete
        assertTrue(statuses.containsAll(List.of(5, 1, 2)));
        pc.unlink(app);
    }

    @Test
    public void anAppThatUnregistersItsCallbackHearsNoMore() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent bind = new Intent().setComponent(new ComponentName(app, RemoteFilesService.class));
        IBinder served = Robolectric.buildService(RemoteFilesService.class, bind).create().get().onBind(bind);
        IFileOperation files = IFileOperation.Stub.asInterface(fromAnotherProcess(served));
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        IFileOperationCallback callback = IFileOperationCallback.Stub.asInterface(fromAnotherProcess(
                new IFileOperationCallback.Stub() {
                    public void onSendFileStatus(int status, Bundle extras) {
                        statuses.add(status);
                    }

                    public void onConnectionStateChange(int state) { }
                }));
        files.registerCallback(callback);
        // the PC cancels a drag (status 4) before and after the app unregisters
        DragDropFilesManager.getInstance(app).cancelPullFiles();
        files.unregisterCallback(callback);
        DragDropFilesManager.getInstance(app).cancelPullFiles();
        assertEquals(List.of(4), statuses);
    }

    /** A binder as another process holds it: no local object, so each call on the other side makes a new proxy. */
    private static IBinder fromAnotherProcess(IBinder binder) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    /** The phone's media store, a host: a media Uri's row names its file (the _data column). */
    public static class MediaStoreStandIn extends ContentProvider {
        String file;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            row.addRow(new Object[]{file});
            return row;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
