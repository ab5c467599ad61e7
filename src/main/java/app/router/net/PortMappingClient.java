/*
 * Port-mapping mode observer. start only checks that router service configurations exist, posting
 * an empty-configuration error on the UI thread when none do. onStatusQueried writes every
 * configuration as a portMappingEntry into portmappings.xml under the external app-data path. It
 * then points the engine at the queried peer, calls startFec, records the native port and running
 * flags, and starts a ConnectivityMonitor once. restart reuses the same engine calls; stop stops
 * the engine and the monitor.
 */
package app.router.net;

import app.compat.StartServiceRunner;
import app.vpn.util.VpnLogger;

import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Enum.TvuError;
import com.gardario.android.anywhere.routerlite.Models.BaseBean;
import com.gardario.android.anywhere.routerlite.Models.QueryStatusResult;
import com.gardario.android.anywhere.routerlite.Models.RouterServiceConfiguration;
import com.gardario.android.anywhere.routerlite.TVUEngine;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.gardario.android.anywhere.routerlite.Utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PortMappingClient implements LiveOnObserver {

    public ConnectivityMonitor monitor = null;
    public boolean restarting = false;
    public static PortMappingClient instance;

    /**
     * The callback must be non-null; it receives the emptyConfiguration code and message.
     */
    public static void reportEmptyConfiguration(StartServiceCallBack startServiceCallback) {
        TvuError emptyConfiguration = TvuError.emptyConfiguration;
        startServiceCallback.onStartError(emptyConfiguration.getErrorCode(), emptyConfiguration.getErrorMessage());
    }

    // Escapes a value for use inside a double-quoted XML attribute
    private static String escapeXml(Object value) {
        // Ampersand is replaced first so the entities added afterwards are not escaped twice.
        // Example: a&"b becomes a&amp;&quot;b. A null value is written as the text null.
        String text = String.valueOf(value);
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @Override
    public boolean start(StartServiceCallBack startServiceCallback) {
        List<RouterServiceConfiguration> configurations = TVURouterManager.mRouterServiceConfigurations;
        if (configurations == null || configurations.isEmpty()) {
            if (startServiceCallback != null) {
                TVURouterManager.getTVURouterManager().getActivity().runOnUiThread(
                        new StartServiceRunner(startServiceCallback, 0)
                );
            }
            return false;
        }
        return true;
    }

    @Override
    public void onStatusQueried(BaseBean<QueryStatusResult> bean) {
        String sb = StorageUtil.getExternalAppDataPath() +
                "/portmappings.xml";
        List<RouterServiceConfiguration> configurations = TVURouterManager.mRouterServiceConfigurations;
        File file = new File(sb);

        try {
            // An existing file is reused, and FileOutputStream truncates it before writing.
            if (file.exists() || file.createNewFile()) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                stringBuffer.append("\r\n");
                stringBuffer.append("<portMapping>");
                stringBuffer.append("\r\n");
                // With no configurations, the file still gets an empty portMapping root.
                if (configurations != null && !configurations.isEmpty()) {

                    for (RouterServiceConfiguration configuration : configurations) {
                        stringBuffer.append("<portMappingEntry ");
                        stringBuffer.append("protocol=");
                        stringBuffer.append("\"");
                        // Protocol value and both ports are written raw; only the IP and unique
                        // name go through escapeXml.
                        stringBuffer.append(configuration.getProtocol().getValue());
                        stringBuffer.append("\" ");
                        stringBuffer.append("localListenerIpAddress=");
                        stringBuffer.append("\"");
                        // Every entry listens on the loopback address and carries the same fixed
                        // remoteRouterPid that later forms the peer string.
                        stringBuffer.append("127.0.0.1");
                        stringBuffer.append("\" ");
                        stringBuffer.append("localListenerPortNumber=");
                        stringBuffer.append("\"");
                        stringBuffer.append(configuration.getLocalPort());
                        stringBuffer.append("\" ");
                        stringBuffer.append("remoteRouterPid=");
                        stringBuffer.append("\"");
                        stringBuffer.append("1122334455667788");
                        stringBuffer.append("\" ");
                        stringBuffer.append("remoteListenerIpAddress=");
                        stringBuffer.append("\"");
                        stringBuffer.append(escapeXml(configuration.getIp()));
                        stringBuffer.append("\" ");
                        stringBuffer.append("remoteListenerPortNumber=");

                        stringBuffer.append("\"");
                        stringBuffer.append(configuration.getRemotePort());
                        stringBuffer.append("\" ");
                        stringBuffer.append("enabled=");
                        stringBuffer.append("\"");
                        stringBuffer.append("yes");
                        stringBuffer.append("\" ");
                        stringBuffer.append("name=");
                        stringBuffer.append("\"");
                        stringBuffer.append(escapeXml(configuration.getUniqueName()));
                        stringBuffer.append("\" ");
                        stringBuffer.append("/>");
                        stringBuffer.append("\r\n");
                    }
                }
                stringBuffer.append("</portMapping>");
                stringBuffer.append("\r\n");
                // getBytes uses the platform default charset, which on Android is UTF-8 and so
                // matches the declared encoding.
                fileOutputStream.write(stringBuffer.toString().getBytes());
                fileOutputStream.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String pidString = "1122334455667788@" + bean.getData().getIp() + ":" + bean.getData().getPort();
        TVUEngine.getInstance().setRemotePeer(pidString);
        TVUEngine.getInstance().startFec();
        int nativeGetPort = TVUEngine.getInstance().nativeGetPort();
        // RouterStatusPoller reads this field to build its local status URL and skips querying
        // while it equals 1.
        TVURouterManager.port = nativeGetPort;

        TVURouterManager.isRunning = true;
        TVURouterManager.isStarting = false;

        // start connection monitor
        if (this.monitor == null) {
            this.monitor = new ConnectivityMonitor(TVURouterManager.getTVURouterManager().getActivity());
            this.monitor.startMonitoring();
        }
    }

    @Override
    public boolean isRestarting() {
        return this.restarting;
    }

    /**
     * restarting is true only while the engine is stopped and restarted on the calling thread; the
     * finally clears it even if an engine call throws, and isRestarting exposes it.
     */
    @Override
    public void restart(String host, int port) {
        try {
            if ((VpnLogger.logLevel & 8) == 8) {
                VpnLogger.logWithLevel(4, "TVUPortMappingClient", "restart router.", false);
            }
            this.restarting = true;

            TVUEngine.getInstance().stopFec();

            String pidString = "1122334455667788@" + host + ":" + port;
            TVUEngine.getInstance().setRemotePeer(pidString);
            TVUEngine.getInstance().startFec();
        } finally {
            this.restarting = false;
        }
    }

    /**
     * Flags are cleared before the engine stops. stopMonitoring(true) joins the monitor thread and
     * unregisters the cellular callback, so this call can block for the monitor's current sleep.
     */
    @Override
    public void stop() {
        TVURouterManager.isRunning = false;
        TVURouterManager.isStarting = false;

        TVUEngine.getInstance().stopFec();

        if (this.monitor != null) {
            this.monitor.stopMonitoring(true);
            this.monitor = null;
        }
    }
}
