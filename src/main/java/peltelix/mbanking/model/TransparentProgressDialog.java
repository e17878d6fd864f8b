/*
 * A dialog that shows one image on a transparent, untitled window and spins it endlessly once
 * shown. Because it is not cancelable, back does not close it, so whatever shows it must also
 * dismiss it.
 */
package peltelix.mbanking.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

// A dialog with no title and a transparent window that turns the given image while a server call runs
public class TransparentProgressDialog extends Dialog {
    private final ImageView imageView;

    public TransparentProgressDialog(Context context, int imageResource) {
        super(context);
        // The no-title feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        imageView = new ImageView(context);
        imageView.setImageResource(imageResource);
        setContentView(imageView);
    }

    @Override
    public void show() {
        super.show();
        // The image turns about its own centre once a second at even speed, repeating without end;
        // the animation starts on each show.
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(Animation.INFINITE);
        turn.setDuration(1000);
        imageView.startAnimation(turn);
    }
}
