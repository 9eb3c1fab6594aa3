/*
 * Shows the task menu and fetches the user's profile when it opens. The answer decides which entry
 * buttons appear. The profile JSON is saved to preferences under "userinfo", then
 * ShareUtils.isSend picks between the send and apply entries. A Code of 2 ends the whole process
 * after a short toast. Each button opens its screen and then closes this menu.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_renwu_menu)
public class RenwuMenuActivity extends BaseActivity {
    @ViewInject(R.id.me)
    private View me;
    @ViewInject(R.id.send)
    private View send;
    @ViewInject(R.id.level)
    private View level;
    @ViewInject(R.id.shenqing)
    private View shenqing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The profile request starts at once; the buttons stay as laid out until result() hides
        // one of them.
        onInit();

    }

    protected void onInit() {
        getUserInfo();
    }

    @Event(value = {R.id.back, R.id.me, R.id.level, R.id.send,R.id.shenqing}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                startActivity(new Intent(this, SendRenwuActivity.class));
                break;
            case R.id.level:
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "8"));
                break;
            case R.id.me:
                startActivity(new Intent(this, MyRenWuActivity.class));
                break;
            case R.id.shenqing:
                startActivity(new Intent(this, SendApplyActivity.class));
                break;
        }
        // Runs after every case, so the menu is finished whichever button was pressed and does not
        // stay under the screen it opened.
        finish();
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(this, params, this, false);
    }

    @Override
    public void result(String result, String url) {
        try {
            JSONObject data = JSONObject.parseObject(result);
            int Code = data.getIntValue("Code");
            String msg = data.getString("msg");
            if (Code == 1 && UrlUtil.userinfo.equals(url)) {
                SharedPreferencesUtils.setParam(this, "userinfo", data.getJSONObject("userInfo").toJSONString());
                //判断身份
                if(!ShareUtils.isSend(RenwuMenuActivity.this).equals("4")){
                    // On this path one of the two entries is removed: a value other than "4" hides
                    // send and "4" hides shenqing, so the user is offered either send or apply.
                    send.setVisibility(View.GONE);
                }else if(ShareUtils.isSend(RenwuMenuActivity.this).equals("4")){
                    shenqing.setVisibility(View.GONE);
                }
                // level is shown on any Code 1 answer, whatever the isSend value.
                level.setVisibility(View.VISIBLE);
            } else if (Code == 0 && UrlUtil.userinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            } else if (Code == 2 && UrlUtil.userinfo.equals(url)) {
                Toast.makeText(this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                // The kill is delayed 2000 ms so the toast can be read before the whole app
                // process ends, not just this screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
