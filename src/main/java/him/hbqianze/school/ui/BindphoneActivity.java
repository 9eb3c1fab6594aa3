/*
 * Binds a phone number to a third-party login that arrives as a JSON "user" extra. The send-code
 * button first asks the server whether the number exists. A registered number goes to
 * VerdityPwdActivity with the phone added to the user. Otherwise an SMS code is requested, kept in
 * num, and a 60-second countdown locks the button. Submit validates the inputs, compares the typed
 * code with num, then posts the social ids, nickname, optional avatar, phone and code; on success
 * it saves userInfo and opens MainActivity. All three replies meet in result, told apart by URL.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 绑定手机
 */
@ContentView(R.layout.activity_bindphone)
public class BindphoneActivity extends BaseActivity {
    @ViewInject(R.id.input_phone)
    private EditText Iphone;
    @ViewInject(R.id.input_check)
    private EditText Icheck;
    @ViewInject(R.id.btn_check)
    private TextView Bcheck;
    /**
     * Sphone and Scheck are refreshed from the inputs by checkSend or checkSubmit and later read
     * by existphone, send and bind, so a check must run before each request.
     */
    private String Sphone, Scheck, Spwd;
    /**
     * Created in onInit with 60,000 ms in total and a 1,000 ms tick.
     */
    private MyCounter counter;
    /**
     * Code returned by a successful SMS request; until then it is null, and checkSubmit rejects
     * every input.
     */
    private String num;
    /**
     * Parsed from the "user" extra; it stays null when Common.isNull reports the extra as empty,
     * and bind and the registered-number branch of result read it.
     */
    private JSONObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        counter = new MyCounter(60000, 1000);

        String userinfo = getIntent().getStringExtra("user");
        if (!Common.isNull(userinfo)) {
            user = JSONObject.parseObject(userinfo);
        }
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
     * Validates only the phone. An empty number or one that fails Common.isMobileNO shows a hint
     * and returns false; on success Sphone holds the typed number.
     */
    public boolean checkSend() {
        Sphone = Iphone.getText().toString();
        if (Common.isNull(Sphone)) {
            Common.showHintDialog(this, "请输入手机号！");
            return false;
        } else if (!Common.isMobileNO(Sphone)) {
            Common.showHintDialog(this, "手机号格式不正确！");
            return false;
        }


        return true;
    }

    /**
     * Checks run in order and stop at the first failure, so only one hint shows; e.g. a valid
     * phone with code "12a" fails isNumeric before any comparison with num.
     */
    public boolean checkSubmit() {
        Sphone = Iphone.getText().toString();
        Scheck = Icheck.getText().toString();
        if (Common.isNull(Sphone)) {
            Common.showHintDialog(this, "请输入手机号！");
            return false;
        } else if (!Common.isMobileNO(Sphone)) {
            Common.showHintDialog(this, "手机号格式不正确！");
            return false;
        } else if (Common.isNull(Scheck)) {
            Common.showHintDialog(this, "请输入验证码！");
            return false;
        } else if (!Common.isNumeric(Scheck)) {
            Common.showHintDialog(this, "验证码格式不正确！");
            return false;
        } else if (Common.isNull(num) || !num.equals(Scheck)) {
            Common.showHintDialog(this, "验证码输入错误！");
            return false;
        }

        return true;
    }


    @Event(type = View.OnClickListener.class, value = {R.id.btn_check, R.id.btn_submit, R.id.back, R.id.btn_service})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_check:

                // Nothing is sent directly here; the reply to existphone decides whether a code is
                // requested.
                if (checkSend()) {
                    existphone();
                }

                break;
            case R.id.btn_submit:
                if (checkSubmit()) {
                    bind();
                }
                break;
            case R.id.btn_service:
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "7"));
                break;
        }
    }


    public void existphone() {
        RequestParams params = new RequestParams(UrlUtil.existphone);
        params.addBodyParameter("phone", Sphone);
        http.post(this, params, this, true);
    }

    public void send() {
        RequestParams params = new RequestParams(UrlUtil.sms);
        params.addBodyParameter("phone", Sphone);
        http.post(this, params, this, true);
    }

    public void bind() {
        RequestParams params = new RequestParams(UrlUtil.boundphone);
        // getString yields null for any key the user JSON lacks, and that value is passed on as it
        // is.
        params.addBodyParameter("weicha_id", user.getString("wxcode"));
        params.addBodyParameter("qqcode", user.getString("qqcode"));
        params.addBodyParameter("wbcode", user.getString("wbcode"));
        // The avatar is attached only when headpic names a file that exists on this device; any
        // other value leaves it out.
        File file = new File(user.getString("headpic"));
        if (file.exists()) {
            params.addBodyParameter("headpic", file);
        }
        params.addBodyParameter("nickname", user.getString("username"));
        params.addBodyParameter("mobile_phone", Sphone);
        params.addBodyParameter("mobile_code", Scheck);
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String path) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            // Reads the key "Code"; getIntValue gives 0 when it is absent, so for the existphone
            // and sms paths a missing code takes the 0 branch.
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");

            // The three if-chains are independent, and the path matches at most one URL constant,
            // so only one branch reacts to each reply.
            if (code == 1 && UrlUtil.existphone.equals(path)) {
                //手机号已经注册
                Common.showHintDialog(this, "手机号已注册请验证登录密码");

                // The user JSON gains a "phone" entry before it is handed on, so the next screen
                // receives the number along with the social data.
                user.put("phone", Sphone);
                startActivity(new Intent(this, VerdityPwdActivity.class).putExtra("user", user.toJSONString()));
            } else if (code == 0 && UrlUtil.existphone.equals(path)) {
                //手机号未注册，发送验证码
                send();
            }
            if (code == 1 && UrlUtil.sms.equals(path)) {
                //验证码发送成功
                num = json.getString("mobile_code");
                // The countdown starts only after the server confirms the send, and the button
                // stays unclickable until onFinish.
                counter.start();
                Bcheck.setClickable(false);
            } else if (code == 0 && UrlUtil.sms.equals(path)) {
                //验证码发送失败
                Common.showHintDialog(this, msg);
            }


            if (code == 1 && UrlUtil.boundphone.equals(path)) {
                //第三方登陆成功
                SharedPreferencesUtils.setParam(this, "userinfo", json.getJSONObject("userInfo").toJSONString());
                startActivity(new Intent(this, MainActivity.class));

            } else if (code != 1 && UrlUtil.boundphone.equals(path)) {
                Common.showHintDialog(this, msg);
            }


        } catch (Exception e) {
            // Parse errors and missing fields, such as an absent userInfo, are only logged, so the
            // screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Inner class so it can update Bcheck of the enclosing activity directly.
     */
    class MyCounter extends CountDownTimer {

        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Whole seconds, truncated by integer division; e.g. 45,300 ms left shows "45重新发送".
            Bcheck.setText(millisUntilFinished / 1000 + "重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the label and makes the button clickable again.
            Bcheck.setText("重新发送");
            Bcheck.setClickable(true);
        }
    }
}
