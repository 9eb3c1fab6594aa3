/*
 * A RelativeLayout that makes itself square: it takes the default width and remeasures itself and
 * its children with that width as the exact height too, so 360 px gives 360x360. Under an
 * unspecified width spec, getDefaultSize returns 0, so the layout collapses to nothing.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout11 extends RelativeLayout {

	public SquareLayout11(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout11(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int newWidth =getMeasuredWidth();
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY));
	}

}
