/*
 * Builds and runs a floating overlay panel that shows the user's account and Wi-Fi, two horizontal
 * device lists (nearby and same-ID) and a row of recent apps. All state is read from the
 * FSStateBean held in a static field of PanelWindowService, so this view and the service see the
 * same object. Background callers enter through the callBack* methods, which post work to the
 * view's UI thread, and updatePanelWindowUI then picks one of four screen layouts. Clicks, adapter
 * events and dialog results become command strings built by BoardUtils.formatMessage and handed to
 * the registered BoardViewListener. registerBoardViewListener must run before the view is
 * attached, because onAttachedToWindow calls the listener directly.
 */
package com.syteza.continuity.board;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.continuity.board.dialogs.DisConnectConfirmDialog;
import com.syteza.continuity.board.dialogs.FSDialogNotFindDevice;
import com.syteza.continuity.board.dialogs.FreeStyleInfoDialog;
import com.syteza.continuity.board.dialogs.LogoutConnectConfirmDialog;
import com.syteza.continuity.board.dialogs.ResetConfirmDialog;
import com.syteza.continuity.board.impl.IAppSDKHelper;
import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.continuity.board.util.DataUtils;
import com.syteza.continuity.board.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the callback target for both CircleMenuAdapters, the recent-app adapter and the
 * dialogs it creates, and handles its own clicks and its swipe-to-close gesture.
 */
public class PanelWindowView extends LinearLayout implements
        CircleMenuAdapter.AdapterEvent, NormalListAdapter.AdapterEvent,
        FreeStyleInfoDialog.DialogEventListener, View.OnClickListener, View.OnTouchListener {
    public static final String KEY_DEVICE_NAME = "device_name";

    private LinearLayout buttonDoLogin;
    private Button btnDisConnecting;
    private LinearLayout buttonConnectWifi;
    private LinearLayout bannerNearby;
    private LinearLayout bannerSameID;
    private LinearLayout freestyleInfoBanner;
    private LinearLayout recentAreaLinearLayoutNormalVersion;
    private LinearLayout recentAreaLinearLayoutLiteVersion;
    private RecyclerView recyclerViewNearby;
    private LinearLayout linearLayoutMaskShadowNearby;
    private LinearLayout linearLayoutRecyclerViewNearby;
    private TextView mTvRecentAreaTips;
    private TextView accountInfo;
    /**
     * Holds the formatted Wi-Fi label shown in netInfo, with the "Wi-Fi : " prefix or ": Wi-Fi"
     * suffix already added, not the raw SSID.
     */
    public String wifiId;
    private TextView netInfo;
    private RecyclerView recyclerViewSameID;
    private LinearLayout linearLayoutMaskShadowSameID;
    private LinearLayout linearLayoutRecyclerViewSameID;
    private LinearLayout linearLayoutNearbyNotFound;
    private LinearLayout linearLayoutSameIDNotFound;
    private RecyclerView mRecentAppRecyclerView;
    private RelativeLayout connectingLayout;
    private LinearLayout linearLayoutDisConnecting;
    private ImageView icLoadingZui;
    private TextView accountInfo2;
    private LinearLayout accountAndNetInfoLayout;
    /**
     * Replaced in initBasicItems by the name from BoardUtils.getDeviceName; the default shows only
     * if nothing is written before that.
     */
    private String selfDeviceName = "Your Device";
    private TextView nearbyInfo;
    private TextView nearbyInfoDetail;
    private TextView buttonEnableBluetooth;
    private TextView sameIDInfo;
    private TextView sameIDInfoDetailRest;
    private TextView sameIDInfoDetail;
    private View rowPlaceholderView1;
    private View rowPlaceholderView2;
    private View rowPlaceholderView3;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Y position at ACTION_DOWN; onTouch compares it with mCurPosY, the latest ACTION_MOVE
     * position, to detect a downward swipe.
     */
    private float mPosY = 0;
    private float mCurPosY = 0;

    private static final String TAG = "PanelWindowView";
    /**
     * Shared state object; every write here, such as the connecting device or the holding flag, is
     * visible to the service that owns the same reference.
     */
    private FSStateBean mFSStateBean;
    private CircleMenuAdapter mCircleMenuAdapterNearby;
    private CircleMenuAdapter mCircleMenuAdapterSameID;

    private DeviceListOnScrollListener deviceListOnScrollListenerNearby;
    private DeviceListOnScrollListener deviceListOnScrollListenerSameID;
    private BoardViewListener mBoardViewListener;
    private NormalListAdapter mRecentAppAdapter;

    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;

    private DevicePanelLayout mDevicePanelLayout;
    /**
     * Item count the recent-app decoration was last built for; starting at 0 means the first
     * non-empty update always builds a decoration.
     */
    private int recentAppCount = 0;
    private FSDialogNotFindDevice fsDialogNotFindDevice;

    /**
     * Written only by the switchTo* methods; checkIfCanUpdateDeviceList and
     * callBackUpdatePanelDeviceViewArea read it to decide whether a device-list refresh may run
     * and which refresh to post.
     */
    private UI_STATE mCurrentUIState = UI_STATE.UNKNOWN_UI;

    /**
     * Window params are built here, before the inflater calls onFinishInflate, because
     * initBasicItems reads mWindowParams.width to size the list decorations.
     */
    public PanelWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFSStateBean = PanelWindowService.mFSStateBean;
        initWindow();
    }

    /**
     * The overlay window type needs the overlay permission on Android 8 and later; NOT_FOCUSABLE
     * together with NOT_TOUCH_MODAL keeps key input away from the panel and passes touches outside
     * its bounds to the windows behind it.
     */
    private void initWindow() {
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mWindowParams.format = PixelFormat.RGBA_8888;
        Configuration configuration = getResources().getConfiguration();
        setPanelGravity(configuration);
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowParams.windowAnimations = R.style.FSWindowAnimation;
    }

    /**
     * Fetched once and cached, so the context passed on the first call decides which WindowManager
     * is used for both add and remove.
     */
    public WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    /**
     * Adds this view with the params from initWindow; the framework then calls onAttachedToWindow,
     * which starts the animation and asks the listener for fresh state.
     */
    public void addViewToWindow() {
        getWindowManager(getContext()).addView(this, getWindowParams());
    }

    /**
     * Adapters are released before removal; the isAttachedToWindow check keeps a repeated close
     * from calling removeViewImmediate on a detached view, while onBoardViewRemove is still sent
     * on every call, attached or not.
     */
    @Override
    public void removeViewFromWindow() {
        release();
        if (isAttachedToWindow()) {
            getWindowManager(getContext()).removeViewImmediate(this);
        }
        if (mBoardViewListener != null) {
            mBoardViewListener.onBoardViewRemove();
        }
    }

    /**
     * Clears the device list and the connected flag, then redraws; with isConnected false,
     * updatePanelWindowUI chooses a non-streaming layout.
     */
    @Deprecated
    public void disconnectMqttView(){
        Log.e(TAG, "disconnectMqttView: !!!View");
        if(mFSStateBean == null){
            Log.w(TAG, "stateBean is null when disconnectMQTT");
            return;
        }
        mFSStateBean.setFsDeviceList(new ArrayList<>());
        mFSStateBean.setIsConnected(false);
        updatePanelWindowUI();
        updateRecentApp();
    }

    /**
     * Each time the panel is shown it restarts the loading animation, refreshes the Wi-Fi label
     * and asks the listener to push current state; the cast requires the ic_loading image to hold
     * an AnimationDrawable.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnimationDrawable animationDrawable = (AnimationDrawable) icLoadingZui.getDrawable();
        animationDrawable.start();
        updateWifiInfo();
        mBoardViewListener.callUpdatePanelView();
        // In the lite version the recent-app list stays hidden, matching initPanelAdapters, which
        // gives that list no adapter.
        if (BoardUtils.isLiteVersion()) {
            mRecentAppRecyclerView.setVisibility(GONE);
        }
    }

    /**
     * Each adapter is released once and set to null, so later calls find nothing to release, and
     * updateLDPPAreaInfo, updateSameIDAreaInfo and updateRecentApp skip their adapter work after a
     * close.
     */
    public void release() {
        if (mCircleMenuAdapterNearby != null) {
            mCircleMenuAdapterNearby.release();
            mCircleMenuAdapterNearby = null;
        }
        if (mCircleMenuAdapterSameID != null) {
            mCircleMenuAdapterSameID.release();
            mCircleMenuAdapterSameID = null;
        }
        if (mRecentAppAdapter != null) {
            mRecentAppAdapter.release();
            mRecentAppAdapter = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBasicItems();
    }

    /**
     * Closes the panel on a downward swipe longer than a quarter of the view height; for example,
     * with height 800 the threshold is 200, so a press at y=100 released at y=350 moves 250 and
     * closes the panel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mPosY = event.getY();
                mCurPosY = mPosY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mCurPosY = event.getY();
                break;
            }
            // UP and CANCEL share the check, so a cancelled gesture that has already moved far
            // enough also closes the panel; the method returns true only in that case and
            // otherwise leaves the event to the view's normal handling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mCurPosY - mPosY > getHeight() / 4.0) {
                    Log.d(TAG, "slide to close panel");
                    removeViewFromWindow();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Routes each click by view id; the three account ids cover the lite account row and both
     * normal-version account labels.
     */
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.sameid_device_button) {
            doClickBtnLogin();
        } else if (btnId == R.id.connect_close_button) {
            doClickBtnConnectClose();
        } else if (btnId == R.id.freestyle_info_banner) {
            doClickInfoBanner();
        } else if (btnId == R.id.iv_close_panel) {
            Log.d(TAG, "click button close to close panel");
            removeViewFromWindow();
        } else if (btnId == R.id.sameid_connect_wifi_button) {
            doClickBtnConnectWifi();
        } else if (btnId == R.id.nearby_device_button) {
            doClickBtnOpenBle();
        } else if (btnId == R.id.panel_recent_area_account_info || btnId == R.id.account_info || btnId == R.id.account_info_2) {
            doClickBtnAccountInfo();
        } else {
            Log.d(TAG, "do not click on an active button...");
        }
    }

    /**
     * Sends the login command, closes the panel, then records analytics event ZFS118 with the
     * click time in milliseconds.
     */
    private void doClickBtnLogin() {
        if (mBoardViewListener != null) {
            mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                    new String[]{"type", "command_type"},
                    new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_DO_LOGIN})
            );
        }
        removeViewFromWindow();

        Log.d("uetest", "EVENT_ZFS118 - click login button");
        DataUtils.getInstance(getContext()).sendAppData(null, "ZFS118",
                new DataUtils.KeyValue("timestamp", System.currentTimeMillis() + "")
        );
    }

    /**
     * Opens the disconnect confirmation and logs ZFS110 with the number of working recent items,
     * or 0 once the adapter has been released.
     */
    private void doClickBtnConnectClose() {
        Log.d(TAG, "connect_close_button disconnect...");
        doDisconnect();

        Log.d("uetest", "EVENT_ZFS110 - close button");
        DataUtils.getInstance(getContext()).sendAppData(null, "ZFS110",
                new DataUtils.KeyValue("type", "3"),
                new DataUtils.KeyValue("count", (mRecentAppAdapter != null ? mRecentAppAdapter.countWorking() : 0) + "")
        );
    }

    private void doClickInfoBanner() {
        Log.d(TAG, "doClickInfoBanner");
        FreeStyleInfoDialog dialog = new FreeStyleInfoDialog(getContext(), this);
        // Posting lets the dialog show on a later pass of the UI loop rather than from inside the
        // click callback.
        this.post(dialog::show);
    }

    /**
     * The account labels are clickable in both states, so a tap while logged out returns here
     * without opening the logout dialog.
     */
    private void doClickBtnAccountInfo() {
        Log.d(TAG, "do_logout + " + mFSStateBean.getIsLoggedIn());
        if (!mFSStateBean.getIsLoggedIn()) {
            return;
        }
        LogoutConnectConfirmDialog dialog = new LogoutConnectConfirmDialog(getContext(), this);
        this.post(dialog::show);
    }

    private void doClickBtnConnectWifi() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The context here may not be an Activity, and Android requires NEW_TASK to start an
        // activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Tries to turn Bluetooth on only when BLUETOOTH_CONNECT is granted and an adapter exists;
     * otherwise the tap only logs.
     */
    private void doClickBtnOpenBle() {
        Log.d(TAG, "doClickBtnOpenBle");
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            if (bluetoothAdapter != null) bluetoothAdapter.enable();
        }
    }

    /**
     * Runs once after inflation and binds every child view; lite and normal builds bind netInfo
     * and accountInfo to different ids, and accountInfo2 is bound only in the normal build, which
     * is why later code checks isLiteVersion before touching it.
     */
    private void initBasicItems() {
        mDevicePanelLayout = findViewById(R.id.device_panel_main);
        recyclerViewNearby = findViewById(R.id.fs_nearby_devices_list);
        recyclerViewNearby.setHasFixedSize(true);
        linearLayoutRecyclerViewNearby = findViewById(R.id.fs_layout_nearby_devices_list);
        // The decoration argument is -0.032 times the window width, truncated toward zero; a width
        // of 1080 gives -34.56, stored as -34.
        recyclerViewNearby.addItemDecoration(new FSItemDecoration((int) (-0.032 * mWindowParams.width)));

        mTvRecentAreaTips = findViewById(R.id.recent_area_tip);
        recyclerViewSameID = findViewById(R.id.fs_sameid_devices_list);
        recyclerViewSameID.setHasFixedSize(true);
        linearLayoutRecyclerViewSameID = findViewById(R.id.fs_layout_sameid_devices_list);
        recyclerViewSameID.addItemDecoration(new FSItemDecoration((int) (-0.032 * mWindowParams.width)));

        mRecentAppRecyclerView = findViewById(R.id.recent_list);

        linearLayoutNearbyNotFound = findViewById(R.id.nearby_device_not_found);
        linearLayoutSameIDNotFound = findViewById(R.id.sameid_device_not_found);

        bannerNearby = findViewById(R.id.nearby_devices_banner);
        bannerSameID = findViewById(R.id.sameID_devices_banner);

        nearbyInfo = findViewById(R.id.nearby_device_info_text);
        nearbyInfoDetail = findViewById(R.id.nearby_device_searching_info);
        buttonEnableBluetooth = findViewById(R.id.nearby_device_button);
        sameIDInfo = findViewById(R.id.sameid_device_info_text);
        buttonConnectWifi = findViewById(R.id.sameid_connect_wifi_button);
        connectingLayout = findViewById(R.id.fs_connecting_panel_view);
        linearLayoutDisConnecting = findViewById(R.id.connect_close_linearlayout);
        btnDisConnecting = findViewById(R.id.connect_close_button);
        linearLayoutMaskShadowNearby = findViewById(R.id.fs_device_mask_layout_nearby);
        linearLayoutMaskShadowSameID = findViewById(R.id.fs_device_mask_layout_sameid);
        accountAndNetInfoLayout = findViewById(R.id.fs_panel_account_and_net_info);
        rowPlaceholderView1 = findViewById(R.id.row_placeholder_view_1);
        rowPlaceholderView2 = findViewById(R.id.row_placeholder_view_2);
        rowPlaceholderView3 = findViewById(R.id.row_placeholder_view_3);

        sameIDInfoDetail = findViewById(R.id.sameid_device_empty_info);
        sameIDInfoDetailRest = findViewById(R.id.sameid_device_empty_info_reset);

        icLoadingZui = findViewById(R.id.ic_loading);

        buttonDoLogin = findViewById(R.id.sameid_device_button);
        freestyleInfoBanner = findViewById(R.id.freestyle_info_banner);
        recentAreaLinearLayoutNormalVersion = findViewById(R.id.recent_area_full_function);
        recentAreaLinearLayoutLiteVersion = findViewById(R.id.recent_area_lite);

        buttonDoLogin.setOnClickListener(this);
        btnDisConnecting.setOnClickListener(this);
        freestyleInfoBanner.setOnClickListener(this);
        buttonConnectWifi.setOnClickListener(this);
        buttonEnableBluetooth.setOnClickListener(this);
        findViewById(R.id.iv_close_panel).setOnClickListener(this);
        this.setOnTouchListener(this);
        if (BoardUtils.isLiteVersion()) {
            recentAreaLinearLayoutNormalVersion.setVisibility(GONE);
            recentAreaLinearLayoutLiteVersion.setVisibility(VISIBLE);
            netInfo = findViewById(R.id.lite_net_info);
            accountInfo = findViewById(R.id.panel_recent_area_account_text);
            findViewById(R.id.panel_recent_area_account_info).setOnClickListener(this);
        } else {
            recentAreaLinearLayoutNormalVersion.setVisibility(VISIBLE);
            recentAreaLinearLayoutLiteVersion.setVisibility(GONE);
            netInfo = findViewById(R.id.net_info);
            accountInfo = findViewById(R.id.account_info);
            accountInfo.setOnClickListener(this);
            accountInfo2 = findViewById(R.id.account_info_2);
            accountInfo2.setOnClickListener(this);
        }
        Button btnBottom = findViewById(R.id.description_of_nearby_devices);
        LinearLayout linearLayoutBottom = findViewById(R.id.description_of_same_id_devices);

        // One dialog instance serves both description controls, and its bottom button only
        // dismisses it.
        fsDialogNotFindDevice = new FSDialogNotFindDevice(getContext(), this);
        fsDialogNotFindDevice.setOnClickBottomListener(
                () -> fsDialogNotFindDevice.dismiss()
        );

        btnBottom.setOnClickListener(
                view -> fsDialogNotFindDevice.show()
        );
        linearLayoutBottom.setOnClickListener(
                view -> fsDialogNotFindDevice.show()
        );
        selfDeviceName = BoardUtils.getDeviceName(getContext());
        mTvRecentAreaTips.setText(selfDeviceName);
        initPanelAdapters();
        // getDefaultAdapter returns null on hardware without Bluetooth; updateLDPPAreaInfo and
        // doClickBtnOpenBle check for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The recent-app adapter exists only in the normal build, so in lite mode mRecentAppAdapter
     * stays null and updateRecentApp only logs. Both device lists get their own CircleMenuAdapter
     * built on the application context, the same DevicePanelLayout and a scroll listener tied to
     * that list and adapter.
     */
    private void initPanelAdapters() {
        if (!BoardUtils.isLiteVersion()) {
            mRecentAppAdapter = new NormalListAdapter(getContext(), this);
            mRecentAppRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            mRecentAppRecyclerView.setAdapter(mRecentAppAdapter);
        }

        mCircleMenuAdapterNearby = new CircleMenuAdapter(getContext().getApplicationContext(), this);
        recyclerViewNearby.setAdapter(mCircleMenuAdapterNearby);
        mCircleMenuAdapterNearby.setDevicePanelLayout(mDevicePanelLayout);
        deviceListOnScrollListenerNearby = new DeviceListOnScrollListener(recyclerViewNearby, mCircleMenuAdapterNearby);
        recyclerViewNearby.addOnScrollListener(deviceListOnScrollListenerNearby);
        recyclerViewNearby.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        mCircleMenuAdapterSameID = new CircleMenuAdapter(getContext().getApplicationContext(), this);
        recyclerViewSameID.setAdapter(mCircleMenuAdapterSameID);
        mCircleMenuAdapterSameID.setDevicePanelLayout(mDevicePanelLayout);
        deviceListOnScrollListenerSameID = new DeviceListOnScrollListener(recyclerViewSameID, mCircleMenuAdapterSameID);
        recyclerViewSameID.addOnScrollListener(deviceListOnScrollListenerSameID);
        recyclerViewSameID.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    /**
     * Decides text direction from the default locale, not from this view's resolved layout
     * direction.
     */
    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Tablets anchor the panel to the bottom end and phones to the bottom centre; both take the
     * same panel size dimens, and both switch to the full-size dimens when isSupportLDPP is false.
     */
    private void setPanelGravity(Configuration configuration) {
        if (BoardUtils.isTabletDevice(getContext())) {
            mWindowParams.gravity = Gravity.BOTTOM | Gravity.END;
            mWindowParams.width = getResources().getDimensionPixelOffset(R.dimen.fs_panel_width_size);
            mWindowParams.height = getResources().getDimensionPixelOffset(R.dimen.fs_panel_height_size);

            if (!BoardUtils.isSupportLDPP) {
                mWindowParams.width = getResources().getDimensionPixelOffset(R.dimen.fs_panel_full_width);
                mWindowParams.height = getResources().getDimensionPixelOffset(R.dimen.fs_panel_full_height);
            }

        } else {
            mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mWindowParams.width = getResources().getDimensionPixelOffset(R.dimen.fs_panel_width_size);
            mWindowParams.height = getResources().getDimensionPixelOffset(R.dimen.fs_panel_height_size);
            if (!BoardUtils.isSupportLDPP) {
                mWindowParams.width = getResources().getDimensionPixelOffset(R.dimen.fs_panel_full_width);
                mWindowParams.height = getResources().getDimensionPixelOffset(R.dimen.fs_panel_full_height);
            }
        }
    }

    /**
     * Marks the chosen device as connecting, stores it as the current device and refreshes the
     * same-ID list; only devices from DEVICE_FROM_UDC start streaming here, and any exception is
     * printed and swallowed.
     */
    @Override
    public void doStartConnect(String packageName, FSDeviceInfo fsDeviceInfo) {
        Log.d(TAG, "try to start AppStream");
        try {
            if (fsDeviceInfo == null) {
                Log.e(TAG, "fsDeviceInfo == null");
                return;
            }
            fsDeviceInfo.setDeviceState(FSDeviceInfo.DEVICE_STATE_CONNECTING);
            mFSStateBean.setFsDeviceInfo(fsDeviceInfo);
            notifyDeviceStateChanged();
            if (fsDeviceInfo.getDeviceFrom() == FSDeviceInfo.DEVICE_FROM_UDC) {
                startAppStreaming(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mFSStateBean.getFsDeviceInfo() to be set, as doStartConnect does first; the start
     * command carries the device unique id and a context string built with the phone's Wi-Fi IP,
     * then marks streaming as holding for 2 s.
     */
    @Override
    public void startAppStreaming(String appPackageName) {
        if (mBoardViewListener != null) {
            String startContext = BoardUtils.generateStartAppStreamContext(getContext(), mFSStateBean.getFsDeviceInfo(), appPackageName, NetWorkUtils.getWifiIPAddress(getContext()));
            mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                    new String[]{"type", "command_type", "command_extra_value1", "command_extra_value2"},
                    new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_START_APP_STREAM, mFSStateBean.getFsDeviceInfo().getUniqueId(), startContext})
            );
            holdAppStreamingForAWhile(false);
        }
        // The loading animation and accessibility announcement run even when no listener is
        // registered and no command was sent.
        mDevicePanelLayout.displayLoadingAnim(true, true);

        announceForAccessibility("The current application is in the application projection state");
    }

    /**
     * Finds the first started stream whose package matches and sends a stop command built from
     * that item; when no item matches it returns before the announcement, but with no listener or
     * an empty started list it logs and still announces.
     */
    @Override
    public void stopAppStreaming(String appPackageName) {
        if (mBoardViewListener != null && mFSStateBean.getStartedAppStreamInfoList().size() > 0) {
            AppStreamItem appStreamItem = null;
            for (AppStreamItem item : mFSStateBean.getStartedAppStreamInfoList()) {
                if (item.getPkg().equals(appPackageName)) {
                    appStreamItem = item;
                    break;
                }
            }
            if (appStreamItem == null) {
                Log.d(TAG, appPackageName + "not started yet ...");
                return;
            }
            String stopContext = BoardUtils.generateStopsContext(appStreamItem);

            mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                    new String[]{"type", "command_type", "command_extra_value1"},
                    new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_STOP_APP_STREAM, stopContext})
            );
        } else {
            Log.e(TAG, "stopAppStreaming error ：" + mBoardViewListener + " ， " + mFSStateBean.getStartedAppStreamInfoList());
        }
        announceForAccessibility("Application projection status has been exited");
    }

    /**
     * Both capability checks answer false when no listener is registered.
     */
    @Override
    public boolean doCheckSupportedAppStreaming() {
        return mBoardViewListener != null && mBoardViewListener.onCheckSupportedAppStreaming();
    }

    @Override
    public boolean doCheckSupportedLDPP() {
        return mBoardViewListener != null && mBoardViewListener.onCheckSupportedLDPP();
    }

    /**
     * Only the same-ID adapter is refreshed; the nearby list is not redrawn by this call.
     */
    public void notifyDeviceStateChanged() {
        this.post(() -> mCircleMenuAdapterSameID.notifyDataSetChanged());
    }

    /**
     * Builds at most about five recent entries: on phones with isSupportLDPP the Mirror entry
     * comes first, then, while connected, each started app in started-list order, then non-working
     * apps to fill up. For example, Mirror plus two streamed apps gives 3 entries, so the fill
     * pass appends others until 5. The bean's list is copied first so that removing matched apps
     * does not alter it.
     */
    private synchronized ArrayList<RecentItem> getRecentList() {
        List<RecentItem> mRecentItemList = new ArrayList<>();
        try {
            CopyOnWriteArrayList<AppStreamItem> mStartedAppStreamInfoList = mFSStateBean.getStartedAppStreamInfoList();
            ArrayList<RecentItem> mRecentAppList = new ArrayList<>(mFSStateBean.getRecentAppList());
            if (BoardUtils.isSupportLDPP) {
                // Do not show mirror in a tablet device
                addMirrorItem(mRecentItemList);
            }
            if (!mFSStateBean.getIsConnected() || mStartedAppStreamInfoList.size() < 1) {
                iteratorRecentAppList(mRecentAppList, mRecentItemList, null);
            } else {
                for (AppStreamItem item : mStartedAppStreamInfoList) {
                    iteratorRecentAppList(mRecentAppList, mRecentItemList, item);
                }
                if (mRecentItemList.size() < 5) {
                    iteratorRecentAppList(mRecentAppList, mRecentItemList, null);
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        return new ArrayList<>(mRecentItemList);
    }

    /**
     * The Mirror entry is added only on non-tablets, always at index 0, with the "on" icon when
     * mirroring is active.
     */
    private void addMirrorItem(List<RecentItem> mRecentItemList) {
        if (!BoardUtils.isTabletDevice(getContext())) {
            if (mFSStateBean.getIsMirror()) {
                mRecentItemList.add(0, new RecentItem("Mirror",
                        getContext().getString(R.string.fs_panel_btn_name_mirror),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_mirror_icon_on),
                        0L));
            } else {
                mRecentItemList.add(0, new RecentItem("Mirror",
                        getContext().getString(R.string.fs_panel_btn_name_mirror),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_mirror_icon),
                        0L));
            }
        }
    }

    /**
     * Has two modes: with a stream item it moves the first app whose package matches out of the
     * source list, marks it working and stops; with null it appends the remaining apps marked not
     * working. The size check follows each add, so the null mode stops once the output reaches 5,
     * and still appends one item if the output already held 5 or more.
     */
    private synchronized void iteratorRecentAppList(List<RecentItem> mRecentAppList,
                                                    List<RecentItem> mRecentItemList,
                                                    AppStreamItem appStreamItem) {
        Iterator<RecentItem> it = mRecentAppList.iterator();
        while (it.hasNext()) {
            RecentItem recentItem = it.next();
            if (appStreamItem != null) {
                if (appStreamItem.getPkg().equals(recentItem.getAppPackageName())) {
                    recentItem.setWorking(true);
                    mRecentItemList.add(recentItem);
                    it.remove();
                    break;
                }
            } else {
                recentItem.setWorking(false);
                mRecentItemList.add(recentItem);
                if (mRecentItemList.size() >= 5) {
                    break;
                }
            }
        }
    }

    /**
     * Entry point for background callers; the rebuild runs on the UI thread.
     */
    public void callBackUpdateRecentApp() {
        this.post(() -> updateRecentApp());
    }

    /**
     * An empty recent list leaves the adapter showing its previous data rather than clearing it.
     */
    private synchronized void updateRecentApp() {
        ArrayList<RecentItem> recentList = getRecentList();
        if (mRecentAppAdapter != null && recentList.size() > 0) {
            mRecentAppAdapter.setData(getRecentList());
            updateRecyclerViewDecoration();
        } else {
            Log.e(TAG, "mRecentAppAdapter : " + (mRecentAppAdapter == null) + " ,recentList.size" + recentList.size());
        }
    }

    /**
     * Rebuilds the recent-row decoration only when the item count changes, with a fraction of
     * window width that falls as the count rises; for example, a phone panel 1000 px wide with 3
     * items gets (int)(0.064 × 1000) = 64, and 5 or more items get 14.
     */
    private void updateRecyclerViewDecoration() {
        boolean isTab = BoardUtils.isTabletDevice(getContext());
        if (mRecentAppRecyclerView != null && mRecentAppAdapter != null && recentAppCount != mRecentAppAdapter.getItemCount()) {
            recentAppCount = mRecentAppAdapter.getItemCount();
            for (int i = 0; i < mRecentAppRecyclerView.getItemDecorationCount(); i++) {
                mRecentAppRecyclerView.removeItemDecorationAt(i);
            }
            switch (recentAppCount) {
                case 1:
                    mRecentAppRecyclerView.addItemDecoration(new FSItemDecoration((int) ((isTab ? 0.311 : 0.320) * mWindowParams.width)));
                    break;
                case 2:
                    mRecentAppRecyclerView.addItemDecoration(new FSItemDecoration((int) ((isTab ? 0.112 : 0.130) * mWindowParams.width)));
                    break;
                case 3:
                    mRecentAppRecyclerView.addItemDecoration(new FSItemDecoration((int) ((isTab ? 0.046 : 0.064) * mWindowParams.width)));
                    break;
                case 4:
                    mRecentAppRecyclerView.addItemDecoration(new FSItemDecoration((int) ((isTab ? 0.014 : 0.028) * mWindowParams.width)));
                    break;
                default:
                    mRecentAppRecyclerView.addItemDecoration(new FSItemDecoration((int) ((isTab ? 0.006 : 0.014) * mWindowParams.width)));
            }
        }
    }

    /**
     * Shows the drag hint and restarts the 5-second timer, so repeated taps keep the hint up until
     * 5 s after the last one.
     */
    @Override
    public void onClickBeforeConnect() {
        mTvRecentAreaTips.setText(getResources().getString(R.string.fs_panel_guide_drag_to_share_screen));
        removeCallbacks(showDragInfo);
        postDelayed(showDragInfo, 5 * 1000);
    }

    /**
     * Restores the device name after the hint only while not connected; once connected the
     * connected banner text set elsewhere is left alone.
     */
    private Runnable showDragInfo = new Runnable() {
        @Override
        public void run() {
            if (mFSStateBean != null && !mFSStateBean.getIsConnected()) {
                mTvRecentAreaTips.setText(selfDeviceName);
            }
        }
    };

    /**
     * Only asks for confirmation; the stop command itself is sent by doRealDisConnect.
     */
    @Override
    public void doDisconnect() {
        DisConnectConfirmDialog dialog = new DisConnectConfirmDialog(this.getContext(), this);
        this.post(dialog::show);
    }

    /**
     * Sends the stop command with an empty extra value instead of a per-app stop context, then
     * marks streaming as holding for 3 s.
     */
    @Override
    public void doRealDisConnect() {
        Log.d(TAG, "doRealDisConnect");
        if (mBoardViewListener != null) {
            mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                    new String[]{"type", "command_type", "command_extra_value1"},
                    new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_STOP_APP_STREAM, ""})
            );
            holdAppStreamingForAWhile(true);
        }
    }

    /**
     * Throws IllegalStateException when no listener is registered; after sending logout it closes
     * the panel, while doLogoutAndReset sends its command and leaves the panel open.
     */
    @Override
    public void doLogout() {
        if (mBoardViewListener == null) {
            Log.e(TAG, "mBoardViewListener is null!");
            throw new IllegalStateException("mBoardViewListener is null!");
        }
        mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                new String[]{"type", "command_type"},
                new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_DO_LOGOUT}
        ));
        removeViewFromWindow();
    }

    @Override
    public void doLogoutAndReset() {
        if (mBoardViewListener == null) {
            Log.e(TAG, "mBoardViewListener is null!");
            throw new IllegalStateException("mBoardViewListener is null!");
        }
        mBoardViewListener.onExecuteAction(BoardUtils.formatMessage(
                new String[]{"type", "command_type"},
                new Object[]{IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_DO_LOGOUT_AND_RESET}
        ));
    }

    /**
     * Answers false when there is no state bean.
     */
    @Override
    public Boolean doGetLoginState() {
        if (mFSStateBean != null) {
            return mFSStateBean.getIsLoggedIn();
        } else {
            return false;
        }
    }

    /**
     * With no state bean an empty list is returned instead of null.
     */
    @Override
    public CopyOnWriteArrayList<FSDeviceInfo> doGetFsDeviceList() {
        if (mFSStateBean != null) {
            return mFSStateBean.getFsDeviceList();
        } else {
            return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Replaces any earlier listener; must be set before the view is attached.
     */
    public void registerBoardViewListener(BoardViewListener listener) {
        mBoardViewListener = listener;
    }

    /**
     * Marks app streaming as holding for 3s after a stop request, 2s otherwise.
     */
    private void holdAppStreamingForAWhile(Boolean isStop) {
        mFSStateBean.setIsAppStreamHolding(true);
        int timeout = isStop ? 3000 : 2000;
        this.postDelayed(() ->
                mFSStateBean.setIsAppStreamHolding(false), timeout);
    }

    /**
     * onExecuteAction receives the strings built by BoardUtils.formatMessage from parallel key and
     * value arrays; callUpdatePanelView is called on each attach and onBoardViewRemove after every
     * close.
     */
    public interface BoardViewListener {
        boolean onCheckSupportedAppStreaming();

        boolean onCheckSupportedLDPP();

        void onBoardViewRemove();

        void onExecuteAction(String option);

        void callUpdatePanelView();
    }

    /**
     * check is wifi connected.
     */
    public boolean checkWifiConnected() {
        // Also stores the result in the state bean, where updatePanelWindowUI reads it as the
        // first thing it checks.
        boolean isConnected = NetWorkUtils.isWifiConnected(getContext());
        if (mFSStateBean != null) {
            mFSStateBean.setIsWifiConnected(isConnected);
        }
        return isConnected;
    }

    /**
     * UNKNOWN_UI is only the starting value; each of the other states is set by its matching
     * switchTo* method.
     */
    public enum UI_STATE {
        UNKNOWN_UI,
        WIFI_UNCONNECTED_UI,
        NOT_LOGIN_UI,
        LOGINED_AND_DEVICE_UI,
        APP_STREAMING_CONNECTED_UI,
    }

    public void callBackUpdateBoardUserInfo() {
        this.post(this::updateBoardUserInfo);
    }


    /**
     * Last account text drawn; updateBoardUserInfo returns early when the new text equals it, to
     * skip redundant redraws.
     */
    private String lastUserName = "";

    /**
     * Logged out, it shows either the logging-in text, when the panel was opened by the login
     * action, or the default login text. Logged in, it picks the account as user name, then email,
     * then phone number, then the literal "NULL"; name and email must be non-empty while the phone
     * needs only to be non-null. The lite build puts the account inside the formatted id string,
     * while the normal build formats that string with an empty argument and shows the account in
     * accountInfo2.
     */
    private void updateBoardUserInfo() {
        FSUserInfo fsUserInfo = mFSStateBean.getUserInfo();

        if (fsUserInfo == null || !mFSStateBean.getIsLoggedIn()) {
            Log.d(TAG, "loginState: " + mFSStateBean.getIsLoggedIn() + " ; userInfo is null: " + (fsUserInfo == null));

            if (!BoardUtils.isLiteVersion()) {
                accountInfo2.setText("");
            }
            if (mFSStateBean != null && mFSStateBean.isStartPanelFromDoLogin()) {
                accountInfo.setText(getResources().getString(R.string.fs_panel_logging_in));
            } else {
                accountInfo.setText(getResources().getString(R.string.fs_panel_id_login_default_state));
            }
        } else {
            String notificationAccount;
            if (!TextUtils.isEmpty(fsUserInfo.getUserName())) {
                notificationAccount = fsUserInfo.getUserName();
            } else if (!TextUtils.isEmpty(fsUserInfo.getUserEmail())) {
                notificationAccount = fsUserInfo.getUserEmail();
            } else if (fsUserInfo.getPhoneNumber() != null) {
                notificationAccount = fsUserInfo.getPhoneNumber();
            } else {
                notificationAccount = "NULL";
            }
            if (notificationAccount.equals(lastUserName)) {
                return;
            } else {
                lastUserName = notificationAccount;
            }
            Log.d("LogConnect", "PanelWindowView 7. updateBoardXXXInfo:" + fsUserInfo);
            Log.d(TAG, "loginState: " + mFSStateBean.getIsLoggedIn() + " ; userInfo is null: " + (fsUserInfo == null) + "  display userInfo successfully");
            if (BoardUtils.isLiteVersion()) {
                accountInfo.setText(getResources().getString(R.string.fs_panel_id_info, notificationAccount));
            } else {
                accountInfo.setText(getResources().getString(R.string.fs_panel_id_info, ""));

                accountInfo2.setText(notificationAccount);
            }
        }
    }

    public void callBackUpdateWifiInfo() {
        this.post(this::updateWifiInfo);
    }


    /**
     * The SSID is fetched again when the cached one is null or equals the localized "connected"
     * string, and the result is written back to the bean; for example, SSID "Home" shows as "Wi-Fi
     * : Home" left-to-right and "Home: Wi-Fi" right-to-left.
     */
    private void updateWifiInfo() {
        wifiId = mFSStateBean.getWifiSSID();
        if (wifiId == null || wifiId.equals(getResources().getString(R.string.connection_connected))) {
            wifiId = NetWorkUtils.getWifiSSID(getContext());
            mFSStateBean.setWifiSSID(wifiId);
        }
        if (isRtl()) {
            wifiId += ": Wi-Fi";
        } else {
            wifiId = "Wi-Fi : " + wifiId;
        }
        netInfo.setText(wifiId);
    }

    /**
     * Removes device types from the list the state bean returns: tablets keep only Windows
     * devices; phones drop Android phones unless isRowProduct is set, in which case they keep only
     * Windows; and without isSupportLDPP phones also keep only Windows. For example, a phone that
     * is not a row product and supports LDPP turns [phone, tablet, Windows] into [tablet,
     * Windows].
     */
    private synchronized void filterDeviceInfoList() {
        CopyOnWriteArrayList<FSDeviceInfo> deviceInfoList = mFSStateBean.getFsDeviceList();
        if (BoardUtils.isTabletDevice(getContext())) {
            deviceInfoList.removeIf(fsDeviceInfo -> fsDeviceInfo.getDeviceType() != FSDeviceInfo.DEVICE_TYPE_WINDOWS);
        } else {
            if (!BoardUtils.isRowProduct) {
                deviceInfoList.removeIf(info -> info.getDeviceType() == FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE);
            } else {
                deviceInfoList.removeIf(info -> info.getDeviceType() != FSDeviceInfo.DEVICE_TYPE_WINDOWS);
            }
            if (!BoardUtils.isSupportLDPP) {
                deviceInfoList.removeIf(info -> info.getDeviceType() != FSDeviceInfo.DEVICE_TYPE_WINDOWS);
            }
        }
    }

    /**
     * The gate and the state check run on the caller's thread before posting; in the device layout
     * only the lists refresh, and any other layout gets a full updatePanelWindowUI.
     */
    public void callBackUpdatePanelDeviceViewArea() {
        if (!checkIfCanUpdateDeviceList()) return;
        if (mCurrentUIState == UI_STATE.LOGINED_AND_DEVICE_UI) {
            this.post(this::updatePanelDeviceViewArea);
        } else {
            this.post(this::updatePanelWindowUI);
        }
    }

    /**
     * Blocks list updates while streaming, and while the current device is in any state but
     * normal, such as connecting, so the lists stay still during a connection attempt.
     */
    private Boolean checkIfCanUpdateDeviceList() {
        if (mCurrentUIState == UI_STATE.APP_STREAMING_CONNECTED_UI ||
                (mFSStateBean.getFsDeviceInfo() != null && mFSStateBean.getFsDeviceInfo().getDeviceState() != FSDeviceInfo.DEVICE_STATE_NORMAL)) {
            return false;
        }
        return true;
    }

    /**
     * Filters the list first, then splits it by isMyDevice into same-ID devices and nearby
     * devices; the nearby area is updated only when isSupportLDPP is set.
     */
    private void updatePanelDeviceViewArea() {
        filterDeviceInfoList();
        List<FSDeviceInfo> ldppDeviceInfoList = new ArrayList<>();
        List<FSDeviceInfo> sameIDDeviceInfoList = new ArrayList<>();

        for (FSDeviceInfo deviceInfo : mFSStateBean.getFsDeviceList()) {
            if (deviceInfo.isMyDevice()) {
                sameIDDeviceInfoList.add(deviceInfo);
            } else {
                ldppDeviceInfoList.add(deviceInfo);
            }
        }

        if (BoardUtils.isSupportLDPP) {
            updateLDPPAreaInfo(ldppDeviceInfoList);
        }
        updateSameIDAreaInfo(sameIDDeviceInfoList);
    }

    /**
     * Nearby devices are listed only when some exist and Bluetooth is on. Otherwise, Bluetooth off
     * shows the "not on" text and the enable button, while no devices or no adapter shows the
     * searching text; the scroll listener's initView is posted so it runs after the list has new
     * data.
     */
    private void updateLDPPAreaInfo(List<FSDeviceInfo> ldppDeviceInfoList) {
        if (ldppDeviceInfoList.size() != 0 && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            showNearbyDevices();
            if (mCircleMenuAdapterNearby != null) {
                mCircleMenuAdapterNearby.setDeviceInfoData(ldppDeviceInfoList);
                recyclerViewNearby.post(
                        () -> deviceListOnScrollListenerNearby.initView()
                );
            }
        } else {
            showNearbyInfos();
            if (bluetoothAdapter == null) {
                Log.e(TAG, "bluetoothAdapter == null");
            }
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                nearbyInfo.setText(getResources().getString(R.string.fs_panel_bluetooth_not_on));
                buttonEnableBluetooth.setVisibility(VISIBLE);
            } else {
                nearbyInfo.setText(getResources().getString(R.string.fs_panel_device_searching));
                nearbyInfoDetail.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * An empty same-ID list shows the not-found text with the reset hint; otherwise the list is
     * filled and its scroll listener is initialised on a later pass.
     */
    private void updateSameIDAreaInfo(List<FSDeviceInfo> sameIDDeviceInfoList) {
        if (sameIDDeviceInfoList.size() == 0) {
            showSameIDInfos();
            sameIDInfo.setText(getResources().getString(R.string.fs_panel_device_not_found));
            sameIDInfoDetail.setVisibility(VISIBLE);
            sameIDInfoDetailRest.setVisibility(VISIBLE);
            showResetUDSCacheTextUI();
        } else {
            showSameIDDevices();
            if (mCircleMenuAdapterSameID != null) {
                mCircleMenuAdapterSameID.setDeviceInfoData(sameIDDeviceInfoList);
                recyclerViewSameID.post(
                        () -> deviceListOnScrollListenerSameID.initView()
                );
            }
        }
    }

    // Appends a clickable reset link to the empty same-ID hint when logged in.
    private void showResetUDSCacheTextUI() {
        String emptySameIDInfo2_1 = getContext().getResources().getString(R.string.empty_device_info_sameid_2_with_reset1);
        String resetTitle = getContext().getResources().getString(R.string.fs_panel_dialog_info_reset);
        Boolean isLogin = mFSStateBean.getIsLoggedIn();
        Log.d(TAG, "login state is: " + isLogin);
        if (isLogin) {
            String resetTitleDesc;
            // For the zh-CN locale a space separates the hint from the reset title; every other
            // locale joins them directly.
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                resetTitleDesc = emptySameIDInfo2_1 + " " + resetTitle;
            } else {
                resetTitleDesc = emptySameIDInfo2_1 + resetTitle;
            }
            // The span is measured from the end so it covers exactly the reset title; a
            // 20-character string ending in a 5-character title gives start 15 and end 20.
            int start = resetTitleDesc.length() - resetTitle.length();
            int end = resetTitleDesc.length();
            SpannableString spannableString = new SpannableString(resetTitleDesc);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d(TAG, "click reset text");
                    ResetConfirmDialog dialog = new ResetConfirmDialog(getContext(), PanelWindowView.this);
                    dialog.show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Drops the default link underline; the colour span below marks the link
                    // instead.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.fs_panel_close_button_color));
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sameIDInfoDetailRest.setText(spannableString);
            // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
            sameIDInfoDetailRest.setMovementMethod(LinkMovementMethod.getInstance());
            // The pressed-link highlight uses the fs_panel_bg_color resource rather than the
            // default highlight colour.
            sameIDInfoDetailRest.setHighlightColor(getResources().getColor(R.color.fs_panel_bg_color));
        } else {
            // When logged out the reset line is hidden, since the reset dialog is offered only to
            // a logged-in user.
            sameIDInfoDetailRest.setVisibility(GONE);
        }
    }


    /**
     * Needs a current device in the state bean; a device type other than phone, tablet or Windows
     * leaves the previous icon in place.
     */
    private void updateConnectedViewInfo() {
        ((TextView) connectingLayout.findViewById(R.id.tv_own_device)).setText(selfDeviceName);
        ((TextView) connectingLayout.findViewById(R.id.tv_connected_device_name)).setText(mFSStateBean.getFsDeviceInfo().getDeviceName());

        ImageView imageView = connectingLayout.findViewById(R.id.iv_connected_device);
        switch (mFSStateBean.getFsDeviceInfo().getDeviceType()) {
            case FSDeviceInfo.DEVICE_TYPE_ANDROID_PHONE:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_connected_phone));
                break;
            case FSDeviceInfo.DEVICE_TYPE_ANDROID_TABLET:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_connected_pad));
                break;
            case FSDeviceInfo.DEVICE_TYPE_WINDOWS:
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_connected_pc));
                break;
        }
        if (mFSStateBean.getIsMirror()) {
            mTvRecentAreaTips.setText(getContext().getString(R.string.connected_state_banner_mirror));
        } else {
            mTvRecentAreaTips.setText(getContext().getString(R.string.connected_state_banner_application));
        }
    }

    /**
     * Each show* helper sets the full visibility of its area, so callers make only the extra views
     * visible afterwards.
     */
    private void showNearbyInfos() {
        linearLayoutRecyclerViewNearby.setVisibility(GONE);
        linearLayoutMaskShadowNearby.setVisibility(GONE);
        linearLayoutNearbyNotFound.setVisibility(VISIBLE);
        buttonEnableBluetooth.setVisibility(GONE);
        nearbyInfo.setVisibility(VISIBLE);
        nearbyInfoDetail.setVisibility(GONE);
    }

    private void showNearbyDevices() {
        linearLayoutRecyclerViewNearby.setVisibility(VISIBLE);
        linearLayoutMaskShadowNearby.setVisibility(VISIBLE);
        linearLayoutNearbyNotFound.setVisibility(GONE);
        buttonEnableBluetooth.setVisibility(GONE);
        nearbyInfo.setVisibility(GONE);
        nearbyInfoDetail.setVisibility(GONE);
    }


    private void showSameIDInfos() {
        linearLayoutRecyclerViewSameID.setVisibility(GONE);
        linearLayoutMaskShadowSameID.setVisibility(GONE);
        linearLayoutSameIDNotFound.setVisibility(VISIBLE);
        buttonDoLogin.setVisibility(GONE);
        buttonConnectWifi.setVisibility(GONE);
        sameIDInfo.setVisibility(VISIBLE);
        sameIDInfoDetail.setVisibility(GONE);
        sameIDInfoDetailRest.setVisibility(GONE);
    }

    private void showSameIDDevices() {
        linearLayoutRecyclerViewSameID.setVisibility(VISIBLE);
        linearLayoutMaskShadowSameID.setVisibility(VISIBLE);
        linearLayoutSameIDNotFound.setVisibility(GONE);
        buttonDoLogin.setVisibility(GONE);
        buttonConnectWifi.setVisibility(GONE);
        sameIDInfo.setVisibility(GONE);
        sameIDInfoDetail.setVisibility(GONE);
        sameIDInfoDetailRest.setVisibility(GONE);
    }

    // Set default state of the basic UI for each scene.
    private void showPanelNormalBasic() {
        // shouldDraw is read by DevicePanelLayout; postInvalidate below asks it to redraw with the
        // new value.
        mDevicePanelLayout.shouldDraw = true;
        accountAndNetInfoLayout.setVisibility(VISIBLE);
        bannerNearby.setVisibility(VISIBLE);
        bannerSameID.setVisibility(VISIBLE);
        freestyleInfoBanner.setVisibility(VISIBLE);
        connectingLayout.setVisibility(GONE);
        linearLayoutDisConnecting.setVisibility(GONE);
        mDevicePanelLayout.postInvalidate();
        mTvRecentAreaTips.setText(selfDeviceName);
        // Without isSupportLDPP the whole nearby area is hidden and the three placeholder rows are
        // shown.
        if (!BoardUtils.isSupportLDPP) {
            bannerNearby.setVisibility(GONE);
            linearLayoutRecyclerViewNearby.setVisibility(GONE);
            linearLayoutNearbyNotFound.setVisibility(GONE);
            linearLayoutMaskShadowNearby.setVisibility(GONE);
            rowPlaceholderView1.setVisibility(VISIBLE);
            rowPlaceholderView2.setVisibility(VISIBLE);
            rowPlaceholderView3.setVisibility(VISIBLE);
        }
    }

    /**
     * The state is recorded before updateBoardUserInfo runs; the logging-in case hides the login
     * button and swaps the prompt text.
     */
    private void switchToNotLoggedInUI() {
        showPanelNormalBasic();
        showSameIDInfos();
        buttonDoLogin.setVisibility(VISIBLE);
        sameIDInfo.setText(getResources().getString(R.string.fs_panel_not_login));
        if (mFSStateBean != null && mFSStateBean.isStartPanelFromDoLogin()) {
            buttonDoLogin.setVisibility(GONE);
            sameIDInfo.setText(getResources().getString(R.string.fs_panel_logging_in));
        } else {
            buttonDoLogin.setVisibility(VISIBLE);
            sameIDInfo.setText(getResources().getString(R.string.fs_panel_not_login));
        }

        mCurrentUIState = UI_STATE.NOT_LOGIN_UI;
        updateBoardUserInfo();
    }

    /**
     * Presets the empty same-ID view and reset hint, then updatePanelDeviceViewArea replaces them
     * with the device lists when devices exist.
     */
    private void switchToLoginedAndDeviceUI() {
        showPanelNormalBasic();
        buttonDoLogin.setVisibility(GONE);
        sameIDInfo.setVisibility(VISIBLE);
        sameIDInfo.setText(getResources().getString(R.string.fs_panel_device_not_found));
        sameIDInfoDetail.setVisibility(VISIBLE);
        sameIDInfoDetailRest.setVisibility(VISIBLE);
        showResetUDSCacheTextUI();
        mCurrentUIState = UI_STATE.LOGINED_AND_DEVICE_UI;
        updateBoardUserInfo();
        updatePanelDeviceViewArea();
    }


    /**
     * Recent apps are rebuilt only when leaving the streaming layout; the check reads the previous
     * state before it is overwritten.
     */
    private void switchToWiFiUnconnectedUI() {
        showPanelNormalBasic();
        showSameIDInfos();
        sameIDInfo.setText(getResources().getString(R.string.fs_panel_no_network_connected));
        buttonConnectWifi.setVisibility(VISIBLE);
        netInfo.setText(getResources().getString(R.string.fs_panel_net_info));
        if (mCurrentUIState == UI_STATE.APP_STREAMING_CONNECTED_UI) {
            updateRecentApp();
        }
        mCurrentUIState = UI_STATE.WIFI_UNCONNECTED_UI;
    }

    /**
     * Hides every list, banner and placeholder row and shows the connected view, which needs a
     * current device in the state bean.
     */
    private void switchToAppStreamConnectedUI() {
        mDevicePanelLayout.shouldDraw = false;
        accountAndNetInfoLayout.setVisibility(GONE);
        bannerNearby.setVisibility(GONE);
        bannerSameID.setVisibility(GONE);
        freestyleInfoBanner.setVisibility(GONE);
        linearLayoutRecyclerViewNearby.setVisibility(GONE);
        linearLayoutRecyclerViewSameID.setVisibility(GONE);
        linearLayoutNearbyNotFound.setVisibility(GONE);
        linearLayoutSameIDNotFound.setVisibility(GONE);
        rowPlaceholderView1.setVisibility(GONE);
        rowPlaceholderView2.setVisibility(GONE);
        rowPlaceholderView3.setVisibility(GONE);
        connectingLayout.setVisibility(VISIBLE);
        linearLayoutDisConnecting.setVisibility(VISIBLE);
        updateConnectedViewInfo();
        mDevicePanelLayout.postInvalidate();

        mCurrentUIState = UI_STATE.APP_STREAMING_CONNECTED_UI;

        mDevicePanelLayout.displayLoadingAnim(true, true);

        announceForAccessibility("The current application is in the application projection state");
    }


    /**
     * Entry point for background callers; the layout choice runs on the UI thread.
     */
    public void callBackUpdatePanelWindowUI() {
        this.post(this::updatePanelWindowUI);
    }

    /**
     * The order sets precedence: no Wi-Fi wins over logged out, which wins over connected or idle.
     * Only the idle state refreshes the device name.
     */
    private void updatePanelWindowUI() {
        if (!mFSStateBean.getIsWifiConnected()) {
            switchToWiFiUnconnectedUI();
            return;
        }
        if (!mFSStateBean.getIsLoggedIn()) {
            switchToNotLoggedInUI();
            return;
        }
        if (mFSStateBean.getIsConnected()) {
            switchToAppStreamConnectedUI();
        } else {
            switchToLoginedAndDeviceUI();
            updatePanelDeviceName();
        }
    }

    /**
     * Reads the name fresh from BoardUtils instead of using the selfDeviceName cached at
     * inflation.
     */
    private void updatePanelDeviceName() {
        if (mTvRecentAreaTips != null && getContext() != null) {
            mTvRecentAreaTips.setText(BoardUtils.getDeviceName(getContext()));
        }
    }

}
