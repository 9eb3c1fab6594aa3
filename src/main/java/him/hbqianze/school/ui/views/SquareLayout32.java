/*
 * A RelativeLayout held at a 3:2 ratio. Its height is the default width divided by 3 and then
 * doubled, so the truncation happens before doubling: 300 px and 302 px both give a 200 px height,
 * and children measure inside that exact box.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout32 extends RelativeLayout {

	public SquareLayout32(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout32(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int newWidth = getMeasuredWidth();
		int newHeight = (newWidth / 3) * 2;
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}

}
