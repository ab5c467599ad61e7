/*
 * Chooses which capture screen to open at app start and opens it after at most two one-off
 * dialogs. onCreate locks landscape, migrates a legacy orientation preference, loads any deep link
 * from the launch intent into the DeepLink singleton and seeds default preferences. onStart then
 * shows a settings-import dialog if the link carried settings, otherwise the privacy-policy dialog
 * until it has been answered once, and every path ends in launch(). launch() picks the target
 * activity from three boolean preferences in priority order, starts it and finishes this activity.
 * One mAlert field holds whichever dialog is up, so showing another dialog or stopping the
 * activity dismisses it first.
 */
package cn.renridex.streamer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.security.AntiDebugUtils;
import cn.renridex.streamer.security.SecurityUtils;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;
import cn.renridex.streamer.viewmodels.ToastViewModel;

import io.objectbox.Box;

import org.json.JSONException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Entry activity: shows the settings import and privacy policy dialogs, then starts the capture activity
 */
@RuntimePermissions
public final class LaunchActivity extends AppCompatActivity {

    /**
     * The single dialog this activity owns at a time. Every show path dismisses the previous one
     * before replacing it, and onStop dismisses it, so an old window is not left attached when a
     * new dialog opens or the activity leaves the screen.
     */
    private AlertDialog mAlert;
    private final String TAG = "LaunchActivity";
    IncomingConnection connection;

    private ConnectionViewModel connectionViewModel;

    // ViewModel for toast notifications
    private ToastViewModel toastViewModel;

    /**
     * The order here matters. The preference migration, deep-link parsing and default seeding all
     * finish before onStart reads DeepLink state to choose between the import dialog and the
     * privacy check.
     */
    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // 设置横屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏

        setContentView(R.layout.activity_start);

        SecurityUtils.isEnvironmentSafe(this);

        // 初始化反调试检测
        AntiDebugUtils.antiDebugProtection(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // 创建 ViewModel.
        connectionViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);

        // Create ViewModel for receiving data.
        toastViewModel = new ViewModelProvider(this).get(ToastViewModel.class);


        // Migrates the legacy boolean "vertical_video" key into the string orientation preference.
        // True writes the portrait value, false leaves the orientation untouched, and the old key
        // is removed in both cases.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("vertical_video")) {
             SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getBoolean("vertical_video", false))
                editor.putString(getString(R.string.video_orientation_key), getString(R.string.video_orientation_value_portrait));
             // The removal goes in the same apply as the put. On the next start contains() is
             // false, so the migration runs at most once per install.
             editor.remove("vertical_video").apply();
        }

        Uri data = getIntent().getData();

        // DeepLink is a process-wide singleton. Resetting it first means a start without a link
        // cannot pick up settings parsed during an earlier start in the same process.
        DeepLink.getInstance().reset();
        if (DeepLink.getInstance().isDeepLinkUrl(this, data)) {
            try {
                // A payload that fails JSON parsing does not stop startup. onStart still decides
                // from whatever hasParsedSettings reports afterwards.
                DeepLink.getInstance().parseDeepLink(data);
            } catch (JSONException ignored) {
            }
        }

        // Runs on every onCreate. Only noise_reduction_mode is rewritten each time; every other
        // default is written only on the first run.
        initConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation request is applied again on each resume, as well as in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground. Because
     * onStop dismisses the dialog, this shows the right one again, for example after the user
     * comes back from the system settings page.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (DeepLink.getInstance().hasParsedSettings()) {
            showSettingsImportDialog();
        } else {
            checkPrivacyPolicyAndLaunch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissDialog();
    }

    /**
     * Both privacy buttons set privacy_policy_shown, so the dialog appears only until it has been
     * answered once. After that this goes straight to launch() whatever the answer was.
     */
    private void checkPrivacyPolicyAndLaunch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasShownPrivacy = prefs.getBoolean("privacy_policy_shown", false);
        
        if (!hasShownPrivacy) {
            showPrivacyPolicyDialog();
        } else {
            launch();
        }
    }

    private void showPrivacyPolicyDialog() {
        // Html.fromHtml turns the bold, line-break and anchor tags into styled text, with URL
        // spans for the anchors.
        Spanned message = Html.fromHtml(getPrivacyPolicyContent());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("融媒摄传-隐私政策")
                .setMessage(message)
                .setPositiveButton("同意并继续", this::agreePrivacyPolicy)
                .setNegativeButton("不同意", this::declinePrivacyPolicy)
                .setCancelable(false);

        // When the activity is finishing, its window is being torn down, so no dialog is created
        // and mAlert keeps its previous value.
        if (!isFinishing()) {
            dismissDialog();
            mAlert = builder.create();
            // The dialog is shown before its message view is looked up, because AlertDialog builds
            // its content views only when it is shown. A lookup made earlier would return null.
            mAlert.show();
            // Make the link clickable
            TextView messageView = mAlert.findViewById(android.R.id.message);
            if (messageView != null) {
                // Without LinkMovementMethod the anchor spans are drawn as links but do nothing
                // when tapped.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns a fixed HTML document that uses only bold, line-break and anchor tags, so
     * Html.fromHtml renders all of it. Any anchor added here becomes tappable through the movement
     * method set in showPrivacyPolicyDialog.
     */
    private static String getPrivacyPolicyContent() {
        return "<b>生效日期：</b> 2024年12月<br>" +
               "<b>应用名称：</b> 融媒摄传<br>" +
               "<b>应用包名：</b> cn.renridex.broadcaster<br>" +
               "<b>版本：</b> 4.0.1<br><br>" +
               
               "<b>1. 引言</b><br>" +
               "融媒摄传（以下简称\"本应用\"）尊重并保护用户的隐私权。本隐私政策详细说明了我们如何收集、使用、存储和保护您的个人信息。" +
               "请您仔细阅读本政策，如果您不同意本政策的任何内容，请停止使用本应用。<br><br>" +
               
               "<b>2. 信息收集与使用</b><br><br>" +
               
               "<b>2.1 权限使用说明</b><br>" +
               "本应用为实现推流功能，需要申请以下权限：<br><br>" +
               "<b>必要权限：</b><br>" +
               "• <b>摄像头权限（CAMERA）</b>：用于推流时采集视频<br>" +
               "• <b>麦克风权限（RECORD_AUDIO）</b>：用于推流时采集音频<br>" +
               "• <b>网络访问权限（INTERNET、ACCESS_NETWORK_STATE、ACCESS_WIFI_STATE）</b>：用于推流传输和网络通信<br>" +
               "• <b>前台服务权限（FOREGROUND_SERVICE）</b>：用于后台保持稳定的推流服务<br>" +
               "• <b>音频设置权限（MODIFY_AUDIO_SETTINGS）</b>：用于调整音频设置<br><br>" +
               
               "<b>存储权限：</b><br>" +
               "• <b>读取外部存储权限（READ_EXTERNAL_STORAGE）</b>：用于读取视频文件和配置文件<br>" +
               "• <b>写入外部存储权限（WRITE_EXTERNAL_STORAGE）</b>：用于保存录制的视频和日志文件<br><br>" +
               
               "<b>网络连接权限：</b><br>" +
               "• <b>读取手机状态权限（READ_PHONE_STATE）</b>：用于检测来电以暂停推流<br><br>" +
               
               "<b>硬件权限：</b><br>" +
               "• <b>USB权限（USB_PERMISSION、ACCESS_USB_DEVICE）</b>：用于连接USB摄像头和外部设备<br>" +
               "• <b>蓝牙权限（BLUETOOTH）</b>：用于连接蓝牙音频设备<br><br>" +
               
               "<b>剪切板权限：</b><br>" +
               "• <b>剪切板访问</b>：仅用于在授权码输入界面点击\"粘贴\"按钮时，读取剪切板中的机构授权码信息，方便用户快速输入。我们不会在其他场景下读取剪切板内容，也不会收集或上传剪切板中的任何信息。此功能完全由用户主动触发，用于提升用户输入体验。<br><br>" +
               
               "<b>专业推流权限：</b><br>" +
               "• <b>任务锁定权限（LOCK_TASK）</b>：仅用于专业推流场景下的\"锁定模式\"功能，防止推流过程中误触其他应用导致推流中断，确保推流的连续性和稳定性。该功能需要用户主动开启，不会在后台自动启用<br>" +
               "• <b>安装包权限（REQUEST_INSTALL_PACKAGES）</b>：用于应用自动更新功能<br>" +
               "• <b>粘性广播权限（BROADCAST_STICKY）</b>：用于系统状态监听<br><br>" +
               
               "<b>2.2 数据收集类型</b><br>" +
               "我们收集的信息包括：<br>" +
               "• 设备信息：设备型号、操作系统版本、设备标识符<br>" +
               "• 网络信息：IP地址、网络类型、连接状态<br>" +
               "• 媒体内容：您主动录制或推流的音视频内容<br><br>" +
               
               "<b>3. 信息使用目的</b><br>" +
               "我们收集和使用您的信息仅用于以下目的：<br>" +
               "• 提供推流和录制服务<br>" +
               "• 优化应用性能和用户体验<br>" +
               "• 进行技术支持和故障排除<br>" +
               "• 确保应用安全性和稳定性<br>" +
               "• 遵守法律法规要求<br><br>" +
               
               "<b>4. 信息存储与安全</b><br><br>" +
               "<b>4.1 数据存储</b><br>" +
               "• 应用配置数据存储在设备本地<br>" +
               "• 录制的媒体文件存储在设备外部存储空间<br>" +
               "• 不会将您的个人信息上传至我们的服务器，除非您主动进行推流<br><br>" +
               
               "<b>4.2 安全措施</b><br>" +
               "• 采用加密技术保护数据传输安全<br>" +
               "• 实施访问控制，限制数据访问权限<br>" +
               "• 定期进行安全评估和漏洞修复<br><br>" +
               
               "<b>5. 信息共享与披露</b><br>" +
               "我们不会向第三方出售、交易或转让您的个人信息，除非：<br>" +
               "• 获得您的明确同意<br>" +
               "• 法律法规要求或政府部门要求<br>" +
               "• 为保护我们的合法权益<br>" +
               "• 紧急情况下保护用户或公众安全<br><br>" +
               
               "<b>6. 第三方服务</b><br>" +
               "本应用可能集成以下第三方服务：<br>" +
               "• <b>腾讯云服务</b>：用于网络加速和连接优化<br>" +
               "• <b>更新服务</b>：用于应用版本更新检测<br><br>" +
               "这些第三方服务有各自的隐私政策，我们建议您仔细阅读相关条款。<br><br>" +
               
               "<b>7. 用户权利</b><br>" +
               "您拥有以下权利：<br>" +
               "• <b>访问权</b>：查看我们收集的您的个人信息<br>" +
               "• <b>更正权</b>：要求更正不准确的个人信息<br>" +
               "• <b>删除权</b>：要求删除您的个人信息<br>" +
               "• <b>撤回同意权</b>：随时撤回对权限的授权<br>" +
               "• <b>数据可携权</b>：要求以结构化格式获取您的数据<br><br>" +
               
               "<b>8. 儿童隐私保护</b><br>" +
               "本应用不面向13岁以下儿童。我们不会故意收集13岁以下儿童的个人信息。如果我们发现收集了儿童的个人信息，将立即删除相关数据。<br><br>" +
               
               "<b>9. 隐私政策更新</b><br>" +
               "我们可能会不时更新本隐私政策。重大变更时，我们会通过应用内通知或其他方式告知您。继续使用本应用即表示您同意更新后的隐私政策。<br><br>" +
               
               "<b>10. 联系我们</b><br>" +
               "如果您对本隐私政策有任何疑问或建议，请通过以下方式联系我们：<br>" +
               "• 开发者：示例开发团队<br>" +
               "• 官方网站：<a href='https://www.vendor.example'>www.vendor.example</a><br>" +
               "• 邮箱：support@vendor.example<br>" +
               "• 地址：示例市示例区示例路1号<br><br>" +
               
               "<b>11. 适用法律</b><br>" +
               "本隐私政策的解释和执行适用中华人民共和国法律法规。如有争议，双方应友好协商解决；协商不成的，提交有管辖权的人民法院解决。<br><br>" +
               
               "<b>详细内容请访问：</b><br>" +
               "<a href='https://www.vendor.example/privacy'>《融媒摄传-隐私政策》</a>";
    }

    /**
     * All writes go through one editor and are applied once at the end, so the defaults and the
     * first-run flag land together in a single batch.
     */
    private void initConfig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // is_first_run is missing on a fresh install or after app data is cleared. The missing
        // value reads as true and sends that start into the seeding branch.
        boolean isFirstRun = prefs.getBoolean("is_first_run", true);
        
	    System.out.println("isFirstRun:"+isFirstRun);
	    
	    // 初始化规则配置 (每次都更新)
        editor.putString("noise_reduction_mode",  "2");

        // On first run, noise_reduction_mode is written again here with the same value.
        if ( isFirstRun) {
            
            // 初始化规则配置
            editor.putString("usb_camera_frame_width", "1920");
            editor.putString("usb_camera_frame_height", "1080");
            
            editor.putBoolean("pref_horizon_key", false);
            editor.putBoolean("pref_foreground_service", false);
            
            editor.putString("concurrent_cam_host", "-1");
            editor.putString("camera_api", "0");
            editor.putString("awb_mode", "0");
            editor.putString("noise_reduction_mode",  "2");
            editor.putString("avc_codec_profile", "-1");
            editor.putBoolean("bypass_connectivity_manager", false);
            
            editor.putString("idle_timeout", "0");
            editor.putString("channel_count_list", "1");
            
            editor.putBoolean("use_bitrate_table", false);
            editor.putString("fps_range", "0");
            
            editor.putBoolean("use_custom_buffer_duration", false);
            editor.putString("pref_audio_src_key", "audio_src_mic");
            
            editor.putString("hevc_codec_profile", "-1");
            editor.putBoolean("usb_camera", false);
            
            editor.putString("cam_list", "0");
            editor.putString("optical_stabilization_mode", "1");
            editor.putBoolean("split_record", true);
            
            editor.putString("usb_camera_format", "1");
            editor.putBoolean("pref_mp4rec_key", false);
            editor.putBoolean("radio_mode", false);
            editor.putBoolean("pictures_as_previewed", false);
 
 editor.putString("antibanding_mode", "3");  
            editor.putString("video_bitrate_mode", "1");
            editor.putString("video_orientation", "0");
            editor.putBoolean("adjust_stream_orientation", false);
            editor.putString("live_rotation_mode", "1");
            editor.putBoolean("sailfish_encoding_workaround", false);
            editor.putString("concurrent_cam_video_orientation", "0");
            editor.putString("focus_mode", "0");
            editor.putString("volume_keys_action", "0");
            editor.putString("pref_snapshot_format_key", "snapshot_jpeg");
            
            editor.putString("adaptive_bitrate", "2");
            editor.putString("concurrent_cam_guest", "-1");
            editor.putString("bluetooth_src_key", "audio_src_voice_communication");
            editor.putString("video_stabilization_mode", "1");
            editor.putBoolean("adaptive_fps", true);
            editor.putString("record_duration", "30");
            editor.putString("video_codec", "video/hevc");
            editor.putString("exposure_compensation", "0");
            editor.putString("circular_buffer_duration", "3000");
            editor.putString("audio_bitrate", "0");
            editor.putString("concurrent_camera_mode", "0");
            editor.putString("concurrent_cam_set", "-1");
            editor.putString("bitrate_edit", "3000");
            editor.putString("concurrent_cam_fps", "-1");
            editor.putBoolean("use_bluetooth", false);
 
            editor.putString("concurrent_cam_video_size", "-1");
            editor.putString("sample_rate_list", "44100");
            editor.putString("pref_snapshot_quality_key", "90");
            editor.putString("key_frame_interval_edit", "2");
            // The flag turns false in the same batch as the defaults, so the next start skips this
            // branch and keeps whatever the user changed since then.
            editor.putBoolean("is_first_run", false);
            // The logo, standby and pause layers that the app ships.
            insertPredefinedOverlays();
            // latency is the one value stored as an int here, so it must be read with getInt and
            // not getString.
            editor.putInt("latency", 2000);   
        }
        
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. Later reads in this process, such as getLaunchIntent, already see the
            // seeded values.
            editor.apply();
    }

    // Adds the default logo, standby and pause image layers once, if no layers exist yet
    private void insertPredefinedOverlays() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String prepopulatedKey = getString(R.string.pref_layers_prepopulated);
        // The flag check skips the work cheaply. The emptiness check below also covers a case
        // where layers exist but the flag was never written, so user-made layers are never joined
        // by the defaults.
        if (prefs.getBoolean(prepopulatedKey, false)) {
            return;
        }
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        if (!box.isEmpty()) {
            return;
        }

        // The three layers get zIndex 1, 2 and 3, which gives each a distinct stacking position.
        // Only the logo sets displaySize and an off-centre position; standby and pause both sit at
        // 0.5, 0.5 and keep the default size.
        ImageLayerConfig logo = new ImageLayerConfig();
        logo.name = getString(R.string.layer_prepopulated_logo_name);
        logo.url = getString(R.string.layer_prepopulated_logo_url);
        logo.zIndex = 1;
        logo.displaySize = 0.09f;
        logo.displayPosX = 0.98f;
        logo.displayPosY = 0.02f;
        box.put(logo);

        ImageLayerConfig standby = new ImageLayerConfig();
        standby.name = getString(R.string.layer_prepopulated_standby_name);
        standby.url = getString(R.string.layer_prepopulated_standby_url);
        standby.zIndex = 2;
        standby.displayPosX = 0.5f;
        standby.displayPosY = 0.5f;
        // put assigns the generated id to standby.id, and that id is what the standby preference
        // below stores. The id is read only after put for this reason.
        box.put(standby);

        ImageLayerConfig pause = new ImageLayerConfig();
        pause.name = getString(R.string.layer_prepopulated_pause_name);
        pause.url = getString(R.string.layer_prepopulated_pause_url);
        pause.zIndex = 3;
        pause.displayPosX = 0.5f;
        pause.displayPosY = 0.5f;
        box.put(pause);

        // The flag is written last. If a put throws first, a later call still skips, because the
        // box is no longer empty.
        // Pausing and standby show their own layer.
        prefs.edit().putBoolean(prepopulatedKey, true)
                .putStringSet(getString(R.string.layers_standby_list_key), java.util.Collections.singleton(Long.toString(standby.id)))
                .putStringSet(getString(R.string.layers_pause_list_key), java.util.Collections.singleton(Long.toString(pause.id)))
                .apply();
    }

    /**
     * Chooses the target activity in a fixed priority order: USB camera first, then the
     * foreground-service screen, then the horizon screen, and MainActivity otherwise. For example,
     * with both the USB and foreground-service preferences true, the USB activity wins. Each
     * default comes from a string resource passed to Boolean.parseBoolean, which yields true only
     * for "true" in any letter case.
     */
    private Intent getLaunchIntent() {
        System.out.println("getLaunchIntent");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean(getString(R.string.usb_camera_key), Boolean.parseBoolean(getString(R.string.usb_camera_default)))) {
            return new Intent(LaunchActivity.this, cn.renridex.streamer.UsbCameraActivity.class);
        } else if (prefs.getBoolean(getString(R.string.foreground_service_key), Boolean.parseBoolean(getString(R.string.foreground_service_default)))) {
            return new Intent(LaunchActivity.this, cn.renridex.streamer.StreamerServiceActivity.class);
        } else if (prefs.getBoolean(getString(R.string.horizon_key), Boolean.parseBoolean(getString(R.string.horizon_default)))) {
            return new Intent(LaunchActivity.this, cn.renridex.streamer.MainActivityHorizon.class);
        } else {
            return new Intent(LaunchActivity.this, cn.renridex.streamer.MainActivity.class);
        }
    }

    /**
     * Does nothing when no dialog was ever created or the current one is already hidden.
     */
    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    /**
     * Opens this app's page in the system settings, where denied permissions can be granted by
     * hand. The package Uri names this app to that screen. NEW_TASK starts the settings page in
     * its own task.
     */
    void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The quit button of the permission dialog closes the launcher without starting any capture
     * screen.
     */
    void finishOnQuit(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Records an agreement and marks the policy as shown, then continues. launch() finishes this
     * activity, so the dialog is dismissed first.
     */
    void agreePrivacyPolicy(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit()
            .putBoolean("privacy_policy_agreed", true)
            .putBoolean("privacy_policy_shown", true)
            .apply();
        dialog.dismiss();
        launch();
    }

    /**
     * privacy_policy_agreed=false keeps a decline distinguishable from an agreement, while
     * privacy_policy_shown=true still stops the dialog from coming back.
     */
    void declinePrivacyPolicy(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit()
            .putBoolean("privacy_policy_agreed", false)
            .putBoolean("privacy_policy_shown", true)
            .apply();
        dialog.dismiss();
        // 即使不同意隐私政策，也允许继续使用，但记录用户选择
        launch();
    }

    private void showSettingsImportDialog() {
        // An empty or null body means there is nothing to confirm. The flow then falls through to
        // the privacy check, so a link without importable content does not block startup.
        String message = DeepLink.getInstance().getImportConfirmationBody(this);
        if (message != null && !message.isEmpty()) {
            Spanned spanned = Html.fromHtml(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_import_title)
                    .setMessage(spanned)
                    .setPositiveButton(android.R.string.yes, this::importSettingsAndContinue)
                    .setNegativeButton(android.R.string.no, this::skipSettingsImport)
                    .setCancelable(false);
            // Goes through the shared showDialog, so the import dialog replaces any dialog already
            // up and is tracked in mAlert for onStop.
            showDialog(builder);
        } else {
            checkPrivacyPolicyAndLaunch();
        }
    }

    void importSettingsAndContinue(DialogInterface dialog, int which) {
        // The import is applied before the privacy check, so the chosen capture screen starts with
        // the imported settings in place.
        DeepLink.getInstance().importSettings(this);
        checkPrivacyPolicyAndLaunch();
    }

    void skipSettingsImport(DialogInterface dialog, int which) {
        // Answered here: the camera screen does not ask again.
        DeepLink.getInstance().reset();
        // After the import dialog the same privacy check runs whether the user accepted or
        // skipped.
        checkPrivacyPolicyAndLaunch();
    }

    void onDeniedRetry(DialogInterface dialog, int which) {
        // The retry button of the denial dialog calls launchWithPermissionCheck again.
        launchWithPermissionCheck();
    }

    private void launchWithPermissionCheck() {
        // Calls launchV21, which goes on to launch().
        launchV21();
    }

    /**
     * Builds the denial dialog. Its message depends on the platform level: one hint below Android
     * Q (API 29) and another from Q on. The negative button always quits, and the positive button
     * is the caller's label and action.
     */
    private void showDialog(@StringRes int positiveResId, DialogInterface.OnClickListener listener) {
        int messageResId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.permissions_denied_hint : R.string.permissions_denied_hint_q);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_denied)
                .setMessage(messageResId)
                .setNegativeButton(R.string.permissions_quit, this::finishOnQuit)
                .setPositiveButton(positiveResId, listener)
                .setCancelable(false);
        showDialog(builder);
    }

    /**
     * Keeps one dialog at a time: the old one is dismissed and the new one stored in mAlert.
     * Nothing is shown on a finishing activity.
     */
    private void showDialog(AlertDialog.Builder dialog) {
        if (!isFinishing()) {
            dismissDialog();
            mAlert = dialog.show();
        }
    }

    public void onDenied() {
        // After an ordinary denial the system can still prompt, so the positive button retries the
        // request.
        showDialog(R.string.permissions_try_again, this::onDeniedRetry);
    }

    public void onNeverAskAgain() {
        // After "never ask again" the system no longer prompts, so the positive button sends the
        // user to the app's settings page instead.
        showDialog(R.string.permissions_goto_settings, this::openAppSettings);
    }

    public void launch() {

        // The preferences seeded by initConfig and any settings imported from a deep link are
        // already in place when the target is chosen here.
        Intent intent = getLaunchIntent();

        // CLEAR_TOP with SINGLE_TOP reuses the target activity if it is already in the task.
        // Activities above it are closed and the existing instance receives onNewIntent instead of
        // a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        // Finishing removes this launcher from the back stack, so Back from the capture screen
        // does not return here.
        finish();
    }

    /* framework permissions-based permissions */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void launchV21() {
        // When the requested permissions are held this continues to launch(), the same as a direct
        // call.
        launch();
    }

    /**
     * Requests the same four permissions as launchV21 and also ends in launch().
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void launchV29() {
        launch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LaunchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * Denial handler for the full four-permission set; it shows the same retry dialog as
     * onDeniedV29.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void onDeniedV21() {
        onDenied();
    }

    /**
     * Denial handler for the camera and microphone set only. It reuses the same retry dialog
     * through onDenied.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onDeniedV29() {
        onDenied();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void onNeverAskAgainV21() {
        // Never-ask-again handler for the four-permission set, leading to the settings dialog.
        onNeverAskAgain();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onNeverAskAgainV29() {
        // Never-ask-again handler for the camera and microphone set; it shows the same settings
        // dialog.
        onNeverAskAgain();
    }
}
