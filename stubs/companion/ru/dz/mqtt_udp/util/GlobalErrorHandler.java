// Stand-in for the MQTT/UDP library (ru.dz.mqtt_udp), which publishes no Maven artifact.
package ru.dz.mqtt_udp.util;

/** One process-wide receiver of MQTT/UDP errors. */
public final class GlobalErrorHandler {
    public interface Handler {
        void handleError(ErrorType type, String message);
    }

    private static volatile Handler handler;

    private GlobalErrorHandler() {
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void handleError(ErrorType type, String message) {
        Handler h = handler;
        if (h != null) {
            h.handleError(type, message);
        }
    }
}
