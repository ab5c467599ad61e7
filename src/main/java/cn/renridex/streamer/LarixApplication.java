package cn.renridex.streamer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.xuexiang.xupdate.XUpdate;

import cn.renridex.streamer.upgrade.custom.CustomUpdateParser;

/**
 * Opens the data store at start, keeps the SPStaticUtils values in the default preferences,
 * registers the update answer's parser, and keeps track of the activity in front, so that the service's Exit action can close the settings
 * screen.
 */
public class LarixApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectBox.init(this);
        // The values the screens keep through SPStaticUtils live in the settings' own store.
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance(getPackageName() + "_preferences"));
        XUpdate.get().setIUpdateParser(new CustomUpdateParser());
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Finishes the settings screen; callers check that it is the one in front. */
    public void exitSettings() {
        if (mCurrentActivity != null) {
            mCurrentActivity.finish();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
