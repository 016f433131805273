// Stand-in for the MQTT/UDP library (ru.dz.mqtt_udp), which publishes no Maven artifact.
package ru.dz.mqtt_udp.util;

/** Kinds of errors the MQTT/UDP code reports to the GlobalErrorHandler. */
public enum ErrorType {
    IO,
    Protocol,
    Timeout,
    Unexpected
}
