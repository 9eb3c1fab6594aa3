/*
 * First step of password recovery: it reads and validates a phone number, then opens
 * ForgetSetPwdActivity with that number in the "phone" extra. No request is sent from this screen;
 * the next screen sends the verification code itself.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.next})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back: finish();break;
            case R.id.next:
                // The extra carries phoneS, which checkSubmit has just filled and validated, so
                // the next screen always gets the exact text that passed the checks.
                if (checkSubmit()){
                    startActivity(new Intent(this, ForgetSetPwdActivity.class).putExtra("phone",phoneS));
                }
                break;
        }
    }

    @ViewInject(R.id.phone)
    private EditText phone;

    private String phoneS;
    /**
     * The field text is stored in phoneS before the checks run. An empty field and a malformed
     * number each show a hint dialog and return false, in that order.
     */
    public boolean checkSubmit(){
        phoneS=phone.getText().toString();

        if(Common.isNull(phoneS)){
            Common.showHintDialog(this,"请输入手机号！");
            return false;
        }else if(!Common.isMobileNO(phoneS)){
            Common.showHintDialog(this,"手机号格式不正确！");
            return false;
        }

        return true;
    }


    @Override
    public void result(String res, String addr) {
        try {
            JSONObject json= JSONObject.parseObject(res);
            int Code=json.getIntValue("Code");
            String Msg=json.getString("msg");

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Common() {}
}
