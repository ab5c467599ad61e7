/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: addresses of a network. */
package com.android.linkboost.multi.util;

import android.net.LinkAddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

public final class IpUtil {
    private IpUtil() {
    }

    /** The first IPv4 address of the list, else the first address, else null. */
    public static String getIpAddress(List<LinkAddress> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        for (LinkAddress a : addresses) {
            if (a.getAddress() instanceof Inet4Address) {
                return a.getAddress().getHostAddress();
            }
        }
        InetAddress first = addresses.get(0).getAddress();
        return first.getHostAddress();
    }
}
