/*
 * Second registration step: it sends an SMS code to the number passed in the "phone" extra, then
 * registers with that number, a password and the code. Each reply arrives in result, split by URL.
 * A good sms reply stores the returned code in nums, starts the 60-second MyCounter and makes the
 * send button unclickable. checkSubmit later compares the typed code with nums and checks the
 * password. A good register reply saves the userInfo JSON under "userinfo", opens MainActivity and
 * calls startSetRegistrationId.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_set_pwd)
public class RegisterSetPwdActivity extends BaseActivity {
/**
 * Built with 60000 ms total and 1000 ms ticks; it is started only by a good sms reply.
 */
private MyCounter counter;
    /**
     * Tracks which eye icon to show next; Common.showOrHidePwd is called in both branches, so this
     * flag must stay in step with the field.
     */
    private boolean isShow=false;
    @ViewInject(R.id.right)
    private ImageView right;

    @ViewInject(R.id.num)
    private EditText num;
    @ViewInject(R.id.pwd)
    private EditText pwdV;
    /**
     * phone comes from the intent, pwd is set by checkSubmit, and nums holds the code from the
     * last good sms reply (null before one arrives).
     */
    private String pwd,phone,nums;

    @ViewInject(R.id.checknumdesc)
    private TextView checknumdesc;
    @ViewInject(R.id.send)
    private TextView send;
    @ViewInject(R.id.xieyi)
    private TextView fuwu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        counter=new MyCounter(60000,1000);
        phone=getIntent().getStringExtra("phone");
        // Without a phone extra no code is requested on entry and the description text is left as
        // is.
        if (!TextUtils.isEmpty(phone)){
            checknumdesc.setText("验证码已发送到"+"+86 "+phone);
            send();
        }
        // The agreement text is an HTML string resource rendered through Html.fromHtml.
        fuwu.setText(Html.fromHtml(getResources().getString(R.string.fuwudesc)));
    }

    public boolean checkSubmit() {
        String numss=num.getText().toString();
        pwd = pwdV.getText().toString();
        if (TextUtils.isEmpty(numss)){
            Common.showHintDialog(this, "请输入验证码");
            return false;
        }else if (!numss.equals(nums)){
            Common.showHintDialog(this, "请输入正确的验证码");
            return false;
        }else if (Common.isNull(pwd)) {
            Common.showHintDialog(this, "请输入密码！");
            return false;
        } else if (pwd.length() < 6) {
            Common.showHintDialog(this, "密码长度不能少于6位！");
            return false;
        } else if (!Common.checkPwd(pwd)) {
            Common.showHintDialog(this, "请输入6-20位大小写字母或数字");
            return false;
        }
        return true;
    }

    @Event(value = {R.id.back,R.id.right,R.id.submit,R.id.send,R.id.btn_service},type = View.OnClickListener.class)
   private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                if (checkSubmit()){
                    submit();
                }
                break;
            case R.id.send:
               // Taps are only blocked once a good sms reply makes the button unclickable;
               // MyCounter.onFinish makes it clickable again.
               send();
                break;
            case R.id.right:
                // Each branch swaps the icon and calls the same toggle, so isShow alone decides
                // which icon is set.
                if (isShow){
                    //让密码隐藏
                    Common.showOrHidePwd(pwdV);
                    right.setBackgroundResource(R.drawable.eye_close);
                    isShow=false;
                }else {
                    isShow=true;
                    right.setBackgroundResource(R.drawable.eye_open);
                    //让密码显示
                    Common.showOrHidePwd(pwdV);

                }
                break;
            case R.id.btn_service:
                // Opens the web view screen with type "9" for the service agreement.
                startActivity(new Intent(this,CommonWebviewActivity.class).putExtra("type","9"));
                break;
        }
   }
   //发送验证码
    public void send(){
        RequestParams requestParams=new RequestParams(UrlUtil.sms);
        requestParams.addBodyParameter("phone",phone);
        http.post(this,requestParams,this,true);

    }

    //注册
    public void submit(){
        RequestParams requestParams=new RequestParams(UrlUtil.register);
        requestParams.addBodyParameter("mobile_phone",phone);
        requestParams.addBodyParameter("password",pwd);
        // The code is read again from the field; checkSubmit has already matched it to nums.
        requestParams.addBodyParameter("mobile_code",num.getText().toString());
        http.post(this,requestParams,this,true);

    }
    // 处理网络请求返回的结果
    @Override
    public void result(String json,String url) {

        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            int codes = jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");

            //发送验证码
            if (codes == 1 && UrlUtil.sms.equals(url)) {
                // A later sms reply overwrites nums, so after a resend only the newest code passes
                // checkSubmit.
                nums=jsonObject.getString("mobile_code");
                counter.start();
                send.setClickable(false);
            }else if (codes==0&& UrlUtil.sms.equals(url)){
                Common.showHintDialog(this,msg);
            }
            //注册
            if (codes == 1 && UrlUtil.register.equals(url)) {
                // If the reply has no userInfo object, getJSONObject returns null. toJSONString
                // then throws into the catch below, so MainActivity is not opened.
                SharedPreferencesUtils.setParam(this,"userinfo",jsonObject.getJSONObject("userInfo").toJSONString());
                startActivity(new Intent(this,MainActivity.class));
                // This screen is not finished after MainActivity starts.
                startSetRegistrationId();
            }else if (codes==0&& UrlUtil.register.equals(url)){
                Common.showHintDialog(this,msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A non-static inner class, so its callbacks can update the send view of this activity.
     */
    class MyCounter extends CountDownTimer {

        /**
         * @param millisInFuture
         *            表示以毫秒为单位直到结束，也就是总时长
         * @param countDownInterval
         *            表示间隔 毫秒 而去调用 onTick 方法
         */
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "59" in front of the resend text.
            send.setText(millisUntilFinished / 1000+"重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the plain resend label and makes the button clickable again.
            send.setText("重新发送");
            send.setClickable(true);
        }
    }
}
