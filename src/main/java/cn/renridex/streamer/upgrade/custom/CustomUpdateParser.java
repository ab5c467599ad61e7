/*
 * Maps an update-check JSON response onto the update library's UpdateEntity. It deserializes into
 * CustomResult, copies the fields across one to one, and hands back the same result from both the
 * returning and the callback form of parseJson.
 */
package cn.renridex.streamer.upgrade.custom;

import androidx.annotation.NonNull;

import cn.renridex.streamer.upgrade.entity.CustomResult;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xutil.net.JsonUtil;

public class CustomUpdateParser implements IUpdateParser {
    /**
     * JsonUtil deserializes the whole body into CustomResult; the result's ModifyContent becomes
     * the entity's update content, and ApkSize becomes its size.
     */
    private UpdateEntity getParseResult(String json){
        CustomResult result = JsonUtil.fromJson(json, CustomResult.class);
        // When deserialization yields null, null is returned, and the callback form passes that
        // null straight to onParseResult.
        if(result != null) {
            return new UpdateEntity()
                    .setHasUpdate(result.HasUpdate)
                    .setIsIgnorable(result.IsIgnorable)
                    .setVersionCode(result.VersionCode)
                    .setVersionName(result.VersionName)
                    .setUpdateContent(result.ModifyContent)
                    .setDownloadUrl(result.DownloadUrl)
                    .setSize(result.ApkSize);
        }
        return null;
    }
    @Override
    public UpdateEntity parseJson(String json) {
        return getParseResult(json);
    }

    @Override
    public void parseJson(String json, @NonNull IUpdateParseCallback callback) {
        callback.onParseResult(getParseResult(json));
    }

    @Override
    public boolean isAsyncParser() {
        // Returning false marks the parser as synchronous, so parsing runs on the calling thread
        // with no worker hand-off.
        return false;
    }
}
