// Stand-in for MarqueeLayout's adapter: the items, the layout each is inflated from, and the
// binding of one item view.
package com.oushangfeng.marqueelayout;

import android.view.View;

import java.util.List;

public abstract class MarqueeLayoutAdapter<T> {

    private final List<T> datas;

    public MarqueeLayoutAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract void initView(View view, int position, T item);

    public abstract int getItemLayoutId();
}
