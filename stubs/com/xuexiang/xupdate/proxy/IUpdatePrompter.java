/* Stand-in for XUpdate (com.xuexiang.xupdate): shows a found update to the user. */
package com.xuexiang.xupdate.proxy;

import android.content.Context;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdatePrompter {
    void showPrompt(Context context, UpdateEntity updateEntity);
}
