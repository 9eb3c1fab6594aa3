/*
 * Lists the products of an order from a JSON array and turns taps into order actions. During
 * binding, the state passed to the constructor is written into each item as "state". MyClick reads
 * it back to decide whether the state button asks the OrderBack for a comment or an after-sales
 * request. The separate after-sales button always asks for after-sales, and a tap anywhere else on
 * the row opens the product page with the item's JSON.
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
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SubmitOrderProductListAdpter extends BaseAdapter {

    private JSONArray list = null;
    private Context mContext;
    /**
     * One order state is shared by all rows, and only 2 and 3 give the state button an action.
     */
    private int state;
    private OrderBack share;

    public SubmitOrderProductListAdpter(Context pContext, JSONArray pList, int state, OrderBack share) {
        this.mContext = pContext;
        list = pList;
        this.state = state;
        this.share = share;
    }

    public interface OrderBack{
        void comment(JSONObject jsonObject);

        void shouhou(JSONObject jsonObject);
    }

    class ViewHolder {
        @ViewInject(R.id.proname)
        private TextView proname;
        @ViewInject(R.id.state)
        private Button state;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.orderNum)
        private TextView orderNum;
        @ViewInject(R.id.num)
        private TextView num;
        @ViewInject(R.id.state1)
        private View state1;
        @ViewInject(R.id.image)
        private SquareImageView11 image;
        @ViewInject(R.id.shouhous)
        private Button shouhous;
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            return list.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_order_product, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                System.out.println(jsonObject + "-*-*-*-*-*-*-");
                // Hidden on every bind, so a reused row never shows it.
                holder.state1.setVisibility(View.GONE);
                holder.proname.setText(jsonObject.getString("goods_name"));

                String number = jsonObject.getString("num");

                // A missing num counts as 1 in the price line; for example, price 9.9 gives "￥ 9.9
                // × 1  规格:" followed by the spec name.
                if (number == null) {
                    number = "1";
                }

                JSONObject guige = jsonObject.getJSONObject("guige");
                holder.price.setText("￥ " + jsonObject.getString("price") + " × " + number + "  规格:" + (guige == null ? "" : guige.getString("name")));

                // Uses the first picture. An empty or missing pic array shows no picture, so the
                // rest of the row is still bound.
                JSONArray pic = jsonObject.getJSONArray("pic");
                String img = pic == null || pic.isEmpty() ? null : pic.getString(0);
                GlideUtil.show(mContext,img, holder.image);

                // Reads num again without the default applied above.
                holder.num.setText("商品数量" + jsonObject.getString("num"));

                // Writes into the item held by the array, so both the product page and the
                // callbacks see the state.
                jsonObject.put("state", state);
                // Three listeners share one item, and MyClick tells them apart by view id.
                convertView.setOnClickListener(new MyClick(jsonObject));
                holder.state.setOnClickListener(new MyClick(jsonObject));
                holder.shouhous.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {

        private JSONObject current;

        public MyClick(JSONObject pCurrent) {
            current = pCurrent;
        }

        @Override
        public void onClick(View view) {
            if (R.id.state == view.getId()) {
                // Any state other than 2 or 3 leaves the tap with no effect.
                if (current.getInteger("state") == 2) {
                    share.comment(current);
                } else if (current.getInteger("state") == 3) {
                    share.shouhou(current);
                }
            } else if (R.id.shouhous == view.getId()) {
                share.shouhou(current);
            } else {
                // Taps on the row itself land here, since its view id matches neither button.
                mContext.startActivity(new Intent(mContext, ProductInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }

    }

}
