/*
 * Serves as the splash screen that decides where the app starts. onCreate goes full-screen,
 * schedules start after 2000 ms and asks for the app config at once. start checks for a network,
 * then whether the guide has been shown, then whether a user is stored. For a stored user it posts
 * the user-info and content requests. Every reply goes through result, which tells them apart by
 * URL: config and content fill preferences and shared static fields, and the user-info reply picks
 * the main, guide or login screen.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private ImageView image;
    /**
     * Static and shared by every instance. It runs the delayed start and the delayed finish, and
     * ignores message 1, which is sent after each reply.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;
                default:
                    break;
            }
        }
    };
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen is set before super.onCreate, since window features usually have to be set
        // before content is attached.
        Common.FullScreen(this);
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The 2000 ms delay runs alongside the config request started next, so the config reply
        // may arrive before or after start runs.
        handler.postDelayed(run, 2000);
        getBaseSet();
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            try {
                start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void start() {
        boolean isshow = (boolean) SharedPreferencesUtils.getParam(getApplicationContext(), "isshow", false);
        if (!DvAppUtil.isNetworkAvailable(getApplicationContext())) {
            // With no network it opens Wi-Fi settings with request code 1. onActivityResult uses
            // that code to retry start.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
        } else if (!isshow) {
            this.startActivity(new Intent(this, ViewPageActivity.class));
            //用于判断引导页的逻辑
            SharedPreferencesUtils.setParam(this, "isshow", true);

            finish();
        } else if (Common.isNull((String) SharedPreferencesUtils.getParam(this, "userinfo", ""))) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Two separate requests go out here. Each reply comes back through result and is
            // matched by its URL.
            RequestParams params = new RequestParams(UrlUtil.userinfo);
            params.addBodyParameter("user_id", ShareUtils.getUserId(this));
            http.post(this, params, this, false);
            RequestParams params2 = new RequestParams(UrlUtil.content);
            http.post(this, params2, this, false);
        }
    }


    @Override
    public void result(String result, String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int Code = json.getIntValue("Code");
            String msg = json.getString("msg");
            // The config object is stored as JSON under "config", and three of its fields are also
            // copied into static ShareUtils fields for quick access.
            if ((Code == 1) && UrlUtil2.config.equals(url)) {
                SharedPreferencesUtils.setParam(this, "config", json.getJSONObject("info").toJSONString());
                ShareUtils.widthdraw = json.getJSONObject("info").getString("widthdraw");
                ShareUtils.phone = json.getJSONObject("info").getString("phone");
                ShareUtils.contact = json.getJSONObject("info").getString("contact");
            }
            if ((Code == 1) && UrlUtil.userinfo.equals(url)) {
                SharedPreferencesUtils.setParam(this, "userinfo", json.getJSONObject("userInfo").toJSONString());
                // Runs right after the fresh user info is saved, before any screen change.
                startSetRegistrationId();

                // Network and the guide flag are checked again because the reply comes back later.
                // Here the guide is opened without finishing this screen.
                boolean isshow = (boolean) SharedPreferencesUtils.getParam(getApplicationContext(), "isshow", false);
                if (!DvAppUtil.isNetworkAvailable(getApplicationContext())) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                } else if (!isshow) {
                    SharedPreferencesUtils.setParam(getApplicationContext(), "isshow", true);
                    this.startActivity(new Intent(getApplicationContext(), ViewPageActivity.class));
                } else {
                    this.startActivity(new Intent(this, MainActivity.class));
                    // Finishing is delayed 3000 ms on the static handler after starting the main
                    // screen. onDestroy removes only run, so this runnable is not cancelled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);

                }
            } else if (Code == 2 && UrlUtil.userinfo.equals(url)) {//禁止登录
                Toast.makeText(this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else if (UrlUtil.userinfo.equals(url)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
            // The agreement content is kept both as the static ShareUtils.xieyi object and as JSON
            // under "xieyi". Code 0 only shows the server message.
            if (Code == 1 && UrlUtil.content.equals(url)) {
                ShareUtils.xieyi = json.getJSONObject("info");
                SharedPreferencesUtils.setParam(this, "xieyi", json.getJSONObject("info").toJSONString());
            } else if (Code == 0 && UrlUtil.content.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            handler.sendEmptyMessage(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the network settings: the start goes on once there is a network.
        if (requestCode == 1 && DvAppUtil.isNetworkAvailable(getApplicationContext())) {
            start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending start, so a splash closed within the first 2000 ms does not
        // navigate. Clearing http comes after super.onDestroy.
        handler.removeCallbacks(run);
        http = null;
    }

    public void getBaseSet() {
        // Sends the config request with no body fields, and result reads its reply under
        // UrlUtil2.config.
        RequestParams params = new RequestParams(UrlUtil2.config);
        http.post(this, params, this, false);
    }
}
