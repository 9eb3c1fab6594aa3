/*
 * Binds the goods of an order to rows of R.layout.adpter_order_product, with the state given at
 * construction choosing which buttons and texts each row shows. While binding, getView writes that
 * state into the item's JSONObject. MyClick reads it back at tap time to choose between comment,
 * shouhou and shouhuoformList on the caller's OrderBack. Tapping elsewhere on a row copies goodsid
 * into the item's id field and opens ProductInfoActivity with the item. Because the state is
 * written into the caller's JSONObjects, those objects carry a state key once they have been
 * shown.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.MyGridView;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderProductListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    /**
     * Holds 1, 2 or 3 and decides both the row layout in getView and the callback MyClick uses for
     * the state button.
     */
    private int state;
    private OrderBack share;

    public OrderProductListAdpter(Context context, JSONArray list1, int state,
                                  OrderBack share) {
        mContext = context;
        list = list1;
        this.state = state;
        this.share = share;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (list == null || list.isEmpty()) {
            return count;
        } else {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_order_product, null);
            x.view().inject(vh, convertView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        try {
            if (list == null || list.size() <= 0) {
                return convertView;
            }
            JSONObject job = list.getJSONObject(position);

            // State 1 hides the express number. The after-sale button shows only when issale is 0,
            // and the state button only when iseva is 0, both compared as strings.
            if (state == 1) {
                vh.orderNum.setVisibility(View.GONE);
                vh.shouhous.setVisibility(View.VISIBLE);
                vh.state.setVisibility(View.INVISIBLE);
                if (job.getString("issale").equals("0")) {
                    vh.shouhous.setVisibility(View.VISIBLE);
                } else {
                    vh.shouhous.setVisibility(View.INVISIBLE);
                }

                if (job.getString("iseva").equals("0")) {
                    vh.state.setVisibility(View.VISIBLE);
                } else {
                    vh.state.setVisibility(View.INVISIBLE);
                }
                vh.shouhous.setOnClickListener(new MyClick(job));
                vh.state.setOnClickListener(new MyClick(job));
            } else if (state == 2) {
                vh.orderNum.setVisibility(View.VISIBLE);
                vh.orderNum.setText("快递单号：" + job.getString("danhao"));
                vh.state.setText("评价商品");
                vh.state.setVisibility(View.VISIBLE);
                vh.shouhous.setVisibility(View.VISIBLE);
                vh.shouhous.setOnClickListener(new MyClick(job));
                vh.state.setOnClickListener(new MyClick(job));

                if (job.getString("issale").equals("0")) {
                    vh.shouhous.setVisibility(View.VISIBLE);
                } else {
                    vh.shouhous.setVisibility(View.INVISIBLE);
                }
                if (job.getString("iseva").equals("0")) {
                    vh.state.setVisibility(View.VISIBLE);
                } else {
                    vh.state.setVisibility(View.INVISIBLE);
                }
            } else if (state == 3) {
                vh.orderNum.setVisibility(View.VISIBLE);
                vh.state.setText("申请售后");
                vh.shouhous.setVisibility(View.GONE);
                vh.orderNum.setText("快递单号：" + job.getString("danhao"));
                vh.state.setOnClickListener(new MyClick(job));
            }

            vh.proname.setText(job.getString("goods_name") + "    规格:"
                    + job.getString("spec"));
            vh.price.setText(" ￥" + job.getString("price"));
            vh.num.setText("商品数量：" + job.getString("num") + "件");
            // getIntValue yields 0 when goodscount is missing, so such items fall back to pic.
            // With more than one item, the first piclist entry is shown.
            if (job.getIntValue("goodscount") > 1) {
                GlideUtil.show(mContext,
                        job.getJSONArray("piclist").getString(0),
                        vh.image);
            } else {
                GlideUtil.show(mContext, job.getString("pic"), vh.image);
            }
            // This runs after the buttons got their listeners, which still works because MyClick
            // reads state only when tapped. It also leaves a state key in the caller's object.
            job.put("state", state);
            convertView.setOnClickListener(new MyClick(job));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {
        JSONObject current;

        public MyClick(JSONObject object) {
            this.current = object;
        }

        @Override
        public void onClick(View v) {

            // The state button's action depends on the stored state: 2 calls comment, 3 calls
            // shouhou and 1 calls shouhuoformList.
            if (R.id.state == v.getId()) {
                if (current.getInteger("state") == 2) {
                    share.comment(current);
                } else if (current.getInteger("state") == 3) {
                    share.shouhou(current);

                } else if (current.getInteger("state") == 1) {
                    share.shouhuoformList(current);

                }
            } else if (R.id.shouhous == v.getId()) {
                share.shouhou(current);
            } else {
                // Copies goodsid into id before serializing, so the product page receives the id
                // under id. This also changes the object held in the list.
                current.put("id", current.getString("goodsid"));
                mContext.startActivity(new Intent(mContext,
                        ProductInfoActivity.class).putExtra("info",
                        current.toJSONString()));
            }
        }
    }

    /**
     * Implemented by the hosting screen; each method receives the row's JSONObject, including the
     * state key written in getView.
     */
    public interface OrderBack {
        public void shouhou(JSONObject object);

        public void comment(JSONObject object);

        public void shouhuoformList(JSONObject object);
    }

    class ViewHolder {

        @ViewInject(R.id.image)
        private SquareImageView11 image;

        @ViewInject(R.id.proname)
        private TextView proname;

        @ViewInject(R.id.price)
        private TextView price;

        @ViewInject(R.id.num)
        private TextView num;

        @ViewInject(R.id.shouhous)
        private Button shouhous;

        @ViewInject(R.id.state)
        private Button state;

        @ViewInject(R.id.productlist)
        private MyGridView productlist;

        @ViewInject(R.id.orderNum)
        private TextView orderNum;

    }

}
