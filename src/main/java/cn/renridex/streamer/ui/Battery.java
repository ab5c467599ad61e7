/*
 * Draws a horizontal battery icon: a white outline, a small terminal on the right, and an inner
 * bar whose length is the 0-100 level given to setProgress, which clamps the level and requests a
 * redraw.
 */
package cn.renridex.streamer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A battery outline filled to the charge level: green, yellow under 30%, red under 15%, blue while charging. */
public class Battery extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel = 100;
    private boolean mCharging;

    public Battery(Context context) {
        super(context);
    }

    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int level, boolean charging) {
        // The level is clamped, so 120 draws as full and -5 as empty.
        mLevel = Math.max(0, Math.min(100, level));
        mCharging = charging;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The terminal takes 8% of the width on the right, and the body takes the rest.
        float tip = w * 0.08f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1f, h * 0.08f));
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, w - tip, h, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - tip, h * 0.3f, w, h * 0.7f, mPaint);
        // The charging colour wins over the level colours; otherwise 14 is red, 29 is yellow and
        // 30 is green.
        mPaint.setColor(mCharging ? Color.rgb(0x21, 0x96, 0xF3) : mLevel < 15 ? Color.RED : mLevel < 30 ? Color.YELLOW : Color.GREEN);
        float inset = h * 0.15f;
        // For example, at 50% with a width of 100 and a height of 20, tip = 8 and inset = 3, so
        // the bar runs from 3 to 3 + 86·0.5 = 46.
        canvas.drawRect(inset, inset, inset + (w - tip - 2 * inset) * mLevel / 100f, h - inset, mPaint);
    }
}
