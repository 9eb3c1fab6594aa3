package him.hbqianze.school.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel of text items. The selected item sits in the middle, bigger and darker; the others
 * shrink and fade with their distance from it. Dragging up or down moves the selection one item per
 * row height, and on release the wheel settles on the item nearest the middle and reports it
 * through onSelectListener.
 */
public class PickerView extends View {

    /**
     * Rows shown in the height of the view.
     */
    private static final int VISIBLE_ROWS = 5;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected = 0;
    private Paint mPaint;
    private float mRowHeight;
    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Offset of the wheel from its rest position, in px; positive moves the items down.
     */
    private float mMoveLen = 0;
    private float mLastDownY;
    private int mSelectedAtDown;
    private ValueAnimator mSettle;
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Shows a copy of the items with the first one selected.
     */
    public void setData(List<String> datas) {
        mDataList = new ArrayList<String>(datas);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Selects the item at index; an index outside the items leaves the selection as it is.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < mDataList.size()) {
            mCurrentSelected = index;
            mMoveLen = 0;
            invalidate();
        }
    }

    /**
     * Selects the first item equal to text; a text not in the items leaves the selection as it is.
     */
    public void setSelected(String text) {
        setSelected(mDataList.indexOf(text));
    }

    /**
     * The selected item, or null when there are no items.
     */
    public String getSelect() {
        if (mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(mCurrentSelected);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRowHeight = h / (float) VISIBLE_ROWS;
        mMaxTextSize = mRowHeight * 0.5f;
        mMinTextSize = mRowHeight * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty() || mRowHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * mRowHeight + mMoveLen;
            // 1 in the middle, falling to 0 at the top and bottom edges.
            float scale = 1f - Math.min(1f, Math.abs(y - centerY) / centerY);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty() || mRowHeight <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSettle != null) {
                    mSettle.cancel();
                }
                mLastDownY = event.getY();
                mSelectedAtDown = mCurrentSelected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Past half a row the neighbour is nearer the middle and becomes the selection.
                while (mMoveLen > mRowHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mRowHeight;
                }
                while (mMoveLen < -mRowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mRowHeight;
                }
                // At the first and last item the wheel stops half a row beyond it.
                mMoveLen = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                if (mCurrentSelected != mSelectedAtDown && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        return true;
    }

    /**
     * Moves the wheel back from its offset so the selected item rests in the middle.
     */
    private void settle() {
        mSettle = ValueAnimator.ofFloat(mMoveLen, 0f);
        mSettle.setDuration(150);
        mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettle.start();
    }
}
