/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: a path network of one kind. */
package com.android.linkboost.multi.network.impl;

import android.content.Context;

import com.android.linkboost.multi.network.BasicNetwork;

public class WifiNetwork extends BasicNetwork {
    public WifiNetwork(Context context) {
        super(context);
        type = 1;
    }
}
