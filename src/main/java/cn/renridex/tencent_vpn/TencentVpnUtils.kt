/*
 * Wraps a single shared acceleration client behind static calls. init() creates the client once,
 * first setting a data key from a device JSON when one is given. start() then launches a worker
 * thread that waits for that client, registers the internal callback and starts acceleration with
 * a fixed config. stop() halts the client and bumps a counter so that a start thread still waiting
 * gives up. Callback events go to the one registered VpnStateListener, and the PathDetail getters
 * and isLostConnected let callers read and compare per-path statistics.
 */
package cn.renridex.tencent_vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.linkboost.multi.AccCallback
import com.android.linkboost.multi.AccConfig
import com.android.linkboost.multi.AccPluginManager
import com.android.linkboost.multi.MeasureCallback
import com.android.linkboost.multi.MpAccClient
import com.android.linkboost.multi.PathDetail
import com.android.logupload.TXLogPlugin
import org.json.JSONObject

class TencentVpnUtils {

    /**
     * Receives the events of accCallback unchanged; only one listener is held, so registering
     * another replaces the previous one.
     */
    interface VpnStateListener {
        fun onAccSuccess(ips: ArrayList<String?>?, vpnGate: String?, vpnPort: Int)
        fun onAccFail(ips: ArrayList<String?>?, vpnPort: Int)
        fun onAccDataUpdate(rxBytes: Long, txBytes: Long, pathDetails: ArrayList<PathDetail?>?)
    }

    companion object {
        private const val SOCKS_PORT: Int = 18080
        const val TAG = "Tencent_Vpn"
        @Volatile
        private var isInitVpnSuccess: Boolean = false
        /**
         * Guards start() against a second launch; it is cleared by stop(), by init() and by a
         * failed acceleration.
         */
        private var isVpnStarted: Boolean = false
        @Volatile
        private var client: MpAccClient? = null
        @Volatile
        private var stopCount: Int = 0
        private var vpnStateListener: VpnStateListener? = null
        /**
         * Maps the path type codes that also key the priority map in start() to short labels; any
         * other code gives an empty string.
         */
        fun getNetName(type: Int): String {
            when (type) {
                0 -> {
                    return "5G"
                }

                1 -> {
                    return "W1"
                }

                101 -> {
                    return "W2"
                }

                9 -> {
                    return "以"
                }

                else -> {
                    return ""
                }
            }
        }

        fun getPathDetailPeakRxBytes(pathDetail: PathDetail): Long {
            return pathDetail.peakRxBytes
        }

        fun getPathDetailPeakTxBytes(pathDetail: PathDetail): Long {
            return pathDetail.peakTxBytes
        }

        fun getPathDetailRxPackets(pathDetail: PathDetail): Long {
            return pathDetail.rxPackets
        }

        fun getPathDetailTotalRxBytes(pathDetail: PathDetail): Long {
            return pathDetail.totalRxBytes
        }

        fun getPathDetailType(pathDetail: PathDetail): Int {
            return pathDetail.type
        }

        /**
         * Returns early without touching the client when an earlier call succeeded. With null
         * JSON, the data key and log plugin steps are skipped. A malformed JSON, or one missing
         * deviceId or dataKey, is printed and leaves the state uninitialised, so a start thread
         * already waiting keeps polling until stop().
         */
        fun init(context: Context, deviceInfoJson: String?) {
            // Clearing the start flag first lets a following start() launch again even when this
            // call returns early.
            isVpnStarted = false
            if (isInitVpnSuccess && client != null) {
                return
            }
            if (deviceInfoJson != null) {
                try {
                    MpAccClient.setDataKey(
                        JSONObject(deviceInfoJson).get("deviceId").toString(),
                        JSONObject(deviceInfoJson).get("dataKey").toString()
                    )
                    AccPluginManager.getInstance().setLogPlugin(TXLogPlugin(context))
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
            }
            client = MpAccClient.getInstance(context)
            MpAccClient.setLogInfoCallback { _, _ -> }
            MpAccClient.setLogLevel(4, true)
            isInitVpnSuccess = true
        }

        /**
         * 疑似链路失效，从历史当前链路信息与过去链路信息判别
         */
        fun isLostConnected(now: PathDetail, last: PathDetail): Boolean {
            // Example: when now has rxPackets 0 and the same totalRxBytes, peakRxBytes and
            // peakTxBytes as last, the result is true; any received packet in now gives false
            // whatever the byte counters say.
            return (now.rxPackets == 0L
                    && now.totalRxBytes == last.totalRxBytes
                    && now.peakRxBytes == last.peakRxBytes
                    && now.peakTxBytes == last.peakTxBytes);
        }

        /**
         * Returns null for a null activity; otherwise it passes the client's result through
         * unchanged.
         */
        fun prepare(activity: Activity?): Intent? {
            if (activity == null) return null;
            return MpAccClient.prepare(activity)
        }

        fun registerListener(vpnStateListener: VpnStateListener) {
            this.vpnStateListener = vpnStateListener
        }

        /**
         * Returns at once when already started. The stopCount value captured here ties the thread
         * to this start, so a stop() before init finishes makes the thread exit without
         * registering or starting.
         */
        fun start(context: Context) {
            if (isVpnStarted)
                return
            isVpnStarted = true
            val startStopCount = stopCount

            val vpnThread = Thread(Runnable {
                // Wait until init() has produced a client, or stop() has been called
                while ((!isInitVpnSuccess || client == null) && startStopCount == stopCount) {
                }
                // Checked again because the loop can also end through stop() rather than a ready
                // client.
                if (startStopCount != stopCount) return@Runnable
                client?.registerAccCallback(accCallback)

                // Keys are path types as named in getNetName()
                val priorityMap: HashMap<Int, Int> = HashMap<Int, Int>()
                priorityMap[9] = 10
                priorityMap[0] = 20
                priorityMap[1] = 30
                priorityMap[101] = 40

                val config = AccConfig().apply {
                    setPriority(priorityMap)
                    accMode = 1
                    pingInterval = 1

                    setInt("MaxRttDisableAggregation", 1000)
                    setInt("MaxRttThreshold", 2000)

                    addNetworkPlugin("cn.renridex.tencent_vpn.MpNetworkPluginImpl")
                    addNetworkPlugin("cn.renridex.tencent_vpn.MpMobileNetPluginImpl")

                    accLinks = 7

                    val whiteList = ArrayList<String>()
                    // Only this app's own package is put in the white list, with mode 0.
                    whiteList.add(context.applicationInfo.packageName)
                    setWhiteList(whiteList, 0)
                }

                client?.startAcc(config)
            })

            vpnThread.start()
        }

        /**
         * The counter is incremented before stopping so a waiting start thread sees the change.
         * The callback is unregistered so later events no longer reach the listener, and the start
         * flag is cleared to allow a new start().
         */
        fun stop() {
            stopCount++
            client?.stopAcc()
            client?.unregisterAccCallback(accCallback)
            isVpnStarted = false
        }
        // 内部初始化状态回调
        private val accCallback: AccCallback = object : AccCallback {
            // Forwarded only when a listener is registered; events that arrive before
            // registerListener are dropped.
            override fun onAccSuccess(ips: ArrayList<String?>?, vpnGate: String?, vpnPort: Int) {
                if (vpnStateListener != null) {
                    vpnStateListener!!.onAccSuccess(ips, vpnGate, vpnPort)
                }
            }

            override fun onAccFail(ips: ArrayList<String?>?, vpnPort: Int) {
                // A failed start can be tried again: the switch is offered once more.
                isVpnStarted = false
                if (vpnStateListener != null) {
                    vpnStateListener!!.onAccFail(ips, vpnPort)
                }
            }

            override fun onAccDataUpdate(rxBytes: Long, txBytes: Long, pathDetails: ArrayList<PathDetail?>?) {
                var msg = "总接收量=$rxBytes,总发送量=$txBytes";
                if (pathDetails != null) {
                    for (pathDetail in pathDetails) {
                        // Sums rx and tx bytes, multiplies by 8 and divides by 1024: 1536 rx plus
                        // 512 tx bytes gives 2048 * 8 / 1024 = 16.0 Kbps.
                        val totalKbps = (pathDetail!!.rxBytes + pathDetail.txBytes) * 8.0f / 1024
                        msg += " 网卡名称=" + pathDetail!!.ifName +
                                " 类型=" + pathDetail!!.type +
                                " 速率=" + String.format("%3.1fKbps", totalKbps)
                    }
                }

                if (vpnStateListener != null) {
                    // The listener gets the raw totals and path list, not the formatted text.
                    vpnStateListener!!.onAccDataUpdate(rxBytes, txBytes, pathDetails)
                }
            }

            override fun onSummaryInfoUpdate(info: String?) {
            }

            override fun onNetworkStateChanged(internal: Int, connected: Boolean, info: String?) {
            }
        }

        private val measureCallback: MeasureCallback = object : MeasureCallback {
            override fun onAccStateChanged(state: Int, duration: Int) {}

            override fun onDetectServerUpdate(rtt: Int, detail: String?, duration: Int) {}

            override fun onRttChanged(rtt: Int, duration: Int) {}

            override fun onStartMpAcc(type: Int) {}

            override fun onStopMpAcc(type: Int) {}

            override fun onNoPolicy(type: Int) {}

            override fun onAccException(type: Int) {}

            override fun onStartQos(type: Int) {}
        }

        private fun udpSocks() {
        }
    }
}
