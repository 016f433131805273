/*
 * Routes a scanned code without a screen of its own. The BARCODE_RESULT extra is classified by
 * BarcodeParser, the unchanged string is forwarded to the matching connecting or result activity,
 * and this activity finishes on every path. Checks run in a fixed order, so dongle or RDP2 wins
 * over RDP3, then webcam, proxy, file and pair, with a final fallback to
 * BarcodeRdpConnectingActivity. File codes are first compared with discovered devices and
 * connected clients, so an existing channel is reported instead of reconnected.
 */
package com.motorola.mobiledesktop.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.scan.qrcode.BarcodeParser;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.CustomToast;

import java.util.List;

public class EmptyBardcodeConnectingActivity extends Activity {

    private BarcodeParser barcodeParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("EmptyBardcodeConnectingActivity", "onCreate "+toString());

        Intent intent = getIntent();
        String barcodeResult = intent.getStringExtra("BARCODE_RESULT");
        barcodeParser = new BarcodeParser(barcodeResult);

        // Anything the parser does not class as an RDP or dongle code is dropped without starting
        // another screen.
        if (!barcodeParser.isRdpOrDongleBarcode()) {
            finish();
            return;
        }

        // Dongle and RDP2 codes share the result screen; the later branches each hand the same raw
        // string to a dedicated connecting activity.
        if (barcodeParser.isDongleBarcode()||barcodeParser.isRdp2Barcode()) {
            Intent resultintent = new Intent(this, BarcodeResultActivity.class);
            resultintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(resultintent);
            finish();
        } else if (barcodeParser.isRdp3Barcode()) {
            Intent connectintent = new Intent(this, BarcodeRdpConnectingActivity.class);
            connectintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(connectintent);
            finish();
        } else if (barcodeParser.isWebcamBarcode()) {
            Intent connectintent = new Intent(this, BarcodeWebcamConnectingActivity.class);
            connectintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(connectintent);
            finish();
        } else if (barcodeParser.isProxyBarcode()) {
            Intent proxyconnectintent = new Intent(this, BarcodeProxyConnectingActivity.class);
            proxyconnectintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(proxyconnectintent);
            finish();
        } else if (barcodeParser.isFileBarcode()) {
            boolean fileConnected = false;

            // A file code counts as connected only if its client device id equals the id of a
            // device in the scan list; for scan ids a and b and code id b, the loop stops at b
            // with fileConnected true, and a null client never matches.
            List<DeviceBean> list = MotoDiscoveryManager.getInstance(this).getScanDeviceList();
            RemoteClient scanRemoteClient = barcodeParser.getScanBean().getWsData();
            AppLog.debug("EmptyBardcodeConnectingActivity", "onCreate list = "+ list.size());
            for (DeviceBean deviceBean : list){
                if ((scanRemoteClient!=null)&&(scanRemoteClient.getDeviceId().equals(deviceBean.getId()))){
                    fileConnected = true;
                    break;
                }
            }

            if (!fileConnected){
                Intent connectintent = new Intent(this, BarcodeFileConnectingActivity.class);
                connectintent.putExtra("BARCODE_RESULT", barcodeResult);
                startActivity(connectintent);
                AppLog.debug("EmptyBardcodeConnectingActivity", "onCreate start BarcodeFileConnectingActivity ");
            } else {
                // Even with a scan-list match, the connecting screen is skipped only when the
                // connectivity manager also has a connected client for that id; the device is then
                // recorded as a QR code device and a toast reports the existing channel.
                RemoteClient remoteClient = R4ConnectivityManager.getInstance(this).findConnectedRemoteClient(scanRemoteClient.getDeviceId());
                if (remoteClient!=null){
                    DeviceBean device = new DeviceBean(scanRemoteClient, "2");
                    MotoDiscoveryManager.getInstance(this).putQrcodeDevice(scanRemoteClient.getDeviceId(), device);
                    CustomToast.makeText(this, R.string.scan_file_channel_exist, Toast.LENGTH_LONG).show();
                    AppLog.warn("EmptyBardcodeConnectingActivity", "onCreate file qrcode channel already exist " );
                } else {
                    Intent connectintent = new Intent(this, BarcodeFileConnectingActivity.class);
                    connectintent.putExtra("BARCODE_RESULT", barcodeResult);
                    startActivity(connectintent);
                    AppLog.debug("EmptyBardcodeConnectingActivity", "onCreate start BarcodeFileConnectingActivity ");
                }
            }
            // Finishes on both file paths, including the one that starts no activity.
            finish();

        } else if (barcodeParser.isPairBarcode()) {
            Intent connectintent = new Intent(this, BarcodePairConnectingActivity.class);
            connectintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(connectintent);
            finish();
        } else { // default service id
            AppLog.debug("EmptyBardcodeConnectingActivity", "onCreate, there is not support this QR code, handle it as the default service id to start BarcodeRdpConnectingActivity ");
            Intent connectintent = new Intent(this, BarcodeRdpConnectingActivity.class);
            connectintent.putExtra("BARCODE_RESULT", barcodeResult);
            startActivity(connectintent);
            finish();
        }
    }
}
