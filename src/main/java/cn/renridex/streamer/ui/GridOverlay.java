/*
 * A transparent overlay view that draws a rule-of-thirds grid and one outlined rectangle per
 * configured aspect ratio on top of whatever lies beneath it. The state is set through refresh,
 * showGrid or showSafeMargins, each of which calls invalidate; onDraw then reads that state and
 * draws. All drawing shares one Paint, whose stroke width is set once at construction and whose
 * color and alpha are reset before each shape.
 */
package cn.renridex.streamer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class GridOverlay extends View {
    private final String TAG = "GridOverlay";
    private boolean mDrawGrid;
    private boolean mDrawSafeMargins;
    private final Paint mPaint = new Paint();
    private Set<String> mSafeMarginsRatios = new HashSet<>();
    /**
     * Inset as a percentage of one canvas side (default 5), applied on the side that bounds each
     * safe-margin rectangle.
     */
    private int mSafeMarginIndent = 5;

    public GridOverlay(Context context) {
        super(context);
        init(context);
    }

    public GridOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void drawGrid(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(100);
        int width = getWidth();
        int height = getHeight();
        // Integer thirds, so for a height of 1080 the horizontal lines fall at 360 and 720.
        int w = width / 3;
        int h = height / 3;
        for (int i = 1; i < 3; i++) {
            int y = h * i;
            canvas.drawLine(0, y, width, y, mPaint);
            int x = w * i;
            canvas.drawLine(x, 0, x, height, mPaint);
        }
    }

    private void drawSafeMargin(
            Canvas canvas, double ratio, double cameraRatio, int color, int alpha) {
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);

        int canvasHeight = this.getHeight();
        int canvasWidth = this.getWidth();
        int marginX = 0;
        int marginY = 0;
        int targetWidth = 0;
        int targetHeight = 0;
        // Ratios narrower than the canvas, or within 0.01 of it, are fitted to the canvas's short
        // side. For example, 4:3 on 1920x1080 gives marginY 54, targetHeight 972, targetWidth 1296
        // and marginX 312.
        if (ratio < cameraRatio || Math.abs(ratio - cameraRatio) < 0.01) {
            if (canvasWidth > canvasHeight) {
                marginY = (int) Math.round(mSafeMarginIndent * canvasHeight / 100.0);
                targetHeight = canvasHeight - marginY * 2;
                targetWidth = (int) Math.round(targetHeight * ratio);
                marginX = (canvasWidth - targetWidth) / 2;
            } else {
                marginX = (int) Math.round(mSafeMarginIndent * canvasWidth / 100.0);
                targetWidth = canvasWidth - marginX * 2;
                targetHeight = (int) Math.round(targetWidth * ratio);
                marginY = (canvasHeight - targetHeight) / 2;
            }
        } else {
            // Ratios wider than the canvas are fitted to its long side instead. For example, 2.0
            // on 1920x1080 gives marginX 96, targetWidth 1728, targetHeight 864 and marginY 108.
            if (canvasWidth > canvasHeight) {
                marginX = (int) Math.round(mSafeMarginIndent * canvasWidth / 100.0);
                targetWidth = canvasWidth - marginX * 2;
                targetHeight = (int) Math.round(targetWidth / ratio);
                marginY = (canvasHeight - targetHeight) / 2;
            } else {
                marginY = (int) Math.round(mSafeMarginIndent * canvasHeight / 100.0);
                targetHeight = canvasHeight - marginY * 2;
                targetWidth = (int) Math.round(targetHeight / ratio);
                marginX = (canvasWidth - targetWidth) / 2;
            }
        }
        canvas.drawLine(marginX, marginY, marginX + targetWidth, marginY, mPaint);
        canvas.drawLine(marginX, marginY, marginX, marginY + targetHeight, mPaint);
        canvas.drawLine(marginX + targetWidth, marginY, marginX + targetWidth, marginY + targetHeight, mPaint);
        canvas.drawLine(marginX, marginY + targetHeight, marginX + targetWidth, marginY + targetHeight, mPaint);
    }

    private void drawSafeMargins(Canvas canvas) {
        int canvasHeight = this.getHeight();
        int canvasWidth = this.getWidth();
        // Long side over short side, so the value is at least 1 in either orientation and is
        // comparable with ratio strings such as 1.333.
        double cameraRatio = (canvasWidth > canvasHeight) ? (double) canvasWidth / (double) canvasHeight : (double) canvasHeight / (double) canvasWidth;
        boolean sameRatio = false;
        for (String ratioStr : mSafeMarginsRatios) {
            try {
                double ratio = Double.parseDouble(ratioStr);
                if (Math.abs(ratio - cameraRatio) < 0.01) {
                    sameRatio = true;
                } else {
                    drawSafeMargin(canvas, ratio, cameraRatio, Color.YELLOW, 100);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // The ratio matching the canvas is drawn last, in red with higher alpha, so it sits on top
        // of the yellow ones.
        if (sameRatio) {
            drawSafeMargin(canvas, cameraRatio, cameraRatio, Color.RED, 150);
        }
    }

    private void init(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Two density-independent pixels plus 0.5, kept as a float; a density of 2.75 gives 6.0.
        float strokeWidth = (float) (2 * scale + 0.5f);
        mPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        if (mDrawGrid) {
            drawGrid(canvas);
        }
        // An empty ratio set skips the margin pass entirely.
        if (mDrawSafeMargins && !mSafeMarginsRatios.isEmpty()) {
            drawSafeMargins(canvas);
        }
    }

    public void refresh(boolean grid, boolean safeMargins, Set<String> ratios, int indent) {
        mDrawGrid = grid;
        mDrawSafeMargins = safeMargins;
        // Keeps a reference to the caller's set itself, so later changes to that set show up on
        // the next draw. A null set makes onDraw throw once safe margins are enabled.
        mSafeMarginsRatios = ratios;
        mSafeMarginIndent = indent;
        invalidate();
    }

    public void showGrid(boolean value) {
        mDrawGrid = value;
        invalidate();
    }

    public void showSafeMargins(boolean value) {
        mDrawSafeMargins = value;
        invalidate();
    }
}
