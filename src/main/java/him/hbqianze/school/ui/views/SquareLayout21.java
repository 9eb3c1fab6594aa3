/*
 * A RelativeLayout held at a 2:1 ratio. It takes the default width from the spec and remeasures
 * itself and its children with that exact width and half of it as the height, truncated, so 720 px
 * gives 720x360 and 721 px also gives 360.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout21 extends RelativeLayout {

	public SquareLayout21(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout21(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int newWidth = getMeasuredWidth();
		int newHeight = newWidth / 2;
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}

}
