// Stand-in for the Banner library's older click listener interface.
package com.youth.banner.listener;

public interface OnBannerClickListener {

    void OnBannerClick(int position);
}
