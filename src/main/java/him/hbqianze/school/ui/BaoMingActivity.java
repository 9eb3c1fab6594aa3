/*
 * Collects a sign-up for an activity: name, phone and the zhuanye text, posted with the user id
 * and the id extra to activeenter. onInit requires the info extra and finishes when it is absent.
 * submit() checks that each field is filled and that the phone passes Common.isMobileNO before
 * sending anything. On success result() shows the server message, returns result code 668 with
 * isSuccess true to the caller and closes.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bao_ming)
public class BaoMingActivity extends BaseActivity {
    @ViewInject(R.id.zhuanye)
    private TextView zhuanye;
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.view)
    private View view;

    /**
     * Parsed info extra; only its presence is checked, and the request uses the separate id extra.
     */
    private JSONObject infos = new JSONObject();
    private String zhuanyeCode;
    @ViewInject(R.id.views)
    private View views;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // mutate() gives this view its own copy of the background drawable, so alpha 80 of 255
        // does not change other views sharing it.
        views.getBackground().mutate().setAlpha(80);
        onInit();

    }

    protected void onInit() {
        String in = getIntent().getStringExtra("info");
        id = getIntent().getStringExtra("id");
        // A missing or empty info extra shows a hint and finishes the screen at once.
        if (!Common.isNull(in)) {
            infos = JSONObject.parseObject(in);

        } else {
            Common.showHintDialog(this, "活动信息不存在");
            finish();
        }
    }


    @Event(type = View.OnClickListener.class,
            value = {R.id.back,
                    R.id.submit})
    private void onclick(View view) {
        switch (view.getId()) {

            case R.id.back:

                finish();

                break;
            case R.id.submit:
                // the activity closes itself in result() once the sign-up succeeds
                submit();

                break;
            default:
                break;

        }
    }

    public void submit() {


        String n = name.getText().toString();
        String p = phone.getText().toString();
        String z = zhuanye.getText().toString();
        // Checks run in order and stop at the first failure: name, phone, zhuanye, then phone
        // format; only when all pass is the request sent.
        if (Common.isNull(n)) {
            Common.showHintDialog(this, "姓名不能为空");

        } else if (Common.isNull(p)) {
            Common.showHintDialog(this, "手机号不能为空");
        } else if (Common.isNull(z)) {
            Common.showHintDialog(this, "请选择所属专业");
        } else {
            // Only a phone that passes Common.isMobileNO reaches the server; any other shows a
            // format hint and sends nothing.
            if (Common.isMobileNO(p)) {


                RequestParams params = new RequestParams(UrlUtil2.activeenter);
                params.addBodyParameter("userid", ShareUtils.getUserId(this));
                // activeid comes from the id extra, not from infos.
                params.addBodyParameter("activeid", id);
                params.addBodyParameter("name", n);
                params.addBodyParameter("phone", p);
                params.addBodyParameter("zhuanye", z);
                http.post(this, params, this, true);

            } else {
                Common.showHintDialog(this, "手机号格式不正确");
            }


        }
    }

    @Override
    public void result(String result, String api) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int c = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // Code 1: result code 668 with isSuccess lets the caller tell a finished sign-up from
            // a plain back, which leaves the default canceled result.
            if (c == 1 && UrlUtil2.activeenter.equals(api)) {
                Common.showHintDialog(this, msg);
                Intent data=new Intent();
                data.putExtra("isSuccess",true);
                setResult(668,data);
                finish();
            } else if (c == 0 && UrlUtil2.activeenter.equals(api)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
