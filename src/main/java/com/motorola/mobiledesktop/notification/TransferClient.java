package com.motorola.mobiledesktop.notification;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

/**
 * 双向消息传输
 */
public abstract class TransferClient {
    /**
     * 传输回调
     */
    public interface TransferCallback {
        /**
         * 回调事件
         *
         * @return 是否消费了事件
         */
        <T> boolean onEventFromPhone(T data);
    }

    /**
     * register a TransferCallback
     */
    public abstract void registerCallback(TransferCallback callback);

    /**
     * unregister TransferCallback
     */
    public abstract void unregisterCallback(TransferCallback callback);

    /**
     * 处理远程传输来的事件
     */
    public abstract boolean handleEventFromPc(RemoteClient remoteClient, String jsonStr);
}
