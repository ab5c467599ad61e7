/*
 * Promotes a service to the foreground with a bare, non-dismissable notification, unless
 * MpAccRegister.foregroundFlag is 0. From Android O onward, a notification channel is built,
 * registered and attached first. The final foreground call takes a different route from Android Q
 * onward. Any exception is logged and swallowed, so callers never learn whether the service
 * actually became foreground.
 */
package com.android.linkboost.multi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.view.accessibility.c;

import cn.renridex.streamer.ApiCompat;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;

import kotlin.io.path.f_2;

/**
 * Foreground activation tool
 */
public class ForegroundUtil {

    /**
     * Starts the given service in the foreground.
     */
    public static void startForeground(Service service, String channelId, String channelDesc) {
        try {
            // A flag of 0 turns this off entirely; any other value goes ahead.
            if (MpAccRegister.foregroundFlag == 0) {
                return;
            }
            MpAccLog.i("ForegroundUtil", "startForeground:" + channelId);
            Notification.Builder builder = new Notification.Builder(service);
            Notification notification;
            // Channels exist only from API 26, and a channel must be registered with
            // NotificationManager before a notification can use its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompat.doNothing();
                NotificationChannel channel = f_2.i(channelId, channelDesc);
                f_2.w(channel);
                f_2.C(channel);
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                // getNotification is the deprecated equivalent of build.
                notification = builder.setChannelId(channelId).getNotification();
            } else {
                notification = builder.getNotification();
            }
            // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                c.r(service, notification);
            } else {
                // Below Android Q the service uses notification id 1; startForeground rejects an
                // id of 0.
                service.startForeground(1, notification);
            }
            MpAccLog.i("ForegroundUtil", "startForeground suc");
        } catch (Exception e) {
            e.printStackTrace();
            MpAccLog.e("ForegroundUtil", e.getMessage());
        }
    }
}
