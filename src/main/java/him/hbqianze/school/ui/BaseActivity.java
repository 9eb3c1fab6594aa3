/*
 * Shared base for the app's screens. onCreate registers the activity with EventBus, injects xUtils
 * views, takes the shared MyhttpUtil instance and tints the status bar. onResume and onPause
 * forward to JPush, and onDestroy undoes the EventBus registration. Subclasses post requests
 * through http with themselves as the callback, so each response comes back to their overridden
 * result(String, String), where the path tells the requests apart. The registration upload polls
 * preferences on a static Handler until an id is stored. The two permission helpers run a request
 * through AndPermission and open the app's settings page when it is refused.
 */
package him.hbqianze.school.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import him.hbqianze.school.ui.EventBus.ActivityMessage;
import him.hbqianze.school.ui.http.MyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("HandlerLeak")
public class BaseActivity extends AppCompatActivity implements MyhttpUtil.HttpCallBack, PlatformActionListener {
    /**
     * Shared request helper assigned in onCreate; subclasses can only use it after super.onCreate
     * has returned.
     */
    public MyhttpUtil http;
    public String[] perms = {Manifest.permission.CAMERA};
    /**
     * Cancelable handle of the latest registration-id upload, replaced on each call to
     * setRegistrationId.
     */
    private Callback.Cancelable post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus throws on register when the class has no
        // @Subscribe method, and dealEvent is the one that satisfies it.
        EventBus.getDefault().register(this);
        // Runs after super.onCreate and before any subclass code, so a subclass's @ContentView
        // layout and @ViewInject fields are ready when its own onCreate continues, e.g. the title
        // view that CatListActivity.onInit sets.
        x.view().inject(this);
        http = MyhttpUtil.getInstance();
        // The condition is strictly greater than 19, so the tint applies from API 20 upward.
        if (Build.VERSION.SDK_INT > 19) {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#011224"));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        ExitManager.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void result(String result, String path) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("code");
            String msg = json.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }


    /**
     * Posts the stored user id and push registration id; the reply reaches result with path
     * UrlUtil.setregistration_id.
     */
    public void setRegistrationId() {
        RequestParams params = new RequestParams(UrlUtil.setregistration_id);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("registration_id", SharedPreferencesUtils.getParam(this, "Registration", "").toString());
        post = http.post(BaseActivity.this, params, this, true);
    }

    /**
     * Static, so one handler serves every instance; the no-argument constructor binds it to the
     * looper of the thread that initialises the class.
     */
    private static Handler handler = new Handler() {
    };
    // Retries every 3 seconds until the push registration id is available, then uploads it
    private Runnable run = new Runnable() {
        @Override
        public void run() {

            // Null and empty both count as not registered yet; e.g. if the id is stored 7 s after
            // the start, the checks run at 0, 3 and 6 s and the upload happens at 9 s.
            if (SharedPreferencesUtils.getParam(BaseActivity.this, "Registration", "") == null || SharedPreferencesUtils.getParam(BaseActivity.this, "Registration", "").equals("")) {

                handler.postDelayed(run, 3000);
            } else {

                setRegistrationId();
            }
        }
    };

    /**
     * Each call queues the runnable once more, so calling it twice runs two independent polls, and
     * each one uploads when the id appears.
     */
    public void startSetRegistrationId() {

        handler.post(run);

    }


    /**
     * No-op on the main thread; subclasses override it to react to ActivityMessage events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(ActivityMessage event) {

    }

    /**
     * Asks for CAMERA at runtime. When it is granted, scanning starts through DvAppUtil. When it
     * is refused, the app's system details page opens and a long toast is shown.
     */
    public void showScan() {
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        DvAppUtil.scans(BaseActivity.this);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The "package:" URI selects this app's own details page in the system
                        // settings.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseActivity.this.startActivity(intent);
                        Toast.makeText(BaseActivity.this, "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }


    /**
     * Same grant and refuse flow as showScan, but for CALL_PHONE; on grant it dials through
     * callPhone(String).
     */
    public void callPhone() {
        AndPermission.with(this)
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callPhone(ShareUtils.phone);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseActivity.this.startActivity(intent);
                        Toast.makeText(BaseActivity.this, "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }

    /**
     * Dials ShareUtils.phone through ACTION_CALL. The permission is checked again because starting
     * ACTION_CALL without CALL_PHONE throws SecurityException; when it is missing, the method
     * returns silently.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + ShareUtils.phone);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }
}
