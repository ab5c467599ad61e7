/*
 * Builds the user-facing text for a failed connection from the stream status, the connection's
 * name and auth setting, and the extra JSON the streamer reported.
 */
package cn.renridex.streamer;

import android.content.Context;

import com.dorsara.libstream.Streamer;

import org.json.JSONObject;

public final class ErrorMessage {

    public static String connectionErrorMsg(Context context,
                                     Connection c,
                                     Streamer.STATUS status,
                                     JSONObject extra) {
        String result;
        // extra must be non-null for every status except CONN_FAIL, since the other branches call
        // toString or length on it.
        if (status == Streamer.STATUS.CONN_FAIL) {
            result = context.getString(R.string.connection_status_fail, c.name);
        } else if (status == Streamer.STATUS.AUTH_FAIL) {
            String extraData = extra.toString();
            // Because && binds tighter than ||, this reads as (adobe and auth neither RTMP nor
            // AKAMAI) or (llnw and auth not LLNW). For example, extra containing "authmod=llnw"
            // with c.auth set to RTMP's ordinal gives the unsupported-method text.
            if (extraData.contains("authmod=adobe") &&
                    c.auth != Streamer.AUTH.RTMP.ordinal() &&
                    c.auth != Streamer.AUTH.AKAMAI.ordinal() ||
                    extraData.contains("authmod=llnw") &&
                            c.auth != Streamer.AUTH.LLNW.ordinal()) {
                String reason = context.getString(R.string.unsupported_auth);
                result = context.getString(R.string.connection_status, c.name, reason);
            } else {
                result = context.getString(R.string.connection_status_auth_fail, c.name);
            }
        } else if (extra.length() == 0) {
            result = context.getString(R.string.connection_status_unknown_fail, c.name);
        } else {
            result = context.getString(R.string.connection_status_fail_with_info, c.name, extra.toString());
        }
        return result;
    }

}
