/*
 * Makes a LinearLayout whose height is always half its measured width, then draws a white,
 * anti-aliased circle of radius 15 over its own drawing pass. onMeasure fixes the size first, and
 * onDraw reads the resulting width to place the circle.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayouts32_With_CircleLine_Center extends LinearLayout {
    /**
     * Before layout getWidth() returns 0, so this field only holds a real size once onDraw
     * refreshes it.
     */
    private int width = getWidth();
    public SquareLayouts32_With_CircleLine_Center(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareLayouts32_With_CircleLine_Center(Context context) {
        super(context);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED spec, getDefaultSize(0, …) gives 0; with EXACTLY or AT_MOST it gives
        // the spec's size.
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // 高度强制为宽度的一半
        widthSize = getMeasuredWidth();
        // Integer halving: a width of 600 gives a height of 300, and 601 also gives 300.
        heightSize = widthSize / 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightSize,
                MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the children are laid out inside the forced width by width/2
        // box.
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        width = getWidth();

        for (int i = 0;i<width;i++){
            // The centre depends only on width. For width 600 it is (20, 100), so each pass of the
            // loop paints the same spot.
            canvas.drawCircle(20,width/6,15,paint);
        }
    }
}
