/*
 * Shopping cart screen backed by the ShopCar singleton, which holds the items, their checked flags
 * and both price totals. The adapter gets the cart's list and can call changeBack, which refreshes
 * the rows and both price labels. The editor button switches the bottom bar between two modes. In
 * delete mode submit removes the checked items; otherwise submit opens order submission when
 * something is selected.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.ShopCarListAdpter;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.MyListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shop_car)
public class ShopCarActivity extends BaseActivity implements ShopCarListAdpter.ChangeBack {
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.check)
    private ImageView checkall;
    @ViewInject(R.id.editor)
    private TextView editor;
    @ViewInject(R.id.submit)
    private TextView submit;
    @ViewInject(R.id.bottom)
    private RelativeLayout bottom;

    private ShopCarListAdpter shopCarListAdpter;

    //是否是删除
    private boolean del = false;
    //是否全选
    private boolean check = false;

    private JSONArray list = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);

        // Inflated without a parent and added beside the list in the list's parent, so the list's
        // empty-view handling can show it whenever the adapter has no rows.
        final View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);//适配器没有数据时，加载此view
        emptyView.setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.msg)).setText("购物车为空");
        ((ViewGroup) myListView.getParent()).addView(emptyView);
        myListView.setEmptyView(emptyView);
        // This first adapter wraps the empty list field; initView replaces it right after with one
        // over the cart contents.
        shopCarListAdpter = new ShopCarListAdpter(this, list, this);
        myListView.setAdapter(shopCarListAdpter);
        onInit();
        //购物车列表是空的，隐藏下面按键
        checkSubmitState();
    }

    private void checkSubmitState() {
        // Only hides the bottom bar when the cart is empty; nothing in this class sets it visible
        // again.
        if(ShopCar.getInstance().getList().size() == 0){
            bottom.setVisibility(View.GONE);
        }
    }

    protected void onInit() {
        initView();
    }

    public void initView() {
        list = ShopCar.getInstance().getList();
        shopCarListAdpter = new ShopCarListAdpter(this, list, this);
        myListView.setAdapter(shopCarListAdpter);
        // The 合计 label shows the price of the checked items and the 总额 label the price of the
        // whole cart.
        total.setText("合计：" + ShopCar.getInstance().getCheckedPrice());
        pronum.setText("总额：" + ShopCar.getInstance().getTotalPrice());
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.check,
            R.id.editor, R.id.submit})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.check:
                //全选或者取消全选
                if (check) {
                    check = false;
                    checkall.setImageResource(R.drawable.gouwucheweixuanz);
                } else {
                    check = true;
                    checkall.setImageResource(R.drawable.gouwuchexuanzhong);
                }
                // The flags are set in the cart first, then a new adapter is built so every row
                // redraws with the new state. Only the checked-price label can change here.
                ShopCar.getInstance().checkALL(check);
                shopCarListAdpter = new ShopCarListAdpter(this, ShopCar.getInstance().getList(),
                        this);
                myListView.setAdapter(shopCarListAdpter);
                total.setText("合计：" + ShopCar.getInstance().getCheckedPrice());
                break;
            case R.id.editor:

                if (del == false) {
                    editor.setText("完成");
                    del = true;
                    submit.setText("删除");
                } else {
                    del = false;
                    editor.setText("编辑");
                    submit.setText("结算");
                }
                break;
            case R.id.submit:
                if (del) {
                    // The list returned by removeCheck becomes the new adapter's data. Both prices
                    // are read again because removing items changes the cart total as well as the
                    // checked total.
                    shopCarListAdpter = new ShopCarListAdpter(this, ShopCar.getInstance()
                            .removeCheck(), this);
                    myListView.setAdapter(shopCarListAdpter);
                    total.setText("合计：" + ShopCar.getInstance().getCheckedPrice());
                    pronum.setText("总额：" + ShopCar.getInstance().getTotalPrice());
                    shopCarListAdpter.notifyDataSetChanged();
                    //购物车列表是空的，隐藏下面按键
                    checkSubmitState();
                } else {
                    //跳转到订单页面
                    if (ShopCar.getInstance().getSubmitList().size() == 0) {
                        // Checkout needs at least one item in the submit list.
                        Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The cart finishes after launching the order screen, so going back from the
                    // order does not return here.
                    startActivity(new Intent(this, SubmitOrderActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    public void changeBack() {
        // Called by the adapter; redraws the rows and reads both totals from the cart again.
        shopCarListAdpter.notifyDataSetChanged();
        total.setText("合计：" + ShopCar.getInstance().getCheckedPrice());
        pronum.setText("总额：" + ShopCar.getInstance().getTotalPrice());
    }
}
