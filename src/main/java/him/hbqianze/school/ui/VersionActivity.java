/*
 * Shows the newest app version reported by the server and offers to download it. On creation it
 * builds a confirm popup with this activity as its listener and posts a version query. result
 * shows the returned name and keeps the whole info object. Tapping update opens the popup, and the
 * popup calls confirm, which downloads the file at info's url.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.views.PopConfirm;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_version)
public class VersionActivity extends BaseActivity implements PopConfirm.ConfirmBackLister {
    @ViewInject(R.id.version)
    private TextView version;
    @ViewInject(R.id.versioncode)
    private TextView versioncode;
    @ViewInject(R.id.view)
    private View view;
    private PopConfirm confirm;
    /**
     * Starts as an empty object so confirm can read it safely before the version reply arrives. In
     * that case "url" is missing and nothing is downloaded.
     */
    private JSONObject info = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        confirm = new PopConfirm(this, this);
        getVersion();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.version_des, R.id.update})
    private void onclick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.version_des://版本更新的详情
                startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "7"));
                break;
            case R.id.update:
                // The prompt uses the text already in versioncode, which holds the server's
                // version name once the reply has arrived.
                confirm.setData("当前版本为1.0，确认升级到" + versioncode.getText() + "版本么？", "");
                confirm.setButton("暂不更新", "马上升级");
                confirm.showAtLocation(this.view, Gravity.CENTER, 0, 0);
                break;
        }
    }

    public void getVersion() {
        RequestParams params = new RequestParams(UrlUtil.isversion);
        params.addBodyParameter("name", "1");
        http.post(this, params, this, false);

    }


    @Override
    public void result(String result, String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int Code = json.getIntValue("Code");
            String msg = json.getString("msg");
            // Only a Code 1 reply for the version URL updates the screen. Other replies, and parse
            // errors that are printed and swallowed, leave the old text in place.
            if (url.equals(UrlUtil.isversion) && Code == 1) {
                info = json.getJSONObject("info");
                versioncode.setText(info.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirm(int ID) {
        // Only button ID 0 starts a download, and only when the info object holds a non-empty url.
        // The download request is made straight to that url.
        if (ID == 0 && !Common.isNull(info.getString("url"))) {
            RequestParams params = new RequestParams(info.getString("url"));
            http.getFile(this, params, false);

        }
    }

}
