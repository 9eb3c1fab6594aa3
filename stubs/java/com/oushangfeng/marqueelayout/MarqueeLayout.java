// Stand-in for MarqueeLayout: a ViewFlipper that inflates one view per adapter item (from the
// adapter's layout) and, once started, scrolls them upwards one after another, every 2.5 s
// while it is on screen.
package com.oushangfeng.marqueelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class MarqueeLayout extends ViewFlipper {

    private static final int SWITCH_TIME = 2500;
    private static final int SCROLL_TIME = 1000;

    public MarqueeLayout(Context context) {
        this(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(SWITCH_TIME);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        in.setDuration(SCROLL_TIME);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1);
        out.setDuration(SCROLL_TIME);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public <T> void setAdapter(MarqueeLayoutAdapter<T> adapter) {
        stopFlipping();
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = inflater.inflate(adapter.getItemLayoutId(), this, false);
            adapter.initView(view, i, adapter.getItem(i));
            addView(view);
        }
    }

    public void start() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
