/*
 * Password change screen. A submit click runs check, which reads both fields into pwd1 and pwd2,
 * and only when check passes does submit send them with the user id. result closes the screen on a
 * success code for the editpwd URL and shows the server's message when the code is 0.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

    /**
     * Filled by check and read by submit, so submit must only follow a check that returned true.
     */
    private String pwd1;
    private String pwd2;
    @ViewInject(R.id.opwd)
    private EditText opwd;
    @ViewInject(R.id.npwd)
    private EditText npwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(UpdatePwdActivity.this);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.submit,R.id.back})
    private void click(View view){
        switch (view.getId()){
            case R.id.submit:
                if(check()){
                    submit();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Both fields must be non-empty and pass Common.checkPwd, and the new password must differ
     * from the old one. The first failure shows its hint and returns false.
     */
    public boolean check(){
        pwd1 = opwd.getText().toString();
        pwd2 = npwd.getText().toString();
        if(Common.isNull(pwd1)){
            Common.showHintDialog(this,"请输入原始密码");
            return false;
        }
        if(!Common.checkPwd(pwd1)){
            Common.showHintDialog(this,"请输入6-20位大小写字母或数字");
            return false;
        }
        if(Common.isNull(pwd2) ){
            Common.showHintDialog(this,"请输入新密码");
            return false;
        }
        if(!Common.checkPwd(pwd2)){
            Common.showHintDialog(this,"请输入6-20位大小写字母或数字");
            return false;
        }
        if(pwd1.equals(pwd2)){
            Common.showHintDialog(this,"新密码与原始密码相同，请重新设置");
            return false;
        }
        return true;
    }

    public void submit(){
        RequestParams params = new RequestParams(UrlUtil.editpwd);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        // The old password is sent as loginCode and the new one as newCode.
        params.addBodyParameter("loginCode", pwd1);
        params.addBodyParameter("newCode", pwd2);
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url) {
        // The base class gets the response before this method parses it.
        super.result(result, url);
        JSONObject object;
        try {
            object = JSONObject.parseObject(result);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            // On success a fixed message is shown instead of the server's msg.
            if(code == 1 && UrlUtil.editpwd.equals(url)){
                Common.showHintDialog(this,"修改密码成功");
                finish();
            }else if (code == 0 && UrlUtil.editpwd.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {

        }
    }
}
