/*
 * Takes a fixed 0.5 元 payment for tissue tied to the "JID" extra, reusing the order layout with
 * the 呗币 row, the empty-address row and the product list hidden. The user picks WeChat, Alipay or
 * balance through choosePay, and submitOrder posts that choice. result hands WeChat and Alipay
 * replies to WxPay or ApliyPay and closes the screen for the other type. Success comes back
 * through paySucc, or on resume through the stored payCode.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.SubmitOrderProductListAdpter;
import him.hbqianze.school.ui.adpter.SubmitProductAdapter;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.wxpay.WxPay;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_submit_order)
public class SubmitPaperActivity extends BaseActivity implements ApliyPay.PayBack, SubmitOrderProductListAdpter.OrderBack, SubmitProductAdapter.OrderBack{

    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.submit)
    private TextView submit;
    @ViewInject(R.id.payB)
    private LinearLayout payB;

    @ViewInject(R.id.chooseW)
    private ImageView chooseW;
    @ViewInject(R.id.chooseA)
    private ImageView chooseA;
    @ViewInject(R.id.chooseB)
    private ImageView chooseB;
    @ViewInject(R.id.chooseY)
    private ImageView chooseY;

    @ViewInject(R.id.none)
    private View none;
    @ViewInject(R.id.addressl)
    private View addressl;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.tag)
    private TextView tag;

    /**
     * Stays 0 until a row is tapped; submitOrder refuses to send while it is 0, and 3 is the
     * balance row.
     */
    private int type = 0;//1 微信 2 支付宝
    /**
     * Id from the "JID" extra, sent as jiziid.
     */
    private String jid;
    private JSONArray list = new JSONArray();
    private JSONObject addressinfo = new JSONObject();

    private JSONObject info;
    private double moneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // With payB hidden there is no way to pick type 0, so a type of 0 can only mean nothing
        // was chosen.
        payB.setVisibility(View.GONE);
        none.setVisibility(View.GONE);
        jid = getIntent().getStringExtra("JID");
        submit.setText("支付0.5元");
        myListView.setVisibility(View.GONE);
        onInit();
    }

    protected void onInit() {
        // Builds one display item for the adapter, though onCreate has already hidden the list
        // view.
        JSONObject temp = new JSONObject();
        temp.put("goods_name", "纸巾");
        temp.put("price", "0.5");
        temp.put("num",  "1");
        list.add(temp);
        myListView.setAdapter(new SubmitOrderProductListAdpter(this, list, -1, this));
    }

    @Event(value = {R.id.none,R.id.back, R.id.submit, R.id.payW, R.id.payA, R.id.payB,R.id.payY,R.id.addressl}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submitOrder();
                break;
            case R.id.payW:
                choosePay(1);
                break;
            case R.id.payY:
                choosePay(3);
                break;
            case R.id.payA:
                choosePay(2);
                break;
            case R.id.payB:
                choosePay(0);
                break;

            case R.id.none:
                startActivity(new Intent(this,MyAddressActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored payCode of 0 counts as a finished payment, so the screen reports success and
        // closes on return.
        if ((int) SharedPreferencesUtils.getParam(this,"payCode",-1) == 0){
            Common.showHintDialog(this,"支付成功");
            finish();
        }
    }

    /**
     * Every type shows the same fixed 0.5 元; only the marked icon and the stored type change. Any
     * other value changes the type alone.
     */
    public void choosePay(int type){
        this.type = type;
        switch (type){
            case 0:
                chooseB.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付0.5元");
                break;
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付0.5元");
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付0.5元");
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                submit.setText("支付0.5元");
                break;
        }
    }

    public void submitOrder() {
        // type 0 is the hidden 呗币 row's, so it means no payment method was chosen.
        if (type == 0) {
            Common.showHintDialog(this, "请选择支付方式");
            return;
        }
        // Posts the user, jiziid and zftype to UrlUtil2.getcodexinpay; the reply comes back to
        // result.
        RequestParams params = new RequestParams(UrlUtil2.getcodexinpay);

        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("jiziid", jid);
        params.addBodyParameter("zftype",""+type);
        http.post(this,params,this,true);
    }

    @Override
    public void result(String string, String url) {
        try {
            JSONObject result = JSONObject.parseObject(string);
            int code = result.getIntValue("Code");
            result.getString("msg");
            // Only Code 1 for getcodexinpay is handled, and other codes show nothing. "message" is
            // read directly as a JSON object for WeChat and as a string for Alipay, and any other
            // type closes the screen.
            if (code == 1 && url.equals(UrlUtil2.getcodexinpay)){
                if (type == 1) {
                    JSONObject info = result.getJSONObject("message");
                    new WxPay(SubmitPaperActivity.this).pay(info);
                }else if (type==2){
                    new ApliyPay(SubmitPaperActivity.this, SubmitPaperActivity.this).payV2(result.getString("message"));
                }else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void payFail() {

    }

    @Override
    public void paySucc() {
        // Alipay success shows a dialog and closes the screen.
        Common.showHintDialog(this,"支付成功！");
        finish();
    }

    @Override
    public void comment(JSONObject info) {

    }

    @Override
    public void shouhou(JSONObject info) {

    }
}
