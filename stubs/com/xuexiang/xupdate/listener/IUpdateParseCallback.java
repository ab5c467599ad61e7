/* Stand-in for XUpdate (com.xuexiang.xupdate): receives an asynchronous parser's result. */
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
