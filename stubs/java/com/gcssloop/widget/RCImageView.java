// Stand-in for rclayout's RCImageView: an ImageView clipped to rounded corners (or a circle).
// Its round_corner / round_as_circle attributes are read when the app declares them.
package com.gcssloop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RCImageView extends ImageView {

    private float roundCorner;
    private boolean roundAsCircle;

    public RCImageView(Context context) {
        this(context, null);
    }

    /**
     * Only round_corner and round_as_circle are read, and clipping uses the view outline; rclayout
     * also reads per-corner radii and stroke attributes and clips with a drawn path.
     */
    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String pkg = context.getPackageName();
            int cornerAttr = context.getResources().getIdentifier("round_corner", "attr", pkg);
            int circleAttr = context.getResources().getIdentifier("round_as_circle", "attr", pkg);
            if (cornerAttr != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{cornerAttr});
                roundCorner = a.getDimension(0, 0);
                a.recycle();
            }
            if (circleAttr != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{circleAttr});
                roundAsCircle = a.getBoolean(0, false);
                a.recycle();
            }
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                float radius = roundAsCircle ? Math.min(w, h) / 2f : roundCorner;
                outline.setRoundRect(0, 0, w, h, radius);
            }
        });
        setClipToOutline(true);
    }
}
