/*
 * Shows a found update in a dialog titled with its version name and code and holding its notes as
 * the message; the confirm button opens the download URL through an ACTION_VIEW intent.
 */
package cn.renridex.streamer.upgrade.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.streamer.R;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;

/** Shows a found update: its version and notes; Update opens the download address. */
public class CustomUpdatePrompter implements IUpdatePrompter {
    @Override
    public void showPrompt(Context context, UpdateEntity updateEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.version, updateEntity.getVersionName(), updateEntity.getVersionCode()))
                .setMessage(updateEntity.getUpdateContent())
                .setPositiveButton(R.string.dialog_confirm_button, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(updateEntity.getDownloadUrl()))));
        // Only an ignorable update gets a cancel button and can be dismissed with back or an
        // outside tap; otherwise the confirm button is the only way out.
        if (updateEntity.isIgnorable()) {
            builder.setNegativeButton(R.string.dialog_cancel_button, null);
        }
        builder.setCancelable(updateEntity.isIgnorable()).show();
    }
}
