package com.motorola.mobiledesktop;

import com.motorola.mobiledesktop.clipboard.IRemoteClipboardListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native remote-desktop server library "android-server" (RdpServerManager,
 * RdpSettingsUtils, RdpClipboardManager and the other Rdp* classes reach it through Robolectric
 * shadows). No PC client ever connects to it: it keeps the server's state (running, the
 * addresses it listens on, display, client desktop size, settings) and counts the frames and
 * audio it is given, so callers see a server that runs but has no client. The session's clipboard
 * keeps the PC's side: the text the phone sends and the files copied on the PC, which the phone pulls.
 */
public final class AndroidServerNative {
    private static final Map<Integer, Integer> SETTINGS = new HashMap<>();
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();
    private static String[] listenIps;
    private static String jniEnv;
    private static int displayId = -1;
    private static int[] desktopSize;
    private static long videoBytes;
    private static long audioBytes;
    private static boolean authorized;
    private static IRemoteClipboardListener clipboardListener;
    private static String pcClipboardText;
    private static String[] pcFileNames = new String[0];
    private static byte[][] pcFiles = new byte[0][];

    private AndroidServerNative() {
    }

    public static synchronized void initJniEnv(String env) {
        jniEnv = env;
    }

    public static synchronized void runServer(String[] ips) {
        listenIps = ips == null ? new String[0] : ips.clone();
        authorized = false;
    }

    public static synchronized void stopServer() {
        listenIps = null;
        authorized = false;
    }

    public static synchronized boolean isRunning() {
        return listenIps != null;
    }

    public static synchronized String[] getListenIps() {
        return listenIps == null ? null : Arrays.copyOf(listenIps, listenIps.length);
    }

    public static synchronized void onAuthorized() {
        authorized = true;
    }

    public static synchronized boolean isAuthorized() {
        return authorized;
    }

    /** No client is connected to this stand-in. */
    public static String getClientIp() {
        return null;
    }

    public static synchronized void setDisplayId(int id) {
        displayId = id;
    }

    public static synchronized int getDisplayId() {
        return displayId;
    }

    public static synchronized void resizeClientDesktop(int width, int height, int densityDpi, int orientation) {
        desktopSize = new int[]{width, height, densityDpi, orientation};
    }

    public static synchronized int[] getClientDesktop() {
        return desktopSize;
    }

    public static synchronized void video(byte[] data) {
        videoBytes += data == null ? 0 : data.length;
    }

    public static synchronized void audio(int len) {
        audioBytes += Math.max(len, 0);
    }

    public static synchronized long getVideoBytes() {
        return videoBytes;
    }

    public static synchronized long getAudioBytes() {
        return audioBytes;
    }

    public static synchronized boolean setInt(int key, int value) {
        SETTINGS.put(key, value);
        return true;
    }

    public static synchronized int getInt(int key) {
        Integer v = SETTINGS.get(key);
        return v == null ? 0 : v;
    }

    public static synchronized boolean getBoolean(int key) {
        return getInt(key) != 0;
    }

    /** Ids for clipboard requests, as the native side hands them out. */
    public static int nextRequestId() {
        return REQUEST_IDS.incrementAndGet();
    }

    public static synchronized void setClipboardListener(IRemoteClipboardListener listener) {
        clipboardListener = listener;
    }

    /** The phone's clipboard text as the library sends it to the PC's clipboard. */
    public static synchronized void sendClipboardText(String text) {
        pcClipboardText = text;
    }

    public static synchronized String getPcClipboardText() {
        return pcClipboardText;
    }

    /** The user copies files on the PC: the library announces their names and sizes to the phone. */
    public static void copyFilesOnPc(String[] names, byte[][] contents) {
        long[] sizes = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            sizes[i] = contents[i].length;
        }
        IRemoteClipboardListener listener;
        synchronized (AndroidServerNative.class) {
            pcFileNames = names.clone();
            pcFiles = contents.clone();
            listener = clipboardListener;
        }
        listener.onFileListUpdated(nextRequestId(), names, sizes, new int[names.length]);
    }

    /** The phone pulls the PC's copied files: each file's content streams to the phone, then the request ends. */
    public static boolean pullFiles(int requestId) {
        IRemoteClipboardListener listener;
        String[] names;
        byte[][] contents;
        synchronized (AndroidServerNative.class) {
            listener = clipboardListener;
            names = pcFileNames;
            contents = pcFiles;
        }
        if (listener == null || names.length == 0) {
            return false;
        }
        int[] ids = new int[names.length];
        long[] sizes = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = i + 1;
            sizes[i] = contents[i].length;
        }
        listener.onFilePullingRequestStarted(requestId, ids, names, sizes);
        for (int i = 0; i < names.length; i++) {
            listener.onFilePullingInited(requestId, names[i], ids[i], sizes[i], 0);
            listener.onFilePullingData(requestId, ids[i], 0, contents[i]);
            listener.onFilePullingFinished(requestId, ids[i]);
        }
        listener.onFilePullingRequestFinished(requestId);
        return true;
    }
}
