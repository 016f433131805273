/*
 * Builds a panel that lists nearby online devices and sends a fixed list of content URIs to the
 * device the user taps. The constructor inflates and sizes the layout, shapes it by resolverType,
 * starts a thumbnail load off the main thread, registers a broadcast receiver and connects to the
 * SDK helper singleton. SDK listener callbacks can arrive off the main thread, so they are passed
 * to a Handler on the main looper. That Handler also polls the device list every 5 seconds. A send
 * takes two steps: a tap asks the SDK to start a plugin, and the resulting plugin event triggers
 * the file send, after which transfer events update per-device status in the adapter and report
 * statistics.
 */
package com.lenovo.freedrop.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lenovo.freedrop.FreeDropAppSDKApi2;
import com.lenovo.freedrop.R;
import com.lenovo.freedrop.adapter.DeviceResults;
import com.lenovo.freedrop.adapter.DevicesListAdapter;
import com.lenovo.freedrop.utils.DimenUtil;
import com.lenovo.freedrop.utils.FileUtils;
import com.lenovo.freedrop.utils.XuiDataUtils;
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult;
import com.lenovo.hecplatform.sdk.app.types.Platform;
import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.impl.IAppSDKHelper;
import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.continuity.service.IHelperEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener, so the device list reports both device taps and taps on
 * an item's cover layout back to this class.
 */
public class FreeDropLayout implements DevicesListAdapter.OnClickListener {
    private static final String TAG = "FreeDrop:" + FreeDropLayout.class.getSimpleName();
    private View fileDropView;
    private Context mContext;
    private LinearLayout linearLogin;
    private LinearLayout linearFileSelect;
    private TextView divideTop;
    private TextView divideBottom;
    private TextView txtDeviceEmpty;
    private FrameLayout viewContent;
    protected RollTextView btLogin;
    private LinearLayout linearCancel;
    private RecyclerView recyclerView;
    private FDRoundedRectImageView ivFileThumb;
    protected RecyclerView mRecyclerView;
    private TextView tvFileNumb;
    private FreeDropAppSDKApi2 mAppSDKHelper;
    private TextView loginHint;
    private DevicesListAdapter devicesAdapter;
    private ViewGroup viewGroup;

    private Activity activity;
    /**
     * The first URI supplies the thumbnail, and the whole list is passed unchanged to the send
     * call.
     */
    ArrayList<Uri> targetUriList;
    /**
     * Device chosen by the most recent tap. It is set in onDeviceImageClick and cleared by
     * FileTransferAcceptEvent, and most transfer events are ignored while it is null.
     */
    private DeviceResults targetDevice;
    private Intent intent;
    /**
     * Holds the last totalBytes from a progress event. It is used for the progress percentage and,
     * divided by 1,000,000, for the reported size.
     */
    private long totalFileLen;
    /**
     * Overwritten from the noOfFiles field of a FileTransferAcceptEvent.
     */
    private int noOfFiles = 1;
    private FreeDropDeviceCountListener freeDropDeviceCountListener;

    /**
     * The value 1 hides the file-select and cancel rows and shows both dividers. The value 2 hides
     * the cancel row and dividers, and it is the only value that lets setLinearLoginVisible and
     * setLinearLoginGone resize the content frame. Any other value keeps every row.
     */
    protected int resolverType;
    private RelativeLayout linearParent;
    private FreeDropReceiver freeDropReceiver;

    private ViewHandleCallBak viewHandleCallBak;
    /**
     * Height of the content frame in dp, converted to pixels in initView.
     */
    private int contentHeight;

    public interface FreeDropDeviceCountListener {
        void updateFreeDropDeviceCount(int arrayLen);
    }

    /**
     * Message codes handled by FreeDropHandler: 6 polls the device list, 7 carries a plugin event,
     * 8 carries a decoded thumbnail and 9 marks the thumbnail timeout.
     */
    private final int LOAD_DEVICE_MESSAGE = 6;
    private final int HANDLE_PLUGIN_EVENT = 7;
    private final int IMAGE_LOAD_INTO_VIEW = 8;
    private final int IMAGE_LOAD_TIMEOUT = 9;
    /**
     * Delay in milliseconds between two device-list polls.
     */
    private final int LOAD_DEVICE_INTERVAL = 5000;
    /**
     * Time budget for the thumbnail decode. If the result is not handled within 200 ms, the
     * timeout message discards it and clears the image.
     */
    private int mImageLoadTimeoutMillis = 200;

    private FreeDropHandler mHandler;
    /**
     * Set when a file send begins and passed to uploadHandleData as the start of the measured
     * duration.
     */
    private long startTime = 0;

    /**
     * Set by cancelSendFile so the next FileTransferFailedEvent posts status 11 instead of 9. A
     * delayed task clears it again 1 second after that failure.
     */
    private boolean senderCancel = false;
    /**
     * Correlation id from the latest progress event, which cancelSendFile uses to target the
     * running transfer. It is reset to empty on completion or failure.
     */
    private String currentProgressCorrelationId = "";
    private boolean isTransferEnable;
    /**
     * Records whether the event listener is registered. It stops init from registering twice, and
     * release clears it so a later init registers again.
     */
    private boolean isInit = false;
    /**
     * True from a device tap until sendFileInternal runs, so only the first plugin-start event
     * after a tap triggers a send.
     */
    private boolean isSending = false;

    /**
     * The Handler must exist before initView, because initView calls init, which may post to it.
     * initView also assigns mContext, which registerNotificationReceiver needs.
     */
    public FreeDropLayout(ArrayList<Uri> targetUriList,
                          final Activity activity,
                          int resolverType,
                          int contentHeight,
                          ViewGroup viewGroup) {
        this.targetUriList = targetUriList;
        this.activity = activity;
        this.resolverType = resolverType;
        this.contentHeight = contentHeight;
        this.viewGroup = viewGroup;
        mHandler = new FreeDropHandler(Looper.getMainLooper());
        Log.v(TAG, "====init view====START");
        initView(activity);
        // For type 1 the layout params are replaced with MATCH_PARENT by WRAP_CONTENT and no
        // thumbnail is loaded. Types 2 and other values both load the thumbnail and label.
        if (resolverType == 1) {
            linearFileSelect.setVisibility(View.GONE);
            linearCancel.setVisibility(View.GONE);
            divideTop.setVisibility(View.VISIBLE);
            divideBottom.setVisibility(View.VISIBLE);
            if (linearParent != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearParent.setLayoutParams(layoutParams);
            }
        } else if (resolverType == 2) {
            linearCancel.setVisibility(View.GONE);
            divideBottom.setVisibility(View.GONE);
            divideTop.setVisibility(View.GONE);
            if (linearParent != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearParent.setLayoutParams(layoutParams);
            }
            setFileThumb();
        } else {
            setFileThumb();
        }
        // The receiver stays registered until release(true) unregisters it.
        registerNotificationReceiver();
        Log.v(TAG, "====init view====END");
    }

    public View getFreeDropView() {
        return fileDropView;
    }

    /**
     * The only action registered leads to release(true), so that broadcast finishes the hosting
     * activity.
     */
    private void registerNotificationReceiver() {
        freeDropReceiver = new FreeDropReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_permission_activity_finish");
        mContext.registerReceiver(freeDropReceiver, intentFilter);
    }

    private void unRegisterNotificationReceiver() {
        if (freeDropReceiver != null && mContext != null) {
            mContext.unregisterReceiver(freeDropReceiver);
            freeDropReceiver = null;
        }
    }

    /**
     * Fetches the singleton on every call and returns early if the listener is already registered.
     * If registration fails, a service-ready callback repeats it later on the main thread. The
     * login-state reply arrives later in onReceiveUserLoggedInState.
     */
    public void init() {
        mAppSDKHelper = FreeDropAppSDKApi2.getInstance(activity);
        if (isInit) {
            Log.v(TAG, "====FreeDropAppSDKApi2 already init====" + mAppSDKHelper + " initEventListener = " + isInit);
            return;
        }
        isInit = initEventListener();
        Log.v(TAG, "====FreeDropAppSDKApi2====" + mAppSDKHelper + " initEventListener = " + isInit);
        if (isInit) {
            checkLoginState();
        } else {
            mAppSDKHelper.registerOnServiceReady(new FreeDropAppSDKApi2.OnServiceReady() {
                @Override
                public void onServiceReady() {
                    Log.v(TAG, "====onServiceReady====");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // checkLoginState runs whatever the retried registration returns.
                            isInit = initEventListener();
                            checkLoginState();
                        }
                    });
                }
            });
        }
    }

    public void updateLoginState() {
        checkLoginState();
    }

    public void setIsTransferEnable(boolean isTransferEnable) {
        this.isTransferEnable = isTransferEnable;
    }

    public void setFreeDropDeviceCountListener(FreeDropDeviceCountListener freeDropDeviceCountListener) {
        this.freeDropDeviceCountListener = freeDropDeviceCountListener;
    }

    /**
     * Detaches the list from this panel's content frame so the caller can put it in another
     * parent. After this call the list no longer appears inside this panel.
     */
    public RecyclerView getRecyclerView() {
        if (viewContent != null) {
            viewContent.removeView(recyclerView);
        }
        return recyclerView;
    }

    /**
     * Grows the content frame to 100 dp so the login prompt fits. This happens only in
     * resolverType 2 and only when transfer has been enabled through setIsTransferEnable.
     */
    public void setLinearLoginVisible() {
        if (viewContent != null && resolverType == 2 && isTransferEnable) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
            layoutParams.height = DimenUtil.dp2px(mContext, 100);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            viewContent.setLayoutParams(layoutParams);
            Log.i(TAG, "setLayoutParams height to : " + layoutParams.height);
        }
    }

    /**
     * Collapses the content frame to 0 height in resolverType 2. It returns early when the height
     * is already 0, so it does not set the same layout params again.
     */
    public void setLinearLoginGone() {
        if (viewContent != null && resolverType == 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
            if (layoutParams.height == 0) {
                return;
            }
            layoutParams.height = DimenUtil.dp2px(mContext, 0);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            viewContent.setLayoutParams(layoutParams);
            Log.i(TAG, "setLayoutParams height to : " + layoutParams.height);
        }

    }

    /**
     * With releaseActivity true it also releases the SDK singleton, unregisters the receiver and
     * finishes the activity. In every case it drops pending Handler work and clears isInit.
     */
    public void release(boolean releaseActivity) {
        if (releaseActivity) {
            FreeDropAppSDKApi2.release();
            mAppSDKHelper = null;
        }
        // Removing all callbacks and messages ends the device-poll loop and any pending thumbnail
        // timeout or result.
        mHandler.removeCallbacksAndMessages(null);
        if (releaseActivity && activity != null) {
            unRegisterNotificationReceiver();
            activity.finish();
            activity = null;
        }
        isInit = false;
    }

    public void setHandleCallBack(ViewHandleCallBak viewHandleCallBak) {
        this.viewHandleCallBak = viewHandleCallBak;
    }

    /**
     * The thumbnail is loaded only when the first URI is an image. The label uses the plural
     * string when there is more than one URI, so 3 URIs give free_drop_files_num with "3". A throw
     * while checking the type or starting the load clears the image instead.
     */
    private void setFileThumb() {
        String text = "";
        if (targetUriList != null && targetUriList.size() > 0) {
            try {
                if (FileUtils.isImageUri(mContext, targetUriList.get(0))) {
                    loadUriIntoView(ivFileThumb, targetUriList.get(0));
                }
            } catch (Throwable e) {
                Log.i(TAG, "setImageURI error ： ", e);
                ivFileThumb.setImageURI(null);
            }
            if (targetUriList.size() > 1) {
                text = activity.getString(R.string.free_drop_files_num, targetUriList.size() + "");
            } else {
                text = activity.getString(R.string.free_drop_file_num, targetUriList.size() + "");
            }
            tvFileNumb.setText(text);
            tvFileNumb.setContentDescription(text);
        }
    }

    /**
     * The timeout is queued before the decode starts on the shared thread pool, and the decoded
     * result comes back as message 8. Whichever message is handled first removes the other, so a
     * decode taking 300 ms is dropped once the 200 ms timeout has fired.
     */
    private void loadUriIntoView(FDRoundedRectImageView fdImageView, Uri uri) {
        mHandler.sendEmptyMessageDelayed(IMAGE_LOAD_TIMEOUT, mImageLoadTimeoutMillis);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Width and height are both capped at the same dimension resource, so the thumbnail is
            // requested inside a square.
            int maxImageDimension = mContext.getResources().getDimensionPixelSize(R.dimen.freedrop_preview_image_max_dimen);
            Bitmap bitmap = loadThumbnail(uri, new Size(maxImageDimension, maxImageDimension));
            Message backToUIThreadMsg = Message.obtain();
            backToUIThreadMsg.what = IMAGE_LOAD_INTO_VIEW;
            backToUIThreadMsg.obj = new LoadUriTask(fdImageView, uri, bitmap);
            mHandler.sendMessage(backToUIThreadMsg);
        });
    }

    /**
     * Returns null for a null URI or size and for any failure thrown by
     * ContentResolver.loadThumbnail, after calling logContentPreviewWarning.
     */
    protected Bitmap loadThumbnail(Uri uri, Size size) {
        if (uri == null || size == null) return null;
        try {
            return mContext.getContentResolver().loadThumbnail(uri, size, null);
        } catch (Throwable t) {
            logContentPreviewWarning(uri);
        }
        return null;
    }
    /**
     * Carries the target view, the URI and the decoded bitmap, which may be null, from the worker
     * thread to the main-thread Handler.
     */
    class LoadUriTask {
        public final FDRoundedRectImageView fdImageView;
        public final Uri mUri;
        public final Bitmap mBmp;
        LoadUriTask(FDRoundedRectImageView view, Uri uri, Bitmap bmp) {
            fdImageView = view;
            mUri = uri;
            mBmp = bmp;
        }
    }
    private void logContentPreviewWarning(Uri uri) {
    }

    /**
     * Sets up a horizontal, non-reversed list whose adapter reports clicks to this class. Turning
     * off change animations makes item updates redraw in place without a cross-fade.
     */
    private void initRecycler(View fileDropView, Context context) {
        recyclerView = fileDropView.findViewById(R.id.recyclerView);
        devicesAdapter = new DevicesListAdapter(context);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        }
        devicesAdapter.setItemOnClickListener(this);
        recyclerView.setAdapter(devicesAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * Assigns mContext first, and the rest of the panel depends on it. The layout is inflated with
     * attachToRoot false, so viewGroup only supplies layout params. The method then sizes the
     * frame, wires the cancel and login buttons, builds the list and calls init.
     */
    private View initView(Context context) {
        this.mContext = context;
        fileDropView = LayoutInflater.from(activity).inflate(R.layout.layout_free_drop, viewGroup, false);

        linearParent = fileDropView.findViewById(R.id.linear_parent);
        linearLogin = fileDropView.findViewById(R.id.layout_login);
        linearFileSelect = fileDropView.findViewById(R.id.layout_file_select);
        divideTop = fileDropView.findViewById(R.id.divide_line_top);
        divideBottom = fileDropView.findViewById(R.id.divide_line_bottom);
        txtDeviceEmpty = fileDropView.findViewById(R.id.txt_empty_device);
        viewContent = fileDropView.findViewById(R.id.frame_content);
        Log.i(TAG, "viewContent != null ? " + (viewContent != null));
        // contentHeight is in dp, so a value of 100 becomes DimenUtil.dp2px of 100 pixels for the
        // current density.
        if (viewContent != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
            layoutParams.height = DimenUtil.dp2px(mContext, contentHeight);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            viewContent.setLayoutParams(layoutParams);
            Log.i(TAG, "setLayoutParams height to : " + layoutParams.height);
        }
        btLogin = fileDropView.findViewById(R.id.bt_login);
        linearCancel = fileDropView.findViewById(R.id.layout_tx_cancel);
        ivFileThumb = fileDropView.findViewById(R.id.iv_file_thumb);
        tvFileNumb = fileDropView.findViewById(R.id.tv_file_num);
        loginHint = fileDropView.findViewById(R.id.tv_empty_hint);

        // Cancel first stops any transfer and then calls release(true), which also finishes the
        // activity.
        if (linearCancel != null) {
            linearCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelSendFile();
                    release(true);
                }
            });
        }
        if (btLogin != null) {
            btLogin.requestFocus();
            // The host callback, if set, hears about the click before the login command is sent.
            // The command is skipped when no SDK helper is held yet.
            btLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClickLogin: ");
                    if (viewHandleCallBak != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "clickLogin");
                        viewHandleCallBak.onViewHandle(bundle);
                    }
                    if (mAppSDKHelper != null) {
                        // formatMessage pairs the key array with the value array by position, and
                        // an empty result aborts the click.
                        String loginMessage = BoardUtils.formatMessage(new String[]{"type", "command_type", "command_value"}, new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_DO_LOGIN, "free_drop_fs_login"});
                        if (TextUtils.isEmpty(loginMessage)) {
                            Log.e(TAG, "loginMessage is empty , return !");
                            return;
                        }
                        mAppSDKHelper.executeCommand(loginMessage);
                    }
                }
            });
        }
        Log.v(TAG, "====FreeDropAppSDKApi2====" + mAppSDKHelper);
        initRecycler(fileDropView,context);
        init();
        return fileDropView;
    }

    /**
     * Sends the get-login-state command only while a helper is held. The answer comes back
     * asynchronously through onReceiveUserLoggedInState.
     */
    private void checkLoginState() {
        if (mAppSDKHelper != null) {
            String loginStateMessage = BoardUtils.formatMessage(new String[]{"type", "command_type", "command_value"}, new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_GET_LOGIN_STATE, "free_drop_fs_login"});
            if (TextUtils.isEmpty(loginStateMessage)) {
                Log.e(TAG, "loginStateMessage is empty , return !");
                return;
            }
            mAppSDKHelper.executeCommand(loginStateMessage);
        }
    }

    /**
     * Registers an AIDL listener stub and returns whether registration succeeded. Its callbacks
     * may run off the main thread, so every view change is posted to mHandler.
     */
    private boolean initEventListener() {
        return mAppSDKHelper.registerEventListener(new IHelperEventListener.Stub() {
            @Override
            public void onReceiveUserLoggedInState(boolean isLogin) {
                Log.i(TAG, "onReceiveUserLoggedInState : " + isLogin);
                // When logged out, it shows the login prompt, hides the empty text and grows the
                // frame. When logged in, it hides the prompt, collapses the frame and restarts
                // polling at once.
                if (!isLogin) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            linearLogin.setVisibility(View.VISIBLE);
                            txtDeviceEmpty.setVisibility(View.GONE);
                            setLinearLoginVisible();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            linearLogin.setVisibility(View.GONE);
                            setLinearLoginGone();
                        }
                    });
                    // Removing any queued poll before sending a new one keeps a single poll loop
                    // running.
                    mHandler.removeMessages(LOAD_DEVICE_MESSAGE);
                    mHandler.sendEmptyMessage(LOAD_DEVICE_MESSAGE);
                }
            }

            @Override
            public void onReceiveDeviceList(List<FSDeviceInfo> list) throws RemoteException {

            }

            @Override
            public void onPluginEventNotify(NotifyEvent nEvent) {
                // Only events whose text contains no carriage return or line feed are logged, so
                // one event cannot span several log lines.
                if (!nEvent.toString().contains("\r") && !nEvent.toString().contains("\n"))
                    Log.e(TAG, "onPluginEventNotify: " + nEvent);
                // Posting to the Handler makes handlePluginEvent run on the main thread in arrival
                // order.
                Message.obtain(mHandler, HANDLE_PLUGIN_EVENT, nEvent).sendToTarget();
            }

            @Override
            public void onReceiveDeviceList2(List<DeviceDiscoveryResult> deviceListResult) {
                // Keeps only entries whose online flag is non-null and true, that are not the
                // current device and whose platform text is not "Tablet". For example, from an
                // online phone, an offline PC and this device, only the phone is kept.
                List<DeviceDiscoveryResult> onlineList = new ArrayList<>();
                for (int i = 0; i < deviceListResult.size(); i++) {
                    Log.i(TAG, "onListResult -[" + i + "/" + deviceListResult.size() + "] ==== online:" + deviceListResult.get(i).getOnline() + ", isCurrent:" + deviceListResult.get(i).getCurrentDevice());
                    Boolean isOnline = deviceListResult.get(i).getOnline();
                    if (isOnline != null && isOnline && !deviceListResult.get(i).getCurrentDevice() && !"Tablet".equals(deviceListResult.get(i).getPlatform().toString())) {
                        onlineList.add(deviceListResult.get(i));
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLinearLoginGone();
                        // The adapter's count is read before updateDataSet. An empty new result
                        // therefore shows the empty text only if the previous list was also empty.
                        if (onlineList.size() <= 0) {
                            if (devicesAdapter != null && devicesAdapter.getItemCount() > 0) {
                                linearLogin.setVisibility(View.GONE);
                                txtDeviceEmpty.setVisibility(View.GONE);
                            } else {
                                linearLogin.setVisibility(View.GONE);
                                txtDeviceEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            linearLogin.setVisibility(View.GONE);
                            txtDeviceEmpty.setVisibility(View.GONE);
                        }
                        devicesAdapter.updateDataSet(onlineList);
                        devicesAdapter.updateState();

                        // The listener receives the adapter's item count after the new data set
                        // has been applied.
                        if (devicesAdapter != null && freeDropDeviceCountListener != null) {
                            freeDropDeviceCountListener.updateFreeDropDeviceCount(devicesAdapter.getItemCount());
                        }
                    }
                });
            }

            @Override
            public void onUserSessionStarted() {
                mHandler.removeMessages(LOAD_DEVICE_MESSAGE);
                mHandler.sendEmptyMessage(LOAD_DEVICE_MESSAGE);
            }
        });
    }

    /**
     * Runs on the main thread. The serialized event is parsed into JSON when possible, and
     * branches that need JSON return if parsing failed. FileTransferAcceptEvent clears
     * targetDevice, so later events guarded by targetDevice are skipped until the next tap. Any
     * exception, such as a missing totalBytes, is logged and swallowed.
     */
    private void handlePluginEvent(NotifyEvent sEvent) {
        try {
            JSONObject eventJson = null;
            String pluginEvent = sEvent.getSerializedPluginEvent();
            if (!TextUtils.isEmpty(pluginEvent)) {
                try {
                    eventJson = new JSONObject(pluginEvent);
                } catch (Exception e) {
                    Log.i(TAG, "sEvent to json issue : " + pluginEvent, e);
                }
            }
            Log.i(TAG, "is sending file = " + isSending + ", mAppSDKHelper = " + mAppSDKHelper);
            // The helper is null after release(true), so events arriving then are parsed but not
            // acted on.
            if (mAppSDKHelper == null)
                return;
            // Requiring isSending means a start event that was not caused by a tap does not send
            // anything.
            if (targetDevice != null && isSending && sEvent.getType().equals("PluginStartedEvent")) {
                startTime = System.currentTimeMillis();
                sendFileInternal(targetDevice.getDeviceId());
            } else if (targetDevice != null && sEvent.getType().equals("PluginFailedToStartEvent")) {
                Log.i(TAG, "PluginFailedToStartEvent sEvent" + pluginEvent);
                if (eventJson == null) {
                    Log.e(TAG, "eventJson is null , return !");
                    return;
                }
                String reason = eventJson.optString("reason");
                // A plugin that is already running still gets the send. Any other failure reason
                // is only reported as a failed transfer.
                if (isSending && "AlreadyRunning".equals(reason)) {
                    startTime = System.currentTimeMillis();
                    sendFileInternal(targetDevice.getDeviceId());
                } else {
                    uploadHandleData(1, XuiDataUtils.TRANSFER_FAIL, startTime);
                }
            } else if (sEvent.getType().equals("FileTransferAcceptEvent")) {
                targetDevice = null;
                isSending = false;
                try {
                    String eventJsonText =sEvent.getSerializedPluginEvent();
                    JSONObject fileAcceptjsonObject = new JSONObject(eventJsonText);
                    // getInt throws when the field is missing. That exception is logged and the
                    // previous count is kept.
                    noOfFiles = fileAcceptjsonObject.getInt("noOfFiles");
                } catch (JSONException e) {
                    Log.e(TAG, "handlePluginEvent: JSONException");
                }

            } else if (targetDevice != null && sEvent.getType().equals("FileTransferCompleteEvent")) {
                currentProgressCorrelationId = "";
                uploadHandleData(1, XuiDataUtils.TRANSFER_SUCCESS, startTime);
                if (targetDevice != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Status 10 with progress 0 is posted for the target device once the
                            // transfer completes.
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 10, 0);
                        }
                    });
                }

            } else if (targetDevice != null && sEvent.getType().equals("FileTransferFailedEvent")) {
                uploadHandleData(1, XuiDataUtils.TRANSFER_FAIL, startTime);
                currentProgressCorrelationId = "";
                // A failure following a user cancel posts status 11. Any other failure posts
                // status 9.
                if (senderCancel) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "run: sender cancel!!!");
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 11, 0);
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            senderCancel = false;
                        }
                    }, 1000);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "run: transfer failed!!!");
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 9, 0);
                        }
                    });
                }
            } else if (targetDevice != null && sEvent.getType().equals("FileTransferInProgressEvent")) {
                if (eventJson == null) {
                    Log.e(TAG, "eventJson is null , return !");
                    return;
                }
                // Percentage example: 2,500,000 transferred of 10,000,000 total gives 25. The
                // product is computed in long before the int cast, and the check on totalFileLen
                // prevents division by zero.
                totalFileLen = eventJson.getLong("totalBytes");
                long transfered = eventJson.getLong("transferred");
                // Stored so that cancelSendFile can target this transfer.
                currentProgressCorrelationId = eventJson.getString("correlationId");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (totalFileLen > 0) {
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 8, (int) (transfered * 100 / totalFileLen));
                        }
                    }
                });
            } else if (targetDevice != null && sEvent.getType().equals("PluginCommandResponseEvent")) {
                if (eventJson == null) {
                    Log.e(TAG, "eventJson is null , return !");
                    return;
                }
                String code = eventJson.optString("code");
                String reason = eventJson.optString("reason");
                // ERROR posts status 9, and OK with UserAccepted posts status 8 at 0 percent.
                // Other codes change nothing.
                if ("ERROR".equals(code)) {
                    Log.i(TAG, "ERROR response msg : " + eventJson.optString("response") + " reason msg : " + eventJson.optString("reason"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 9, 0);
                        }
                    });
                } else if ("OK".equals(code)
                        && "UserAccepted".equals(reason)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            devicesAdapter.updateDeviceItemStatus(targetDevice.getDeviceId(), 8, 0);
                        }
                    });
                }

            }
        } catch (Exception e) {
            Log.i(TAG, "PluginFailedToStartEvent ex", e);
        }
    }

    @Override
    public void onDeviceImageClick(DeviceResults deviceResult) {
        Log.d(TAG, "onDeviceImageClick target : " + deviceResult.getDeviceId());
        targetDevice = deviceResult;
        isSending = true;
        if (mAppSDKHelper != null) {
            String startPluginMessage = BoardUtils.formatMessage(new String[]{"type", "command_type", "command_value"}, new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_START_PLUGIN, "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22"});
            if (startPluginMessage != null) {
                mAppSDKHelper.executeCommand(startPluginMessage);
            }
        }
    }

    /**
     * Clears isSending before sending, so a repeated start event does not send again. All URIs go
     * to a one-device list under the same plugin id used to start the plugin.
     */
    private void sendFileInternal(String deviceId) {
        Log.d(TAG, "sendFileInternal : targetUriList size ? " + targetUriList.size());
        isSending = false;
        ArrayList<String> deviceIdList = new ArrayList<>();
        deviceIdList.add(deviceId);
        if (mAppSDKHelper != null) {
            mAppSDKHelper.executeSendFileTo("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", deviceIdList, targetUriList);
        }
    }

    @Override
    public void onCoverLayoutClick(String deviceId) {
        cancelSendFile();
    }

    /**
     * Uses the stored correlation id when there is one, and otherwise sends a cancel with a
     * freshly generated random UUID. Either branch sets senderCancel so the next failure shows as
     * cancelled. Nothing happens without a helper.
     */
    private void cancelSendFile() {
        if (mAppSDKHelper != null && currentProgressCorrelationId != "") {   //cancel transfer file
            Log.e(TAG, "onCoverLayoutClick: cancel send!");
            mAppSDKHelper.executeCancelFileTransfer(currentProgressCorrelationId);
            senderCancel = true;
        } else if (mAppSDKHelper != null && currentProgressCorrelationId == "") {
            mAppSDKHelper.executeCancelFileTransfer(UUID.randomUUID().toString());
            senderCancel = true;
        }
    }

    /**
     * Reports role, the app type derived from the Tablet platform, the result and the time from
     * startTime to now. The size is sent in whole megabytes, so 25,000,000 bytes gives 25 and
     * 999,999 bytes gives 0.
     */
    private void uploadHandleData(int role, int result, long startTime) {
        int appType = XuiDataUtils.getDeviceTypeFromOs(Platform.Tablet);
        XuiDataUtils.sendTransferStatus(activity, role, appType, true, result, 3, totalFileLen / 1000000, startTime, System.currentTimeMillis());
    }

    /**
     * The host receives UI actions as a Bundle keyed by "type", and this class only sends
     * "clickLogin".
     */
    public interface ViewHandleCallBak {
        void onViewHandle(Bundle handleBundle);
    }

    public class FreeDropReceiver extends BroadcastReceiver {
        private static final String TAG = "FreeDropReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "Intent is null! return.");
                return;
            }
            final String action = intent.getAction();
            // Only the permission-activity-finish action is handled, and it triggers a full
            // release.
            switch (action) {
                case "action_permission_activity_finish":
                    release(true);
                    break;
            }
        }
    }

    /**
     * Bound to the main looper by the constructor, so every case below runs on the UI thread.
     */
    private class FreeDropHandler extends Handler {
        public FreeDropHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DEVICE_MESSAGE:
                    if (mAppSDKHelper != null) {
                        String deviceListMessage = BoardUtils.formatMessage(new String[]{"type", "command_type"}, new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_GET_DEVICE_LIST});
                        if (TextUtils.isEmpty(deviceListMessage)) {
                            Log.e(TAG, "deviceListMessage is empty , return !");
                            return;
                        }
                        // The pending poll is removed after the command, so only the one
                        // rescheduled here remains. A failed command ends the loop until a
                        // logged-in state or a session start restarts it.
                        boolean isSuccess = mAppSDKHelper.executeCommand(deviceListMessage);
                        mHandler.removeMessages(LOAD_DEVICE_MESSAGE);
                        // keep polling the device list while commands succeed
                        if (isSuccess) {
                            mHandler.sendEmptyMessageDelayed(LOAD_DEVICE_MESSAGE, LOAD_DEVICE_INTERVAL);
                        }
                    }
                    break;
                case HANDLE_PLUGIN_EVENT:
                    NotifyEvent event = (NotifyEvent) msg.obj;
                    handlePluginEvent(event);
                    break;
                case IMAGE_LOAD_INTO_VIEW:
                    // A result that arrives first cancels the pending timeout, so the timeout
                    // cannot clear the image afterwards.
                    mHandler.removeMessages(IMAGE_LOAD_TIMEOUT);
                    if (activity != null && activity.isFinishing()) {
                        // activity is no longer running, don't do anything.
                        return;
                    }
                    LoadUriTask uriTask = (LoadUriTask) msg.obj;
                    if (uriTask.fdImageView == null) {
                        return;
                    }
                    // A null bitmap means the decode failed, so the image is cleared rather than
                    // left stale.
                    if (uriTask.mBmp == null) {
                        uriTask.fdImageView.setImageURI(null);
                    } else {
                        uriTask.fdImageView.setImageBitmap(uriTask.mBmp);
                    }
                    break;
                case IMAGE_LOAD_TIMEOUT:
                    // When the timeout fires first, any queued result is discarded, so a late
                    // bitmap never replaces the cleared image.
                    mHandler.removeMessages(IMAGE_LOAD_INTO_VIEW);
                    // load image timeout, set default.
                    if (ivFileThumb != null) {
                        ivFileThumb.setImageURI(null);
                    }
                    break;
            }
        }
    }
}
