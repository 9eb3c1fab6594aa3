/*
 * Static helpers that take the calling context or activity. They check connectivity, show or hide
 * the soft keyboard, hand a downloaded file to the package installer and open the QR scanner. The
 * scanner's result comes back to that activity's onActivityResult under REQUEST_CODE_SCAN.
 */
package him.hbqianze.school.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.File;

/**
 * Device helpers: network state, soft keyboard, APK install and the QR scanner.
 */
public class DvAppUtil {

    /**
     * 扫码的请求码，结果在 onActivityResult 的 "codedContent" 中
     */
    public static final int REQUEST_CODE_SCAN = 111;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network at all, since getActiveNetworkInfo then
        // returns null. It also returns false while the active network is not yet connected.
        return info != null && info.isConnected();
    }

    public static void closeSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token identifies the activity's window, so the keyboard closes
        // whichever field in it has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already showing hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 安装下载好的新版本
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开扫一扫
     */
    public static void scans(Activity activity) {
        ZxingConfig config = new ZxingConfig();
        config.setFullScreenScan(true);
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("zxingConfig", config);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
}
