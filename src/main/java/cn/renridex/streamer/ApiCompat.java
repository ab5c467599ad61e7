package cn.renridex.streamer;

import android.app.Application;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextPaint;

/**
 * Wrappers around platform APIs that are newer than the app's minimum API level.
 */
public abstract class ApiCompat {

	/** TextPaint.setFontVariationSettings (API 26+). */
	public static void setFontVariationSettings(TextPaint paint, String fontSettings) {
		paint.setFontVariationSettings(fontSettings);
	}

	/** NotificationChannel constructor (API 26+). */
	public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
		// importance should be one of the NotificationManager importance levels. Notifications
		// posted later refer to this channel by channelId.
		return new NotificationChannel(channelId, name, importance);
	}

	/** Does nothing. */
	public static void noOp() {}

	/** Application.startForegroundService (API 26+). */
	public static void startForegroundServiceFromApp(Application application, Intent intent) {
		// The started service must call startForeground soon after, or the system stops it with an
		// error.
		application.startForegroundService(intent);
	}

	/** Context.startForegroundService (API 26+). */
	public static void startForegroundServiceFromActivity(StreamerServiceActivity streamerServiceActivity, Intent intent) {
		streamerServiceActivity.startForegroundService(intent);
	}

	/** TelephonyManager.getImei(0) (API 26+). */
	public static String getImeiSlot0(TelephonyManager tm) {
		// Needs phone-state permission; without it the call throws SecurityException. Index 0 is
		// the first SIM slot.
		return tm.getImei(0);
	}

	/** TelephonyManager.getImei(1) (API 26+). */
	public static String getImeiSlot1(TelephonyManager tm) {
		return tm.getImei(1);
	}

	/** TelephonyManager.getMeid(0) (API 26+). */
	public static String getMeidSlot0(TelephonyManager tm) {
		return tm.getMeid(0);
	}

	/** TelephonyManager.getMeid(1) (API 26+). */
	public static String getMeidSlot1(TelephonyManager tm) {
		return tm.getMeid(1);
	}

	/** Registers the USB camera activity's receiver with the not-exported flag (API 33+). */
	public static void registerReceiverExported(UsbCameraActivity ctx, BroadcastReceiver r, IntentFilter broadcastFilter) {
		// With RECEIVER_NOT_EXPORTED, only the system and this app can deliver broadcasts to r.
		// Callers must check the API level before calling.
		ctx.registerReceiver(r, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
	}

}
