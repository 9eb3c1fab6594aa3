/*
 * ImageView that clips its drawing to a circle centred in the view, with a diameter equal to the
 * shorter side. The path is rebuilt on every draw, so size changes need no separate handling.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round ImageView: the picture is clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    private Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The save and restoreToCount pair keeps the clip from leaking into anything drawn on the
        // canvas after this view.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
