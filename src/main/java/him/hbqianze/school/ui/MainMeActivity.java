/*
 * Shows the signed-in user's profile page and refreshes it from the server on every resume, saving
 * the returned user JSON to preferences before filling the labels. Taps open other screens, show a
 * contact popup, log out, or start a scan. The scan path chains requests: the id taken from the
 * scanned text is kept in content, the receive-paper check runs, its success sends the chuzhi
 * request with that id, and that request's success calls receivepaper. Every response comes back
 * through result, which picks a branch by matching the returned URL against the UrlUtil and
 * UrlUtil2 constants and checking Code.
 */
package him.hbqianze.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.CircleImageView;
import him.hbqianze.school.ui.views.PopConfirm;

import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_me)
public class MainMeActivity extends BaseActivity implements PopConfirm.ConfirmBackLister {
    @ViewInject(R.id.avater)
    private CircleImageView avater;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.scores)
    private TextView score;
    @ViewInject(R.id.levelname)
    private TextView levelname;
    @ViewInject(R.id.lines)
    private View lines;
    @ViewInject(R.id.lqzj)
    private View lqzj;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.school)
    private TextView school;
    @ViewInject(R.id.zhuanye)
    private TextView zhuanye;
    @ViewInject(R.id.classes)
    private TextView classes;
    /**
     * Id cut from the last scanned code; it is read only when the isreceivepaper check succeeds
     * and is sent as jiziid.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // mutate() gives this view its own drawable state, so the alpha of 100 out of 255 changes
        // only this background and not others built from the same resource.
        lines.getBackground().mutate().setAlpha(100);
        Log.d("Main", "onCreate: MainMeActivity");
    }

    /**
     * Called from onResume rather than onCreate, so returning from a screen such as
     * UpdateUserInfoActivity fetches and shows the user record again.
     */
    protected void onInit() {
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onInit();
        Log.d("back test", "onResume: " + this.getLocalClassName());
    }

    /**
     * Starts empty and is replaced only by a Code 1 userinfo response, just before initView reads
     * it.
     */
    private JSONObject userinfo = new JSONObject();

    public void initView() {
        name.setText("昵称：" + userinfo.getString("nickname"));
        school.setText("学校：" + userinfo.getString("school_name"));
        classes.setText("年级：" + userinfo.getString("grade"));
        zhuanye.setText("专业：" + userinfo.getString("zhuanye"));
        score.setText(userinfo.getString("mypoints") + "个呗币");
        levelname.setText(userinfo.getString("user_rank"));
        money.setText(userinfo.getString("user_money") + "元");
        GlideUtil.show(this, userinfo.getString("headimgurl"), avater);
        // The receive-paper entry is shown only when isreceivepaper passes Common.isNull and
        // parses to 0; any other value, including 1, hides it.
        if (!Common.isNull(userinfo.getString("isreceivepaper")) && userinfo.getInteger("isreceivepaper") == 0) {
            lqzj.setVisibility(View.VISIBLE);
        } else {
            lqzj.setVisibility(View.GONE);
        }
    }

    @Event(value = {R.id.renwu, R.id.users, R.id.order, R.id.wallet, R.id.kefu}, type = View.OnClickListener.class)
    private void onclick1(View v) {
        switch (v.getId()) {
            case R.id.renwu:
                startActivity(new Intent(this, MyRenWuActivity.class));
                break;
            case R.id.users:
                // Opens the same web page (type "3") as the level entry in the other handler.
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "3"));
                break;
            case R.id.order:
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            case R.id.wallet:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            case R.id.kefu:
                showAlert(v);
                break;
        }
    }

    /**
     * The popup centres on the window of the tapped view and shows the ShareUtils.contact text
     * under a fixed title, with this activity as its confirm listener.
     */
    private void showAlert(View v) {
        PopConfirm popConfirm = new PopConfirm(this, this);
        popConfirm.setData(ShareUtils.contact, "提示");
        popConfirm.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ShareUtils.phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Event(value = {R.id.setting, R.id.back, R.id.news, R.id.level, R.id.editor, R.id.canyu, R.id.manger, R.id.score, R.id.loginout, R.id.renwu, R.id.lqzj}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.loginout:
                // The registration id is handled before the stored user record is cleared; the
                // login screen is then started before exitOther closes the remaining tracked
                // activities.
                setRegistrationId();
                SharedPreferencesUtils.setParam(this, "userinfo", "");
                startActivity(new Intent(this, LoginActivity.class));
                //关闭所有
                ExitManager.getInstance().exitOther(LoginActivity.class);
                break;
            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.editor:
                startActivity(new Intent(this, UpdateUserInfoActivity.class));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.news:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.level:
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "3"));
                break;
            case R.id.canyu:
                startActivity(new Intent(this, MyTakeActivity.class));
                break;
            case R.id.manger:
                startActivity(new Intent(this, MyMangerActivity.class));
                break;
            case R.id.renwu:
                startActivity(new Intent(this, MyRenWuActivity.class));
                break;
            case R.id.score:
                // Type "4" picks the points page; type "3" is used for the level and users
                // entries.
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "4"));
                break;
            case R.id.lqzj:
                showScan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scan request code with non-null data goes further;
        // cancelled scans and other request codes do nothing here.
        if (requestCode == DvAppUtil.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("codedContent");
            // ignore scanned codes that carry no id
            if (result == null || !result.contains("id=")) {
                return;
            }
            //解析content的id
            content = result.split("id=")[1];
            // For scanned text a?id=42, split on "id=" gives ["a?", "42"], so content becomes "42"
            // before the server is asked whether paper can be received.
            checkReceivePaper();
        }
    }

    public void receivepaper() {
        RequestParams params = new RequestParams(UrlUtil.receivepaper);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        // Posted only after the chuzhi request returns Code 1.
        http.post(this, params, this, true);
    }

    public void checkReceivePaper() {
        RequestParams params = new RequestParams(UrlUtil.isreceivepaper);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        // Its Code 1 response goes on to the chuzhi request, which uses content.
        http.post(this, params, this, false);
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(this, params, this, false);
    }

    @Override
    public void result(String result, String what) {
        try {
            // Any parse failure or missing field throws, is caught below, and leaves the screen
            // unchanged.
            JSONObject obj = JSONObject.parseObject(result);
            int code = obj.getIntValue("Code");
            String msg = obj.getString("msg");
            // Code 1 stores the record as a JSON string under "userinfo" (the same key logout
            // clears) and then redraws the labels.
            if (code == 1 && UrlUtil.userinfo.equals(what)) {
                userinfo = obj.getJSONObject("userInfo");
                SharedPreferencesUtils.setParam(this, "userinfo", userinfo.toJSONString());
                initView();
            } else if (code == 0 && UrlUtil.userinfo.equals(what)) {
                Common.showHintDialog(this, msg);
            } else if (code == 2 && UrlUtil.userinfo.equals(what)) {
                Toast.makeText(this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                // The background thread waits two seconds so the toast is on screen before the
                // whole process is killed.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //结束进程
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            }
            // These chains are independent ifs, so only the branch whose URL matches the returned
            // one runs.
            if (code == 1 && UrlUtil2.chuzhi.equals(what)) {
                Common.showHintDialog(this, "指令发送成功，请等待领取纸巾");
                receivepaper();
            } else if (code == 0 && UrlUtil2.chuzhi.equals(what)) {
                Common.showHintDialog(this, msg);
            }
            // Code 1 means receiving is allowed; the scanned id and user id are then posted to
            // chuzhi, whose reply is handled above.
            if (code == 1 && UrlUtil.isreceivepaper.equals(what)) {
                RequestParams params = new RequestParams(UrlUtil2.chuzhi);
                params.addBodyParameter("jiziid", content);
                params.addBodyParameter("user_id", ShareUtils.getUserId(this));
                http.post(this, params, this, true);
            } else if (code == 0 && UrlUtil.isreceivepaper.equals(what)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirm(int type) {

    }
}
