package cn.renridex.streamer;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application under Robolectric, which starts a new Application for each test in the same
 * JVM: utilcode keeps the previous test's Application and preferences in static fields, and
 * ObjectBox the previous store, so they are replaced first, as a new process on a fresh install
 * would have them (a new store numbers its records from 1).
 */
public class TestLarixApplication extends LarixApplication {
    @Override
    public void onCreate() {
        Map<String, SPUtils> cache = ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP");
        cache.clear();
        Utils.init(this);
        io.objectbox.BoxStore store = ObjectBox.get();
        if (store != null) {
            store.close();
            store.deleteAllFiles();
            ReflectionHelpers.setStaticField(ObjectBox.class, "boxStore", null);
        }
        super.onCreate();
    }
}
