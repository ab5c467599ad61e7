/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), which no registry serves. An update check fetches
 * the URL (telling the server the app's versionCode as a query parameter), hands the answer to the parser set with setIUpdateParser and, when it finds an update,
 * to the prompter on the main thread. Downloading and installing an APK are left out.
 */
package com.xuexiang.xupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();
    private IUpdateParser mParser;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate setIUpdateParser(IUpdateParser parser) {
        mParser = parser;
        return this;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mUrl;
        private IUpdatePrompter mPrompter;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            mPrompter = prompter;
            return this;
        }

        public void update() {
            IUpdateParser parser = INSTANCE.mParser;
            if (mUrl == null || parser == null) {
                return;
            }
            long versionCode;
            try {
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).getLongVersionCode();
            } catch (Exception e) {
                versionCode = 0;
            }
            String url = mUrl + (mUrl.contains("?") ? "&" : "?") + "versionCode=" + versionCode;
            Thread thread = new Thread(() -> {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    UpdateEntity entity = parser.parseJson(response.body().string());
                    if (entity != null && entity.isHasUpdate() && mPrompter != null) {
                        new Handler(Looper.getMainLooper()).post(() -> mPrompter.showPrompt(mContext, entity));
                    }
                } catch (Exception ignored) {
                    // no answer: no update shown
                }
            }, "xupdate");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
