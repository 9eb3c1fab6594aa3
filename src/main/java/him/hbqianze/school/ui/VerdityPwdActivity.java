/*
 * Finishes an account binding after a third-party login by taking a password and posting it with
 * the profile received from the previous screen. That profile comes as a JSON string in the "user"
 * extra and is parsed in onCreate. Submit validates the password before bind sends it. When
 * binding succeeds, the returned user info is saved to preferences, and the user is sent to the
 * guide pages the first time or to the main screen after that, with the other open activities
 * closed.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_valite_pwd)
public class VerdityPwdActivity extends BaseActivity {


    @ViewInject(R.id.opwd)
    private EditText pwd;
    /**
     * Holds the text last read from the input by checkSend or checkSubmit. bind sends this value
     * as the password, so a check must run first.
     */
    private String Spwd;
    /**
     * Stays null when the "user" extra is missing or empty, and bind reads from it without
     * checking.
     */
    private JSONObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        String user = getIntent().getStringExtra("user");
        if (!Common.isNull(user))
            this.user = JSONObject.parseObject(user);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();


    }


    /**
     * Reads the input into Spwd and checks it as a mobile number. An empty value or a bad format
     * shows a hint dialog and returns false.
     */
    public boolean checkSend() {
        Spwd = pwd.getText().toString();
        if (Common.isNull(Spwd)) {

            Common.showHintDialog(this, "请输入手机号！");
            return false;
        } else if (!Common.isMobileNO(Spwd)) {

            Common.showHintDialog(this, "手机号格式不正确！");
            return false;
        }
        return true;
    }


    /**
     * Reads the input into Spwd and requires it to pass Common.checkPwd. The hint dialog asks for
     * 6 to 20 upper or lower case letters or digits.
     */
    public boolean checkSubmit() {
        Spwd = pwd.getText().toString();
        if (Common.isNull(Spwd)) {
            Common.showHintDialog(this, "请输入密码！");
            return false;
        } else if (!Common.checkPwd(Spwd)) {
            Common.showHintDialog(this, "请输入6-20位大小写字母或数字");
            return false;
        }
        return true;
    }


    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.submit, R.id.btn_service})
    private void onclick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_service: // 服务条款
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "7"));
                break;
            case R.id.submit:
                if (checkSubmit()) {
                    bind();
                }
                break;

        }
    }

    public void bind() {
        RequestParams params = new RequestParams(UrlUtil.boundphone);
        // Sends all three social-login codes from the stored profile; any code missing from the
        // JSON is passed as whatever getString returns for an absent key.
        params.addBodyParameter("weicha_id", user.getString("wxcode"));
        params.addBodyParameter("qqcode", user.getString("qqcode"));
        params.addBodyParameter("wbcode", user.getString("wbcode"));
        File file = new File(user.getString("headpic"));
        // The avatar is attached as a file only when that path exists on the device. Otherwise the
        // field is left out.
        if (file.exists())
            params.addBodyParameter("headpic", file);
        params.addBodyParameter("username", user.getString("username"));//用户名
        params.addBodyParameter("mobile_phone", user.getString("phone"));//手机号
        params.addBodyParameter("password", Spwd);//密码
        http.post(this, params, this, true);
    }


    @Override
    public void result(String result, String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int Code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if ((Code == 1) && UrlUtil.boundphone.equals(url)) {
                // Saves the returned userInfo object as a JSON string under "userinfo", the same
                // key the welcome and guide screens check to decide whether a user is logged in.
                SharedPreferencesUtils.setParam(this, "userinfo", json.getJSONObject("userInfo").toJSONString());
                // The "isshow" flag records whether the guide pages have been shown. It is set to
                // true right after starting them, so they appear only once.
                if (!(boolean) SharedPreferencesUtils.getParam(getApplicationContext(), "isshow", false)) {
                    //用于判断引导页的逻辑
                    this.startActivity(new Intent(getApplicationContext(), ViewPageActivity.class));
                    SharedPreferencesUtils.setParam(getApplicationContext(), "isshow", true);
                    // Closes every other tracked activity except the one just started, so going
                    // back cannot return to the login flow.
                    ExitManager.getInstance().exitOther(ViewPageActivity.class);
                    finish();
                } else {
                    this.startActivity(new Intent(this, MainActivity.class));
                    ExitManager.getInstance().exitOther(MainActivity.class);
                    finish();
                }
                Common.showHintDialog(this, msg);
            } else if (Code != 1 && UrlUtil.boundphone.equals(url)) {
                Common.showHintDialog(this, msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
