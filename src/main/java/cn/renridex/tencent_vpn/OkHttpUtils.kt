/*
 * Registers the device with a remote service through a background GET and reports the outcome to a
 * listener, on the worker thread that request starts. A body containing deviceName is cached in
 * preferences and passed to onSuccess, other bodies give onFailed with their error field, and an
 * exception falls back to onSuccess with the cached body.
 */
package cn.renridex.tencent_vpn

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import androidx.preference.PreferenceManager

import java.net.URLEncoder
import java.util.Objects

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class OkHttpUtils {
    interface OnRegisterResultListener {
        fun onSuccess(deviceInfo: String)
        fun onFailed(error: String)
    }

    companion object{
        /**
         * Read once when the companion loads; the deviceinfo.base system property overrides the
         * built-in base.
         */
        private val deviceInfo = System.getProperty("deviceinfo.base", "https://203.0.113.10:8808") + "/jh/get/device/info"
        private val client = OkHttpClient()
        private fun runRequest(context: Context,remark:String,prefs:SharedPreferences?, listener: OnRegisterResultListener) {
                // Set just before each listener call so an exception thrown by the listener does
                // not also trigger the fallback in the catch.
                var notified = false
                try {
                    // 设备名称
                    val deviceName =  Settings.Secure.getString(context.getContentResolver(), "android_id")
                    // 成员校验码
                    val sign = MD5Utils.encrypt32(deviceName + "SIGN_SALT_PLACEHOLDER")
                    // 请求参数
                    val url = "$deviceInfo?deviceName=$deviceName&remark=${URLEncoder.encode(remark, "UTF-8")}&sign=$sign"
                    // The query carries android_id as deviceName, the remark URL-encoded, and an
                    // MD5 sign of android_id plus a fixed salt.
                    val request = Request.Builder()
                        .url(url)
                        .get()
                        .build()
                    // Blocks the worker thread; a null body sends no callback at all.
                    val result: String? = client.newCall(request).execute().body?.string()
                    if (result != null) {
                        if (result!!.contains("deviceName")) {
                            if (prefs != null) {
                                prefs
                                    .edit()
                                    ?.putString("deviceInfo", result)
                                    ?.apply()
                            }
                            // A body that holds the text deviceName but is not JSON, or lacks that
                            // key, throws here after being cached and goes to the fallback.
                            Objects.toString(JSONObject(result).get("deviceName"))
                            notified = true
                            listener.onSuccess(result)
                        }else {
                            val error = JSONObject(result).get("error").toString()
                            notified = true
                            listener.onFailed(error)
                        }
                    }
                } catch (e: Exception) {
                    // 请求失败
                    val result = e.toString()
                    // Passes an empty string when nothing was cached or prefs is null.
                    if (!notified) listener.onSuccess(prefs?.getString("deviceInfo", "")?:"")
                }
        }
         fun request(context: Context,orgName:String, listener: OnRegisterResultListener){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            Thread { runRequest(context, orgName, prefs, listener) }.start()
        }
    }
}
