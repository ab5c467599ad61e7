/*
 * Routes LiveData changes, clicks and dialog buttons to static methods that take the activity as
 * owner. One registration listener is kept, and each answer it gets is posted to the UI thread. A
 * non-empty organisation name sends a registration request: success hands the device info to the
 * view model, and failure becomes a toast. A settings link that was parsed but not yet imported is
 * offered in a dialog in onCreate. onSettingsImportAccept imports it and recreates the screen;
 * onSettingsImportDecline resets the link.
 */
package cn.renridex.streamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.tencent_vpn.OkHttpUtils;

import com.blankj.utilcode.util.ToastUtils;

/**
 * The phone camera screen: MainActivityBase's jobs, with the organisation name (which registers
 * the device for bonding), the live state, app messages, the settings gate on the organisation
 * name, and the import of a settings link it is opened with.
 */
public class MainActivity extends MainActivityBase {

    /**
     * One listener serves every registration request for the activity's life. Each answer goes
     * through runOnUiThread before it touches views or the view model.
     */
    private final OkHttpUtils.OnRegisterResultListener mRegisterListener = new OkHttpUtils.OnRegisterResultListener() {
        @Override
        public void onSuccess(String deviceInfo) {
            runOnUiThread(new MainTask(MainActivity.this, deviceInfo, 0));
        }

        @Override
        public void onFailed(String error) {
            runOnUiThread(new MainTask(MainActivity.this, error, 1));
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Observers are bound to this activity as lifecycle owner, so they are delivered only
        // while it is active and are removed when it is destroyed.
        commonViewModel.getOrgName().observe(this, new MainObserver(this, 2));
        commonViewModel.isLiveOn.observe(this, new MainObserver(this, 4));
        toastViewModel.message.observe(this, new MultiObserver(1));
        commonViewModel.getToastMessage().observe(this, new MainObserver(this, 1));
        binding.orgName.setOnClickListener(new MainClickListener(this, 0));
        // A link that LaunchActivity imported or skipped is not asked about again.
        if (DeepLink.getInstance().hasParsedSettings() && !DeepLink.getInstance().hasImportedSettings()) {
            // The confirmation body is rendered as HTML, so its markup shows as formatted text.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_import_title)
                    .setMessage(android.text.Html.fromHtml(DeepLink.getInstance().getImportConfirmationBody(this)))
                    .setPositiveButton(android.R.string.yes, new MainDialogClickListener(this, 0))
                    .setNegativeButton(android.R.string.no, new MainDialogClickListener(this, 1))
                    .show();
        }
    }

    static void onMobileStatusChanged(MainActivity owner, String status) {
        owner.binding.liveStatus.setText(status);
    }

    static void onMobileErrorChanged(MainActivity owner, String error) {
        if (!TextUtils.isEmpty(error)) {
            owner.showToast(error);
        }
    }

    /** The organisation's name: shown, and the device registered for bonding under it. */
    static void onTitleChanged(MainActivity owner, String orgName) {
        owner.binding.orgName.setText(orgName);
        // TextUtils.isEmpty treats null as empty. A null or empty name is shown but sends no
        // request, while every non-empty change sends a new one.
        if (!TextUtils.isEmpty(orgName)) {
            OkHttpUtils.Companion.request(owner, orgName, owner.mRegisterListener);
        }
    }

    static void onMobileTipChanged(MainActivity owner, String tip) {
        if (!TextUtils.isEmpty(tip)) {
            owner.showToast(tip);
        }
    }

    static void onLiveStateChanged(MainActivity owner, Boolean live) {
        // Null counts as not live, so the start label is shown.
        owner.binding.liveStatus.setText(Boolean.TRUE.equals(live) ? R.string.stop_live : R.string.start_live);
    }

    static void onLoadingChanged(MainActivity owner, Boolean loading) {
        // Null counts as not loading, so the capture button stays enabled.
        owner.binding.btnCapture.setEnabled(!Boolean.TRUE.equals(loading));
    }

    /** Ten quick taps on the organisation name open the settings. */
    static void onProfileClick(MainActivity owner, View view) {
        owner.settingsClick();
    }

    static void onHelpClick(MainActivity owner, View view) {
        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.getString(R.string.docs_link))));
    }

    static void onSettingsImportAccept(MainActivity owner, DialogInterface dialog, int which) {
        DeepLink.getInstance().importSettings(owner);
        // recreate rebuilds the activity, so onCreate runs again with the imported settings.
        owner.recreate();
    }

    static void onSettingsImportDecline(MainActivity owner, DialogInterface dialog, int which) {
        // Clears the link's state in the DeepLink singleton.
        DeepLink.getInstance().reset();
    }

    /** Device registration answered: the bonding switch may start. */
    static void onRegisterSuccess(MainActivity owner, String deviceInfo) {
        owner.commonViewModel.setDeviceInfo(deviceInfo);
    }

    static void onRegisterFailed(MainActivity owner, String error) {
        owner.showToast(error);
    }

    /** The stop confirmation's OK. */
    static void onSuccessDialogClick(MainActivity owner, DialogInterface dialog, int which) {
        // stopBroadcast returns at once when no broadcast is running, so a late OK does nothing.
        owner.stopBroadcast();
    }

    /**
     * The dialog dismisses itself after a button press, so cancelling needs no code and the
     * broadcast keeps running.
     */
    static void onNoopDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Static with no owner, because it only shows a long toast. Null and empty messages are
     * skipped.
     */
    static void onMessageChanged(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showLong(message);
        }
    }

    static void runDeferredTask(MainActivity owner) {
        owner.showLockIndicator(null);
    }
}
