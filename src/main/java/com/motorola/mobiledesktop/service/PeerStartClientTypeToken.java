/*
 * Gson type token for a RemoteClient carrying ReceivePeerStartData, keeping that generic argument
 * at runtime.
 */
package com.motorola.mobiledesktop.service;

import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.beans.AppStreamData;

class PeerStartClientTypeToken extends TypeToken<RemoteClient<AppStreamData.ReceivePeerStartData>> {
}
