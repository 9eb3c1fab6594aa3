// Stand-in for CardSlidePanel's adapter: the card layout, the card count and item, and the
// binding of one card view.
package com.stone.card.library;

import android.view.View;

public abstract class CardAdapter {

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract void bindView(View view, int index);

    public abstract Object getItem(int index);
}
