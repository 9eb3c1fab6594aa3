package him.hbqianze.school.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context) {
		this(context, null);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mWidth = MeasureSpec.getSize(widthMeasureSpec);
		int count = this.getChildCount();
		int height = 0;
		int lineWidth = 0;
		int lines = 0;
		// Wraps children into rows as onLayout does, each child taking its width plus a third as
		// spacing. Height is row count times child height, plus half a row once wrapping starts.
		// Width 300 with four children 100 by 40: two fit a row, and the two rows give 40*2+20 = 100.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Zero specs are UNSPECIFIED, so each child takes its natural size whatever the group
			// width.
			child.measure(0, 0);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			height = childHeight*(lines +1) + (lines == 0 ? 0 : childHeight/2);
			lineWidth += childWidth + childWidth / 3;
			if (lineWidth > mWidth) {
				lines++;
				/* 每排留有0.5个childHeight */
				lineWidth = childWidth + childWidth / 3;
				height = childHeight*(lines+1) +childHeight/2;
			}
		}
		this.setMeasuredDimension(mWidth, height);
		Log.d("message","y = "+height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = this.getChildCount();
		int width = r - l;
		int xPos = 0;
		int lines = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				// each child takes its width plus a third of it as spacing
				final int itemWidth = childWidth + childWidth / 3;
				xPos += itemWidth;
				int yPos;
				if (lines != 0) {
					// Rows after the first sit half a child height lower, matching the extra
					// height from onMeasure.
					yPos = childHeight * (lines + 1) + childHeight / 2;
				} else {
					yPos = childHeight * (lines + 1);
				}
				if (xPos > width) {
					lines++;
					/* 每排留有0.5个childHeight */
					yPos = childHeight / 2 + childHeight * (lines + 1);
					xPos = itemWidth;
				}
				// The child's right edge is at xPos, so its spacing third lies to its left.
				child.layout(xPos - childWidth, yPos - childHeight, xPos, yPos);
			}
		}
	}
}
