/*
 * Shows one order's details and the actions its state allows. The intent supplies the order id.
 * getInfo fetches the order from UrlUtil2.orderinfo, and result stores the server's record in info
 * and fills the views through initview. The bottom button confirms receipt or deletes the order,
 * depending on state. Item rows call back through OrderProductListAdpter.OrderBack to open the
 * review or after-sale screens or to confirm receipt. Every answer returns through result and is
 * told apart by its request URL, and every request reads the order id from info.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.OrderProductListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_info)
public class OrderInfoActivity extends BaseActivity implements OrderProductListAdpter.OrderBack {
    @ViewInject(R.id.pay)
    private TextView pay;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.orderNum)
    private TextView orderNum;
    @ViewInject(R.id.mylist)
    private MyListView mylist;
    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.orderstate)
    private TextView orderstate;
    @ViewInject(R.id.submit)
    private TextView button;
    /**
     * Holds the intent's order first, then the server's record; each later request reads id from
     * whichever object is current.
     */
    private JSONObject info;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        String str = getIntent().getStringExtra("info");
        if (!Common.isNull(str)) {
            info = JSONObject.parseObject(str);
            getInfo();
        }
        // mutate keeps alpha 100 of 255 on this view's own copy of the drawable.
        address.getBackground().mutate().setAlpha(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on each resume, so coming back from the review or after-sale screens shows the
        // order's current state. On first start this runs after the request from onInit, so two
        // requests are sent.
        getInfo();
    }

    public void initview() {
        address.setText(info.getString("address"));
        orderNum.setText("订单号：" + info.getString("ordernum"));
        // State 1 is awaiting receipt with a confirm button, 2 is awaiting review with the button
        // hidden, and 3 is finished with a delete button; other values leave both views unchanged.
        if (info.getInteger("state") == 1) {
            orderstate.setText("待收货");
            button.setText("确认收货");
        } else if (info.getInteger("state") == 2) {
            orderstate.setText("待评价");
            button.setVisibility(View.GONE);
        } else if (info.getInteger("state") == 3) {
            button.setText("删除订单");
            orderstate.setText("已完成");
        }
        // zftype 0 to 3 picks the payment-method label; any other value leaves the label as it
        // was.
        if (info.getInteger("zftype") == 0) {
            pay.setText("支付方式：呗币支付");
        } else if (info.getInteger("zftype") == 1) {
            pay.setText("支付方式：微信支付");
        } else if (info.getInteger("zftype") == 2) {
            pay.setText("支付方式：支付宝支付");
        } else   if (info.getInteger("zftype") == 3) {
            pay.setText("支付方式：余额支付");
        }
        total.setText("总额:￥" + info.getString("price"));
        pronum.setText("共计" + info.getString("goodscount") + "件商品");
        // The adapter receives the order state and this activity as the target of its row
        // callbacks.
        mylist.setAdapter(new OrderProductListAdpter(this, info.getJSONArray("goodslist"), info.getInteger("state"), this));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.submit})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Matches initview: state 1 confirms receipt, 3 deletes the order, and any other
                // state does nothing.
                if (info.getInteger("state") == 1) {
                    shouhuo(null);
                } else if (info.getInteger("state") == 3) {
                    delOrder();
                }

                break;
            default:
                break;
        }
    }

    public void getInfo() {
        RequestParams params = new RequestParams(UrlUtil2.orderinfo);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("orderid", info.getString("id"));
        http.post(this, params, this, true);
    }

    public void delOrder() {
        RequestParams params = new RequestParams(UrlUtil2.orderdel);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("orderid", info.getString("id"));
        http.post(this, params, this, true);
    }


    public void shouhuo(JSONObject jsonObject) {
        // Confirms receipt for the whole order, identified by the id in info.
        RequestParams params = new RequestParams(UrlUtil2.confirm);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("orderid", info.getString("id"));
        http.post(this, params, this, true);
    }

    public void result(String result, String method) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            if (code == 1 && UrlUtil2.orderinfo.equals(method)) {
                info = jsonObject.getJSONObject("list");
                initview();
            } else if (code == 0 && UrlUtil2.orderinfo.equals(method)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil2.confirm.equals(method)) {
                // After a confirm, the order is fetched again so the screen moves to its next
                // state; a failure here is shown as a Toast, not a dialog.
                Common.showHintDialog(this, msg);
                getInfo();
            } else if (code == 0 && UrlUtil2.confirm.equals(method)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            if (code == 1 && UrlUtil2.orderdel.equals(method)) {
                // Delete shows the server message either way and leaves the screen open.
                Common.showHintDialog(this, msg);
            } else if (code == 0 && UrlUtil2.orderdel.equals(method)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void comment(JSONObject jsonObject) {
        // The row gets orderid from this order and goodsinfoid copied from its own id before it is
        // passed on as the next screen's info extra.
        jsonObject.put("orderid", info.getString("id"));
        jsonObject.put("goodsinfoid",jsonObject.getString("id"));
        startActivity(new Intent(this, OrderPraiseActivity.class).putExtra("info", jsonObject.toJSONString()));
    }

    @Override
    public void shouhou(JSONObject jsonObject) {
        // Same keys as for a review; OrderApplySaleActivity's submit posts goodsinfoid and orderid
        // from them.
        jsonObject.put("orderid", info.getString("id"));
        jsonObject.put("goodsinfoid",jsonObject.getString("id"));
        startActivity(new Intent(this, OrderApplySaleActivity.class).putExtra("info", jsonObject.toJSONString()));
    }

    @Override
    public void shouhuoformList(JSONObject jsonObject) {
        // A row's confirm sends the same order-wide request as the bottom button.
        shouhuo(jsonObject);
    }
}
