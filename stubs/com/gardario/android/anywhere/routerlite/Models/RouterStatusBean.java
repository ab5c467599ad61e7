/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the local router engine's status page. */
package com.gardario.android.anywhere.routerlite.Models;

public class RouterStatusBean {
    public static class Status {
        private String connected;

        public String getConnected() { return connected; }
    }

    private Status status;

    public Status getStatus() { return status; }
}
