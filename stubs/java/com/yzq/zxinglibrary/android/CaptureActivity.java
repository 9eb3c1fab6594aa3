// Stand-in for the zxing library's scanner screen. There is no camera here, so it scans
// nothing: it closes at once without a result (RESULT_CANCELED). A scan's outcome reaches the
// caller only as an activity result carrying "codedContent", as the device would return it.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
