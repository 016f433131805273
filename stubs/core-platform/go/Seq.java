package go;

import java.util.WeakHashMap;
import java.util.Map;

/**
 * Stand-in for the gomobile runtime class go.Seq (the Java half of the Go bridge). It keeps the
 * reference counts of Go objects that Java proxies hold; the Go library behind api.Api is not
 * loaded here.
 */
public class Seq {
    private static final Map<Object, int[]> refs = new WeakHashMap<>();

    /** A Java view of an object that lives on the Go side. */
    public interface Proxy {
        int incRefnum();
    }

    /** Called by the bindings to make sure this class has been initialized. */
    public static void touch() {
    }

    /** Ties the Go object refnum to the proxy that wraps it. */
    public static void trackGoRef(int refnum, Proxy proxy) {
        synchronized (refs) {
            refs.put(proxy, new int[]{refnum, 0});
        }
    }

    /** Counts one more handing of the Go object across to the Go side. */
    public static void incGoRef(int refnum, Proxy proxy) {
        synchronized (refs) {
            int[] ref = refs.get(proxy);
            if (ref != null && ref[0] == refnum) {
                ref[1]++;
            }
        }
    }
}
