/*
 * Builds the display settings screen from prefs_display and keeps the safe-margins entries in step
 * with the stored settings. updateSafeMargins runs when the screen is created. It runs again when
 * either the show-safe-margins key or the ratios key changes in SharedPreferences. It rebuilds the
 * ratios summary and shows or hides the ratio and indent settings.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;

import java.util.Set;

public final class PreferenceFragmentDisplay extends PreferenceFragmentBase {
    private void updateSafeMargins(Context ctx) {
        SwitchPreference showSafeMargins = findPreference(getString(R.string.show_safe_margins_key));
        MultiSelectListPreference safeMarginsRatios = findPreference(getString(R.string.safe_margins_ratios_key));
        SeekBarPreference marginIndent = findPreference(getString(R.string.safe_margin_indent_key));
        // If any of the three preferences is missing, nothing is updated.
        if (showSafeMargins == null || safeMarginsRatios == null || marginIndent == null) {
            return;
        }
        // The summary follows the order of the resource value array, not the order of the set. It
        // relies on the values and entries arrays having the same length and order. For example,
        // if kValues[0] and kValues[2] are selected, the summary is kEntries[0] + ", " +
        // kEntries[2]. An empty selection gives an empty summary.
        Set<String> values = SettingsUtils.safeMarginsRatios(ctx);
        Resources res = ctx.getResources();
        String[] kValues = res.getStringArray(R.array.safe_margins_ratios_values);
        String[] kEntries = res.getStringArray(R.array.safe_margins_ratios_entries);
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < kValues.length; i++) {
            if (values.contains(kValues[i])) {
                if (summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(kEntries[i]);
            }
        }
        safeMarginsRatios.setSummary(summary.toString());
        // The ratio and indent settings are shown only while the safe-margins switch is on.
        safeMarginsRatios.setVisible(showSafeMargins.isChecked());
        marginIndent.setVisible(showSafeMargins.isChecked());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_display, rootKey);
        Context ctx = getCtx();
        if (ctx == null) return;
        updateSafeMargins(ctx);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base class's handling runs first, then the safe-margins entries are refreshed for
        // the two related keys.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        // Changes to other keys do not touch the safe-margins entries.
        if (ctx.getString(R.string.show_safe_margins_key).equals(key) || ctx.getString(R.string.safe_margins_ratios_key).equals(key)) {
            updateSafeMargins(ctx);
        }
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_fragment_header_display;
    }
}
