/*
 * Maps numeric service ids to their helper singletons. createAll walks SERVICE_IDS and calls
 * createHelper for each one, so every listed helper is created, and its BaseServiceHelper
 * constructor registers it with the connectivity manager. createHelper also serves single lookups
 * and returns null for unknown ids.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;

import com.motorola.mobiledesktop.audio.RFAudioHelper;

public class ServiceHelperFactory {
    /**
     * The ids created eagerly by createAll. Id 998 is handled by createHelper but is not listed
     * here.
     */
    private static final int[] SERVICE_IDS = new int[] {
            1,
            3,
            13,
            2,
            17,
            5,
            9,
            10,
            16,
            15,
            20,
            21
    };

    /**
     * The returned helpers are discarded, so the calls are made only for their creation side
     * effects.
     */
    public static void createAll(Context context) {
        for (int serviceId : SERVICE_IDS) {
            createHelper(context.getApplicationContext(), serviceId);
        }
    }

    public static BaseServiceHelper createHelper(Context context, int serviceId) {
        switch (serviceId) {
            case 1:
                return RdpServiceHelper.getInstance(context);
            case 2:
                return FileExServiceHelper.getInstance(context);
            case 13:
                return HotspotServiceHelper.getInstance(context);
            case 5:
                return NtfServiceHelper.getInstance(context);
            case 9:
                return R4Clipboard.getInstance(context);
            case 3:
                return WebcamServiceHelper.getInstance(context);
            case 998:
                return QuickConnectServiceHelper.getInstance(context);
            case 10:
                return R4DisplayService.getInstance(context);
            case 16:
                return R4InputServiceHelper.getInstance(context);
            case 20:
                return FileExplorerServiceHelper.getInstance(context);
            case 21:
                return RFAudioHelper.getInstance(context);
            case 15:
                return AppStreamHelper.getInstance(context);
            case 17:
                return AppStreamListServiceHelper.getInstance(context);
            // Unknown ids, including 18 and 19, return null, so callers must check the result.
            default:
                return null;
        }
    }
}
