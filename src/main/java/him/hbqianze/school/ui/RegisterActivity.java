/*
 * Collects a phone number, validates it locally, and asks the server whether it is already
 * registered before registration goes on. Tapping next runs checkSubmit, which stores the field
 * text in phoneS. existphone then posts that number, and the reply arrives in result. A Code of 1
 * shows a hint and opens LoginActivity. A Code of 0 opens RegisterSetPwdActivity with the number
 * as the "phone" extra.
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

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {


    @ViewInject(R.id.phone)
    private EditText phone;

    /**
     * Filled only by checkSubmit; existphone and result both read it, so validation must run
     * before the request.
     */
    private String phoneS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);

    }
    @Event(value = {R.id.next,R.id.back},type = View.OnClickListener.class)
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // checkSubmit both validates and stores phoneS, so it has to come before
                // existphone.
                if (checkSubmit()){
                    existphone();
                }
                break;
        }
    }
    //验证手机号是否存在
    public void existphone(){
        RequestParams requestParams=new RequestParams(UrlUtil.existphone);
        requestParams.addBodyParameter("phone",phoneS);
        // The reply comes back through result with this URL, which result compares to tell this
        // request apart.
        http.post(this,requestParams,this,true);
    }

    public boolean checkSubmit() {
        phoneS = phone.getText().toString();
        // The empty check comes first, so blank input gets its own message rather than the format
        // one.
        if (Common.isNull(phoneS)) {
            Common.showHintDialog(this, "请输入手机号！");
            return false;
        } else if (!Common.isMobileNO(phoneS)) {
            Common.showHintDialog(this, "手机号格式不正确！");
            return false;
        }
        return true;
    }



    // 处理网络请求返回的结果
    @Override
    public void result(String json,String url) {

        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            int codes = jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");

            //请求返回的数据
            if (codes == 1 && UrlUtil.existphone.equals(url)) {
                // The hint is shown and LoginActivity started together; this screen is not
                // finished, so back returns here.
                Common.showHintDialog(this,"手机号已注册请验证登录密码");
                startActivity(new Intent(this, LoginActivity.class));
            }else if (codes==0 && UrlUtil.existphone.equals(url)){

                // Only Code 0 moves on; any other Code, such as 2, does nothing visible.
                startActivity(new Intent(this,RegisterSetPwdActivity.class).putExtra("phone",phoneS));
            }

        } catch (Exception e) {
            // A reply that fails to parse is only printed, so the user sees no message.
            e.printStackTrace();
        }
    }
}
