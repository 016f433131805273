/*
 * Test screen that reads the device's Wi-Fi address, shows an srtp URL built from it, and lets
 * buttons drive a WebcamManager. Setup waits for the camera permission: onCreate either runs init
 * directly or requests the permission, and onRequestPermissionsResult runs init on grant or shows
 * a dialog that closes the screen. init fills streamUrl and webcamManager, which onClick then uses
 * to send versioned JSON commands and to start or stop the host service. The listener handed to
 * startHostService stops the service again when it reports message 3, and onDestroy stops it as
 * well.
 */
package com.motorola.mobiledesktop.webcam.testui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.motorola.mobiledesktop.webcam.WebcamManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.Locale;

public class IpCameraActivity extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "IpCameraActivity";
    private TextView ipTextView;

    WebcamManager webcamManager;

    private String streamUrl;

    /**
     * Receives service events once startHostService has been called with it; a message value of 3
     * triggers stopScreenCapture, and any other value is only logged.
     */
    private WebcamManager.CallbackListener callbackListener = new WebcamManager.CallbackListener() {
        @Override
        public void onMessage(int message, int port, String name, String tag) {
            AppLog.debug(TAG, "onMessage message:"+message+", port:"+port+", UVC:"+tag);
            if (message == 3) {
                stopScreenCapture();
            }
        }

        @Override
        public void onError(int what, String msg) {

        }
    };

    /**
     * Local and peer addresses passed to startHostService; hostIp is replaced by the Wi-Fi address
     * when getWifiStreamUrl finds a non-zero one, while peerIp is never changed here.
     */
    private String hostIp = "192.168.201.161";
    private String peerIp = "192.168.201.162";

    /**
     * Holds 0 or 1; it is flipped on each change_angle click and sent as the state value.
     */
    private int rotationState = 0;

    /**
     * Zoom value sent with cmd 9; it climbs in steps of 10 up to maxZoomLevel, then wraps to 0.
     */
    private int zoomLevel = 0;
    private int maxZoomLevel = 100;

    /**
     * Checked in onCreate and passed to the permission request; onRequestPermissionsResult reads
     * only the first result, so it depends on this array holding the single CAMERA entry.
     */
    private static String[] requiredPermissions = new String[]{android.Manifest.permission.CAMERA};

    private void startScreenCapture() {
        // streamUrl is empty when no Wi-Fi connection info was available and null if init has not
        // run, and in both cases only a toast is shown. The service itself is started with hostIp
        // and peerIp, not with the URL.
        if ((streamUrl != null) && !streamUrl.isEmpty()) {
            webcamManager.startHostService(callbackListener, hostIp, peerIp, 6466, false);
            AppLog.debug(TAG, "StartScreenCapture: ");
        } else {
            Toast.makeText(this, "network abnormal\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopScreenCapture() {
        // webcamManager is assigned only in init, so this guard covers onDestroy after the
        // permission was refused.
        if (webcamManager == null) {
            return;
        }
        webcamManager.stopHostService();
        AppLog.debug(TAG, "StopScreenCapture: ");
    }

    private String getWifiStreamUrl() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        // Get WiFi status
        WifiInfo info = wm.getConnectionInfo();
        String wifiInfo = "";

        if (info != null) {
            // getIpAddress packs the octets low byte first, so they are taken from the lowest byte
            // upward; for example 0x04030201 formats as 1.2.3.4. Locale.ENGLISH keeps the digits
            // ASCII.
            int address = info.getIpAddress();
            String ip = String.format(Locale.ENGLISH,
                    "%d.%d.%d.%d", address & 0xff, 255 & (address >> 8),
                    255 & (address >> 16), 255 & (address >> 24));
            if ((!ip.equalsIgnoreCase("0.0.0.0"))) {
                hostIp = ip;
            }

            AppLog.debug(TAG, "wifi ip: " + hostIp);

            String streamUrl = wifiInfo + "srtp://";
            streamUrl += ip;
            streamUrl += ":";
            streamUrl += "6464";
            wifiInfo = streamUrl;
        }

        return wifiInfo;
    }

    private void showPermissionDialog() {
        // Shown when the camera permission is refused; its only button ends the activity, so the
        // screen cannot be used without the permission.
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle("warning")
                .setMessage("pls apply camera Permission firstly")
                .setPositiveButton("sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    private void init() {
        // onClick and startScreenCapture use webcamManager, which is first assigned here, so this
        // has to run before the buttons are used.
        streamUrl = getWifiStreamUrl();
        if (streamUrl != null) {
            ipTextView.setText(streamUrl);
        }
        webcamManager = WebcamManager.getInstance(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each button sends a JSON command with ver 1 and a cmd number; cmd 8, 9 and 10 add a data
        // object.
        if (viewId == R.id.get_camera_devices) {
            String command = "{\"ver\": 1,\"cmd\": 3}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.switch_camera) {
            String command = "{\"ver\": 1,\"cmd\": 4}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.get_camera_status) {
            String command = "{\"ver\": 1,\"cmd\": 5}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.mute_camera) {
            String command = "{\"ver\": 1,\"cmd\": 6}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.camera_flash) {
            String command = "{\"ver\": 1,\"cmd\": 7}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.change_angle) {
            // The first click sends state 1, the next state 0, and so on, with rotationState
            // keeping the last value sent.
            if (rotationState == 0) {
                rotationState = 1;
                String command = "{\"ver\": 1,\"cmd\": 8, \"data\": {\"state\": 1}}";
                webcamManager.handleCommand(command);
            } else {
                rotationState = 0;
                String command = "{\"ver\": 1,\"cmd\": 8, \"data\": {\"state\": 0}}";
                webcamManager.handleCommand(command);
            }
        } else if (viewId == R.id.camera_zoom) {
            // Trace: from 90 the click sends 100; at 100 the check fails, so the next click sends
            // 0, and the sequence runs 10, 20 and on to 100, then 0.
            if (zoomLevel < maxZoomLevel) {
                zoomLevel += 10;
            } else {
                zoomLevel = 0;
            }
            String command = "{\"ver\": 1,\"cmd\": 9, \"data\": {\"state\": " + zoomLevel + "}}";
            webcamManager.handleCommand(command);
        } else if (viewId == R.id.change_subject) {
            // All three data fields are sent as 0 every time.
            String command = "{\"ver\": 1,\"cmd\": 10, \"data\": {\"state\": 0, \"sensitivity\": 0, \"size\": 0}}";
            webcamManager.handleCommand(command);
        }  else if (viewId == R.id.start_ipcamera) {
            startScreenCapture();
        } else if (viewId == R.id.stop_ipcamera) {
            stopScreenCapture();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcamera);

        bindViews();

        // Runtime permission requests exist only from API 23, so older versions go straight to
        // init.
        int sysVer = Build.VERSION.SDK_INT;
        //  检测6.0以上权限，不同级别的权限申请方式不同
        if (sysVer > 22) {// Build.VERSION_CODES.M 及以上
            if (!checkPermissions(requiredPermissions)) {//校验是否获取权限
                // 10001 is the request code matched in onRequestPermissionsResult; init is
                // deferred until that callback.
                ActivityCompat.requestPermissions(this, requiredPermissions, 10001);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        // Stops the host service so it does not outlive this screen; the null guard in
        // stopScreenCapture covers the case where init never ran.
        stopScreenCapture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as refusal and shows
        // the dialog.
        if (requestCode == 10001) {
            //  权限申请回调，grantResults数组与权限列表对应，里面存的是每个权限的申请结果

            if(grantResults.length>0&& grantResults[0]== PackageManager.PERMISSION_GRANTED){
                init();
            } else{
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //  权限申请
    private boolean checkPermissions(String[] permissions) {
        // Returns false at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {//校验是否取得权限
                return false;
            }
        }
        return true;
    }

    private void bindViews() {
        // init writes to ipTextView, so this must run before init, as onCreate does.
        ipTextView = findViewById(R.id.line2);
    }
}
