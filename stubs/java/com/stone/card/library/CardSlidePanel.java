// Stand-in for CardSlidePanel: the app only places it in a layout and never gives it an
// adapter, so it is a plain container that layouts can inflate.
package com.stone.card.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardSlidePanel extends FrameLayout {

    public CardSlidePanel(Context context) {
        super(context);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
