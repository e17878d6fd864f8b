/*
 * Draws a red cross between 34% and 66% of the width and height. The first diagonal grows during
 * the first half of the animation and the second diagonal during the second half.
 */
package peltelix.mbanking.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

// The error toast's cross in a circle
public class ErrorToastView extends ToastMarkView {
    public ErrorToastView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.rgb(198, 40, 40));
    }

    @Override
    void drawMark(Canvas canvas, float w, float h) {
        drawPart(canvas, w * 0.34f, h * 0.34f, w * 0.66f, h * 0.66f, progress * 2);
        drawPart(canvas, w * 0.66f, h * 0.34f, w * 0.34f, h * 0.66f, progress * 2 - 1);
    }
}
