/*
 * Draws an ImageView clipped to a rectangle with rounded corners of radius 8 pixels on each axis,
 * by clipping the canvas before the normal image drawing.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        int w = getWidth();
        int h = getHeight();
        int RADIUS=8;
        clipPath.addRoundRect(new RectF(0, 0, w, h), RADIUS, RADIUS,
                Path.Direction.CW);

        // The clip has to be set before super.onDraw; otherwise the image would be drawn with
        // square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
