package cn.renridex.streamer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout with an attached aspect ratio.
 * <p>
 * When a target aspect ratio is set, the layout keeps that ratio regardless of its contents.
 * <p>
 * If the aspect ratio is not fixed, the layout will just match its content.
 */
public final class AspectFrameLayout extends FrameLayout {
    /**
     * Layout that shrinks one side to hold a fixed width/height ratio; any ratio of zero or below
     * leaves measuring to FrameLayout unchanged.
     */
    private static final String TAG = "AFL";

    private double mTargetAspect = -1.0;        // initially no fixed aspect ratio

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the desired aspect ratio.  The value is <code>width / height</code>.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            mTargetAspect = -1.0;
        }

        // Layout is requested only when the stored value changes, so setting the same ratio again
        // costs nothing.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Performs layout in accordance with the View measure spec and the target aspect ratio.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a positive ratio constrains the size; the initial -1 means the layout follows its
        // content.
        if (mTargetAspect > 0) {
            // Get the padding of the border background.
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();

            // Get the size of the Layout with out padding.
            int initialWidth = View.MeasureSpec.getSize(widthMeasureSpec) - hPadding;
            int initialHeight = View.MeasureSpec.getSize(heightMeasureSpec) - vPadding;

            // Example: 1000x500 of space gives 2.0; a 16:9 target (about 1.778) gives a difference
            // of about -0.111, so the width shrinks to 888.
            double viewAspectRatio = (double) initialWidth / initialHeight;
            // A positive difference means the target is wider than the space, so height is cut; a
            // negative one means width is cut.
            double aspectDifference = mTargetAspect / viewAspectRatio - 1;

            if (Math.abs(aspectDifference) < 0.01) {
                // We're very close already.  We don't want to risk off-by-one problems
                // on the scaling operation, so we want to short-circuit here even if
                // we're not technically matching.
                //
                // (Putting this in floating point does not alleviate the need for this
                // test.)
            } else {
                if (aspectDifference > 0) {
                    // limited by narrow width; restrict height
                    initialHeight = (int) (initialWidth / mTargetAspect);
                } else {
                    // limited by short height; restrict width
                    initialWidth = (int) (initialHeight * mTargetAspect);
                }
                // The measure specs include padding, so it is added back after fitting the content
                // area.
                initialWidth += hPadding;
                initialHeight += vPadding;
                // EXACTLY forces the computed size on FrameLayout instead of letting children
                // choose.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(initialWidth,
                        View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec
                        .makeMeasureSpec(initialHeight, View.MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
