/*
 * Vertical scroll container that leaves horizontal drags to its children: it intercepts a touch
 * only when the base scroll view would and the detector sees a mostly vertical scroll.
 */
package him.hbqianze.school.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private GestureDetector mGestureDetector  = new GestureDetector(new YScrollDetector());
    View.OnTouchListener mGestureListener;
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
           // True when the step is more vertical than horizontal, e.g. distanceX 3 and distanceY
           // 8.
           return Math.abs(distanceY) > Math.abs(distanceX);  
        }  
   }

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}
}
