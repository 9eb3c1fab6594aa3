/*
 * Shows the checkout for either one product passed in the "info" extra or the cart items held by
 * ShopCar, adds up their price, loads the user's default address and sends the order with the
 * chosen payment type. onInit fills the list, then calls getTotalPrice and getAddress, and the
 * totals and rates set there feed the button text in choosePay. Tapping submit opens a PopConfirm
 * whose confirm callback calls submitOrder. Every server reply comes back through result, which
 * tells the order and address requests apart by URL. WeChat and Alipay orders continue in WxPay or
 * ApliyPay, while the other types finish at once and clear the ordered cart entries.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.PopConfirm;
import him.hbqianze.school.ui.wxpay.WxPay;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_submit_order)
public class SubmitOrderActivity extends BaseActivity implements ApliyPay.PayBack, SubmitOrderProductListAdpter.OrderBack, SubmitProductAdapter.OrderBack,PopConfirm.ConfirmBackLister {

    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.submit)
    private TextView submit;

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

    @ViewInject(R.id.yzhe)
    private TextView yzhe;
    @ViewInject(R.id.wzhe)
    private TextView wzhe;
    @ViewInject(R.id.azhe)
    private TextView azhe;
    /**
     * Discount rates read from the first list item in getTotalPrice and stored in tenths:
     * choosePay divides them by 10.0, so a rate of 8 turns a total of 25 into 20.0 元. moneybili
     * prices the balance option and pricebili prices WeChat and Alipay.
     */
    private int moneybili;
    private int pricebili;
    /**
     * 呗币 per unit of price, parsed from ShareUtils.getBili; the 呗币 amount shown is moneys times
     * this.
     */
    private double bili;

    private int type = 0;//0 呗币 1 微信 2 支付宝 3 余额
    private JSONArray list = new JSONArray();
    private JSONObject addressinfo = new JSONObject();

    private JSONObject info;
    /**
     * Taken from the "state" extra and passed unchanged to the order request.
     */
    private String state = "0";
    /**
     * Cart keys ("keyset") of the submitted items, filled only on the cart path so the same
     * entries can be removed from ShopCar once the order is settled.
     */
    private ArrayList<String> listToDelet;

    private int goodsCount = 1;

    /**
     * Label shown in the confirmation dialog; each payment row sets it alongside choosePay, and it
     * starts on 呗币 to match the default type 0.
     */
    private String paystyle = "呗币支付";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These labels read the static discount values in ShareUtils, while the amounts in
        // choosePay() use the per-item values read in getTotalPrice().
        yzhe.setText("("+ShareUtils.moneybili+"折)");
        wzhe.setText("("+ShareUtils.pricebili+"折)");
        azhe.setText("("+ShareUtils.pricebili+"折)");
        onInit();
       // Marks the 呗币 row so the icons agree with the default type 0.
       chooseB.setImageResource(R.drawable.yixuanzhong);
    }

    protected void onInit() {

        state = getIntent().getStringExtra("state");
        String infostr = getIntent().getStringExtra("info");
        // A non-empty "info" extra means a single product: a missing "num" is set to 1 so the
        // total and the request both have a count. Without it, the list is the cart's submit list,
        // and its keys are recorded first for later removal.
        if (!Common.isNull(infostr)) {
            info = JSONObject.parseObject(infostr);
            if (info.get("num")==null){
                info.put("num",1);
                goodsCount = 1;
            }else {
                goodsCount = info.getIntValue("num");
            }
            list.add(info);
            myListView.setAdapter(new SubmitProductAdapter(this, list, -1, this));
        } else {
            list = ShopCar.getInstance().getSubmitList();
            dealCarList();
            myListView.setAdapter(new SubmitOrderProductListAdpter(this, list, -1, this));
        }
        // The total needs the filled list, so both calls come after the branch; the address
        // request is answered later in result.
        getTotalPrice();

        getAddress();
    }

    private void dealCarList() {
        listToDelet = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listToDelet.add(list.getJSONObject(i).getString("keyset"));
        }
    }

    /**
     * Sum of price × num over the list, built up in getTotalPrice without being reset there; only
     * onInit calls that method.
     */
    private double moneys = 0;

    /**
     * Adds each item's price times num (a null num counts as 1) to moneys, then reads the rates
     * from item 0, so the list must hold at least one item. Example: items 10×2 and 5×1 give 25,
     * and with a rate of 1.5 the button reads 支付37.5呗币.
     */
    public void getTotalPrice() {
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = list.getJSONObject(i);
            Integer num = jsonObject.getInteger("num");
            if (num == null) num = 1;
            moneys = moneys + jsonObject.getDouble("price") * num;
        }
        moneybili = list.getJSONObject(0).getIntValue("moneybili");
        pricebili = list.getJSONObject(0).getIntValue("pricebili");
        bili = Double.parseDouble(ShareUtils.getBili(this));
        submit.setText("支付" + (moneys*bili) + "呗币");
    }

    @Event(value = {R.id.none, R.id.back, R.id.submit, R.id.payW, R.id.payA, R.id.payB, R.id.payY, R.id.addressl,R.id.tag}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Submitting always goes through the confirm popup; the order itself is sent only from
            // confirm.
            case R.id.submit:
                PopConfirm popConfirm = new PopConfirm(SubmitOrderActivity.this,SubmitOrderActivity.this);
                popConfirm.setButton("同意","拒绝");
                popConfirm.setData("是否确认用"+paystyle+"?","提示");
                popConfirm.showAtLocation(view, Gravity.CENTER, 0, 0);

                break;
            case R.id.payW:
                paystyle = "微信支付";
                choosePay(1);
                break;
            case R.id.payY:
                paystyle = "余额支付";
                choosePay(3);
                break;
            case R.id.payA:
                choosePay(2);
                paystyle = "支付宝支付";
                break;
            case R.id.payB:
                paystyle = "呗币支付";
                choosePay(0);
                break;
            // The empty-address row opens the address screen without waiting for a result, while
            // the address row uses request 234 so a picked address comes back in onActivityResult.
            case R.id.none:
                startActivity(new Intent(this, MyAddressActivity.class));
                break;
            case R.id.addressl:
                startActivityForResult(new Intent(this, MyAddressActivity.class), 234);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 234 with result code 235 carries an "addressInfo" extra; other returns
        // leave the current address as it is.
        if (requestCode == 234&&resultCode==235) {
            String addrinfo = data.getStringExtra("addressInfo");
            System.out.println(addrinfo+"_____________________");
            addressinfo = JSONObject.parseObject(addrinfo);
            initViewData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored payCode of 0 is taken as a completed payment, so the screen reports success and
        // closes on return; the default of -1 skips this.
        if ((int) SharedPreferencesUtils.getParam(this,"payCode",-1) == 0){
            Common.showHintDialog(this,"支付成功");
            finish();
        }
        // An address added from the "none" row shows on return; a picked one is kept.
        if (addressinfo == null || addressinfo.isEmpty()) {
            getAddress();
        }
    }

    /**
     * Records the type used by submitOrder and result, marks that row's icon and clears the other
     * three, then shows the amount in that method's unit. Types 1 and 2 use pricebili, type 3 uses
     * moneybili (both in tenths), and type 0 uses bili. Example: moneys 25 and pricebili 8 give
     * 支付20.0元. Any other value changes only type.
     */
    public void choosePay(int type) {
        this.type = type;
        switch (type) {
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付" + (moneys * pricebili/10.0) + "元");
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付" + (moneys * pricebili/10.0) + "元");
                break;
            case 0:
                chooseB.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                submit.setText("支付" + (moneys * bili) + "呗币");
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                submit.setText("支付" + (moneys * moneybili/10.0) + "元");
                break;
        }
    }

    /**
     * Needs a loaded address, and an empty addressinfo stops with a hint. Each list item becomes
     * {goodsid, num, spec}, with num defaulting to "1". The reply arrives in result under
     * UrlUtil2.buygoodsxin, where type decides the next step.
     */
    public void submitOrder() {
        if (addressinfo == null || addressinfo.isEmpty()) {
            Common.showHintDialog(this, "请选择地址信息");
            return;
        }

        JSONArray data = new JSONArray();
        for (int i = 0; i < list.size(); i++) {

            JSONObject temp = new JSONObject();
            JSONObject current = list.getJSONObject(i);
            temp.put("goodsid", current.getString("id"));
            temp.put("num", current.get("num") == null ? "1" : current.getString("num"));
            temp.put("spec", current.getString("spec"));
            data.add(temp);
        }

        RequestParams params = new RequestParams(UrlUtil2.buygoodsxin);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("addressid", addressinfo.getString("id"));
        params.addBodyParameter("goodslist", data.toJSONString());
        params.addBodyParameter("state", state);
        params.addBodyParameter("zftype", "" + type);
        http.post(this, params, this, true);
    }

    /**
     * Asks for the user's addresses; result picks the default one and switches between the address
     * row and the empty row.
     */
    public void getAddress() {
        RequestParams params = new RequestParams(UrlUtil2.address);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        http.post(this, params, this, true);
    }

    @Override
    public void result(String string, String url) {
        try {
            JSONObject result = JSONObject.parseObject(string);
            int code = result.getIntValue("Code");
            String msg = result.getString("msg");
            // On Code 1 for the order, WeChat (1) gets "message" parsed as a JSON object and
            // Alipay (2) gets it as a string. 呗币 (0) and balance (3) need no further step, so the
            // cart entries are removed and the screen closes.
            if (code == 1 && UrlUtil2.buygoodsxin.equals(url)) {
                if (type == 1) {
                    JSONObject info = JSONObject.parseObject(result.getString("message"));
                    new WxPay(SubmitOrderActivity.this).pay(info);
                } else if (type == 2) {
                    new ApliyPay(SubmitOrderActivity.this, SubmitOrderActivity.this).payV2(result.getString("message"));
                }else {
                    try {
                        // Cart entries are removed only while ShopCar still has a submit list;
                        // errors here are printed, so the message still shows and the screen still
                        // closes.
                        if (ShopCar.getInstance().getSubmitList().size()!=0){
                            ShopCar.getInstance().removeCar(listToDelet);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Common.showHintDialog(this,msg);
                    finish();
                }
            } else if (code == 0 && UrlUtil2.buygoodsxin.equals(url)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            // Each entry with state 1 overwrites addressinfo, so the last such entry wins; when
            // none has state 1, an address picked earlier stays.
            if (code == 1 && UrlUtil2.address.equals(url)) {
                JSONArray jsonArray = result.getJSONArray("list");
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject info = jsonArray.getJSONObject(i);
                        if (info.getInteger("state") == 1) {
                            addressinfo = info;
                        }
                    }
                    if (addressinfo != null && !addressinfo.isEmpty()) {
                        none.setVisibility(View.GONE);
                        addressl.setVisibility(View.VISIBLE);
                        initViewData();
                    } else {
                        none.setVisibility(View.VISIBLE);
                        addressl.setVisibility(View.GONE);
                    }
                } else {
                    none.setVisibility(View.VISIBLE);
                    addressl.setVisibility(View.GONE);
                }
            } else if (code == 0 && UrlUtil2.address.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins province, city, area and street with no separator into one line.
     */
    private void initViewData() {
        String provincename = addressinfo.getString("provincename");
        String cityname = addressinfo.getString("cityname");
        String areaname = addressinfo.getString("areaname");
        String address1 = addressinfo.getString("address");
        address.setText(provincename + cityname + areaname + address1);
        name.setText(addressinfo.getString("name"));
        phone.setText(addressinfo.getString("phone"));
    }

    @Override
    public void payFail() {

    }

    /**
     * Alipay success: the same cart removal as for the types settled directly, then the screen
     * closes.
     */
    @Override
    public void paySucc() {
        Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
        if (ShopCar.getInstance().getSubmitList().size()!=0){
            ShopCar.getInstance().removeCar(listToDelet);
        }
        finish();
    }

    @Override
    public void comment(JSONObject info) {

    }

    @Override
    public void shouhou(JSONObject info) {

    }

    /**
     * Only which == 1 sends the order; any other value leaves it unsent.
     */
    @Override
    public void confirm(int which) {
        if (which==1){
            submitOrder();
        }
    }
}
