/*
 * An RCImageView from the gcssloop widget library, sized at 3:2. It keeps the default width from
 * the spec and sets the height to width / 3 * 2 in integer arithmetic, so 450 px gives 300 px.
 * With a drawable set, every measure pass sets a #EEEEEE background before the exact sizes go to
 * the superclass.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.gcssloop.widget.RCImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView32Round extends RCImageView {

	public SquareImageView32Round(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView32Round(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获取ImageView上的图片
		Drawable d = getDrawable();
		if (d != null) {
			this.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int newWidth = getMeasuredWidth();
		int newHeight = (newWidth / 3) * 2;
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}

}
