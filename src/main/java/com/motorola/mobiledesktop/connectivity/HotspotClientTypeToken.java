/*
 * Captures the generic type RemoteClient<HotspotData> so Gson can deserialize that parameterized
 * type.
 */
package com.motorola.mobiledesktop.connectivity;

import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.beans.HotspotData;

class HotspotClientTypeToken extends TypeToken<RemoteClient<HotspotData>> {

}
