package app.router.net;

import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Models.BaseBean;
import com.gardario.android.anywhere.routerlite.Models.QueryStatusResult;

/** The router mode that carries the traffic (VPN or port mapping), as the router manager drives it. */
public interface RouterCallback {
    /** Takes the start callback; false while the mode is busy stopping or restarting. */
    boolean start(StartServiceCallBack callback);

    void stop();

    void onStatusQueried(BaseBean<QueryStatusResult> bean);

    void restart(String host, int port);

    boolean isRestarting();
}
