/*
 * Shows details for one coupon. The "info" intent extra supplies a cat_id, which is posted to the
 * couponinfo endpoint. A successful reply replaces infos and fills the views, and submit forwards
 * infos to SubmitYHQActivity. When the extra is missing, a hint is shown and the screen closes.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_you_hui_quan_info)
public class YouHuiQuanInfoActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.zaixian)
    private TextView zaixian;
    @ViewInject(R.id.yuezhekou)
    private TextView yuezhekou;
    @ViewInject(R.id.desc)
    private TextView desc;

    /**
     * Holds the JSON from the extra until the server reply replaces it, so submit forwards
     * whichever was loaded last.
     */
    private JSONObject infos = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        String info = getIntent().getStringExtra("info");
        if (!Common.isNull(info)) {
            infos = JSONObject.parseObject(info);
            getInfo();
        } else {
            Common.showHintDialog(this, "优惠券信息不存在");
            finish();
        }

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.submit})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Before the reply arrives, this forwards the JSON from the extra rather than the
                // full server info.
                startActivity(new Intent(this, SubmitYHQActivity.class).putExtra("info", infos.toJSONString()));
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    public void initView() {
        GlideUtil.show(this, infos.getString("cat_icon"), imageView11);
        name.setText(infos.getString("cat_name"));
        price.setText("￥"+infos.getString("price"));
        pronum.setText("库存"+infos.getString("yucount"));
        zaixian.setText("在线"+infos.getString("pricebili")+"折");
        // The discount values are stored in class-level fields of ShareUtils, so later screens can
        // read them without this activity.
        ShareUtils.pricebili=infos.getString("pricebili");
        yuezhekou.setText("余额"+infos.getString("moneybili")+"折");
        ShareUtils.moneybili=infos.getString("moneybili");
        desc.setText(infos.getString("brand_desc"));

    }

    public void getInfo() {
        RequestParams params = new RequestParams(UrlUtil2.couponinfo);
        // The user id key here is "userid", not the "user_id" used by other requests.
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id",infos.getString("cat_id"));
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // getIntValue gives 0 when "Code" is missing, so such a reply shows the message dialog
            // instead of filling the views.
            if (code == 1 && UrlUtil2.couponinfo.equals(url)) {
                infos=jsonObject.getJSONObject("info");
                initView();
            } else if (code == 0 && UrlUtil2.couponinfo.equals(url)) {
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
