/*
 * Shows battery charge on a Battery bar and a percentage label. init reads the sticky
 * ACTION_BATTERY_CHANGED intent by registering a null receiver. update then draws from that stored
 * intent, so later update calls repeat the same reading unless init runs again.
 */
package cn.renridex.streamer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import cn.renridex.streamer.ui.Battery;

public class Batterry {
    private Context context;
    private Battery batteryBar;
    private TextView batteryText;
    private IntentFilter ifilter;
    private Intent batteryStatus;

    public void init(Context context, Battery battery, TextView batteryText) {

        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // With a null receiver no listener is kept; the call returns the last sticky battery
        // intent.
        batteryStatus = context.registerReceiver(null, ifilter);

        this.batteryBar = battery;
        this.batteryText = batteryText;

        update();
    }

    public void update() {
        System.out.println("update");
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Any of AC, USB or wireless counts as plugged in.
        boolean isPlugged = chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                chargePlug == BatteryManager.BATTERY_PLUGGED_USB ||
                chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // Level is scaled to a percent, for example level 3 with scale 4 gives 75.0, and the label
        // shows the truncated value.
        float batteryPct = level * 100 / (float) scale;

        System.out.println("level:" + level);
        System.out.println("scale:" + scale);
        System.out.println("batteryPct:" + batteryPct);
        System.out.println("chargePlug:" + chargePlug);
        System.out.println("isPlugged:" + isPlugged);
        System.out.println("isCharging:" + isPlugged);
        // The bar receives the raw level, not the computed percentage.
        batteryBar.setProgress(level, isPlugged);
        int showText = (int) batteryPct;
        batteryText.setText(showText + "%");
    }
}
