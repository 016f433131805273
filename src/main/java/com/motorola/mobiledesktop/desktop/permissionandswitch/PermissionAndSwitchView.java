/*
 * Shows one row for each missing permission and each Bluetooth, Wi-Fi, location or hotspot setting
 * in the wrong state, and hides itself in favour of a hint view once everything is in order.
 * PermissionAndSwitchStatusHelper does the checks and reports through permissionListener, whose
 * callbacks set each row to GONE or VISIBLE. Tapping a row's text either hands a permission group
 * to the ChangeListener or opens a SwitchDialogManager dialog. setLayoutType must come first in
 * the setter chain, because it inflates the layout and creates the helper that the other setters,
 * refresh and onDetachedFromWindow use.
 */
package com.motorola.mobiledesktop.desktop.permissionandswitch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

/**
 * The constructors build an empty LinearLayout: nothing is inflated and no helper exists until
 * setLayoutType runs.
 */
public class PermissionAndSwitchView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "PermissionAndSwitchView";

    /**
     * Values 0 and 1 select pc_display_permission_and_switch and any other value selects
     * view_permission_and_switch; the same value is passed to the helper as its mode.
     */
    private int layoutType;

    /**
     * Set through setHintView. It must be in place before the helper reports fully-allowed status,
     * because onFullyAllowedChanged writes to it in both branches.
     */
    private View hintView;
    private SwitchDialogManager dialogManager;

    private LinearLayout layoutCoreFineLocation;
    private LinearLayout layoutCoreBluetoothConnect;
    private LinearLayout layoutBluetoothConnect;
    private LinearLayout layoutAccessFineLocation;
    private LinearLayout layoutCamera;
    private LinearLayout layoutRecordAudio;
    private LinearLayout layoutOffBluetooth;
    private LinearLayout layoutOffWifi;
    private LinearLayout layoutOffLocation;
    private LinearLayout layoutHotspot;
    private LinearLayout layoutManageExternalStorage;

    private TextView textCoreBluetoothConnect;
    private TextView textCoreFineLocation;
    private TextView textBluetoothConnect;
    private TextView textAccessFineLocation;
    private TextView textCamera;
    private TextView textRecordAudio;
    private TextView textOffBluetooth;
    private TextView textOffWifi;
    private TextView textOffLocation;
    private TextView textHotspot;
    private TextView textManageExternalStorage;

    /**
     * Receives permission requests raised by taps; the view itself never requests a permission.
     */
    private ChangeListener changeListener;

    /**
     * While false, regaining window focus leaves the rows as they are.
     */
    private boolean monitoring = true;

    private PermissionAndSwitchStatusHelper permissionController;

    /**
     * Receives the helper's results. Each callback maps one reported item to the row that asks the
     * user to act on it, and hides that row when the item needs no action.
     */
    private PermissionAndSwitchStatusHelper.StatusListener permissionListener =
            new PermissionAndSwitchStatusHelper.StatusListener() {

        @Override
        public void onAllowedChanged(boolean isAllowed) {
            // Only the not-allowed case does anything here: it hides the four switch rows. When
            // allowed, those rows are left for onSwitchChecked to set.
            if (!isAllowed) {
                layoutOffLocation.setVisibility(View.GONE);
                layoutOffBluetooth.setVisibility(View.GONE);
                layoutHotspot.setVisibility(View.GONE);
                layoutOffWifi.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPermissionChecked(String[] permissionGroups, boolean isGranted,
                boolean isCore) {
            super.onPermissionChecked(permissionGroups, isGranted, isCore);
            if (isCore) {
                // Only the first entry of the group picks the row, so a group such as
                // {BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE} drives the Bluetooth
                // row. A first entry not listed here changes no row.
                switch (permissionGroups[0]) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        layoutCoreFineLocation.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                    case Manifest.permission.BLUETOOTH_CONNECT:
                        layoutCoreBluetoothConnect.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                    // Record audio has a row only in the core branch, which matches onClick
                    // requesting it with isCore true.
                    case Manifest.permission.RECORD_AUDIO:
                        layoutRecordAudio.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                }

            } else {
                switch (permissionGroups[0]) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        layoutAccessFineLocation.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                    case Manifest.permission.BLUETOOTH_CONNECT:
                        layoutBluetoothConnect.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                    case Manifest.permission.CAMERA:
                        layoutCamera.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                    case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                        layoutManageExternalStorage.setVisibility(isGranted ? GONE : VISIBLE);
                        break;
                }
            }
        }

        @Override
        public void onSwitchChecked(String switchName, boolean isOn) {
            super.onSwitchChecked(switchName, isOn);

            switch (switchName) {
                case "BLUETOOTH":
                    // Undoes the disable made by the Bluetooth dialog's onConfirmed in onClick, so
                    // the text is tappable again if Bluetooth later goes off.
                    if (isOn) {
                        textOffBluetooth.setEnabled(true);
                    }
                    layoutOffBluetooth.setVisibility(isOn ? GONE : VISIBLE);
                    break;

                case "WIFI":
                    layoutOffWifi.setVisibility(isOn ? GONE : VISIBLE);
                    break;

                case "LOCATION":
                    layoutOffLocation.setVisibility(isOn ? GONE : VISIBLE);
                    break;

                case "HOTSPOT":
                    // The hotspot row asks to turn it off, so it shows while the hotspot is on.
                    layoutHotspot.setVisibility(isOn ? VISIBLE : GONE);
                    break;
            }
        }

        @Override
        public void onFullyAllowedChanged(boolean fullyAllowed) {
            super.onFullyAllowedChanged(fullyAllowed);
            // The whole view and the hint view swap places, so one of them is GONE while the other
            // is VISIBLE.
            if (fullyAllowed) {
                setVisibility(GONE);
                hintView.setVisibility(VISIBLE);
            } else {
                setVisibility(VISIBLE);
                hintView.setVisibility(GONE);
            }
        }

    };

    /**
     * Returns the helper's isAllowed; getPermssionAndSwitchResult below returns its isFullyAllowed
     * instead.
     */
    public boolean getPermissionResult() {
        return permissionController.isAllowed();
    }

    public boolean getPermssionAndSwitchResult() {
        return permissionController.isFullyAllowed();
    }

    @Override
    public void onClick(View v) {
        // Without a listener no tap does anything, so permission rows and switch rows alike stay
        // inert until setChangeListener is called.
        if (changeListener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_permission_core_fine_location) {
            // Permission rows only report the group and whether it is core. The listener performs
            // the request, and the rows change on a later refresh, such as when the window regains
            // focus.
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .ACCESS_FINE_LOCATION}, true);
        } else if (id == R.id.tv_permission_core_bluetooth_connct) {
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .BLUETOOTH_CONNECT}, true);
        } else if (id == R.id.tv_permission_bluetooth_connct) {
            // The non-core Bluetooth row requests three permissions at once, while the core row
            // above asks for BLUETOOTH_CONNECT alone.
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE}, false);
        } else if (id == R.id.tv_permission_access_fine_location) {
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .ACCESS_FINE_LOCATION}, false);
        } else if (id == R.id.tv_permission_camera) {
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .CAMERA}, false);
        } else if (id == R.id.tv_permission_record_audio) {
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .RECORD_AUDIO}, true);
        } else if (id == R.id.tv_on_hotspot) {
            // Switch rows open dialogs instead. The dialog manager returns early while a dialog of
            // the same kind is still showing, so repeated taps show only one.
            dialogManager.showHotspotOnDialogDefault(getContext());
        } else if (id == R.id.tv_off_wifi) {
            dialogManager.showWifiOffDialog(getContext());
        } else if (id == R.id.tv_off_location) {
            dialogManager.showLocationOffDialog(getContext());
        } else if (id == R.id.tv_off_bluetooth) {
            dialogManager.showBluetoothOffDialog(getContext(),
                    getContext().getString(R.string.main_bluetooth_connect_off),
                    new SwitchDialogManager.DialogCallback() {
                        @Override
                        public void onConfirmed() {
                            // Greys out the Bluetooth text once the user agrees to turn Bluetooth
                            // on, which blocks repeat taps until onSwitchChecked reports Bluetooth
                            // on.
                            textOffBluetooth.setEnabled(false);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        } else if (id == R.id.tv_permission_manage_external_storage) {
            changeListener.onStartRequestPermission(new String[]{Manifest.permission
                    .MANAGE_EXTERNAL_STORAGE}, false);
        }
    }

    public PermissionAndSwitchView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.debug(TAG, "onDetachedFromWindow()");
        // The helper exists only after setLayoutType has run; once it is destroyed here, nothing
        // in this view creates it again unless setLayoutType is called.
        permissionController.destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        AppLog.debug(TAG, "onWindowFocusChanged() hasWindowFocus: " + hasWindowFocus);
        // While monitoring, status is re-read each time the window regains focus, so changes made
        // while another window had focus show up here.
        if (hasWindowFocus && monitoring) {
            refresh();
        }
    }

    public PermissionAndSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PermissionAndSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        if(layoutType == 0 || layoutType == 1) {
            inflate(getContext(), R.layout.pc_display_permission_and_switch, this);
        } else {
            inflate(getContext(), R.layout.view_permission_and_switch, this);
        }
        dialogManager = new SwitchDialogManager();

        // The view's context must be an Activity, because any other context makes this cast throw.
        permissionController = new PermissionAndSwitchStatusHelper((Activity) getContext());
        permissionController.setMode(layoutType);
        permissionController.setStatusListener(permissionListener);

        layoutCoreFineLocation = findViewById(R.id.ll_permission_core_fine_location);
        textCoreFineLocation = findViewById(R.id.tv_permission_core_fine_location);

        layoutCoreBluetoothConnect = findViewById(R.id.ll_permission_core_bluetooth_connct);
        textCoreBluetoothConnect = findViewById(R.id.tv_permission_core_bluetooth_connct);

        layoutBluetoothConnect = findViewById(R.id.ll_permission_bluetooth_connct);
        textBluetoothConnect = findViewById(R.id.tv_permission_bluetooth_connct);

        layoutAccessFineLocation = findViewById(R.id.ll_permission_access_fine_location);
        textAccessFineLocation = findViewById(R.id.tv_permission_access_fine_location);

        layoutCamera = findViewById(R.id.ll_permission_camera);
        textCamera = findViewById(R.id.tv_permission_camera);

        layoutRecordAudio = findViewById(R.id.ll_permission_record_audio);
        textRecordAudio = findViewById(R.id.tv_permission_record_audio);


        layoutOffBluetooth = findViewById(R.id.ll_off_bluetooth);
        textOffBluetooth = findViewById(R.id.tv_off_bluetooth);

        layoutOffWifi = findViewById(R.id.ll_off_wifi);
        textOffWifi = findViewById(R.id.tv_off_wifi);

        layoutOffLocation = findViewById(R.id.ll_off_location);
        textOffLocation = findViewById(R.id.tv_off_location);

        layoutHotspot = findViewById(R.id.ll_on_hotspot);
        textHotspot = findViewById(R.id.tv_on_hotspot);

        layoutManageExternalStorage = findViewById(R.id.ll_permission_manage_external_storage);
        textManageExternalStorage = findViewById(R.id.tv_permission_manage_external_storage);

        // Every row's text gets the same listener, and onClick tells them apart by view id.
        textBluetoothConnect.setOnClickListener(this);
        textAccessFineLocation.setOnClickListener(this);
        textCamera.setOnClickListener(this);
        textRecordAudio.setOnClickListener(this);
        textHotspot.setOnClickListener(this);
        textOffBluetooth.setOnClickListener(this);
        textOffWifi.setOnClickListener(this);
        textOffLocation.setOnClickListener(this);

        textCoreBluetoothConnect.setOnClickListener(this);
        textCoreFineLocation.setOnClickListener(this);
        textManageExternalStorage.setOnClickListener(this);
    }

    /**
     * The setters return this so they can chain, for example
     * setLayoutType(1).setHintView(hint).setChangeListener(l).loadPermissionState().
     */
    public PermissionAndSwitchView setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /**
     * Like the other delegating setters below, this needs setLayoutType to have run first, since
     * permissionController is null until then.
     */
    public PermissionAndSwitchView setRequiredPermissions(String[][] permissionGroups) {
        permissionController.setRequiredPermissions(permissionGroups);
        return this;
    }

    /**
     * The mark calls go straight to the helper, which decides what each mark changes.
     */
    public PermissionAndSwitchView markBluetoothOn() {
        permissionController.markBluetoothOn();
        return this;
    }

    public PermissionAndSwitchView markHotspotOff() {
        permissionController.markHotspotOff();
        return this;
    }

    public PermissionAndSwitchView markLocationOn() {
        permissionController.markLocationOn();
        return this;
    }

    public PermissionAndSwitchView markWifiOn() {
        permissionController.markWifiOn();
        return this;
    }

    public PermissionAndSwitchView setHintView(View hintView) {
        this.hintView = hintView;
        return this;
    }

    public interface ChangeListener {
        public void onStartRequestPermission(String[] permissionGroup, boolean isCore);
    }

    /**
     * Results reach the rows only through permissionListener; this method returns nothing.
     */
    public void refresh() {
        permissionController.refreshStatus();
    }

    public void reset() {
    }

    /**
     * Monitoring only gates the focus-regain refresh in onWindowFocusChanged; explicit refresh
     * calls still work while it is stopped.
     */
    public PermissionAndSwitchView startMonitoring() {
        monitoring = true;
        return this;
    }

    public PermissionAndSwitchView stopMonitoring() {
        monitoring = false;
        return this;
    }

    /**
     * Checks permissions and switches once the view is attached, so the listener and hint view set
     * later in the same chain are in place when the result arrives.
     */
    public PermissionAndSwitchView loadPermissionState() {
        post(this::refresh);
        return this;
    }

    public PermissionAndSwitchView loadSwitchState() {
        // Calls loadPermissionState, so calling both methods posts two refreshes.
        return loadPermissionState();
    }

    /**
     * Runs inflation and helper creation immediately; see layoutType for which layout is chosen.
     */
    public PermissionAndSwitchView setLayoutType(int type) {
        this.layoutType = type;
        initViews();
        return this;
    }

    public PermissionAndSwitchView setExtraPermissions(String[][] permissions) {
        permissionController.setExtraPermissions(permissions);
        return this;
    }

    /**
     * Unlike refresh, this calls updateStatusIfChanged on the helper rather than refreshStatus.
     */
    public void release() {
        permissionController.updateStatusIfChanged();
    }
}
