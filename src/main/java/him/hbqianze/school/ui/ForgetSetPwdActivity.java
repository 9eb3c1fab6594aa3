/*
 * Second step of password recovery: it takes the phone number from the intent, requests an SMS
 * code, compares the typed code with the one the server returned, and posts the new password.
 * MyCounter gives the send button a 60-second cooldown and shows the remaining seconds on it. One
 * result callback serves both requests and branches on the URL. The field nums links the two
 * steps: it is only filled by a successful send, and submit is only reached once the typed code
 * equals it.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_set_pwd)
public class ForgetSetPwdActivity extends BaseActivity {
    @ViewInject(R.id.xieyi)
    private TextView fuwu;
    @ViewInject(R.id.send)
    private TextView send;

    @ViewInject(R.id.pwd)
    private EditText pwdV;

    private MyCounter counter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);

        // 60000 ms in total with a tick every 1000 ms, so the button counts down about 60
        // one-second steps.
        counter=new MyCounter(60000,1000);
        phone=getIntent().getStringExtra("phone");

        // Without a phone extra, nothing is sent automatically and the countdown does not start.
        if (!TextUtils.isEmpty(phone)){
            checknumdesc.setText("验证码已发送到+86 "+phone);
            counter.start();
            send.setClickable(false);
            send();
        }
    }

    @ViewInject(R.id.checknumdesc)
    private TextView checknumdesc;

    private String phone;

    private String nums;

    /**
     * The code is checked first, then the password. The typed code must equal nums exactly; nums
     * stays null until a send succeeds, so every code is rejected before that. The password must
     * be non-empty, at least 6 characters, and accepted by Common.checkPwd. The first failure
     * shows a hint dialog and returns false.
     */
    public boolean checkSubmit(){
        String numS=num.getText().toString();
        pwd=pwdV.getText().toString();
        if (TextUtils.isEmpty(numS)){
            Common.showHintDialog(this,"请输入验证码");
            return false;
        }else if (!numS.equals(nums)){
            Common.showHintDialog(this,"请输入正确的验证码");
            return false;
        }
        if (Common.isNull(pwd)){
            Common.showHintDialog(this,"请输入密码！");
            return false;
        }else if (pwd.length()<6){
            Common.showHintDialog(this,"密码长度不能少于6位！");
            return false;
        }
        if(!Common.checkPwd(pwd)){
            Common.showHintDialog(this,"请输入6-20位大小写字母或数字");
            return false;
        }
        return true;
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.send,R.id.right,R.id.submit,R.id.xieyi})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.send:
                send();
                break;
            case R.id.right:
                // isShow records which eye icon is shown. Each click flips it and toggles the
                // field's visibility through Common.showOrHidePwd.
                if (isShow){
                    Common.showOrHidePwd(pwdV);
                    right.setBackgroundResource(R.drawable.eye_close);
                    isShow=false;
                }else{
                    isShow=true;
                    right.setBackgroundResource(R.drawable.eye_open);
                    Common.showOrHidePwd(pwdV);
                }
                break;
            case R.id.submit:
                if (checkSubmit()) {
                    submit();
                }
                break;
        }
    }

    @ViewInject(R.id.num)
    private EditText num;

    @ViewInject(R.id.right)
    private ImageView right;
    private boolean isShow=false;

    /**
     * Posts the phone number to getpwdsms. The reply arrives in result() with addr equal to that
     * URL.
     */
    public void send(){
        RequestParams params=new RequestParams(UrlUtil.getpwdsms);
        params.addBodyParameter("phone",phone);
        http.post(this,params,this,true);
    }

    private String pwd;
    public void submit(){

        // mobile_code is read from the field again at send time; checkSubmit has just required it
        // to equal nums.
        RequestParams params=new RequestParams(UrlUtil.getpwd);
        params.addBodyParameter("mobile_phone",phone);
        params.addBodyParameter("password",pwd);
        params.addBodyParameter("mobile_code",num.getText().toString());
        http.post(this,params,this,true);
    }

    /**
     * Both requests share this callback, so every branch tests Code and addr together. Code 1 from
     * getpwdsms stores mobile_code in nums and restarts the countdown. Code 0 from either URL
     * shows msg. Code 1 from getpwd opens LoginActivity. fastjson's getIntValue reads a missing
     * Code as 0, and a body that is not JSON is caught and printed.
     */
    @Override
    public void result(String res, String addr) {
        try {
            JSONObject object=JSONObject.parseObject(res);
            int code=object.getIntValue("Code");
            String msg=object.getString("msg");

            if (code==1&&UrlUtil.getpwdsms.equals(addr)){
                nums=object.getString("mobile_code");
                counter.start();
                send.setClickable(false);
            }else if (code==0&&UrlUtil.getpwdsms.equals(addr)){
                Common.showHintDialog(ForgetSetPwdActivity.this,msg);
            }

            if (code==1&&UrlUtil.getpwd.equals(addr)){
                startActivity(new Intent(ForgetSetPwdActivity.this,LoginActivity.class));
                // LoginActivity is started before exitOther is called with LoginActivity.class.
                ExitManager.getInstance().exitOther(LoginActivity.class);
            }else if (code==0&&UrlUtil.getpwd.equals(addr)){
                Common.showHintDialog(ForgetSetPwdActivity.this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyCounter extends CountDownTimer{

        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long l) {
            // l is the milliseconds left; integer division keeps whole seconds, so 42500 shows 42.
            send.setText(l/1000+"重新发送");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that onCreate or a successful send had made unclickable.
            send.setText("重新发送");
            send.setClickable(true);
        }
    }
}
