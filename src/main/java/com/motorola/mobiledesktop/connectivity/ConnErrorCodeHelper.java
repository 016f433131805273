/*
 * Turns a bit-packed connection error code into a string resource id for the failure message, with
 * 0 meaning no known message. The first matching flag in a fixed priority order wins. The location
 * bit is checked afterwards and can replace that choice, depending on the device's location
 * setting and permission. The other public checks test single flags or exact whole values for
 * callers elsewhere.
 */
package com.motorola.mobiledesktop.connectivity;

import android.content.Context;

import app.util.AppLog;
import util.PermissionChecker;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.readyfor.plugin.appstreaming.R;

public class ConnErrorCodeHelper {

  public static int getWsFailMessageId(Context context, int errorCode) {
    AppLog.debug("ConnErrorCodeHelper", "isWsFailed errorCode:" + Integer.toBinaryString(errorCode));
    // The result stays zero when no handled bit is set; WSFailDialogActivity treats 0 as nothing
    // to show.
    int wsErrorCode = 0;
    // The order sets priority: for 0x100000 | 0x2000, the no-network message wins over the Wi-Fi
    // timeout one.
    if (isNoNetworkError(errorCode)) {
      wsErrorCode = R.string.no_network_available;
    } else if (isVpnEnabledError(errorCode)) {
      wsErrorCode = R.string.miracast_vpn_tip;
    } else if (isWifiTimeoutError(errorCode)) {
      wsErrorCode = R.string.response_error_wifi_timeout;
    } else if (isVpnError(errorCode)) {
      wsErrorCode = R.string.miracast_vpn_tip;
    } else if (isUsbNotSupported(errorCode)) {
      wsErrorCode = R.string.usb_connect_not_support;
    }

    // This runs after the chain, so for 0x100 | 0x100000 the location-based message replaces the
    // no-network one.
    if (isLocationOffError(errorCode)) {
      if (!DesktopUtils.isLocationEnabled(context)) {
        wsErrorCode = R.string.connect_fail_wifi_direct_location_off;
      } else {
        if (!PermissionChecker.hasFineLocationPermission(context)) {
          wsErrorCode = R.string.main_core_location_permission_grant;
        } else {
          wsErrorCode = R.string.connect_fail_wifi_direct_connected;
        }
      }
    }
    return wsErrorCode;
  }

  private static boolean isVpnError(int errorCode) {
    // Two separate bits both map to the VPN tip, but they rank below the no-network, VPN-enabled
    // and Wi-Fi timeout checks.
    return (errorCode & 0x20000) != 0 || (errorCode & 0x200) != 0;
  }

  /**
   * The checks for the 0x10000000 to 0x40000000 codes compare the whole value, not a bit, so any
   * extra bit makes them false.
   */
  public static boolean isMultiUserNotSupportedError(int errorCode) {
    return errorCode == 0x40000000;
  }

  private static boolean isUsbNotSupported(int errorCode) {
    return (errorCode & 0x10000) != 0;
  }

  private static boolean isNoNetworkError(int errorCode) {
    return (errorCode & 0x100000) != 0;
  }

  public static boolean isHotspotOnError(int errorCode) {
    return (errorCode & 0x400000) != 0;
  }

  private static boolean isVpnEnabledError(int errorCode) {
    return (errorCode & 0x200000) != 0;
  }

  public static boolean isRdpConnectTimeoutError(int errorCode) {
    return errorCode == 0x20000000;
  }

  public static boolean isRdpExceptionDisconnectError(int errorCode) {
    return errorCode == 0x30000000;
  }

  public static boolean isPcInUseError(int errorCode) {
    return errorCode == 0x10000000;
  }

  public static boolean isWsClosedError(int errorCode) {
    return (errorCode & 0x1000000) != 0;
  }

  private static boolean isLocationOffError(int errorCode) {
    return (errorCode & 0x100) != 0;
  }

  private static boolean isWifiTimeoutError(int errorCode) {
    return (errorCode & 0x2000) != 0;
  }
}
