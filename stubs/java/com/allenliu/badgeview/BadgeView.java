// Stand-in for AlexLiuSheng's BadgeView: a small coloured badge with a count. bind(target) puts
// the target and the badge together in a FrameLayout, in the target's place, with the badge at
// its gravity (top-right by default). Views built in code, no resources.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int SHAPE_CIRCLE = 1;

    private int badgeColor = Color.RED;
    private int shape = SHAPE_CIRCLE;
    private int widthDp = 10;
    private int heightDp = 10;
    private int badgeGravity = Gravity.TOP | Gravity.RIGHT;

    public BadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setIncludeFontPadding(false);
        updateBackground();
        setLayoutParams(new FrameLayout.LayoutParams(dp(widthDp), dp(heightDp), badgeGravity));
    }

    public BadgeView setWidthAndHeight(int width, int height) {
        widthDp = width;
        heightDp = height;
        updateLayout();
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        badgeColor = color;
        updateBackground();
        return this;
    }

    public BadgeView setBadgeCount(String count) {
        setText(count);
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        setText(String.valueOf(count));
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        updateLayout();
        return this;
    }

    public BadgeView setShape(int shape) {
        this.shape = shape;
        updateBackground();
        return this;
    }

    public BadgeView bind(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return this;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout box = new FrameLayout(getContext());
        box.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        box.addView(this, new FrameLayout.LayoutParams(dp(widthDp), dp(heightDp), badgeGravity));
        parent.addView(box, index, targetParams);
        return this;
    }

    private void updateLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = dp(widthDp);
        lp.height = dp(heightDp);
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = badgeGravity;
        }
        setLayoutParams(lp);
    }

    private void updateBackground() {
        GradientDrawable drawable = new GradientDrawable();
        if (shape == SHAPE_CIRCLE) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dp(3));
        }
        drawable.setColor(badgeColor);
        setBackground(drawable);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
