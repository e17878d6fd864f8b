/*
 * Draws a green tick. The short stroke down to the low point at 44% width and 68% height grows in
 * the first half of the animation. The long stroke up to the right grows in the second half.
 */
package peltelix.mbanking.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

// The success toast's tick in a circle
public class SuccessToastView extends ToastMarkView {
    public SuccessToastView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.rgb(46, 125, 50));
    }

    @Override
    void drawMark(Canvas canvas, float w, float h) {
        drawPart(canvas, w * 0.28f, h * 0.52f, w * 0.44f, h * 0.68f, progress * 2);
        drawPart(canvas, w * 0.44f, h * 0.68f, w * 0.74f, h * 0.36f, progress * 2 - 1);
    }
}
