/*
 * Puts camera, microphone and storage permission requests behind a privacy-policy consent check
 * stored in default SharedPreferences, then explains the missing permissions in a dialog before
 * asking the system for them. Each public check-and-request entry first calls
 * checkPrivacyPolicyAgreement; if consent is pending, the rest of the flow is wrapped in a
 * Runnable that runs only after the user agrees. There are two permission sets: a camera-only set
 * for the main flow and a four-permission set for the broadcast flow, each with matching check and
 * missing-list helpers. Rationale and denial dialogs reach runCallback and openAppSettings through
 * DialogClickListener, and grant results come back through handlePermissionResult.
 */
package cn.renridex.streamer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * handlePermissionResult accepts these three request codes, and only these; any other code is
     * left to the caller.
     */
    public static final int PERMISSION_REQUEST_CODE_SCAN = 1001;
    public static final int PERMISSION_REQUEST_CODE_AUTH = 1002;
    public static final int PERMISSION_REQUEST_CODE_BROADCAST = 1003; // 专门用于开播页面的请求码
    
    // 专门用于开播页面的权限检查
    public static void checkAndRequestBroadcastPermissions(Activity activity, PermissionCallback callback) { 
        // 检查是否已同意隐私协议
        if (!checkPrivacyPolicyAgreement(activity, () -> {
            // Deferred form of the step below: it runs only from the privacy dialog's agree path,
            // so a user who declines never reaches the permission check.
            checkAndRequestBroadcastPermissionsInternal(activity, callback);
        })) { 
            return; // 未同意隐私协议，等待用户处理
        }
        
        // 已同意隐私协议，执行后续权限检查
        checkAndRequestBroadcastPermissionsInternal(activity, callback);
    }
    
    // 专门用于开播页面的权限检查内部方法
    private static void checkAndRequestBroadcastPermissionsInternal(Activity activity, PermissionCallback callback) { 
        // If everything is already granted, the callback fires synchronously and no dialog
        // appears; otherwise the callback is not used again, and the outcome must come through
        // handlePermissionResult.
        if (hasAllBroadcastPermissions(activity)) { 
            callback.onPermissionGranted();
            return;
        } 
        // Example: with only camera granted, the list is RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and
        // READ_EXTERNAL_STORAGE, and only those three are requested, under code 1003.
        List<String> missingPermissions = getMissingBroadcastPermissions(activity); 
        String[] permissionsArray = missingPermissions.toArray(new String[0]);

        showPermissionRationaleDialog(activity, missingPermissions, () -> {
            requestBroadcastPermissions(activity, permissionsArray);
        });
    }
    
    
    // 专门用于开播页面的权限请求
    public static void requestBroadcastPermissions(Activity activity, String[] permissions) {
        // The system answers asynchronously on the activity with code 1003, which
        // handlePermissionResult recognises as the broadcast request.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE_BROADCAST);
    }
    
    // 检查并请求权限（包含隐私政策）
    public static void checkAndRequestPermissions(Activity activity, int requestCode, PermissionCallback callback) {
        // 检查是否已同意隐私协议
        if (!checkPrivacyPolicyAgreement(activity, () -> {
            // Same deferral as in the broadcast entry; the caller's requestCode is captured so the
            // later request uses it unchanged.
            checkAndRequestPermissionsInternal(activity, requestCode, callback);
        })) {
            return; // 未同意隐私协议，等待用户处理
        }
        
        // 已同意隐私协议，执行后续权限检查
        checkAndRequestPermissionsInternal(activity, requestCode, callback);
    }
    
    // 检查并请求权限（内部方法）
    private static void checkAndRequestPermissionsInternal(Activity activity, int requestCode, PermissionCallback callback) {
        hasAllRequiredPermissions(activity);
        if (hasAllRequiredPermissions(activity)) {
            callback.onPermissionGranted();
            return;
        }
        List<String> missingPermissions = getMissingPermissions(activity);

        missingPermissions.toString();
        // The array is built before the dialog appears, so it lists what was missing when this
        // method ran, not when the user taps continue.
        String[] permissionsArray = missingPermissions.toArray(new String[0]);
        
        showPermissionRationaleDialog(activity, missingPermissions, () -> {
            requestPermissionsWithCode(activity, permissionsArray, requestCode);
        });
    }
    
    // 检查是否已同意隐私协议
    private static boolean checkPrivacyPolicyAgreement(Activity activity, Runnable onAgreed) {
        // Both flags default to false, which gives three cases: agreed goes on, shown but not
        // agreed shows the policy dialog, and never shown also goes on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean privacyAgreed = prefs.getBoolean("privacy_policy_agreed", false);
        boolean privacyShown = prefs.getBoolean("privacy_policy_shown", false);
        
        // Returning false tells the caller to stop, because onAgreed will resume the flow once the
        // user agrees.
        if (privacyAgreed) { 
            // 已同意隐私协议
            return true;
        } else if (privacyShown && !privacyAgreed) {
            // 隐私协议已显示但用户未同意，显示权限相关的隐私政策
            showPrivacyPolicyForPermission(activity, onAgreed);
            return false;
        }
        
        // 隐私协议未显示，继续执行
        return true;
    }
    
    // 带权限码的请求权限方法
    public static void requestPermissionsWithCode(Activity activity, String[] permissions, int requestCode) {
        // Thin wrapper that lets callers pick a request code, unlike requestPermissions below,
        // which always asks for the camera-only set.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
    
    // 隐私协议给用户查看
    static void agreePrivacyPolicy(Activity activity, Runnable onAgreed, DialogInterface dialog, int which) {
                // 将用户同意状态存储到SharedPreferences
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putBoolean("privacy_policy_agreed", true)
                    .apply();
                // Consent is persisted before the dialog closes and the continuation runs, so a
                // re-entered check in onAgreed already sees the flag as true.
                dialog.dismiss();
                if (onAgreed != null) {
                    onAgreed.run();
                }
    }

    /**
     * Its signature matches a dialog button handler, and after the browser is launched it rebuilds
     * the policy dialog with the same onAgreed, so the pending flow survives the detour.
     */
    static void openPrivacyPolicyAndShow(Activity activity, Runnable onAgreed, DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
                    activity.startActivity(intent);
                } catch (Exception e) {

                }
                // 用户点击"查看详情"后重新显示隐私协议
                showPrivacyPolicyForPermission(activity, onAgreed);
    }

    /**
     * Builds the policy dialog from HTML text; only the agree path carries onAgreed forward, so it
     * is the only way the waiting permission flow resumes.
     */
    private static void showPrivacyPolicyForPermission(Activity activity, Runnable onAgreed) {
        String content = getPrivacyPolicyContent();
        Spanned message = Html.fromHtml(content);
        
        // Because the dialog is not cancelable, back and outside taps cannot close it, and the
        // user must pick one of the three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle("\u878D\u5A92\u6444\u4F20-\u9690\u79C1\u653F\u7B56")
            .setMessage(message)
            .setPositiveButton("\u540C\u610F\u5E76\u7EE7\u7EED", new PermissionClickListener(activity, onAgreed, 0))
            .setNegativeButton("\u4E0D\u540C\u610F", (dialog, which) -> {
                // Declining only dismisses the dialog; neither onAgreed nor the caller's callback
                // is invoked.
                dialog.dismiss();
            })
            .setNeutralButton("\u67E5\u770B\u8BE6\u60C5", new PermissionClickListener(activity, onAgreed, 1))
            .setCancelable(false);
        
        // Showing a dialog on a finishing activity can fail, so in that case nothing is shown and
        // the pending flow is dropped.
        if (!activity.isFinishing()) {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            
            // 设置消息文本为可点击状态
            TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
            // Making the message view clickable lets anchor tags in the HTML body respond to taps;
            // findViewById returns null before the dialog is shown, which is why show comes first.
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setLinksClickable(true);
            }
        }
    }
    
    // 获取隐私协议内容
    private static String getPrivacyPolicyContent() {
        // HTML markup such as the br and b tags is rendered by Html.fromHtml in the policy dialog,
        // so line breaks must be written as tags rather than newlines.
        return "使用摄像头、麦克风等功能需要您同意隐私政策：<br><br>" +
               "<b>权限使用说明：</b><br>" +
               "• <b>摄像头权限</b>：用于扫码、推流时采集视频<br>" +
               "• <b>麦克风权限</b>：用于推流时采集音频<br>" +
               "• <b>存储权限</b>：用于保存录像、读取和保存配置文件。<br><br>" +
               "<b>我们承诺：</b><br>" +
               "• 仅在您使用相关功能时申请权限<br>" +
               "• 不会收集您的个人隐私信息<br>" +
               "• 录制内容仅存储在您的设备本地<br><br>" +
               "点击\"查看详情\"可查看完整隐私政策";
    }
    
    // 权限结果回调接口
    public interface PermissionCallback {
        /**
         * The two methods are alternatives: handlePermissionResult calls exactly one of them per
         * recognised result.
         */
        void onPermissionGranted();
        void onPermissionDenied();
    }
    
    // 检查权限是否已授予（非Activity版本）
    public static boolean hasAllRequiredPermissions(Context context) {
        // Stops at the first permission not granted; an empty required list would return true.
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    
    // 获取缺失的权限列表
    public static List<String> getMissingPermissions(Context context) {
        // Keeps the order of getRequiredPermissions, which sets the order of the rationale lines
        // and of the request array.
        List<String> missing = new ArrayList<>();
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
    
    // 获取必需的权限列表
    public static String[] getRequiredPermissions() {
        // The main flow requires only the camera, so the main-flow helpers check and request that
        // one permission.
        return new String[]{
            Manifest.permission.CAMERA,
        };
    }
    
    // 检查所有开播页面必需的权限
    public static boolean hasAllBroadcastPermissions(Context context) {
        // Same early-exit check as hasAllRequiredPermissions, but against the broadcast set.
        String[] permissions = getBroadcastPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    
    // 获取开播页面缺失的权限列表
    public static List<String> getMissingBroadcastPermissions(Context context) {
        // Order follows getBroadcastPermissions: camera, microphone, write storage, read storage.
        List<String> missing = new ArrayList<>();
        String[] permissions = getBroadcastPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
    
    // 获取开播页面必需的权限列表
    public static String[] getBroadcastPermissions() {
        // The branch is chosen by the device's API level against Android 10 (Q); each branch lists
        // camera, microphone and both storage permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }
    
    // 显示权限申请说明
    private static void showPermissionRationaleDialog(Activity activity, List<String> permissions, Runnable onContinue) {
        String message = getPermissionRationaleMessage(permissions);
        
        // The cancel button has no listener, so it just closes the dialog, and no callback is told
        // about the refusal.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("继续", new DialogClickListener(onContinue, 0))
                .setNegativeButton("取消", null)
                .show();
    }
    
    // 获取权限申请说明消息
    private static String getPermissionRationaleMessage(List<String> permissions) {
        // A heading line, then one "- " line per missing permission in list order.
        StringBuilder sb = new StringBuilder();
        sb.append("为了正常使用App的全部功能，我们需要申请以下权限：\n");
        
        for (String permission : permissions) {
            sb.append("\n- ").append(getPermissionRationale(permission));
        }
        
        return sb.toString();
    }
    
    // 获取单个权限的申请说明
    private static String getPermissionRationale(String permission) {
        // Both storage permissions map to the same text, and any permission not listed here gets
        // the generic default line.
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机权限：用于扫码、推流时采集视频。";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风权限：用于推流时采集声音。";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "存储权限：用于保存录像、读取和保存配置文件。";
            default:
                return "相关权限：保障App功能正常运行。";
        }
    }
    
    // 请求权限
    public static void requestPermissions(Activity activity, int requestCode) {
        // Asks for the camera-only set whatever is already granted; unlike the check-and-request
        // entries, it skips both the privacy gate and the rationale dialog.
        String[] permissions = getRequiredPermissions();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
    
    // 显示权限被拒绝的提示
    public static void showPermissionDeniedDialog(Activity activity, String featureName) {
        // The message always names the camera permission; the go-to-settings button gets the
        // activity with type 1, so it opens this app's settings page.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("使用" + featureName + "功能需要摄像头权限，请在设置中授予相关权限")
                .setPositiveButton("去设置", new DialogClickListener(activity, 1))
                .setNegativeButton("取消", null)
                .show();
    }
    
    // 处理权限请求结果
    public static boolean handlePermissionResult(int requestCode, 
                                               String[] permissions, 
                                               int[] grantResults, 
                                               PermissionCallback callback) {
        // 支持主页面（1001、1002）和开播页面（1003）的权限请求
        if (requestCode == PERMISSION_REQUEST_CODE_SCAN || 
            requestCode == PERMISSION_REQUEST_CODE_AUTH || 
            requestCode == PERMISSION_REQUEST_CODE_BROADCAST) {
            // An empty grantResults means the request was cancelled and is reported as denied.
            boolean allGranted = grantResults.length > 0;
            // Example: results of GRANTED then DENIED set allGranted to false on the second entry
            // and report denial; results of GRANTED, GRANTED report success.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
            // True means the code was recognised and the callback was called exactly once.
            return true;
        }
        // Unrecognised codes leave the callback uncalled, so the caller can route them elsewhere.
        return false;
    }

    /**
     * 对话框按钮：执行回调
     */
    static void runCallback(Runnable callback, DialogInterface dialog, int which) {
        // Runs on the dialog button click, so the permission request it triggers starts on the
        // main thread.
        callback.run();
    }
    
    /**
     * 对话框按钮：打开应用设置
     */
    static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        // Opens the system's per-app details screen, addressed by a package URI built from this
        // app's package name.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

}
