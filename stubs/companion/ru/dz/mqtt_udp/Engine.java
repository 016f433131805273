// Stand-in for the MQTT/UDP library (ru.dz.mqtt_udp), which publishes no Maven artifact.
package ru.dz.mqtt_udp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Settings shared by senders and the receiving server: UDP port 1883, the minimum time between two
 * sends, and the broadcast address (system property mqtt_udp.broadcast; tests point it at loopback).
 */
public final class Engine {
    public static final int PORT = 1883;
    private static volatile int throttleMsec;
    private static long lastSend;

    private Engine() {
    }

    public static void setThrottle(int msec) {
        throttleMsec = msec;
    }

    static InetAddress broadcastAddress() throws UnknownHostException {
        return InetAddress.getByName(System.getProperty("mqtt_udp.broadcast", "255.255.255.255"));
    }

    /** Waits until throttle milliseconds have passed since the previous send. */
    static synchronized void throttle() {
        long wait = lastSend + throttleMsec - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastSend = System.currentTimeMillis();
    }
}
