package cn.renridex.streamer.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;

import androidx.annotation.NonNull;

import cn.renridex.streamer.R;

/**
 * The camera screen's quick settings: switches for the grid and safe margins, the torch, and the
 * camera options (focus, white balance, anti-flicker, exposure, colour temperature) under the
 * preference keys that the listener receives.
 */
public class QuickSettingsPopup {
    /** What the quick settings change. */
    public interface CameraOptionsListener {
        void onCameraOptionChange(@NonNull String key, @NonNull String value);

        void onOptionChange(@NonNull String key, boolean value);

        void onZoom(float scaleFactor);

        void onFocus(int focusMode, float focusDistance);

        void flashClick();

        void onOptionSetChange(@NonNull String key, HashSet<Long> value);
    }

    public final String focusKey;
    public final String awbKey;
    public final String antiFlickerKey;
    public final String exposureKey;
    public final String colorTemperatureKey;
    public final String gridKey;
    public final String safeMarginsKey;
    private final CameraOptionsListener mListener;

    public QuickSettingsPopup(Context context, CameraOptionsListener listener) {
        focusKey = context.getString(R.string.focus_mode_key);
        awbKey = context.getString(R.string.awb_mode_key);
        antiFlickerKey = context.getString(R.string.antibanding_mode_key);
        exposureKey = context.getString(R.string.exposure_compensation_key);
        colorTemperatureKey = context.getString(R.string.color_temperature_factor);
        gridKey = context.getString(R.string.show_grid_key);
        safeMarginsKey = context.getString(R.string.show_safe_margins_key);
        mListener = listener;
    }

    /** A switch of a preference key (grid, safe margins). */
    public static void onKeyedOptionChecked(QuickSettingsPopup popup, String key, CompoundButton button, boolean checked) {
        popup.mListener.onOptionChange(key, checked);
    }

    /** A switch that shows or hides a group of options. */
    public static void onLayoutOptionChecked(QuickSettingsPopup popup, LinearLayout layout, CompoundButton button, boolean checked) {
        layout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /** The torch switch. */
    public static void onPopupOptionChecked(QuickSettingsPopup popup, CompoundButton button, boolean checked) {
        popup.mListener.flashClick();
    }

    /** A switch whose label is shown as on or off. */
    public static void onLabelOptionChecked(TextView label, CompoundButton button, boolean checked) {
        label.setEnabled(checked);
    }
}
