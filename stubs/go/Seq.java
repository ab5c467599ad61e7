/*
 * Stand-in for gomobile's runtime (go.Seq), which no registry serves. The Go core it loads
 * (libgojni) is a native library that can't be had: nothing is loaded, and references are only
 * counted.
 */
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Seq {
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Object> REFS = new ConcurrentHashMap<>();

    private Seq() {
    }

    public static void touch() {
    }

    public static void trackGoRef(int refnum, Object obj) {
        REFS.put(refnum, obj);
    }

    public static void incGoRef(int refnum, Object obj) {
        REFS.put(refnum, obj);
    }
}
