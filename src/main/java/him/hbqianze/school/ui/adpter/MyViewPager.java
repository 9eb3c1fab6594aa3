package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that stops paging while setTouchIntercept(true) is in force, so the touches go to the
 * zoomed picture of the current page instead.
 */
public class MyViewPager extends ViewPager {

    private boolean touchIntercept = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true: the current page keeps the touches and the pager does not page; false: normal paging.
     */
    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchIntercept) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchIntercept) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
