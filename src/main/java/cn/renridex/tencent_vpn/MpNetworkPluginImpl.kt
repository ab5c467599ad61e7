/*
 * Watches Wi-Fi networks with internet capability for a network plugin, forwarding link changes on
 * wlan1 and every loss to a plugin manager. Its connectivity service, manager and callback sit in
 * companion fields, separate from the cellular plugin's, that each construction overwrites, so all
 * instances share the latest ones. requestNetwork registers that callback and releaseNetwork
 * unregisters the same object, so they are called as a pair.
 */
package cn.renridex.tencent_vpn

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.android.linkboost.multi.MpNetworkPlugin
import com.android.linkboost.multi.MpNetworkPluginManager
import com.android.linkboost.multi.log.MpAccLog

public class MpNetworkPluginImpl @SuppressLint("WrongConstant") constructor(context: Context) :
    MpNetworkPlugin(context) {
    companion object {
        private var mConnectivityManager: ConnectivityManager? = null
        private var mMpNetworkPluginManager: MpNetworkPluginManager? = null
        private var mInnerCallback: InnerCallback? = null
    }

    /**
     * Building another instance between requestNetwork and releaseNetwork makes releaseNetwork
     * target a callback other than the registered one.
     */
    init {
        mConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mMpNetworkPluginManager = MpNetworkPluginManager(context)
        mInnerCallback = InnerCallback()
    }

    override fun releaseNetwork() {
        if (mInnerCallback != null && mConnectivityManager != null) {
            mConnectivityManager!!.unregisterNetworkCallback(mInnerCallback!!)
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestNetwork() {
        // Only networks offering internet over Wi-Fi transport reach the callback.
        val networkRequest =
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        if (mInnerCallback != null && mConnectivityManager != null) {
            mConnectivityManager!!.registerNetworkCallback(
                networkRequest,
                mInnerCallback!!
            )
        }
    }

    class InnerCallback : ConnectivityManager.NetworkCallback() {
        override fun onLinkPropertiesChanged(
            network: Network,
            linkProperties: LinkProperties
        ) {
            super.onLinkPropertiesChanged(network, linkProperties)
            val ifname = linkProperties.interfaceName
            MpAccLog.e("Tencent_Vpn", "[WLAN]onLinkPropertiesChanged:$network ifname:$ifname")
            // Only interface wlan1 is forwarded, with the fixed code 101; link changes on other
            // Wi-Fi interfaces are only logged.
            if ("wlan1" == linkProperties.getInterfaceName()) {
                if (mMpNetworkPluginManager != null) {
                    mMpNetworkPluginManager!!.onLinkPropertiesChanged(101, network, linkProperties)
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            MpAccLog.e("Tencent_Vpn", "onLost:$network")
            // Losses are forwarded for every matching network regardless of interface, unlike link
            // changes.
            if (mMpNetworkPluginManager != null) {
                mMpNetworkPluginManager!!.onLost(network)
            }
        }

    }

}
