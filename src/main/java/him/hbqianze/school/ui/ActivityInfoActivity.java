/*
 * Shows an activity's detail and lets the user sign up for it or share it. The id from the "info"
 * extra is kept in activeId and posted with the user id to UrlUtil2.activeinfo, and result
 * replaces infos with the server's object before initView fills the page. Sign-up runs in
 * BaoMingActivity under request code 667, and a successful return greys out the submit button.
 * Sharing builds a small JSON payload from activeId and the current infos and hands it to a bottom
 * pop-up.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.BaoMingListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.SquareImageView21;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_info)
public class ActivityInfoActivity extends BaseActivity {
    @ViewInject(R.id.mylist)
    private MyListView listView;
    private JSONObject id;
    private JSONObject infos = new JSONObject();

    @ViewInject(R.id.image)
    private SquareImageView21 imageView21;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.info)
    private TextView info;
    @ViewInject(R.id.renshu_num)
    private TextView renshu;
    @ViewInject(R.id.school)
    private TextView address;
    @ViewInject(R.id.starttime)
    private TextView starttime;
    @ViewInject(R.id.endtime)
    private TextView endtime;
    @ViewInject(R.id.submit)
    private TextView submit;
    private PopShowShare mShare;
    private String activeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    /**
     * If the extra is missing, the screen finishes after a hint; mShare is still created either
     * way, since it is built after the branch.
     */
    protected void onInit() {
        String info = getIntent().getStringExtra("info");
        if (!Common.isNull(info)) {
            infos = JSONObject.parseObject(info);
            activeId=infos.getString("id");
            getInfo();
        } else {
            Common.showHintDialog(this, "活动信息不存在");
            finish();
        }
        mShare = new PopShowShare(this, this);
    }

    @Event(value = {R.id.back, R.id.submit, R.id.share}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.share:
                // Takes the name and image from infos as it stands when tapped, so before the
                // detail reply arrives these come from the extra rather than the server.
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("title","校呗分享");
                jsonObject.put("url","http://www.campus.example/m/share.php?action=activity&id="+activeId);
                jsonObject.put("text",infos.getString("name"));
                jsonObject.put("image", infos.getString("images"));

                mShare.setobj(jsonObject);
                mShare.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.submit:
                // Passes both the full infos JSON and activeId; 667 is the request code that
                // onActivityResult checks for.
                startActivityForResult(new Intent(this, BaoMingActivity.class).putExtra("info", infos.toJSONString())
                        .putExtra("id",activeId),667);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 668 with "isSuccess" set to true disables the button; a cancelled or
        // failed sign-up leaves it active.
        if(requestCode==667&&resultCode==668&&data.getBooleanExtra("isSuccess",false)){
             disableSubmit();
        }
    }

    /**
     * The button is dimmed to half opacity, recoloured and made unclickable; nothing in this class
     * turns it back on.
     */
    private void disableSubmit() {
        submit.setAlpha(0.5f);
        submit.setTextColor(getResources().getColor(R.color.nagetive));
        submit.setClickable(false);
    }

    public void initView() {
        GlideUtil.show(this, infos.getString("images"), imageView21);
        title.setText(infos.getString("name"));
        address.setText(infos.getString("address"));

        renshu.setText(infos.getString("people"));

        starttime.setText("开始时间:" + infos.getString("starttime"));
        endtime.setText("结束时间:" + infos.getString("endtime"));


        initSubmit();

        info.setText(infos.getString("content"));
        listView.setAdapter(new BaoMingListAdpter(this, infos.getJSONArray("enterlist")));
    }

    /**
     * An "isenter" of "1" (already signed up) disables the button whatever the state. State 0 only
     * sets the label, while states 1 and 2 also disable sign-up; any other value leaves both the
     * label and the button unchanged.
     */
    private void initSubmit() {
        if (infos.getString("isenter").equals("1")) {
            disableSubmit();
        }
        if (infos.getInteger("state") == 0) {
            state.setText("未开始");
        } else if (infos.getInteger("state") == 1) {
            state.setText("进行中");
            disableSubmit();
        } else if (infos.getInteger("state") == 2) {
            state.setText("已结束");
            disableSubmit();
        }
    }

    public void getInfo() {
        RequestParams params = new RequestParams(UrlUtil2.activeinfo);
        params.addBodyParameter("id", infos.getString("id"));
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        System.out.println( params.toJSONString()+"00000000000000000000");
        http.post(this, params, this, true);
    }

    /**
     * Only activeinfo replies are handled: Code 1 replaces infos and redraws the page, Code 0
     * shows msg. activeId keeps the value taken from the extra.
     */
    @Override
    public void result(String res, String url) {
        try {
            JSONObject result = JSONObject.parseObject(res);
            int code = result.getIntValue("Code");
            String msg = result.getString("msg");
            if (code == 1 && UrlUtil2.activeinfo.equals(url)) {
                infos = result.getJSONObject("info");
                initView();
            } else if (code == 0 && UrlUtil2.activeinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
