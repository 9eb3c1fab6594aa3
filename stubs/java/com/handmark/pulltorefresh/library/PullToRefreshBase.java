// Stand-in for Android-PullToRefresh's base view (the library ships only as an apklib). A
// vertical LinearLayout holding a header label, the refreshable view (in a frame, so an empty
// view can sit beside it) and a footer label. Dragging down at the top of the refreshable view,
// or up at its end, past a threshold and letting go starts a refresh and calls the listener;
// onRefreshComplete hides the label again. Views built in code, no resources.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;

    /**
     * This Mode has no MANUAL_REFRESH_ONLY constant and no old aliases, which the library's Mode
     * has, and no ptrMode attribute is read from XML, so the mode only changes through setMode.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mRefreshHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold here is a fixed 50dp, while the library uses the content size of
        // its loading layout.
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        mHeader = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.generateViewId());
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFooter = createLabel(context);

        super.addView(mHeader, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooter, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    /** Children declared in XML go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException(
                    "Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Only the two-method listener can be set here; the library also accepts the one-method
     * OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from the start (or from the end when only that is allowed). */
    public final void setRefreshing() {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return;
        }
        startRefreshing(mMode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mCurrentMode = null;
        }
        hideLabel(mHeader);
        hideLabel(mFooter);
    }

    private void startRefreshing(Mode from) {
        mRefreshing = true;
        mCurrentMode = from;
        TextView label = from == Mode.PULL_FROM_START ? mHeader : mFooter;
        showLabel(label, mRefreshHeight, "正在载入…");
        if (mOnRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * A pull shows as this label growing to the pull distance, with no arrow, spinner or
     * animation; the library instead scrolls the whole layout to reveal its loading layout.
     */
    private void showLabel(TextView label, int height, String text) {
        label.setText(text);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) label.getLayoutParams();
        lp.height = height;
        label.setLayoutParams(lp);
        label.setVisibility(View.VISIBLE);
    }

    private void hideLabel(TextView label) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) label.getLayoutParams();
        lp.height = 0;
        label.setLayoutParams(lp);
        label.setVisibility(View.GONE);
    }

    private boolean checkStartDrag(float y) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        float dy = y - mInitialY;
        if (Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
        return mBeingDragged;
    }

    private int pullDistance(float y) {
        float dy = y - mInitialY;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            dy = -dy;
        }
        return Math.max(0, Math.round(dy / FRICTION));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                return !mRefreshing && mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && !checkStartDrag(ev.getY())) {
                    return false;
                }
                int distance = pullDistance(ev.getY());
                TextView label = mCurrentMode == Mode.PULL_FROM_START ? mHeader : mFooter;
                String text;
                if (distance >= mRefreshHeight) {
                    text = "放开以刷新…";
                } else {
                    text = mCurrentMode == Mode.PULL_FROM_START ? "下拉刷新…" : "上拉加载更多…";
                }
                showLabel(label, distance, text);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && pullDistance(ev.getY()) >= mRefreshHeight) {
                    startRefreshing(mCurrentMode);
                } else {
                    mCurrentMode = null;
                    hideLabel(mHeader);
                    hideLabel(mFooter);
                }
                return true;
        }
        return false;
    }
}
