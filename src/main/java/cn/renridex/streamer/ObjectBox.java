package cn.renridex.streamer;

import android.content.Context;

import io.objectbox.BoxStore;

/**
 * The app's one data store (connections, talkback connections and overlay layers), opened by the
 * Application at start.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    public static synchronized void init(Context context) {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
        }
    }

    public static BoxStore get() {
        return boxStore;
    }
}
