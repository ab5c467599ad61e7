/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: asks for the permissions the router client needs. */
package com.gardario.android.anywhere.routerlite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.router.net.HttpUtil2;
import app.router.net.PermissionCallback;

import java.util.List;

public class TVUPermissionUtil {
    private static TVUPermissionUtil sPending;
    public final String[] permissions;
    public PermissionCallback callback;
    public List<String> grantedPermissions;
    public List<String> deniedPermissions;
    public List<String> permissionsGrantedOnRequest;
    public List<String> permissionsDeniedOnRequest;

    public TVUPermissionUtil(String[] permissions) {
        this.permissions = permissions;
        sPending = this;
    }

    public static boolean isPermissionGranted(String permission) {
        Context context = HttpUtil2.getApplication();
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean arePermissionsGranted(String[] permissions) {
        for (String p : permissions) {
            if (!isPermissionGranted(p)) {
                return false;
            }
        }
        return true;
    }

    /** Tells the callback what was granted and denied. */
    public void notifyCallback() {
        if (callback == null) {
            return;
        }
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            callback.permissionGranted(permissions);
        } else {
            callback.permissionDenied(deniedPermissions.toArray(new String[0]), false);
        }
    }

    /** A screen that asks for the pending permissions and reports the answer. */
    public static class PermissionActivity extends Activity {
        public static void start(Context context) {
            context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sPending == null) {
                finish();
                return;
            }
            requestPermissions(sPending.deniedPermissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            TVUPermissionUtil pending = sPending;
            if (pending != null) {
                for (int i = 0; i < names.length; i++) {
                    (results[i] == PackageManager.PERMISSION_GRANTED ? pending.permissionsGrantedOnRequest : pending.permissionsDeniedOnRequest).add(names[i]);
                }
                pending.deniedPermissions = pending.permissionsDeniedOnRequest;
                pending.notifyCallback();
            }
            finish();
        }
    }
}
