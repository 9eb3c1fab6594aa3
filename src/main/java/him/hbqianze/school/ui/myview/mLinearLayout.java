/*
 * LinearLayout that keeps its measured size and, over its normal drawing, paints a row of white
 * circles of radius 20, spaced 40 apart, along its vertical middle.
 */
package him.hbqianze.school.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class mLinearLayout extends LinearLayout {
    /**
     * Set on each measure and read by onDraw; both are 0 before the first measure, so nothing is
     * drawn then.
     */
    private int width,height;
    public mLinearLayout(Context context) {
        super(context);
    }

    public mLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public mLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width=getMeasuredWidth();
        height= getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Paint paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        // Only whole 40-pixel slots get a circle: a width of 130 gives 3 circles centred at 20, 60
        // and 100.
        for(int i=0;i <width/40;i++){
            canvas.drawCircle(20+40*i,height/2,20,paint);
        }
    }
}
