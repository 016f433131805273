package app.util;

/**
 * The media streams' name for {@link AppLog}: same calls, same output.
 */
public class Logger extends AppLog {
}
