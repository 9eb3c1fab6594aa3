/*
 * Checks out one or more goods: onInit takes a single item from the "info" extra or, without it,
 * ShopCar's submit list, sums the prices into moneys and requests the user's addresses. result
 * handles the address reply by choosing the entry marked state 1 and showing it, and the buygoods
 * reply by starting WxPay for type 1 or ApliyPay for type 2, or else closing. choosePay stores the
 * method in type and shows the total scaled by the ShareUtils discount. submitOrder refuses to
 * post until an address is held, then sends item ids and counts, the address id, the passed-in
 * state and type. onResume fetches addresses again while none is held.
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
import him.hbqianze.school.ui.adpter.SubmitOrderProductListAdpter;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.wxpay.WxPay;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_submit_order)
public class SubmitYHQOrder extends BaseActivity implements ApliyPay.PayBack, SubmitOrderProductListAdpter.OrderBack {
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
     * Payment method from choosePay: 0 payB, 1 payW, 2 payA, 3 payY; it stays 0 until one is
     * tapped.
     */
    private int type = 0;
    /**
     * Items being bought, each read for id, price and an optional num.
     */
    private JSONArray list = new JSONArray();
    /**
     * The address the order goes to; it stays empty until an address reply holds an entry with
     * state 1, and submitOrder needs it filled.
     */
    private JSONObject addressinfo = new JSONObject();
    /**
     * Passed through unchanged as the "state" field of the buygoods request.
     */
    private String state = "0";

    /**
     * Undiscounted total built by getTotalPrice; choosePay only scales it for display.
     */
    private double moneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        yzhe.setText("("+ShareUtils.moneybili+"折)");
        wzhe.setText("("+ShareUtils.pricebili+"折)");
        azhe.setText("("+ShareUtils.pricebili+"折)");
        onInit();

    }

    protected void onInit() {
        // getStringExtra returns null when the caller sets no "state" extra, replacing the "0"
        // default.
        state = getIntent().getStringExtra("state");
        String infos = getIntent().getStringExtra("info");
        if (!Common.isNull(infos)) {
            JSONObject jsonObject = JSONObject.parseObject(infos);
            list.add(jsonObject);
            SubmitOrderProductListAdpter adapter = new SubmitOrderProductListAdpter(this, list, -1,this);
            myListView.setAdapter(adapter);
        }else {
            list = ShopCar.getInstance().getSubmitList();
            SubmitOrderProductListAdpter adapter = new SubmitOrderProductListAdpter(this, list, -1,this);
            myListView.setAdapter(adapter);
        }
        // The total is built after list is settled, so both sources are summed the same way; the
        // address request runs last and fills addressinfo when its reply arrives.
        getTotalPrice();
        getAddress();

    }
    public void getTotalPrice(){
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = list.getJSONObject(i);
            // moneys starts at 0 and is only ever added to, so this must run once per instance.
            // Example: price 3.5 × num 2 plus price 10 × num 1 gives 17.0. A missing "num" counts
            // as one unit, as submitOrder sends it.
            moneys += jsonObject.getDouble("price") * (jsonObject.get("num") == null ? 1 : jsonObject.getIntValue("num"));
        }
        submit.setText("支付"+moneys+"元");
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
        int payCode = (Integer) SharedPreferencesUtils.getParam(this, "payCode", -1);
        if (payCode == 0) {
            Common.showHintDialog(SubmitYHQOrder.this, "支付成功");
            finish();
        }
        // An address added from the "none" row shows on return.
        if (addressinfo.isEmpty()) {
            getAddress();
        }
    }

    // Marks the chosen payment method and shows the total with its discount
    public void choosePay(int type) {
        this.type = type;
        switch (type) {
            case 0:
                chooseB.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付"+moneys+"元");
                break;
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                // The discount is in tenths: a total of 20.0 with pricebili 8 shows 20.0 × 0.8 =
                // 16.0. Only the label changes; moneys keeps the undiscounted total, so switching
                // back to payB shows 20.0 again.
                double wx = (moneys) * (Double.valueOf(ShareUtils.pricebili) / 10);
                submit.setText("支付" + wx + "元");
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                double zf = (moneys) * (Double.valueOf(ShareUtils.pricebili) / 10);
                submit.setText("支付" + zf + "元");
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                // payY uses moneybili instead; with moneybili 5 the same 20.0 shows 10.0.
                double yun = (moneys) * (Double.valueOf(ShareUtils.moneybili) / 10);
                submit.setText("支付" + yun + "元");
                break;
        }
    }

    public void submitOrder() {
        // An order needs a delivery address, so nothing is sent until result has filled
        // addressinfo.
        if (addressinfo == null || addressinfo.isEmpty()) {
            Common.showHintDialog(this, "请选择地址信息");
            return;
        }
        // goodslist is a JSON array string such as [{"goodsid":"5","num":"2"}]; an item without
        // num is sent as one unit, matching how getTotalPrice counted it.
        JSONArray sublist = new JSONArray();
        for (int i = 0;i <list.size();i++) {
            JSONObject object = new JSONObject();
            JSONObject jsonObject = list.getJSONObject(i);
            object.put("goodsid",jsonObject.getString("id"));
            object.put("num",jsonObject.get("num") == null ? "1" : jsonObject.getString("num"));
            sublist.add(object);
        }
        // No amount is sent; the server receives only the items, their counts and the method code
        // in zftype.
        RequestParams params = new RequestParams(UrlUtil2.buygoods);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("addressid", addressinfo.getString("id"));
        params.addBodyParameter("goodslist", sublist.toJSONString());
        params.addBodyParameter("state", state);
        params.addBodyParameter("zftype", type + "");
        http.post(this, params, this, true);
    }

    /**
     * The reply arrives in result under UrlUtil2.address; this is called from onInit and from
     * onResume while no address is held.
     */
    public void getAddress() {
        RequestParams params = new RequestParams(UrlUtil2.address);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        http.post(this, params, this, true);
    }

    /**
     * One handler serves both requests: each reply is tested by both if-chains, and only the one
     * whose URL matches acts. Any parse or field error is caught and printed, leaving the screen
     * as it was.
     */
    @Override
    public void result(String response, String url1) {
        try {
            JSONObject json = JSONObject.parseObject(response);
            int code = json.getIntValue("Code");
            String mes = json.getString("msg");
            if (code == 1 && UrlUtil2.buygoods.equals(url1)) {
                Common.showHintDialog(SubmitYHQOrder.this, mes);
                // type 1 passes the "message" object to WxPay, and type 2 passes the "message"
                // string to ApliyPay with this activity as PayBack; types 0 and 3 need no further
                // step, so the screen closes.
                if (type == 1) {
                    WxPay wxPay = new WxPay(SubmitYHQOrder.this);
                    JSONObject obj = json.getJSONObject("message");
                    wxPay.pay(obj);
                }else if(type == 2){
                  ApliyPay pay = new ApliyPay(this,this);
                  pay.payV2(json.getString("message"));
                }else {
                    finish();
                }
            }else if(code == 0 && UrlUtil2.buygoods.equals(url1)){
                Common.showHintDialog(this, mes);
            }
            if (code == 1 && UrlUtil2.address.equals(url1)) {
                JSONArray list = json.getJSONArray("list");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // The entry with state 1 is taken as the address to use. If several have
                        // it, the last one wins, and if none has it, addressinfo keeps its
                        // previous value.
                        int state = obj.getInteger("state");
                        if (state == 1) {
                            addressinfo = obj;
                        }
                    }
                    if (addressinfo != null && !addressinfo.isEmpty()) {
                        none.setVisibility(View.GONE);
                        addressl.setVisibility(View.VISIBLE);
                        String provice = addressinfo.getString("provincename");
                        String city = addressinfo.getString("cityname");
                        String area = addressinfo.getString("areaname");
                        String address_ = addressinfo.getString("address");
                        // Province, city, area and street are joined with no separator between
                        // them.
                        address.setText(provice + city + area + address_);
                        name.setText(addressinfo.getString("name"));
                        phone.setText(addressinfo.getString("phone"));
                    } else {
                        // With no usable address the "none" row shows, and tapping it opens
                        // MyAddressActivity; addressinfo stays empty, so submitOrder keeps
                        // refusing.
                        none.setVisibility(View.VISIBLE);
                        addressl.setVisibility(View.GONE);
                    }
                } else {
                    none.setVisibility(View.VISIBLE);
                    addressl.setVisibility(View.GONE);
                }
            }else if(code == 0 && UrlUtil2.address.equals(url1)){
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
        Common.showHintDialog(SubmitYHQOrder.this, "支付成功！");
        finish();
    }

    /**
     * Failure does nothing, leaving the screen open for another try.
     */
    @Override
    public void payFail() {

    }

    /**
     * OrderBack hooks required by SubmitOrderProductListAdpter; nothing happens on them here.
     */
    @Override
    public void shouhou(JSONObject obj) {

    }

    @Override
    public void comment(JSONObject obj) {

    }
}
