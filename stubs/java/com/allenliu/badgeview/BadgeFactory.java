// Stand-in for AlexLiuSheng's BadgeFactory: makes a small round dot badge.
package com.allenliu.badgeview;

import android.content.Context;
import android.view.Gravity;

public class BadgeFactory {

    public static BadgeView createDot(Context context) {
        BadgeView badge = new BadgeView(context);
        badge.setWidthAndHeight(10, 10);
        badge.setTextSize(0);
        badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badge.setShape(BadgeView.SHAPE_CIRCLE);
        return badge;
    }
}
