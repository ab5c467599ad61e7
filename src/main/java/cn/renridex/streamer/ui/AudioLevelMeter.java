/*
 * Measures each interleaved 16-bit little-endian PCM buffer on the calling thread, getting one RMS
 * and one peak amplitude per channel and turning each into dBFS clamped at -60. The results are
 * posted to the view's thread as new arrays; updateLevels swaps them in and invalidates, and
 * onDraw maps each dB value linearly onto a column of LEDs. Buffers are measured only between
 * startAnimating and pauseAnimating.
 */
package cn.renridex.streamer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.renridex.streamer.DispatchRunnable;
import cn.renridex.streamer.R;

/**
 * A LED meter of the audio level, one column per channel: the lit LEDs follow the RMS level of
 * the last 16-bit PCM buffer (from -60 dB to 0 dB), the top redCount LEDs red, the yellowCount
 * below them yellow, the rest green; the peak LED stays lit.
 */
public class AudioLevelMeter extends View {
    /**
     * The bottom of the scale: silence, and every level below it, shows as no lit LEDs.
     */
    private static final float MIN_DB = -60f;
    private final Paint mPaint = new Paint();
    private int mChannels;
    private final int mLedCount;
    private final int mRedCount;
    private final int mYellowCount;
    private float[] mRms = new float[0];
    private float[] mPeak = new float[0];
    /**
     * Volatile, so that a start or pause made on one thread is seen by putBuffer on another.
     */
    private volatile boolean mAnimating;

    public AudioLevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioLevelMeter);
        mChannels = a.getInt(R.styleable.AudioLevelMeter_chanels, 1);
        mLedCount = a.getInt(R.styleable.AudioLevelMeter_ledCount, 30);
        mRedCount = a.getInt(R.styleable.AudioLevelMeter_redCount, 2);
        mYellowCount = a.getInt(R.styleable.AudioLevelMeter_yellowCount, 4);
        a.recycle();
    }

    public void setChannels(int channels) {
        // The count is at least one, so the modulo and divisions in putBuffer never work with
        // zero.
        mChannels = Math.max(1, channels);
    }

    public void startAnimating() {
        mAnimating = true;
    }

    public void pauseAnimating() {
        mAnimating = false;
    }

    /** Measures an interleaved 16-bit PCM buffer and shows its levels. */
    public void putBuffer(byte[] buffer, int offset, int length) {
        // While paused, or with no buffer, the data is dropped without being measured.
        if (!mAnimating || buffer == null) {
            return;
        }
        // The count is read once, so a setChannels call during the loop cannot change the channel
        // index range while the arrays are in use.
        int channels = mChannels;
        double[] sum = new double[channels];
        float[] peak = new float[channels];
        int samples = buffer.length / 2;
        for (int i = 0; i < samples; i++) {
            int c = i % channels;
            // Little-endian sample: the low byte is masked to 0..255 and the high byte keeps its
            // sign. For example, bytes 0x00 and 0x40 give 16384, which is 0.5.
            float v = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8)) / 32768f;
            sum[c] += v * v;
            peak[c] = Math.max(peak[c], Math.abs(v));
        }
        float[] rms = new float[channels];
        // Samples per channel, at least 1, so an empty buffer divides by 1 and reads as silence.
        int perChannel = Math.max(1, samples / channels);
        for (int c = 0; c < channels; c++) {
            rms[c] = toDb((float) Math.sqrt(sum[c] / perChannel));
            peak[c] = toDb(peak[c]);
        }
        post(new DispatchRunnable(this, rms, 5, peak));
    }

    private static float toDb(float amplitude) {
        // 20·log10: an amplitude of 1.0 gives 0 dB, 0.5 gives about -6.02 dB, and 0.001 gives -60
        // dB; anything lower, and zero, clamps to -60.
        return amplitude <= 0 ? MIN_DB : Math.max(MIN_DB, (float) (20 * Math.log10(amplitude)));
    }

    /** Shows new levels (dBFS per channel). */
    public static void updateLevels(AudioLevelMeter meter, float[] rms, float[] peak) {
        // The arrays are replaced, not copied; onDraw allows them to hold fewer entries than there
        // are channels.
        meter.mRms = rms;
        meter.mPeak = peak;
        meter.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int channels = Math.max(1, mChannels);
        float colWidth = getWidth() / (float) channels;
        float ledHeight = getHeight() / (float) mLedCount;
        for (int c = 0; c < channels; c++) {
            // Linear map from -60..0 dB onto the LEDs: with 30 LEDs, -12 dB gives (48/60)·30 = 24
            // LEDs lit.
            int lit = c < mRms.length ? (int) ((mRms[c] - MIN_DB) / -MIN_DB * mLedCount) : 0;
            // The peak index is one below the count, so a -12 dB peak marks LED 23, the top lit
            // one; -60 dB gives -1, so no peak is shown.
            int peakLed = c < mPeak.length ? (int) ((mPeak[c] - MIN_DB) / -MIN_DB * mLedCount) - 1 : -1;
            for (int led = 0; led < mLedCount; led++) {
                // The colour depends on the LED's position: with 30 LEDs, 2 red and 4 yellow, LEDs
                // 28-29 are red, 24-27 yellow and 0-23 green.
                int color = led >= mLedCount - mRedCount ? Color.RED
                        : led >= mLedCount - mRedCount - mYellowCount ? Color.YELLOW : Color.GREEN;
                mPaint.setColor(color);
                // Unlit LEDs are drawn faint at alpha 40, so the whole scale stays visible.
                mPaint.setAlpha(led < lit || led == peakLed ? 255 : 40);
                // LED 0 sits at the bottom, and the column grows upward.
                float top = getHeight() - (led + 1) * ledHeight;
                // A one-pixel inset on each side leaves gaps between LEDs and between columns.
                canvas.drawRect(c * colWidth + 1, top + 1, (c + 1) * colWidth - 1, top + ledHeight - 1, mPaint);
            }
        }
    }
}
