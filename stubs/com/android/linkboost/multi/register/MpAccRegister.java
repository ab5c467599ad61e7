/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves.
 * Registration with the acceleration service (a server that commands the paths) can't be had:
 * it holds the device's registration data and answers pre-registration as refused.
 */
package com.android.linkboost.multi.register;

import android.content.Context;
import android.content.Intent;

import com.android.linkboost.multi.models.RemoteAddrInfo;

public final class MpAccRegister {
    public static final int successCode = 0;
    /** The service can't be reached. */
    public static final int unreachableCode = -2;
    public static String uuid;
    public static String dataKey;
    public static int timeout = 10;
    public static int regEnv;
    public static String appId;
    public static String gatewayId;
    public static String encryptSign;
    public static boolean isRegionalAccess;
    public static int foregroundFlag;
    public static String serviceParams = "";
    public static String token;
    public static String accessIp;
    public static int accessPort;
    public static String detectAddr;
    public static RemoteAddrInfo[] remoteAddrInfos;

    private MpAccRegister() {
    }

    public static void parseIntent(Context context, Intent intent) {
        uuid = intent.getStringExtra("uuid");
        dataKey = intent.getStringExtra("data_key");
        timeout = intent.getIntExtra("timeout", timeout);
        regEnv = intent.getIntExtra("reg_env", regEnv);
        appId = intent.getStringExtra("app_id");
        gatewayId = intent.getStringExtra("gateway_id");
        encryptSign = intent.getStringExtra("encryptSign");
        isRegionalAccess = intent.getBooleanExtra("is_regional_access", false);
    }

    /** Asks the registration service; it can't be reached here. */
    public static int preRegister(Context context, int accMode) {
        return unreachableCode;
    }

    public static void onPreRegisterSuccess(String newToken, String ip, int port, String detect, RemoteAddrInfo[] infos) {
        token = newToken;
        accessIp = ip;
        accessPort = port;
        detectAddr = detect;
        remoteAddrInfos = infos;
    }

    public static void onPreRegisterFail() {
        token = null;
    }
}
