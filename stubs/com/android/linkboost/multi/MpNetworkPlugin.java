/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): a plugin that finds one kind of network for the paths. */
package com.android.linkboost.multi;

import android.content.Context;

public abstract class MpNetworkPlugin {
    protected final Context mContext;

    public MpNetworkPlugin(Context context) {
        mContext = context;
    }

    public abstract void requestNetwork();

    public abstract void releaseNetwork();
}
