/*
 * Builds the help-and-support settings screen from prefs_support. Five rows are wired to handlers
 * that open the docs or FAQ links, send camera info, confirm a settings reset, or show an about
 * dialog. The about dialog also makes its privacy-policy text open in a browser. Link opening,
 * dialog display, diagnostics and quitting are delegated to base-class helpers.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.R;

public final class PreferenceFragmentSupport extends PreferenceFragmentBase {
    /**
     * Each click handler returns true, marking the click handled so the preference takes no
     * further default action.
     */
    boolean onDocsClick(Preference p) {
        openLink(R.string.docs_link);
        return true;
    }

    boolean onFaqClick(Preference p) {
        openLink(R.string.faq_link);
        return true;
    }

    boolean onSendDiagnosticsClick(Preference p) {
        sendCameraInfo();
        return true;
    }

    /**
     * commit() writes synchronously, so the cleared settings reach storage before quitApp runs;
     * apply() would write in the background and could race the shutdown.
     */
    void onResetConfirmed(final Context ctx, DialogInterface dialog, int which) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPreferences.edit().clear().commit();
        quitApp();
    }

    boolean showResetSettingsDialog(Preference p) {
        final Context ctx = getCtx();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(R.string.reset_app_settings)
                .setMessage(R.string.reset_app_settings_info)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onResetConfirmed(ctx, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true);
        showDialog(builder);
        return true;
    }

    boolean onAboutClick(Preference p) {
        showAboutDialog();
        return true;
    }

    /**
     * Any failure, such as no app being able to view the URL, is caught and shown as a short toast
     * instead of crashing.
     */
    void openPrivacyPolicy(@NonNull Context context, View view) {
        try {
            // 从字符串资源获取隐私政策链接
            String privacyUrl = getString(R.string.privacy_policy_link);

            // 创建浏览器意图并设置数据为隐私政策URL
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));

            // 启动浏览器显示隐私政策
            context.startActivity(intent);

        } catch (Exception e) {
            // 异常捕获：避免应用奔溃（例如设备无浏览器应用、URL格式错误）
            Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAboutDialog() {
        final Context ctx = getCtx();
        if (ctx != null) {
            LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the AlertDialog supplies the container through
            // setView.
            View aboutDialogView = factory.inflate(R.layout.about_us, null);
            TextView version = aboutDialogView.findViewById(R.id.version);
            // The version text is formatted from the literal name 5.0.1 and code 501, so it has to
            // be edited by hand for each release.
            version.setText(getString(R.string.version, "5.0.1", 501));
            TextView mailTextView = aboutDialogView.findViewById(R.id.promo);
            // LinkMovementMethod makes links inside the promo text respond to taps.
            mailTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // 绑定ID为privacy_policy的TextView
            TextView privacyPolicyView = aboutDialogView.findViewById(R.id.privacy_policy);


            // 安全绑定点击事件（避免空指针）
            if (privacyPolicyView != null) {
                privacyPolicyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPolicy(ctx,v);
                    }
                });
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(R.string.app_name)
                    .setView(aboutDialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true);
            showDialog(builder);
        }
    }
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.prefs_support, rootKey);
        final Preference docsPref = findPreference(getString(R.string.docs_key));
        final Preference faqPref = findPreference(getString(R.string.faq_key));
        final Preference sendDiagnosticsPref = findPreference(getString(R.string.send_diagnostics_key));
        final Preference resetSettingsPref = findPreference(getString(R.string.reset_app_settings_key));
        final Preference aboutPref = findPreference(getString(R.string.about_us_key));

        // If any of the five rows is missing from the XML, none of them get a click listener.
        if (docsPref != null && faqPref != null && sendDiagnosticsPref != null && resetSettingsPref != null && aboutPref != null) {
            docsPref.setOnPreferenceClickListener(p -> onDocsClick(p));
            faqPref.setOnPreferenceClickListener(p -> onFaqClick(p));
            sendDiagnosticsPref.setOnPreferenceClickListener(p -> onSendDiagnosticsClick(p));
            resetSettingsPref.setOnPreferenceClickListener(p -> showResetSettingsDialog(p));
            aboutPref.setOnPreferenceClickListener(p -> onAboutClick(p));
        }
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return R.string.pref_fragment_header_help_and_support;
    }

}
