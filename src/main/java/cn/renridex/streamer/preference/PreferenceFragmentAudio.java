/*
 * Audio settings screen that fits the sample-rate and channel list choices to the capabilities
 * reported for the "audio/mp4a-latm" codec that SettingsUtils.selectCodec returns, and swaps
 * fields when Bluetooth input is toggled. onCreatePreferences loads the XML, reads the
 * capabilities into two fields, rebuilds both lists from them and then applies the Bluetooth
 * state, so summaries are computed from adjusted values. Later changes arrive through
 * onSharedPreferenceChanged. The updateSummary override skips the two audio source keys.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;

public final class PreferenceFragmentAudio extends PreferenceFragmentBase
{
    /**
     * Defaults used until onCreatePreferences reads the codec capabilities: 44100 Hz and one input
     * channel.
     */
    private int [] mSupportedSampleRates = new int [] { 44100 };
    private int mMaxInputChannelCount = 1;

    /**
     * Offers only Mono, or Mono and Stereo when the codec accepts more than one input channel. A
     * stored value that is not in the new list, such as "2" on a one-channel codec, falls back to
     * "1".
     */
    private void initChannelCount()
    {
        ListPreference pref = findPreference(getString(R.string.channel_count_key));

        if(pref == null)
            return;

        String entries[], values[];

        if(mMaxInputChannelCount > 1)
        {
            entries = new String[] { getString(R.string.mono), getString(R.string.stereo) };
            values = new String[] { "1", "2" };
        }
        else
        {
            entries = new String[] { getString(R.string.mono) };
            values = new String[] { "1" };
        }

        boolean found = false;
        final String sv = pref.getValue();

        for (String v : values)
        {
            if (v.equals(sv))
            {
                found = true;
                break;
            }
        }

        pref.setEntries(entries);
        pref.setEntryValues(values);

        if(!found)
            pref.setValue(values[0]);

        // The summary is set after any fallback, so it shows the label of the value actually
        // stored.
        pref.setSummary(pref.getEntry());
    }

    /**
     * Builds one entry per supported rate, using the same string as label and value. If the codec
     * reports no discrete rates (null or empty), the XML list stays as it is. A stored value that
     * is not listed becomes the first rate, so a stored 48000 with rates {8000, 44100} becomes
     * 8000.
     */
    private void initSampleRate()
    {
        ListPreference pref = findPreference(getString(R.string.sample_rate_key));

        if(pref == null)
            return;

        if(mSupportedSampleRates == null || mSupportedSampleRates.length == 0)
        {
            pref.setSummary(pref.getEntry());
            return;
        }

        String entries[] = new String[mSupportedSampleRates.length];
        String values[] = new String[mSupportedSampleRates.length];

        boolean found = false;
        final String sv = pref.getValue();

        for(int i = 0; i < mSupportedSampleRates.length; ++i)
        {
            entries[i] = Integer.toString(mSupportedSampleRates[i]);
            values[i] = Integer.toString(mSupportedSampleRates[i]);

            if (values[i].equals(sv))
                found = true;
        }

        pref.setEntries(entries);
        pref.setEntryValues(values);

        if(!found)
            pref.setValue(entries[0]);

        pref.setSummary(pref.getEntry());
    }

    /**
     * With Bluetooth input, it hides the normal source list, shows the Bluetooth source list, and
     * locks sample rate and channels with the fixed summaries 8000 and Mono. Otherwise it restores
     * both and recomputes their summaries from the stored values. It does nothing unless all four
     * preferences exist.
     */
    private void updateBluetooth(Context ctx)
    {
        boolean use_bt = SettingsUtils.useBluetooth(ctx);

        ListPreference pref_channel = findPreference(ctx.getString(R.string.channel_count_key));
        ListPreference pref_sample_rate = findPreference(ctx.getString(R.string.sample_rate_key));
        ListPreference pref_audio_src = findPreference(ctx.getString(R.string.audio_src_key));
        ListPreference pref_bt_audio_src = findPreference(ctx.getString(R.string.bluetooth_src_key));

        if(pref_channel == null || pref_sample_rate == null || pref_audio_src == null || pref_bt_audio_src == null)
            return;

        if(use_bt)
        {
            pref_audio_src.setVisible(false);
            pref_bt_audio_src.setVisible(true);
            pref_sample_rate.setEnabled(false);
            pref_sample_rate.setSummary("8000");
            pref_channel.setEnabled(false);
            pref_channel.setSummary(ctx.getString(R.string.mono));
        }
        else
        {
            pref_audio_src.setVisible(true);
            pref_bt_audio_src.setVisible(false);
            pref_sample_rate.setEnabled(true);
            updateSummary(ctx.getString(R.string.sample_rate_key));
            pref_channel.setEnabled(true);
            updateSummary(ctx.getString(R.string.channel_count_key));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.prefs_audio, rootKey);

        Context ctx = getCtx();
        if(ctx == null)
            return;

        String audio_mime = "audio/mp4a-latm";
        MediaCodecInfo codecInfo = SettingsUtils.selectCodec(audio_mime);
        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(audio_mime);
        MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();

        mSupportedSampleRates = audioCapabilities.getSupportedSampleRates();
        mMaxInputChannelCount = audioCapabilities.getMaxInputChannelCount();

        // Lists are rebuilt before updateBluetooth, so its summary refresh reads values that are
        // already valid for this codec.
        initSampleRate();
        initChannelCount();


        updateSummary(getString(R.string.audio_bitrate_key));
        updateBluetooth(ctx);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        Context ctx = getCtx();
        if(ctx == null)
            return;

        if(ctx.getString(R.string.bluetooth_key).equals(key))
        {
            updateBluetooth(ctx);
        }
        else if(ctx.getString(R.string.radio_mode_key).equals(key))
        {
            // A radio mode change also turns the foreground-service flag on and removes the USB
            // camera setting before asking for a restart.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            pref.edit()
                    .putBoolean(ctx.getString(R.string.foreground_service_key), true)
                    .remove(ctx.getString(R.string.usb_camera_key))
                    .apply();

            showRestartDialog(R.string.radio_mode_restart_info);
        }
    }

    @Override
    public void updateSummary(String key)
    {
        // Source keys get no summary update from this override; every other key goes to the base
        // implementation.
        if (getString(R.string.audio_src_key).equals(key) || getString(R.string.bluetooth_src_key).equals(key))
            return;

        super.updateSummary(key);
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return R.string.pref_activity_header_audio;
    }
}
