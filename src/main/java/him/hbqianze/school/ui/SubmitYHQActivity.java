/*
 * Shows one coupon for purchase, lets the user pick one of four payment methods, and posts the
 * purchase to the buycoupon endpoint. onInit reads the coupon JSON from the "info" extra into info
 * and lists it. choosePay records the method in type and re-prices the submit button. submitOrder
 * sends type as zftype, and result then hands the server's message to WxPay for type 1 or ApliyPay
 * for type 2, or otherwise closes the screen. onResume also closes the screen once a stored
 * payCode of 0 is seen.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.SubmitYHQAdapter;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.wxpay.WxPay;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Coupon checkout screen; it is its own PayBack for ApliyPay and its own OrderBack for
 * SubmitYHQAdapter.
 */
@ContentView(R.layout.activity_submit_order)
public class SubmitYHQActivity extends BaseActivity implements ApliyPay.PayBack, SubmitYHQAdapter.OrderBack {
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.none)
    private View none;
    @ViewInject(R.id.addressl)
    private View addressl;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.yzhe)
    private TextView yzhe;
    @ViewInject(R.id.wzhe)
    private TextView wzhe;
    @ViewInject(R.id.azhe)
    private TextView azhe;
    @ViewInject(R.id.tag)
    private TextView tag;
    @ViewInject(R.id.submit)
    private TextView submit;

    @ViewInject(R.id.chooseA)
    private ImageView chooseA;
    @ViewInject(R.id.chooseW)
    private ImageView chooseW;
    @ViewInject(R.id.chooseB)
    private ImageView chooseB;
    @ViewInject(R.id.chooseY)
    private ImageView chooseY;

    /**
     * Payment method chosen in choosePay: 0 payB, 1 payW, 2 payA, 3 payY. It stays 0 until a
     * method is tapped, so submitting at once sends zftype 0, and result then just shows the hint
     * and closes.
     */
    private int type = 0;
    private JSONArray list = new JSONArray();
    /**
     * The coupon parsed from the "info" extra; its price, pricebili, moneybili and cat_id fields
     * feed the button text and the request. It stays an empty object when the extra is absent.
     */
    private JSONObject info = new JSONObject();
    private String state = "0";

    private double moneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // These labels take their discount values from ShareUtils, while choosePay multiplies by
        // the coupon's own pricebili and moneybili fields.
        yzhe.setText("("+ShareUtils.moneybili+"折)");
        wzhe.setText("("+ShareUtils.pricebili+"折)");
        azhe.setText("("+ShareUtils.pricebili+"折)");
        onInit();

    }

    protected void onInit() {
        none.setVisibility(View.GONE);
        // Coupons are bought without a delivery address, so both the empty-address row and the
        // address block are hidden.
        addressl.setVisibility(View.GONE);
        String infos = getIntent().getStringExtra("info");
        if (!Common.isNull(infos)) {
            info = JSONObject.parseObject(infos);
            getTotalPrice();
            list.add(info);
            // The coupon is wrapped in a one-element array because SubmitYHQAdapter takes a list;
            // this activity is passed in as its OrderBack.
            SubmitYHQAdapter adapter = new SubmitYHQAdapter(this, list, -1,this);
            myListView.setAdapter(adapter);
        }

    }
    private ArrayList<String> listToDelet;
    public void getTotalPrice(){
        // This shows the undiscounted price string, which matches what case 0 of choosePay()
        // shows.
        submit.setText("支付"+info.getString("price")+"元");
    }

    @Event(value = {R.id.back, R.id.none, R.id.submit,
            R.id.payA, R.id.payB, R.id.payW, R.id.payY
    }, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.none:
                startActivity(new Intent(this, MyAddressActivity.class));
                break;
            case R.id.submit:
                submitOrder();
                break;
            case R.id.payB:
                choosePay(0);
                break;
            case R.id.payY:
                choosePay(3);
                break;
            case R.id.payW:
                choosePay(1);
                break;
            case R.id.payA:
                choosePay(2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored payCode of 0 counts as a finished payment; an absent key reads as -1 and leaves
        // the screen as it is.
        int payCode = (Integer) SharedPreferencesUtils.getParam(this, "payCode", -1);
        if (payCode == 0) {
            Common.showHintDialog(SubmitYHQActivity.this, "支付成功");
            finish();
        }
    }

    // Marks the chosen payment method and shows the price with its discount
    public void choosePay(int type) {
        this.type = type;
        switch (type) {
            case 0:
                chooseB.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付"+info.getDouble("price")+"元");
                break;
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                // The discount is in tenths: price 20 with pricebili 8 shows 20 × 0.8 = 16.0.
                // Dividing by 10.0 rather than 10 keeps 8 / 10 from truncating to 0.
                double wx = info.getDouble("price") * (info.getIntValue("pricebili") / 10.0);
                submit.setText("支付" + wx + "元");
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                double zf = info.getDouble("price") * (info.getIntValue("pricebili") / 10.0);
                submit.setText("支付" + zf  + "元");
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                // moneybili applies only to the payY method; moneybili 5 on price 20 shows 10.0.
                double yun = info.getDouble("price") * (info.getIntValue("moneybili") / 10.0);
                submit.setText("支付" + yun  + "元");
                break;
        }
    }

    public void submitOrder() {
        // Only the coupon's cat_id, a fixed quantity of one and the method code are sent; the
        // amount shown on the button is not part of the request.
        RequestParams params = new RequestParams(UrlUtil2.buycoupon);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("cat_id"));
        params.addBodyParameter("num", "1");
        params.addBodyParameter("zftype", type + "");
        // zftype carries the same 0–3 value that choosePay() stores.
        http.post(this, params, this, true);
    }


    /**
     * Receives replies to requests posted through http with this activity as the callback, and
     * tells them apart by URL; only buycoupon replies are handled. Any parse or field error is
     * caught and printed, leaving the screen unchanged.
     */
    @Override
    public void result(String response, String url1) {
        try {
            JSONObject json = JSONObject.parseObject(response);
            int code = json.getIntValue("Code");
            String mes = json.getString("msg");
            // Code 1 is success: type 1 passes the "message" object to WxPay and type 2 passes the
            // "message" string to ApliyPay, but only when Common.isNull(mes) is false; every other
            // case closes the screen after the hint.
            if (code == 1 && UrlUtil2.buycoupon.equals(url1)) {
                Common.showHintDialog(SubmitYHQActivity.this, mes);
                if (type == 1 && !Common.isNull(mes)) {
                    WxPay wxPay = new WxPay(SubmitYHQActivity.this);
                    JSONObject obj = json.getJSONObject("message");
                    wxPay.pay(obj);
                } else if (type == 2 && !Common.isNull(mes)) {
                    ApliyPay pay = new ApliyPay(this, this);
                    pay.payV2(json.getString("message"));
                }else {
                    finish();
                }
            }else if(code == 0 && UrlUtil2.buycoupon.equals(url1)){
                Common.showHintDialog(this, mes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through the ApliyPay instance built in result, which gets this activity as its
     * PayBack.
     */
    @Override
    public void paySucc() {
        Common.showHintDialog(SubmitYHQActivity.this, "支付成功！");
        ShopCar.getInstance().removeCar(listToDelet);
        finish();
    }

    /**
     * Nothing happens on failure, so the screen stays open and the user can submit again.
     */
    @Override
    public void payFail() {

    }

    /**
     * OrderBack hooks required by SubmitYHQAdapter; this screen takes no action on them.
     */
    @Override
    public void shouhou(JSONObject obj) {

    }

    @Override
    public void comment(JSONObject obj) {

    }
}
