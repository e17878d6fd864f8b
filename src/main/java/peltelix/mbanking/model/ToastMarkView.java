/*
 * Base for the toast marks: a view that strokes a circle and a mark with one shared paint, both
 * drawn up to the fraction held in progress. startAnim runs progress from 0 to 1 over 600 ms and
 * redraws on each step. Before that, progress is 1, so the full figure shows. Subclasses supply
 * the colour and draw the mark through drawPart, splitting progress between their strokes.
 */
package peltelix.mbanking.model;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A circle drawn round with a mark inside it, for the toasts; startAnim() draws both from nothing
abstract class ToastMarkView extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float progress = 1f;

    ToastMarkView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the outer half of the stroke inside the view.
        float inset = paint.getStrokeWidth();
        // The arc starts at the top (-90 degrees) and sweeps clockwise, closing the circle when
        // progress reaches 1.
        canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -90, 360 * progress, false, paint);
        drawMark(canvas, getWidth(), getHeight());
    }

    // Draws the part of a line from (x1,y1) to (x2,y2) that the animation has reached
    void drawPart(Canvas canvas, float x1, float y1, float x2, float y2, float part) {
        // Clamping lets callers pass progress*2 or progress*2-1 unchecked, so each stroke waits
        // for or stops at its own half; at part 0 nothing is drawn.
        part = Math.max(0f, Math.min(1f, part));
        if (part > 0f) {
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * part, y1 + (y2 - y1) * part, paint);
        }
    }

    abstract void drawMark(Canvas canvas, float w, float h);
}
