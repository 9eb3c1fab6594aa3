/*
 * An ImageView whose height follows its drawable's aspect ratio. The width from the measure spec
 * is multiplied by the intrinsic height over the intrinsic width and rounded up, so a 300 px width
 * with a 400x300 image gives 225 px. Without a drawable it measures as a plain ImageView.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获取ImageView上的图片
		Drawable d = getDrawable();
		if (d != null) {
			// 按图片的宽高比例重设View的大小
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// 高度调整为：宽度 * (图片高/宽)
			int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
