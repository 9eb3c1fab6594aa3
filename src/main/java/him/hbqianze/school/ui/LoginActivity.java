/*
 * Login screen with phone-and-password login and third-party login through ShareSDK (WeChat and
 * Weibo buttons). Password login validates the fields and posts them to UrlUtil.login. Third-party
 * login asks the platform for user info; the platform callbacks pass signals to Handler h, which
 * calls login() to post the platform id to UrlUtil.thirdlogin. result() handles both replies by
 * URL. On success it stores userinfo in SharedPreferences and opens ViewPageActivity on the first
 * success or MainActivity afterwards. Code 2 from thirdlogin hands the platform details to
 * BindphoneActivity. loginTag, set by the button clicked, decides which id field is sent.
 */
package him.hbqianze.school.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ImageTools;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity{
    @ViewInject(R.id.btn_service)
    private TextView fuwu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);

        // The string resource is parsed as HTML, so its markup shows as styled text.
        fuwu.setText(Html.fromHtml(getResources().getString(R.string.fuwudesc)));
    }

    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.pwd)
    private EditText pwd;

    private String Sphone;
    private String Spwd;
    /**
     * Copies the fields into Sphone and Spwd, which submit() and result() use later. Checks run in
     * this order: phone empty, phone format, password empty, password shorter than 6, then
     * Common.checkPwd applied to Sphone. The first failure shows a hint dialog and returns false.
     */
    public boolean checkSubmit(){
        Sphone=phone.getText().toString();
        Spwd=pwd.getText().toString();

        if(Common.isNull(Sphone)){
            Common.showHintDialog(this,"请输入手机号！");
            return false;
        }else if(!Common.isMobileNO(Sphone)){
            Common.showHintDialog(this,"手机号格式不正确！");
            return false;
        }
        if (Common.isNull(Spwd)){
            Common.showHintDialog(this,"请输入密码！");
            return false;
        }else if (Spwd.length()<6){
            Common.showHintDialog(this,"密码长度不能少于6位！");
            return false;
        }
        if(!Common.checkPwd(Sphone)){
            Common.showHintDialog(this,"请输入6-20位大小写字母或数字");
            return false;
        }
        return true;
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.btn_forget,R.id.btn_rigister,R.id.btn_login,R.id.btn_service,R.id.btn_sina,R.id.btn_weixin,R.id.right})
    private void onclick(View view){
        ShareSDK.getPlatform (QQ.NAME);
        switch (view.getId()){
            case R.id.back: finish();break;
            case R.id.btn_forget: startActivity(new Intent(LoginActivity.this,ForgetPwdActivity.class));break;
            case R.id.btn_rigister: startActivity(new Intent(LoginActivity.this,RegisterActivity.class));break;
            case R.id.btn_login:
                if (checkSubmit()) {
                    submit();
                }
                break;
            case R.id.btn_service:
                // Opens the web view screen with the extra type set to "9".
                startActivity(new Intent(LoginActivity.this,CommonWebviewActivity.class).putExtra("type","9"));
                break;
            case R.id.right:
                if (isShow){
                    Common.showOrHidePwd(pwd);
                    right.setBackgroundResource(R.drawable.eye_close);
                    isShow=false;
                }else{
                    isShow=true;
                    right.setBackgroundResource(R.drawable.eye_open);
                    Common.showOrHidePwd(pwd);
                }
                break;
            // loginTag 1 makes login() and the Code 2 branch send the id under the WeChat field. A
            // loading indicator appears first. Any existing authorization is removed so the user
            // can pick an account again. showUser(null) asks for the authorized user's own info,
            // which is reported to onComplete, onError or onCancel through this activity as
            // listener.
            case R.id.btn_weixin://wei信登录
                loginTag=1;
                Common.showLoading(this);
                Platform wx = ShareSDK.getPlatform (Wechat.NAME);
                //如果要取消授权，以便重新授权，可达到换号效果
                if (wx.isAuthValid()) {//判断是否已经存在授权状态，可以使授权状态
                    wx.removeAccount(true); // 移除授权状态和本地缓存，下次授权会重新授权
                }
                wx.setPlatformActionListener(this);
                wx.SSOSetting(false);
                wx.showUser(null);
                break;
            case R.id.btn_sina://微博登录
                // Same flow as WeChat, but loginTag 3 makes the id go out as wbcode.
                loginTag=3;
                Common.showLoading(this);
                Platform wb = ShareSDK.getPlatform (SinaWeibo.NAME);
                //如果要取消授权，以便重新授权，可达到换号效果
                if (wb.isAuthValid()) {//判断是否已经存在授权状态，可以使授权状态
                    wb.removeAccount(true); // 移除授权状态和本地缓存，下次授权会重新授权
                }
                wb.setPlatformActionListener(this);
                wb.SSOSetting(false);
                wb.showUser(null);
                break;
        }
    }

    @ViewInject(R.id.right)
    private ImageView right;

    /**
     * Starts at 1; the clicks shown set it to 1 or 3 before authorization starts.
     */
    private int loginTag=1;
    @Override
    public void onCancel(Platform platform, int i) {
        // A cancelled authorization reaches h as -1, which shows the same failure hint as an
        // error.
        h.sendEmptyMessage(-1);
    }
    private boolean isShow=false;

    private String platformUserId,name,avater;
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        // Only the user-info action requested by showUser continues; any other action is ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            platformUserId=platform.getDb().getUserId();
            name = platform.getDb().getUserName();
            avater = platform.getDb().getUserIcon();
            // icon keeps the remote avatar URL for the permission callback, because avater is
            // overwritten with a local path a few lines below.
            final String icon = avater;
            // If storage permission is granted, the avatar is compressed and saved under the SD
            // path as "avater". If it is denied, this app's system settings page opens and a toast
            // explains why.
            AndPermission.with(LoginActivity.this)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ImageTools.compressPicture1(icon, Common.getSDPath(),"avater");
                        }
                    }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Toast.makeText(LoginActivity.this, "没有权限无法保存您心爱的头像呦", Toast.LENGTH_LONG).show();
                }
            })
                    .start();
            // Assigned without waiting for the permission callbacks. This local path is what the
            // Code 2 branch later sends as headpic.
            avater=Common.getSDPath()+"/avater.png";

            // Message 0 makes h call login(), so the third-party request is posted from h's thread
            // rather than from this callback.
            h.sendEmptyMessage(0);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Both -2 and -1 show the same hint; only message 0 goes on to login().
        h.sendEmptyMessage(-2);
    }

    @SuppressLint("HandlerLeak")
    private Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -2: Common.showHintDialog(LoginActivity.this,"信息获取失败");break;
                case -1: Common.showHintDialog(LoginActivity.this,"信息获取失败");break;
                case 0:
                    login();
                    break;
            }
        }
    };

    /**
     * Sends the values cached by checkSubmit, so it must only run after checkSubmit returns true.
     */
    public void submit(){
        RequestParams params=new RequestParams(UrlUtil.login);
        params.addBodyParameter("phone",Sphone);
        params.addBodyParameter("password",Spwd);
        http.post(LoginActivity.this,params,LoginActivity.this,true);
    }

    /**
     * Tags 1, 2 and 3 each add one id field; any other tag sends the request with no id.
     */
    public void login(){
        RequestParams params=new RequestParams(UrlUtil.thirdlogin);
        if (loginTag==1){
            params.addBodyParameter("weicha_id",platformUserId);
        }
        if (loginTag==2){
            params.addBodyParameter("qqcode",platformUserId);
        }
        if (loginTag==3){
            params.addBodyParameter("wbcode",platformUserId);
        }
        http.post(LoginActivity.this,params,LoginActivity.this,true);
    }

    @Override
    public void result(String res, String addr) {
        try{
            JSONObject object=JSONObject.parseObject(res);
            int code=object.getIntValue("Code");
            String msg=object.getString("msg");

            if (code==1&&UrlUtil.login.equals(addr)){
                JSONObject userinfo=object.getJSONObject("userInfo");
                userinfo.put("sphone",Sphone);
                SharedPreferencesUtils.setParam(this,"userinfo",userinfo.toJSONString());

                SharedPreferencesUtils.setParam(this,"sphone",Sphone);
                startSetRegistrationId();
                // The isshow flag sends only the first successful login to ViewPageActivity and
                // sets the flag to true right away; later logins go to MainActivity. Both paths
                // finish this activity.
                if (!(boolean)SharedPreferencesUtils.getParam(getApplicationContext(),"isshow",false)){
                    startActivity(new Intent(getApplicationContext(),ViewPageActivity.class));
                    SharedPreferencesUtils.setParam(getApplicationContext(),"isshow",true);
                    finish();
                } else {
                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                    finish();
                }
            }else if(code==0&&UrlUtil.login.equals(addr)){
                Common.showHintDialog(LoginActivity.this,msg);
            }

            if (code==1&&UrlUtil.thirdlogin.equals(addr)){
                // After a third-party login succeeds, userInfo is saved exactly as returned,
                // without the sphone field that password login adds.
                SharedPreferencesUtils.setParam(this,"userinfo",object.getJSONObject("userInfo").toJSONString());
                if (!(boolean)SharedPreferencesUtils.getParam(getApplicationContext(),"isshow",false)){
                    startActivity(new Intent(getApplicationContext(),ViewPageActivity.class));
                    SharedPreferencesUtils.setParam(getApplicationContext(),"isshow",true);
                    finish();
                } else {
                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                    finish();
                }
            }
            // Code 0 from thirdlogin shows a toast, then kills the app's process after 2000 ms.
            if (code==0&&addr.equals(UrlUtil.thirdlogin)){
                Toast.makeText(this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }else if (code==2&&UrlUtil.thirdlogin.equals(addr)){//没绑定手机号

                // With Code 2, the platform id is stored under the key that matches loginTag,
                // together with name and the local avatar path, and passed to BindphoneActivity as
                // a JSON string. userInfo from the reply is saved first, but only when it is
                // present.
                JSONObject jb = object.getJSONObject("userInfo");

                JSONObject complete=new JSONObject();

                if (loginTag==1){
                    complete.put("wxcode",this.platformUserId);
                }
                if (loginTag==2){
                    complete.put("qqcode",this.platformUserId);
                }
                if (loginTag==3){
                    complete.put("wbcode",this.platformUserId);
                }
                complete.put("username",name);
                complete.put("headpic",avater);

                if (jb!=null){
                    SharedPreferencesUtils.setParam(this,"userinfo",jb.toJSONString());
                }

                startActivity(new Intent(LoginActivity.this,BindphoneActivity.class).putExtra("user",complete.toJSONString()));

            }else if (code==0&&UrlUtil.thirdlogin.equals(addr)){
                Common.showHintDialog(LoginActivity.this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key_code = event.getKeyCode();
        switch (key_code) {

            // 监听返回键
            case KeyEvent.KEYCODE_BACK:

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(
                            R.string.friendship_tips));
                    builder.setMessage(getResources().getString(
                            R.string.confirm_loginout));
                    builder.setPositiveButton(getResources().getString(
                            R.string.confirm_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ExitManager.getInstance().exit();
                                    LoginActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                    builder.setNegativeButton(getResources().getString(
                            R.string.confirm_cancle),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    builder.show();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes messages still queued on h, so none of them can call login() or show a dialog
        // after the activity is destroyed.
        h.removeCallbacksAndMessages(null);
    }
}
