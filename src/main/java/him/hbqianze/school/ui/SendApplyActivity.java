/*
 * Lets a user send a written application reason to the server and closes once the server accepts
 * it.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.text.TextUtils;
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

@ContentView(R.layout.activity_send_apply)
public class SendApplyActivity extends BaseActivity {
    @ViewInject(R.id.input)
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is requested on open; the only request is made by submit.
        ExitManager.getInstance().addActivity(this);
    }

    @Event(value = {R.id.back, R.id.submit}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
        }

    }

    public void submit() {
        String content = input.getText().toString();
        // An empty reason shows a hint and sends nothing; any other text, even spaces only, is
        // posted.
        if (TextUtils.isEmpty(content)) {
            Common.showHintDialog(this, "请输入申请理由");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil.apply);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));//用户id
        params.addBodyParameter("reason", content);
        http.post(this, params, this, true);
    }

    //返回数据
    @Override
    public void result(String result, String url) {
        try {
            JSONObject data = JSONObject.parseObject(result);
            int Code = data.getIntValue("Code");
            String msg = data.getString("msg");
            // Code 1 shows the server's msg and finishes the screen. Code 0 shows msg and keeps
            // the input so it can be edited and sent again. Answers with other urls or codes are
            // ignored.
            if (Code == 1 && UrlUtil.apply.equals(url)) {
                Common.showHintDialog(this, msg);
                finish();
            } else if (Code == 0 && UrlUtil.apply.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
