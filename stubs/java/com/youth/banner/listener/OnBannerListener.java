// Stand-in for the Banner library's click listener (position counts from 0).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
