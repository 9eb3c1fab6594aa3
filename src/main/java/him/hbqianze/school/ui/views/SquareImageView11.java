/*
 * An ImageView forced square: it takes the default width from the spec and remeasures with that
 * width as the exact size of both sides, so a 200 px slot gives 200x200. onTouchEvent returns
 * false, so the view never consumes a touch and leaves it to its parent.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView11 extends ImageView {

	public SquareImageView11(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView11(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int newWidth =getMeasuredWidth();
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
