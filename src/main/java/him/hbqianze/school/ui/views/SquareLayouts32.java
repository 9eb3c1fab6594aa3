/*
 * A LinearLayout with 3:2 measuring. The width comes from the parent's spec and the height is
 * width / 3 * 2 in integer arithmetic, so 600 px gives 400 px. Both sizes are passed as exact
 * specs, so children are laid out inside that fixed box.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayouts32 extends LinearLayout {

	public SquareLayouts32(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayouts32(Context context) {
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
