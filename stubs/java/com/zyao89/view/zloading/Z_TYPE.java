// Stand-in for ZLoading's animation types (only the one the app picks).
package com.zyao89.view.zloading;

public enum Z_TYPE {
    STAR_LOADING
}
