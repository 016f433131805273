/*
 * Routes sends to transport channels by number: key 0 is UsbChannel, 1 BleChannel, 2
 * QrCodeChannel, 3 WifiChannel and 6 MqttChannel. A client's source string lists keys separated by
 * commas. The try methods walk that list recursively from each send callback, moving on only when
 * a channel reports failure or a key has no channel. Text sends collect per-channel failure bits
 * in resultMask and report one final result to the listener; byte sends report nothing.
 * setChannelListener gives one listener to every channel, so incoming messages and errors reach
 * the same place.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import app.util.AppLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChannelManager {

    private final Map<Integer, R4BaseChannel> channels = new HashMap<>();
    private final Context context;
    private R4BaseChannel.ChannelListener listener;

    /**
     * Failure bits for the current text send: 1 for no source, an unknown key or any other
     * channel, 2 for key 0, 4 for key 3 and 8 for key 1. Each sendTextQuiet call resets it, so it
     * reflects only the latest send.
     */
    private int resultMask = 0;

    public ChannelManager(Context context) {
        this.context = context;
        channels.put(1, new BleChannel(context));
        channels.put(0, new UsbChannel(context));
        channels.put(3, new WifiChannel(context));
        channels.put(2, new QrCodeChannel());
        channels.put(6, MqttChannel.getInstance(context));
    }

    /**
     * Does nothing when the source is empty. The true passed to trySendBytes reaches each channel
     * as its closeChannel argument.
     */
    public void sendBytes(RemoteClient client, byte[] bytes) {
        String source = client.getSource();
        AppLog.debug("R4ChannelManager", "send bytes source:" + source);
        if (!TextUtils.isEmpty(source)) {
            final String[] channels = source.split(",");
            trySendBytes(client, bytes, channels, 0, true);
        }
    }

    /**
     * Recursion happens inside the channel callback: with source "1,3", a failure on key 1 starts
     * the key 3 attempt from whatever thread BleChannel reports on. When the last key fails, the
     * bytes are dropped without any report.
     */
    private void trySendBytes(RemoteClient client, byte[] bytes, String[] channels, int channelIndex, boolean quiet) {
        final String channel = channels[channelIndex];
        AppLog.debug("R4ChannelManager", "send channel:" + channel);
        final R4BaseChannel baseChannel = getChannel(channel);
        if (baseChannel != null) {
            baseChannel.sendBytes(client, bytes, quiet, (channelId, success) -> {
                AppLog.debug("R4ChannelManager", "onSend bytes - channel:" + channelId + ", success:" + success + ", length:" + channels.length);
                if (!success) {
                    final int nextChannel = channelIndex + 1;
                    AppLog.debug("R4ChannelManager", "try next channel, nextIndex:" + nextChannel);
                    if (nextChannel < channels.length) {
                        trySendBytes(client, bytes, channels, nextChannel, quiet);
                    }
                }
            });
        } else {
            final int nextChannel = channelIndex + 1;
            AppLog.debug("R4ChannelManager", "Cannot send by this channel:" + channel + ", try next channel, nextIndex:" + nextChannel);
            if (nextChannel < channels.length) {
                trySendBytes(client, bytes, channels, nextChannel, quiet);
            }
        }
    }

    public void sendText(RemoteClient client, String data) {
        sendTextQuiet(client, data, false);
    }

    /**
     * quiet suppresses every listener report, and the same flag is passed to each channel as
     * closeChannel.
     */
    public void sendTextQuiet(RemoteClient client, String data, boolean quiet) {
        resultMask = 0;
        String source = client.getSource();
        AppLog.debug("R4ChannelManager", "send source:" + source);
        if (TextUtils.isEmpty(source)) {
            // no source
            if (!quiet) {
                if (listener != null) {
                    resultMask = resultMask | 1;
                    listener.onSendResult(client, data, false, resultMask, "");
                }
            }
        } else {
            final String[] channels = source.split(",");
            trySendText(client, data, channels, 0, quiet);
        }
    }

    /**
     * With source "1,3" where both channels fail, the mask goes to 8 and then 8|4 = 12, and one
     * failure is reported. If key 1 fails and key 3 succeeds, success is reported with mask 8, so
     * a successful result can still carry earlier failure bits.
     */
    private void trySendText(RemoteClient client, String data, String[] channels, int channelIndex, boolean quiet) {
        final String channel = channels[channelIndex];
        AppLog.debug("R4ChannelManager", "send channel:" + channel);
        final R4BaseChannel baseChannel = getChannel(channel);
        if (baseChannel != null) {
            baseChannel.sendString(client, data, quiet, (channelId, success) -> {
                AppLog.debug("R4ChannelManager", "onSend - channel:" + channelId + ", success:" + success + ", length:" + channels.length);
                if (!success) {
                    if (channelId == 1) {
                        resultMask = resultMask | 8;
                    } else if (channelId == 0) {
                        resultMask = resultMask | 2;
                    } else if (channelId == 3) {
                        resultMask = resultMask | 4;
                    } else {
                        // Other channel
                        resultMask = resultMask | 1;
                    }
                    final int nextChannel = channelIndex + 1;
                    AppLog.debug("R4ChannelManager", "try next channel, nextIndex:" + nextChannel);
                    if (nextChannel < channels.length) {
                        trySendText(client, data, channels, nextChannel, quiet);
                    } else {
                        if (!quiet) {
                            if (listener != null) {
                                listener.onSendResult(client, data, false, resultMask, "");
                            }
                        }
                    }
                } else {
                    if (!quiet) {
                        if (listener != null) {
                            listener.onSendResult(client, data, true, resultMask, "");
                        }
                    }
                }
            });
        } else {
            // A key with no channel adds bit 1 only when it is the last entry; a missing key
            // earlier in the list just moves on to the next.
            final int nextChannel = channelIndex + 1;
            AppLog.debug("R4ChannelManager", "Cannot send by this channel:" + channel + ", try next channel, nextIndex:" + nextChannel);
            if (nextChannel < channels.length) {
                trySendText(client, data, channels, nextChannel, quiet);
            } else {
                if (!quiet && listener != null) {
                    resultMask = resultMask | 1;
                    listener.onSendResult(client, data, false, resultMask, "");
                }
            }
        }
    }


    /**
     * Keys go through Integer.parseInt, so an entry that is not a plain number, such as " 3" with
     * a space, throws NumberFormatException. A number with no mapped channel returns null.
     */
    private R4BaseChannel getChannel(String channel) {
        final int key = Integer.parseInt(channel);
        if (channels.containsKey(key)) {
            return channels.get(key);
        }
        return null;
    }

    /**
     * Every channel is asked to disconnect the client, not only those named in its source; a null
     * client is ignored.
     */
    public void disconnect(RemoteClient client) {
        AppLog.debug("R4ChannelManager", "disconnect client:" + client);
        if (client != null) {
            final Collection<R4BaseChannel> all = channels.values();
            for (R4BaseChannel channel : all) {
                channel.disconnect(client);
            }
        }
    }

    /**
     * Synchronized, so the stored listener and the one handed to the channels are set together.
     */
    public synchronized void setChannelListener(R4BaseChannel.ChannelListener listener) {
        this.listener = listener;
        final Collection<R4BaseChannel> all = channels.values();
        for (R4BaseChannel channel : all) {
            channel.setChannelListener(this.listener);
        }
    }
}
