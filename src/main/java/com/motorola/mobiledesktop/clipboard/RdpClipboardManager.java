/*
 * Connects the local Android clipboard with a remote clipboard served through native methods, in
 * both directions. Native callbacks mostly turn into messages for a handler on a private
 * HandlerThread. That handler copies remote text to the local clipboard, keeps the current list of
 * remote files, writes pulled file segments to disk and reports progress to a listener for each
 * request. Local text goes out through updateLocalClipboardText, and remote reads of local files
 * are served from streams cached for each file id. Remote file locks are reference counted and
 * keep a snapshot of the file list valid while held. init must run before any callback or any
 * method that uses mHandler, and uninit quits the thread and clears the shared maps.
 */
package com.motorola.mobiledesktop.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.rdp.DesktopNotificationManager;
import app.util.AppLog;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.RdpSettingsUtils;
import com.motorola.mobiledesktop.core.IRdpPimaryClipChangedListener;
import com.motorola.mobiledesktop.desktop.panel.PanelLauncher;
import com.motorola.readyfor.plugin.appstreaming.R;
import settings.ConnectionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RdpClipboardManager implements IRemoteClipboardListener,
        ClipboardManager.OnPrimaryClipChangedListener {

    private static final String TAG = "RdpClipboardManager";

    /**
     * Message codes for ClipboardHandler; each native callback posts one of these so the state
     * changes behind it run in order on the handler thread.
     */
    private static final int RDP_CLIPBOARD_MSG_TEXT = 1001;
    private static final int RDP_CLIPBOARD_MSG_FILE_LIST = 1002;
    private static final int RDP_CLIPBOARD_MSG_PULLING_REQUEST_STARTED = 1003;
    private static final int RDP_CLIPBOARD_MSG_PULLING_REQUEST_FINISHED = 1004;
    private static final int RDP_CLIPBOARD_MSG_PULLING_REQUEST_FAILED = 1005;
    private static final int RDP_CLIPBOARD_MSG_PULLING_REQUEST_CANCELED = 1006;
    private static final int RDP_CLIPBOARD_MSG_PULLING_INITED = 1007;
    private static final int RDP_CLIPBOARD_MSG_PULLING_DATA = 1008;
    private static final int RDP_CLIPBOARD_MSG_PULLING_FINISHED = 1009;
    private static final int RDP_CLIPBOARD_MSG_PULLING_FAILED = 1010;
    private static final int RDP_CLIPBOARD_MSG_ADD_TASK_BAR = 1011;
    private static final int RDP_CLIPBOARD_MSG_REMOVE_TASK_BAR = 1012;
    private static final int RDP_CLIPBOARD_MSG_OPEN_TOOL_TIP = 1013;
    private static final int RDP_CLIPBOARD_MSG_CLIPBOARD_UPDATED = 1000;

    /**
     * Reason codes passed to the pulling listeners: failures reported by the native side use
     * ERROR_NETWORK, and local disk or path failures use ERROR_FILE_SYSTEM.
     */
    private final static int ERROR_NETWORK = 3;
    private final static int ERROR_FILE_SYSTEM = 4;

    /**
     * Remote text longer than this many chars is cut to this length. A single native file read is
     * capped at this many bytes (1 MiB).
     */
    private final static int MAX_CLIPBOARD_TEXT_SIZE = 100000;
    private final static int MAX_FILE_BUFFER_SIZE = 1048576;

    /**
     * The task bar tip shows 5 s after a file list arrives, the tooltip 30 s after it (5000 +
     * 25000), and the removal runs 120 s after the task bar tip, so 125 s after the list.
     */
    private final static int ADD_TASK_BAR_DELAY = 5000;
    private final static int OPEN_TOOLTIP_DELAY = ADD_TASK_BAR_DELAY + 25000;
    private final static int REMOVE_TASK_BAR_DELAY = 120000;

    /**
     * Receives the progress of one pull request. Every method here is called from
     * ClipboardHandler, so all calls run on the handler thread, and only while the request is
     * still in mPullRequests.
     */
    public interface IFilePullingListener {

        void onFilePullingRequestStarted(int requestId, List<RemoteFileInfo> infos);

        void onFilePullingRequestFinished(int requestId);

        void onFilePullingRequestFailed(int requestId, int reason);

        void onFilePullingRequestCanceled(int requestId);

        void onFilePullingRequestProgress(int requestId, int progress);

        void onFilePullingProgress(int requestId, int fileId, File file, long offset, int progress);

        void onFilePulled(int requestId, int fileId, File file, long offset);

        void onFilePullingFailed(int requestId, int fileId, File file, int reason);

    }

    /**
     * Gets remote clipboard changes; onClipboardDataChanged can also be called directly from the
     * onClipboardTypeUpdated callback, outside the handler thread.
     */
    public interface IClipboardListener {

        void onClipboardDataChanged(int dataType);

        void onTextUpdated(String text);
    }

    private static RdpClipboardManager sInstance;

    /**
     * Reference-counted lock for one remote clip data id; kept in mLockEntries while refCount is
     * above zero.
     */
    private static class ClipLockEntry {

        /** handle returned by the native lock */
        public int lockId;

        public int clipDataId;

        /**
         * Number of lockRemoteFile calls for this clip data id that have not yet been matched by
         * closeClipboardFile.
         */
        public int refCount;
    }

    /**
     * Describes one file in a pull request or in the local pending list; for local files, either
     * file or uri is the source that openFileStream reads, with file tried first.
     */
    public static class RemoteFileInfo {

        public RemoteFileInfo(int id, String name, long size) {
            this.id = id;
            this.name = name;
            this.size = size;
        }

        public String name;

        public long size;

        /** id for file in remote server */
        public int id;

        public File file;

        public Uri uri;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static RdpClipboardManager getInstance() {
        return sInstance;
    }

    private Context mContext;

    private ClipboardManager mClipboardManager = null;

    private Handler mHandler;

    private boolean mInited = false;

    /**
     * Last clipboard type reported by the remote side; -1 means none has been reported since init.
     */
    private int mClipboardType = -1;

    /** last text from the remote. */
    private String mLastClipText = "";

    /** id of file list from the server */
    private int mRemoteClipDataId = 0;

    /**
     * Guards the lock entries and saved file snapshots, so that a lock check followed by a native
     * read or unlock cannot interleave with another one.
     */
    private final Object mLockObj = new Object();

    /**
     * Files currently offered by the remote clipboard; accessed under its own monitor because
     * native callbacks and handler messages both touch it.
     */
    private final List<ClipboardFile> mRemoteFiles = new ArrayList<ClipboardFile>();

    /**
     * Copies of mRemoteFiles keyed by clip data id, taken when the first lock is acquired, so
     * locked files stay valid after the live list changes.
     */
    private final Map<Integer, List<ClipboardFile>> mSavedRemoteFiles = new ConcurrentHashMap<Integer, List<ClipboardFile>>();

    /**
     * clip data id to it's lock entry. There is a one to one mapping relationship between clip data
     * id and lock entry.
     */
    private final Map<Integer, ClipLockEntry> mLockEntries = new ConcurrentHashMap<Integer, ClipLockEntry>();

    /**
     * Pull requests that are in progress, added by pullFilesFromPc and removed when the request
     * finishes, fails or is canceled; the notify methods find their listener here.
     */
    private final Map<Integer, PullRequest> mPullRequests = new ConcurrentHashMap<Integer, PullRequest>();

    /**
     * File infos for each started request, kept so removePullRequest can finish every file persist
     * that the request left open.
     */
    private final Map<Integer, List<RemoteFileInfo>> mPullRequestMap = new ConcurrentHashMap<Integer, List<RemoteFileInfo>>();

    /**
     * Files being written for pulls, keyed by the file id from the native callbacks; each one is
     * removed by finishFilePersist.
     */
    private final Map<Integer, FilePersist> mFilePersistMap = new ConcurrentHashMap<Integer, FilePersist>();

    private boolean mReady = false;

    private final List<ConnectionInfo> mConnectionItems = new ArrayList<ConnectionInfo>();

    private int mPendingRequestCount;

    private List<IClipboardListener> mClipboardListeners;

    /**
     * Snapshot of mPendingFiles for each lock request from the remote side; onRequestFileData
     * looks up files here by id.
     */
    private final Map<Integer, List<RemoteFileInfo>> mRequestFileMap = new ConcurrentHashMap<Integer, List<RemoteFileInfo>>();

    /**
     * Open input streams keyed by file id, reused across successive chunk reads until the request
     * is unlocked or the manager is uninitialized.
     */
    private final Map<Integer, FileInputStream> mFileInputStreams = new ConcurrentHashMap<Integer, FileInputStream>();

    private HandlerThread mHandlerThread;

    /**
     * Needs init to have run, since mHandler is created there; cancels the pending task bar and
     * tooltip messages before closing any panel already shown.
     */
    public void removeTaskBarTips() {
        mHandler.removeMessages(RDP_CLIPBOARD_MSG_ADD_TASK_BAR);
        mHandler.removeMessages(RDP_CLIPBOARD_MSG_REMOVE_TASK_BAR);
        mHandler.removeMessages(RDP_CLIPBOARD_MSG_OPEN_TOOL_TIP);
        // remove if available
        PanelLauncher.dismissCopiedFiles(mContext);
        PanelLauncher.closeTip(mContext);
    }

    private class ClipboardHandler extends Handler {

        public ClipboardHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread, which makes the handler the single place where pull requests
         * finish and where clipboard text and the file list are replaced.
         */
        @Override
        public void handleMessage(Message msg) {
            AppLog.v(TAG, "handleMessage: " + msg.what);

            switch (msg.what) {
                case RDP_CLIPBOARD_MSG_TEXT:
                    String text = (String) msg.obj;
                    // Example: a 150000-char string becomes its first 100000 chars, and a toast
                    // reports the cut.
                    if (text.length() > MAX_CLIPBOARD_TEXT_SIZE) {
                        text = text.substring(0, MAX_CLIPBOARD_TEXT_SIZE);
                        AppLog.w(TAG, "clipboard text is cut");
                        String toast = mContext.getString(
                                R.string.clipboard_text_cut, MAX_CLIPBOARD_TEXT_SIZE);
                        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                    }
                    notifyTextUpdated(text);
                    // Set before the text goes to the local clipboard, so the clip-changed
                    // callback this causes sees equal text and does not send it back to the remote
                    // side.
                    mLastClipText = text;

                    // clear the file list
                    synchronized (mRemoteFiles) {
                        mRemoteClipDataId = 0;
                        mRemoteFiles.clear();
                    }

                    // save the data to the local clipboard
                    if(RdpSettingsUtils.enabled) {
                        MotoDesktopCoreManager.getInstance(mContext).setPrimaryClip(ClipData.newPlainText("Remote Clipboard", text));
                    } else {
                        mClipboardManager.setPrimaryClip(ClipData.newPlainText("Remote Clipboard", text));
                    }
                    break;

                case RDP_CLIPBOARD_MSG_CLIPBOARD_UPDATED:
                    mClipboardType = msg.arg1;
                    notifyClipboardDataChanged(msg.arg1);
                    break;

                case RDP_CLIPBOARD_MSG_FILE_LIST:
                    // A file list replaces remote text, so the next local copy of any non-empty
                    // text counts as new.
                    mLastClipText = "";
                    synchronized (mRemoteFiles) {
                        mRemoteClipDataId = msg.arg1;
                        List<ClipboardFile> files = (List<ClipboardFile>) msg.obj;
                        mRemoteFiles.clear();
                        mRemoteFiles.addAll(files);
                    }
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_REQUEST_STARTED:
                    List<RemoteFileInfo> infos = (List<RemoteFileInfo>) msg.obj;
                    int requestId = msg.arg1;
                    // Kept so the persists of this request can be finished later even though they
                    // are keyed only by file id.
                    mPullRequestMap.put(requestId, infos);
                    notifyFilePullingStarted(requestId, infos);
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_REQUEST_FINISHED:
                    // The listener is notified before the request is removed, because the notify
                    // methods look the request up in mPullRequests and would find nothing
                    // afterwards.
                    requestId = msg.arg1;
                    notifyFilePullingFinished(requestId);
                    // Success closes any persists still open for this request's files; failure and
                    // cancel below delete them instead.
                    removePullRequest(requestId, true);
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_REQUEST_FAILED:
                    requestId = msg.arg1;
                    int reason = msg.arg2;
                    notifyFilePullingRequestFailed(requestId, reason);
                    removePullRequest(requestId, false);
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_REQUEST_CANCELED:
                    requestId = msg.arg1;
                    notifyFilePullingRequestCanceled(requestId);
                    removePullRequest(requestId, false);
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_INITED:
                    int fileId = msg.arg1;
                    FilePersist filePersist = (FilePersist) msg.obj;
                    // From here on, data segments for this file id are written to this persist.
                    mFilePersistMap.put(fileId, filePersist);
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_DATA:
                    requestId = msg.arg1;
                    FileSegment fileSegment = (FileSegment) msg.obj;
                    // Segments are appended in arrival order; the offset is used only to compute
                    // progress, not to seek in the output file.
                    FilePersist fp = mFilePersistMap.get(fileSegment.fileId);
                    if (fp != null) {
                        boolean res = fp.writeSegment(fileSegment);
                        if (res) {
                            long size = fp.size;
                            // A size of 0 skips progress entirely, which also avoids a division by
                            // zero below.
                            if (size > 0) {
                                int progress;
                                if (size >= 100) {
                                    // offset * 100 is taken as a double, so it cannot overflow on
                                    // large files; size 1000 and offset 250 give 25000.0 / 1000 =
                                    // 25. The offset is the start of this segment, so the value
                                    // lags by one segment.
                                    progress = (int) (fileSegment.offset * 100.0d / size);
                                } else {
                                    // Small sizes use long math: size 50 and offset 25 give 2500 /
                                    // 50 = 50.
                                    progress = (int) (fileSegment.offset * 100 / size);
                                }
                                notifyFilePullingProgress(requestId, fileSegment.fileId,
                                        fp.file, fileSegment.offset, progress);

                                // Request progress counts the bytes of every segment written so
                                // far against the total from the started message.
                                PullRequest pullingRequest = getPullRequest(requestId);
                                if (pullingRequest != null) {
                                    pullingRequest.addBytes(fileSegment.data.length);
                                    notifyFilePullingRequestProgress(requestId, pullingRequest.progress);
                                }
                            }
                        } else {
                            AppLog.e(TAG, "persist failed for file id: " + fileSegment.fileId);
                            // The failed file is deleted first; the notifications follow while the
                            // request is still registered, and then the request's other persists
                            // are deleted and the native side is asked to cancel.
                            finishFilePersist(fileSegment.fileId, false);
                            notifyFilePullingFailed(requestId, fileSegment.fileId, fp.file, ERROR_FILE_SYSTEM);
                            notifyFilePullingRequestFailed(requestId, ERROR_FILE_SYSTEM);
                            removePullRequest(requestId, false);
                            cancelPullRequest(requestId);
                        }
                    } else {
                        AppLog.e(TAG, "FilePersist not found for file id: " + fileSegment.fileId);
                    }
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_FINISHED:
                    requestId = msg.arg1;
                    fileId = msg.arg2;
                    // A file without a persist, for example one already cleaned up by a failure,
                    // gets no further callbacks.
                    filePersist = mFilePersistMap.get(fileId);
                    if (filePersist != null) {
                        finishFilePersist(fileId, true);
                        // Reports 100 percent with the full size as offset, since the data
                        // messages report offsets one segment behind.
                        notifyFilePullingProgress(requestId, fileId, filePersist.file,
                                filePersist.size, 100);
                        notifyFilePulled(requestId, fileId, filePersist.file, filePersist.size);
                    }
                    break;

                case RDP_CLIPBOARD_MSG_PULLING_FAILED:
                    requestId = msg.arg1;
                    fileId = msg.arg2;
                    filePersist = mFilePersistMap.get(fileId);
                    if (filePersist != null) {
                        // Only this file's partial output is deleted; the request itself stays
                        // registered until the native side reports the request outcome.
                        finishFilePersist(fileId, false);
                        notifyFilePullingFailed(requestId, fileId, filePersist.file,
                                ERROR_NETWORK);
                    }
                    break;
                case RDP_CLIPBOARD_MSG_ADD_TASK_BAR:
                {
                    AppLog.d(TAG, "RDP_CLIPBOARD_MSG_ADD_TASK_BAR");
                    PanelLauncher.showCopiedFilesNotification(mContext);
                    // The removal is timed from when the task bar tip is shown, not from when the
                    // file list arrived.
                    mHandler.sendEmptyMessageDelayed(RDP_CLIPBOARD_MSG_REMOVE_TASK_BAR, REMOVE_TASK_BAR_DELAY);
                    break;
                }
                case RDP_CLIPBOARD_MSG_REMOVE_TASK_BAR:
                {
                    AppLog.d(TAG, "RDP_CLIPBOARD_MSG_REMOVE_TASK_BAR");
                    DesktopNotificationManager nm = DesktopNotificationManager.
                            getInstance(mContext.getApplicationContext());
                    // The removal step cancels the authorization notification that
                    // onFileListUpdated showed.
                    nm.cancelAuthorizationNotification();
                    break;
                }
                case RDP_CLIPBOARD_MSG_OPEN_TOOL_TIP:
                {
                    AppLog.d(TAG, "RDP_CLIPBOARD_MSG_OPEN_TOOL_TIP");
                    // open top for a quick pasting
                    PanelLauncher.openTop(mContext);
                    break;
                }
            }
        }
    }

    /**
     * Forwards clip changes reported by the core manager into the same handling as system
     * clipboard changes; registered in init only when the core manager path is enabled.
     */
    IRdpPimaryClipChangedListener primaryClipListener = 
            new IRdpPimaryClipChangedListener.RdpPrimaryClipChangedListenerStub() {

        @Override
        public void onRdpPrimaryClipChanged() {
            AppLog.v(TAG, "onRdpPrimaryClipChanged");
            RdpClipboardManager.this.onPrimaryClipChanged();
        }
    };


    private RdpClipboardManager(Context context) {
        // Holds the application context, because the singleton outlives any single component.
        mContext = context.getApplicationContext();
        mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardListeners = new ArrayList<IClipboardListener>();
    }

    private void notifyFilePullingRequestCanceled(int requestId) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingRequestCanceled(requestId);
        }
    }

    private void notifyFilePullingFinished(int requestId) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingRequestFinished(requestId);
        }
    }

    /**
     * Called when the remote side unlocks a request; drops its file snapshot and closes the
     * streams cached for those files.
     */
    private void closeRequestStreams(int requestId) {
        List<RemoteFileInfo> list = mRequestFileMap.remove(requestId);
        if (list == null) {
            return;
        }

        for (RemoteFileInfo info : list) {
            InputStream is = mFileInputStreams.remove(info.id);
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isInitialized() {
        return mInited;
    }

    /**
     * Stops callbacks and listeners before quitting the looper, then clears the shared maps;
     * messages still queued are dropped when the looper quits.
     */
    public void uninit() {
        mInited = false;
        removeTaskBarTips();
        deregisterRemoteClipboardListener();
        MotoDesktopCoreManager.getInstance(mContext).removePrimaryClipChangedListener(primaryClipListener);
        mClipboardManager.removePrimaryClipChangedListener(this);
        mHandlerThread.getLooper().quit();

        mPendingRequestCount = 0;
        mPendingFiles.clear();
        mConnectionItems.clear();
        mRequestFileMap.clear();
        mPullRequests.clear();
        mPullRequestMap.clear();
        // Open output files are closed as they are, without being deleted.
        closeFilePersists();
        clearFileInputStreams();
        clearRemoteFiles();
        synchronized (mLockObj) {
            mSavedRemoteFiles.clear();
            mLockEntries.clear();
        }
        AppLog.i(TAG, "RdpClipboardManager uninit");
    }

    @Override
    public void onClipboardTypeUpdated(int type) {
        AppLog.d(TAG, "onClipboardTypeUpdated: " + type);
        mClipboardType = type;
        // Type 1 is passed to the clipboard listeners, type 0 changes nothing more, and any other
        // type drops the remote file list and the last text.
        if (type == 1) {
            notifyClipboardDataChanged(type);
        } else if (type != 0) {
            clearRemoteFiles();
        }
    }

    @Override
    public void onFileListUpdated(int clipDataId, String[] names, long[] sizes,
                                  int[] fileAttrs) {
        AppLog.d(TAG, "onFileListUpdated clipDataId: " + clipDataId);
        List<ClipboardFile> files = new ArrayList<ClipboardFile>();
        for (int i = 0; i < names.length; i++) {
            AppLog.v(TAG, "name: " + names[i]
                    + " size: " + sizes[i]
                    + " attr: " + fileAttrs[i]);
           // The loop index becomes the file index that hasRemoteFile and readClipboardFile later
           // match on.
           files.add(new ClipboardFile(
                    clipDataId,
                    i,
                    names[i],
                    sizes[i],
                    fileAttrs[i]));
        }

        // The list is built on the calling thread, and only the handler thread swaps it into
        // mRemoteFiles.
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_FILE_LIST, clipDataId, 0, files));

        DesktopNotificationManager nm = DesktopNotificationManager.getInstance(mContext.getApplicationContext());
        // remove old ones
        nm.cancelAuthorizationNotification();
        // show the confirmation in the notification
        nm.showFileAuthorizationNotification(1);
        // show the task bar tips
        mHandler.sendEmptyMessageDelayed(RDP_CLIPBOARD_MSG_ADD_TASK_BAR, ADD_TASK_BAR_DELAY);
        // open bubble
        mHandler.sendEmptyMessageDelayed(RDP_CLIPBOARD_MSG_OPEN_TOOL_TIP, OPEN_TOOLTIP_DELAY);
    }

    @Override
    public void onFilePullingData(int requestId, int fileId, long offset,
                                  byte[] data) {
        AppLog.d(TAG, "onFilePullingData requestId: " + requestId + " fileId: " + fileId
                + ", offset: " + offset);
        // Wrapped in a FileSegment so the bytes, file id and offset arrive together in one
        // message.
        mHandler.sendMessage(Message.obtain(mHandler, RDP_CLIPBOARD_MSG_PULLING_DATA, requestId, 0,
                new FileSegment(fileId, offset, data)));
    }

    @Override
    public void onFilePullingFailed(int requestId, int fileId, int reason) {
        AppLog.d(TAG, "onFilePullingFailed requestId: " + requestId + ", file id: "
                + fileId);
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_PULLING_FAILED, requestId, fileId));
    }

    @Override
    public void onFilePullingFinished(int requestId, int fileId) {
        AppLog.d(TAG, "onFilePullingFinished requestId: " + requestId + " fileId: "
                + fileId);
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_PULLING_FINISHED, requestId, fileId));
    }

    @Override
    public void onFilePullingInited(int requestId, String fileName, int fileId, long fileSize, int fileAttr) {
        AppLog.d(TAG, "onFilePullingInited requestId: " + requestId + " fileName: " + fileName
                + " fileId: " + fileId + " fileSize: ");
        PullRequest pullRequest = getPullRequest(requestId);
        FilePersist fp = null;
        if (pullRequest != null) {
            try {
                // Throws IOException when the remote name resolves outside the request's folder or
                // the file cannot be created, which leads to the failure branch below.
                fp = new FilePersist(pullRequest.file, fileName, fileSize, fileAttr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.e(TAG, "didn't find pull request for request: " + requestId);
        }

        if (fp != null) {
            mHandler.sendMessage(Message.obtain(mHandler,
                    RDP_CLIPBOARD_MSG_PULLING_INITED, fileId, 0, fp));
        } else {
            AppLog.e(TAG, "onFilePullingInited - filePersist is null, target folder changed");
            // Reported as a file system failure; the cancel is posted after the failure message,
            // so listeners hear of the failure before the native cancel runs.
            mHandler.sendMessage(Message.obtain(mHandler,
                    RDP_CLIPBOARD_MSG_PULLING_REQUEST_FAILED, requestId, ERROR_FILE_SYSTEM));
            mHandler.post(() -> cancelPullRequest(requestId));
        }
    }

    @Override
    public void onFilePullingRequestCanceled(int requestId) {
        AppLog.d(TAG, "onFilePullingRequestCanceled requestId: " + requestId);
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_PULLING_REQUEST_CANCELED, requestId, 0));
    }

    @Override
    public void onFilePullingRequestFailed(int requestId, int reason) {
        AppLog.d(TAG, "onFilePullingRequestFailed requestId: " + requestId);
        // The reason from the native side is not passed on; every request failure from here is
        // reported as ERROR_NETWORK.
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_PULLING_REQUEST_FAILED, requestId, ERROR_NETWORK));
    }

    @Override
    public void onFilePullingRequestFinished(int requestId) {
        AppLog.d(TAG, "onFilePullingRequestFinished requestId: " + requestId);
        mHandler.sendMessage(Message.obtain(mHandler,
                RDP_CLIPBOARD_MSG_PULLING_REQUEST_FINISHED, requestId, 0));
    }

    @Override
    public void onFilePullingRequestStarted(int requestId, int[] fds,
                                            String[] filePaths, long[] fileSizes) {
        AppLog.d(TAG, "onFilePullingRequestStarted");
        // fds, filePaths and fileSizes are parallel arrays indexed together; each fd becomes the
        // id of a RemoteFileInfo.
        List<RemoteFileInfo> infos = new ArrayList<RemoteFileInfo>();
        for (int i = 0; i < fds.length; i++) {
            AppLog.v(TAG, "file info: id: " + fds[i] + " name: " +
                    filePaths[i] + " size: " + fileSizes[i]);
            infos.add(new RemoteFileInfo(fds[i], filePaths[i], fileSizes[i]));
        }
        mHandler.sendMessage(Message
                .obtain(mHandler, RDP_CLIPBOARD_MSG_PULLING_REQUEST_STARTED, requestId,
                        0, infos));
    }

    @Override
    public void onPrimaryClipChanged() {
        AppLog.v(TAG, "onPrimaryClipChanged");
        ClipData clipData = null;
        ClipDescription clipDescription = null;
        // Reads from the same source that init registered a listener on.
        if(RdpSettingsUtils.enabled) {
            clipData = MotoDesktopCoreManager.getInstance(mContext).getPrimaryClip();
            clipDescription = MotoDesktopCoreManager.getInstance(mContext).getPrimaryClipDescription();
        } else {
            clipData = mClipboardManager.getPrimaryClip();
            clipDescription = mClipboardManager.getPrimaryClipDescription();
        }
        if (clipData == null || clipDescription == null) {
            return;
        }
        // Only the first item of the clip is used; clips with no text or an empty string are
        // ignored.
        String type = clipDescription.getMimeType(0);
        String text = null;

        ClipData.Item item = clipData.getItemAt(0);
        AppLog.d(TAG, "clipDescription: " + clipDescription + " item" + item);
        if (item == null) {
            return;
        }

        if (item.getText() != null) {
            text = item.getText().toString();
        }

        if (!TextUtils.isEmpty(text)) {
            // Equal text is not sent again; this stops remote text that the handler just put on
            // the local clipboard from going back.
            if (!TextUtils.equals(text, mLastClipText)) {
                mLastClipText = text;
                updateLocalClipboardText(text);
            }
        }
    }

    @Override
    public void onRequestFileData(int fd, int id, long offset, long size) {
        AppLog.d(TAG, "onRequestFileData");
        // The fd is looked up among the file snapshots of locked requests; a failed lookup or open
        // ends in the catch and is reported as a failed fetch.
        RemoteFileInfo info = findRemoteFileById(fd);
        try {
            FileInputStream fis = getFileStream(mContext, info);
            FileChannel channel = fis.getChannel();

            int maxSize = MAX_FILE_BUFFER_SIZE;
            // Example: a request for 2000000 bytes is cut to 1048576.
            if (size > (long) maxSize) {
                AppLog.w(TAG, "request data larger than max file buffer, " +
                        "dataSize: " + size);
                size = maxSize;
            }

            ByteBuffer bb = ByteBuffer.allocate((int) size);
            // The channel shares its position with the cached stream, so the position is set on
            // each call before reading.
            channel.position(offset);
            int len = channel.read(bb);
            byte[] data = bb.array();
            // A short read is copied into an array of exactly len bytes: 500 bytes left in the
            // file gives a 500-byte array.
            if ((int) size != len) {
                // new buffer
                data = new byte[len];
                System.arraycopy(bb.array(), 0, data, 0, len);
            }

            onLocalFileDataFetched(fd, id, data);
        } catch (Exception e) {
            e.printStackTrace();
            onLocalFileDataFetchFailed(fd, id);
        }
    }

    @Override
    public void onRequestLockData(int requestId) {
        AppLog.d(TAG, "onRequestLockData");
        // Freezes the current pending files for this request, so later changes to the pending list
        // do not affect what the remote side reads.
        snapshotPendingFiles(requestId);
    }

    @Override
    public void onRequestUnlockData(int requestId) {
        AppLog.d(TAG, "onRequestUnlockData");
        closeRequestStreams(requestId);
    }

    @Override
    public void onTextUpdated(String text) {
        AppLog.d(TAG, "onTextUpdated");
        // The text is cut and applied on the handler thread; the notification work below runs
        // right away on the calling thread.
        mHandler.sendMessage(Message.obtain(mHandler, RDP_CLIPBOARD_MSG_TEXT, text));

        DesktopNotificationManager nm = DesktopNotificationManager.getInstance(mContext.getApplicationContext());
        // remove old ones
        nm.cancelAuthorizationNotification();

        // The notification with argument 0 is shown only when the pointer flag is set; the old
        // notification is cancelled in every case.
        if (RdpSettingsUtils.pointerVisible) {
            nm.showFileAuthorizationNotification(0);
        }
    }

    private void snapshotPendingFiles(int requestId) {
        synchronized (mPendingFiles) {
            // With no pending files nothing is stored, so reads for this request find no file and
            // fail.
            if (mPendingFiles.size() > 0) {
                // make a copy
                ArrayList<RemoteFileInfo> list = new ArrayList<RemoteFileInfo>();
                list.addAll(mPendingFiles);
                mRequestFileMap.put(requestId, list);
            }
        }
    }

    private int getLockCount(int clipDataId) {
        ClipLockEntry entry = getLockEntry(clipDataId);
        return entry == null ? 0 : entry.refCount;
    }

    /** GuardedBy("mLockObj") */
    public boolean lockRemoteFile(ClipboardFile file) {
        int handle = 0;
        synchronized (mLockObj) {
            if (!isValidFile(file)) {
                AppLog.e(TAG, "openRemoteClipboardFile failed due to a invalid clipboard file: "
                        + file);
                return false;
            }

            if (getLockCount(file.getClipDataId()) == 0) {
                // Only the first lock acquires the native lock
                handle = nativeLockRemoteClipData(file.getClipDataId());
                if (handle == 0) {
                    return false;
                }
                // The snapshot keeps the files of this clip findable by hasRemoteFile even after a
                // new text or file list replaces mRemoteFiles.
                ArrayList<ClipboardFile> snapshot = new ArrayList<ClipboardFile>();
                synchronized (mRemoteFiles) {
                    snapshot.addAll(mRemoteFiles);
                }
                mSavedRemoteFiles.put(file.getClipDataId(), snapshot);
            }
            // Later locks pass handle 0, but addFileLock keeps the lockId of the existing entry
            // and only raises the count.
            addFileLock(file.getClipDataId(), handle);
        }
        return true;
    }

    /**
     * A new HandlerThread and handler are created on each call; uninit quits the thread that the
     * previous call created.
     */
    public void init() {
        mHandlerThread = new HandlerThread("RdpClipboardManager");
        mHandlerThread.start();
        mHandler = new ClipboardHandler(mHandlerThread.getLooper());
        // Starts with no known clipboard type.
        mReady = false;
        mClipboardType = -1;
        mConnectionItems.clear();
        // The native side is registered before mInited is set, so its callbacks can arrive while
        // hasRemoteFile still returns false.
        registerRemoteClipboardListener(this);
        // Local copies reach onPrimaryClipChanged from where it reads the clip.
        if (RdpSettingsUtils.enabled) {
            MotoDesktopCoreManager.getInstance(mContext).addPrimaryClipChangedListener(primaryClipListener);
        } else {
            mClipboardManager.addPrimaryClipChangedListener(this);
        }
        mInited = true;
        AppLog.i(TAG, "RdpClipboardManager init");
    }

    private ClipLockEntry getLockEntry(int clipDataId) {
        return mLockEntries.get(clipDataId);
    }

    /**
     * Closes the streams without deleting the files, so partially pulled files stay on disk.
     */
    private void closeFilePersists() {
        for (Map.Entry<Integer, FilePersist> entry : mFilePersistMap.entrySet()) {
            FilePersist fileInfo = entry.getValue();
            try {
                if (fileInfo.opened) {
                    FileOutputStream fos = fileInfo.outputStream;
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFilePersistMap.clear();
    }


    /**
     * Returns false before init or after uninit; otherwise checks the live list first and then the
     * snapshot of a locked clip.
     */
    public boolean hasRemoteFile(int clipDataId, int fileIndex) {
        if (!mInited)
            return false;
        synchronized (mRemoteFiles) {
            if (containsFile(mRemoteFiles, clipDataId, fileIndex)) {
                return true;
            }
        }

        synchronized (mLockObj) {
            if (mSavedRemoteFiles.containsKey(clipDataId)) {
                return containsFile(mSavedRemoteFiles.get(clipDataId), clipDataId, fileIndex);
            }
        }
        return false;
    }

    /**
     * Double-checked creation; the context passed on later calls is ignored once the instance
     * exists.
     */
    public static RdpClipboardManager createInstance(Context context) {
        if (sInstance == null) {
            synchronized (RdpClipboardManager.class) {
                if (sInstance == null) {
                    sInstance = new RdpClipboardManager(context);
                }
            }
        }
        return sInstance;
    }

    private static boolean containsFile(List<ClipboardFile> files, int clipDataId,
                                        int fileIndex) {
        for (ClipboardFile file : files) {
            if (ClipboardFile.matchesClipDataAndIndex(file, clipDataId, fileIndex)) {
                return true;
            }
        }
        return false;
    }

    private void notifyFilePullingRequestProgress(int requestId, int progress) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingRequestProgress(requestId, progress);
        }
    }

    private void clearFileInputStreams() {
        synchronized (mFileInputStreams) {
            for (Map.Entry<Integer, FileInputStream> entry : mFileInputStreams.entrySet()) {
                InputStream is = entry.getValue();
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mFileInputStreams.clear();
        }
    }

    /**
     * Creates the entry with a count of 0 on first use and then raises the count by one for every
     * call; example: two locks leave refCount 2 with the first lockId.
     */
    private void addFileLock(int clipDataId, int lockId) {
        ClipLockEntry lock = getLockEntry(clipDataId);
        if (lock == null) {
            lock = new ClipLockEntry();
            lock.lockId = lockId;
            lock.clipDataId = clipDataId;
            lock.refCount = 0;
            mLockEntries.put(clipDataId, lock);
        }
        lock.refCount++;
    }


    private void notifyClipboardDataChanged(int type) {
        synchronized (mClipboardListeners) {
            for(IClipboardListener listener : mClipboardListeners) {
                listener.onClipboardDataChanged(type);
            }
        }
    }

    /**
     * Returns null when neither file nor uri is set, the open fails, or the resolver returns a
     * stream that is not a FileInputStream, since reads need its FileChannel.
     */
    private FileInputStream openFileStream(Context context, RemoteFileInfo info) {
        InputStream is = null;
        try {
            if (info.file != null) {
                is = new FileInputStream(info.file);
            } else if (info.uri != null) {
                is = context.getContentResolver().openInputStream(info.uri);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (is != null) {
            if (!(is instanceof FileInputStream)) {
                AppLog.e(TAG, "not a file input stream: " + is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
        }
        return (FileInputStream) is;
    }

    /**
     * Lowers the count, never below 0, and removes the entry when it reaches 0 or was never there;
     * returns true in both of those cases.
     */
    private boolean releaseFileLock(int clipDataId) {
        boolean unlocked = false;
        ClipLockEntry lock = getLockEntry(clipDataId);
        if (lock != null) {
            lock.refCount--;
            if (lock.refCount < 0) {
                lock.refCount = 0;
            }
        }

        if (lock == null || lock.refCount == 0) {
            unlocked = true;
            mLockEntries.remove(clipDataId);
        }

        return unlocked;
    }

    /**
     * The break leaves only the inner list, so the scan continues over later requests and keeps
     * the last match it finds.
     */
    private RemoteFileInfo findRemoteFileById(int id) {
        RemoteFileInfo found = null;
        for (Map.Entry<Integer, List<RemoteFileInfo>> entry : mRequestFileMap.entrySet()) {
            List<RemoteFileInfo> infos = entry.getValue();
            for (RemoteFileInfo info : infos) {
                if (info.id == id) {
                    found = info;
                    break;
                }
            }
        }
        return found;
    }

    /** GuardedBy("mLockObj") */
    public boolean closeClipboardFile(ClipboardFile file) {
        // Example: two opens give refCount 2; the first close only lowers it to 1, and the second
        // close unlocks natively, drops the snapshot and removes the entry.
        synchronized (mLockObj) {
            if (!isValidFile(file)) {
                AppLog.e(TAG, "closeRemoteClipboardFile failed due to a invalid clipboard file: " + file);
                return false;
            }
            ClipLockEntry entry = getLockEntry(file.getClipDataId());
            if (entry != null && entry.refCount == 1) {
                // Only the last unlock will release the lock
                nativeUnlockRemoteClipData(entry.lockId, entry.clipDataId);
                mSavedRemoteFiles.remove(file.getClipDataId());
            }
            releaseFileLock(file.getClipDataId());
            return true;
        }
    }

    public boolean isValidFile(ClipboardFile file) {
        // Valid means present in the live remote list or in the snapshot of a locked clip, as
        // checked by hasRemoteFile.
        return hasRemoteFile(file.getClipDataId(), file.getFileIndex());
    }

    private void notifyFilePullingRequestFailed(int requestId, int reason) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingRequestFailed(requestId, reason);
        }
    }

    /**
     * Also resets the last text, so the next local copy is sent even if its text equals the
     * previous remote text.
     */
    private void clearRemoteFiles() {
        mLastClipText = "";
        synchronized (mRemoteFiles) {
            mRemoteClipDataId = 0;
            mRemoteFiles.clear();
        }
    }

    private void notifyFilePullingStarted(int requestId, List<RemoteFileInfo> infos) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            // Adds the file sizes to the request total before the listener sees the request, so
            // the progress reported afterwards has a total to divide by.
            pullReq.addFileInfos(infos);
            // The listener receives its own copy, so changes it makes do not reach the list kept
            // in mPullRequestMap.
            List<RemoteFileInfo> list = new ArrayList<RemoteFileInfo>();
            list.addAll(infos);
            pullReq.listener.onFilePullingRequestStarted(requestId, list);
        }
    }

    private PullRequest getPullRequest(int requestId) {
        return mPullRequests.get(requestId);
    }

    private void notifyFilePullingProgress(int requestId, int fileId, File file,
                                           long offset, int progress) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingProgress(requestId, fileId, file, offset, progress);
        }
    }

    private void notifyFilePulled(int requestId, int fileId, File file, long offset) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePulled(requestId, fileId, file, offset);
        }
    }

    private void notifyFilePullingFailed(int requestId, int fileId, File file, int reason) {
        PullRequest pullReq = getPullRequest(requestId);
        if (pullReq != null) {
            pullReq.listener.onFilePullingFailed(requestId, fileId, file, reason);
        }
    }

    /**
     * Success closes the output and keeps the file; failure closes it and deletes the partial
     * file. Ids that are not in the map are ignored.
     */
    private void finishFilePersist(int fileId, boolean isSuccess) {
        FilePersist persist = mFilePersistMap.remove(fileId);
        if (persist != null) {
            if (isSuccess) {
                persist.closeOutput();
            } else {
                persist.deleteFile();
            }
        }
    }

    /**
     * Persists already finished one at a time are gone from the map, so this only affects files
     * whose own outcome was never reported.
     */
    private void removePullRequest(int requestId, boolean isSuccess) {
        mPullRequests.remove(requestId);
        List<RemoteFileInfo> infos = mPullRequestMap.remove(requestId);
        if (infos != null && infos.size() > 0) {
            for (RemoteFileInfo info : infos) {
                finishFilePersist(info.id, isSuccess);
            }
        }
    }

    /**
     * read clipboard file
     *
     * @param file clipboard file to read
     * @param offset start position to read for this file
     * @param size size to read
     * @return file contents read
     * GuardedBy("mLockObj")
     */
    public byte[] readClipboardFile(ClipboardFile file, long offset, int size) {
        // Validation and the native read happen under mLockObj, so an unlock through
        // closeClipboardFile cannot run between them.
        synchronized (mLockObj) {
            if (!isValidFile(file)) {
                AppLog.e(TAG, "readClipboardFile failed due to a invalid clipboard file: " + file);
                return null;
            }
            return nativeReadClipboardFile(file.getClipDataId(), file.getFileIndex(), offset, size);
        }
    }

    /**
     * Opens a stream on the first read of a file id and reuses it on later reads; throws
     * FileNotFoundException when no stream can be opened.
     */
    private FileInputStream getFileStream(Context context,
                                          RemoteFileInfo info) throws FileNotFoundException {
        int fileId = info.id;
        FileInputStream fis = mFileInputStreams.get(fileId);
        if (fis == null) {
            fis = openFileStream(context, info);
            if (fis != null) {
                mFileInputStreams.put(fileId, fis);
            } else {
                throw new FileNotFoundException();
            }
        }
        return fis;
    }

    private final List<RemoteFileInfo> mPendingFiles = new ArrayList<RemoteFileInfo>();

    /**
     * The request is registered before the native call, so callbacks that arrive at once can find
     * it; a request id of 0 or a refused native request leaves nothing registered and sends no
     * listener callback.
     */
    public void pullFilesFromPc(File dir, IFilePullingListener listener) {
        AppLog.d(TAG, "pullFilesFromPcClipboard");
        mConnectionItems.clear();
        int requestId = nativeGenarateRequestId();
        if (requestId != 0) {
            mPullRequests.put(requestId, new PullRequest(requestId, dir, listener));
            if (!nativeRequestPullFileWithId(requestId)) {
                mPullRequests.remove(requestId);
            }
        }
    }

    private void notifyTextUpdated(String text) {
        synchronized (mClipboardListeners) {
            for(IClipboardListener listener:mClipboardListeners) {
                listener.onTextUpdated(text);
            }
        }
    }

    public native int nativeGenarateRequestId();

    private native int nativeLockRemoteClipData(int clipDataId);

    private native boolean nativeUnlockRemoteClipData(int lockId, int clipDataId);

    public native byte[] nativeReadClipboardFile(int clipDataId, int fileIndex, long offset,
                                                 int size);

    public native boolean nativeRequestPullFileWithId(int requestId);

    public native void cancelPullRequest(int requestId);

    public native void onLocalFileDataFetched(int requestId, int id, byte[] data);

    public native void onLocalFileDataFetchFailed(int requestId, int id);

    public native void registerRemoteClipboardListener(IRemoteClipboardListener listener);

    public native void deregisterRemoteClipboardListener();

    public native void updateLocalClipboardText(String text);

    /**
     * Tracks one pull: its target folder, its listener, and byte-based progress across all of its
     * files.
     */
    private class PullRequest {

        final int requestId;

        final File file;

        final IFilePullingListener listener;

        private long bytesDone;

        private long totalSize;

        private int progress;

        public PullRequest(int requestId, File file, IFilePullingListener listener) {
            this.requestId = requestId;
            this.file = file;
            this.listener = listener;
            bytesDone = 0L;
            totalSize = 0L;
        }

        public void addFileInfos(List<RemoteFileInfo> list) {
            for (RemoteFileInfo info : list) {
                totalSize += info.size;
            }
            updateProgress();
        }

        public void addBytes(long size) {
            bytesDone += size;
            updateProgress();
        }

        /**
         * Progress is 100 once the bytes done reach the total, which also covers a total of 0.
         */
        private void updateProgress() {
            if (bytesDone >= totalSize) {
                progress = 100;
            } else {
                if (totalSize == 0) {
                    AppLog.e(TAG, "total size is 0");
                    return;
                }
                if (totalSize >= 100) {
                    // Integer steps: total 1000 and 250 bytes give 250 / (1000 / 100) = 250 / 10 =
                    // 25.
                    progress = (int) (bytesDone / (totalSize / (long) 100));
                } else {
                    // Totals below 100 multiply first: total 40 and 10 bytes give 1000 / 40 = 25.
                    progress = (int) (bytesDone * 100 / totalSize);
                }
            }
        }
    }

    /**
     * One chunk of pulled data. The offset is used only for progress, since FilePersist appends
     * chunks in the order they arrive.
     */
    private class FileSegment {

        public FileSegment(int fileId, long offset, byte[] data) {
            this.fileId = fileId;
            this.offset = offset;
            this.data = data;
        }

        int fileId;

        long offset;

        byte[] data;
    }

    /**
     * Creates and writes one pulled file or folder under the request's folder; the output stream
     * opens on the first segment and closes on finish.
     */
    private class FilePersist {

        public FilePersist(File dir, String fileName,
                           long size, int fileAttr) throws IOException {
            // Remote backslash separators become '/'; example: "sub\\a.txt" becomes "sub/a.txt".
            this.path = fileName.replaceAll("\\\\", "/");
            this.size = size;
            this.flags = fileAttr;
            String suffix = "";
            int slashIndex = path.lastIndexOf("/");
            // A trailing slash is dropped so the last path element is the name: "folder/" becomes
            // "folder".
            if (slashIndex == path.length() - 1) {
                // dir end with slash
                path = path.substring(0, path.length() - 1);
                slashIndex = path.lastIndexOf("/");
            }
            String name = path;
            int dotIndex = path.lastIndexOf(".");
            // The suffix is split off only when the dot lies in the last element and is not its
            // first char: "sub/a.txt" gives name "sub/a" and suffix ".txt", while "v1.2/readme"
            // and ".bashrc" keep no suffix.
            if (dotIndex > 0) {
                if (dotIndex > slashIndex) {
                    name = name.substring(0, dotIndex);
                    suffix = path.substring(dotIndex);
                }
            }
            try {
                // childOf throws for names that resolve outside dir, which the constructor passes
                // on to its caller.
                file = childOf(dir, path);
                if (!isDirectory()) {
                    slashIndex = path.lastIndexOf('/');
                    if (slashIndex != -1) {
                        // create dirs
                        String dirs = path.substring(0, slashIndex);
                        // Creates the parent folders of a nested file before any name collision
                        // check.
                        childOf(dir, dirs).mkdirs();
                    }

                    // Each clash adds "_1" before the suffix: "a.txt", then "a_1.txt", then
                    // "a_1_1.txt".
                    while (file.exists()) {
                        name += "_1";
                        path = name + suffix;
                        file = childOf(dir, path);
                    }

                    File parent = file.getParentFile();
                    if (parent != null && parent.isDirectory()) {
                        parent.mkdirs();
                    }

                    file.createNewFile();
                } else {
                    // Folders are only created; openOutput skips them, so a segment sent for a
                    // folder makes writeSegment return false.
                    file.mkdirs();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            AppLog.d(TAG, "file persist created for " + file.getAbsolutePath());
        }

        /**
         * Compares canonical paths, so ".." parts and links are resolved first; example: dir
         * "/data/out" and child "../x" give "/data/x", which lacks the prefix "/data/out/" and
         * throws. The added separator also rejects a sibling such as "/data/output".
         */
        private File childOf(File dir, String child) throws IOException {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            File target = new File(dir, child);
            if (!target.getCanonicalPath().startsWith(prefix)) {
                throw new IOException("file name outside target folder: " + child);
            }
            return target;
        }

        private boolean isDirectory() {
            // directory attribute bit
            return (flags & 0x10) != 0;
        }

        /**
         * Synchronized with closeOutput, so a close on another thread cannot interleave with
         * opening the stream.
         */
        private synchronized void openOutput() {
            if (!opened) {
                if (!isDirectory()) {
                    try {
                        outputStream = new FileOutputStream(file);
                        opened = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Closes before deleting, so no open stream is left on the removed file.
         */
        void deleteFile() {
            closeOutput();
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * opened stays true if close throws, so a later call tries again.
         */
        synchronized void closeOutput() {
            if (opened) {
                try {
                    outputStream.close();
                    opened = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns false when the stream could not be opened, the data is empty, or the write
         * throws; the handler then fails the whole request.
         */
        boolean writeSegment(FileSegment segment) {
            try {
                openOutput();
                if (outputStream != null && segment.data != null && segment.data.length > 0) {
                    outputStream.write(segment.data);
                } else {
                    AppLog.e(TAG, "empty segment data!");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.e(TAG, "persis failed" + e.getMessage());
                return false;
            }
            return true;
        }

        File file;

        String path;

        int flags;

        long size;

        boolean opened = false;

        FileOutputStream outputStream;
    }

}
