/*
 * Form for posting a lost-and-found notice. When launched with an info extra holding JSON, its
 * content fills the text box and the submit button is hidden, which turns the screen into a
 * viewer. Otherwise the user types a description, submitcheck rejects empty text, and submitR
 * posts it to addrecruit. result then finishes the screen on success or toasts the server's
 * message.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 发送失物信息
 */
@ContentView(R.layout.activity_shi_wu_info)
public class ShiWuInfoActivity extends BaseActivity {
    private JSONObject json = new JSONObject();
    EditText ed;
    TextView submit;
    RelativeLayout view;
    TextView mTitle;
    private JSONObject obj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        view = (RelativeLayout) findViewById(R.id.view);
        ed = (EditText) findViewById(R.id.et_xinxi);
        submit = (TextView) findViewById(R.id.submit);
        mTitle = (TextView) findViewById(R.id.title);
        try {
            String info = getIntent().getStringExtra("info");
            if (info != null) {
                // The extra must be a JSON object. A parse failure falls through to the catch
                // below and leaves the form blank with submit still shown.
                obj = JSONObject.parseObject(info);
                ed.setText(obj.getString("content"));
                mTitle.setText(obj.getString("失物招领"));
            }
            // Once content is present, submit is hidden and only back stays usable.
            if(obj.get("content")!=null){
                submit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.submit})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                //判断内容是否为空
                if (!submitcheck()) {
                    return;
                }
                submitR();
                break;
        }
    }

    public boolean submitcheck() {
        //判断内容是否为空
        if (Common.isNull(ed.getText().toString())) {
            Common.showHintDialog(this, "内容描述不能为空");
            return false;
        }
        return true;
    }

    /**
     * 提交
     */
    public void submitR() {
        final RequestParams params = new RequestParams(UrlUtil.addrecruit);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("school_id", ShareUtils.getShoolID(this, true));
        //固定为2
        params.addBodyParameter("state", "2");
        params.addBodyParameter("content", ed.getText().toString());
        http.post(this, params, this, true);
    }

    @Override
    public void result(String str, String url) {
        JSONObject jsonObject = JSONObject.parseObject(str);
        int code = jsonObject.getIntValue("Code");
        String msg = jsonObject.getString("msg");
        // Success means code 1 for the addrecruit URL, which shows a fixed review-pending toast
        // and closes the form. Every other reply, including code 1 for another URL, toasts msg and
        // keeps the form open.
        if (code == 1 && url.equals(UrlUtil.addrecruit)) {
            Toast.makeText(this,"提交审核成功，2小时之内完成审核",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
