/*
 * Shows goods from a fastjson array as product rows with name, price, stock count and picture, and
 * routes a click either to the shopping-cart singleton or to the product detail screen. getView
 * reuses rows through a ViewHolder kept in the view's tag, fills it from the item at that
 * position, and attaches a new MyClick that captures the item. In this variant the old-price view
 * is hidden, so only the current price is visible.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Product1ListAdpter extends BaseAdapter {

    private Shareback share;
    private JSONArray list = null;
    private Context mContext;

    public Product1ListAdpter(Context context, final JSONArray list1) {
        this.mContext = context;
        this.list = list1;
    }

    @Override
    public int getCount() {
        // A null or empty array yields zero rows, so getView is never asked to bind a position in
        // that case.
        if (list != null && !list.isEmpty()) {
            return list.size();
        } else {
            return 0;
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // First use of a row inflates the product layout and injects the holder; later binds take
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_pro_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject item = list.getJSONObject(position);
                holder.name.setText(item.getString("goods_name"));
                // The price is the yuan sign and a space before the server string, e.g. price
                // "12.50" shows as "￥ 12.50"; the stock line is "库存" (stock) followed by
                // goods_number.
                holder.price.setText("￥ " + item.getString("price"));
                holder.price1.setVisibility(View.GONE);
                holder.pronum.setText("库存" + item.getString("goods_number"));
                GlideUtil.show(mContext, item.getString("pic"), holder.image);
                // setFlags replaces all of the paint's flags with strike-through plus
                // anti-aliasing; the view is hidden above, so this only shows if that visibility
                // changes.
                holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // A new listener on every bind makes a recycled row act on its current item, not
                // the one it showed before.
                convertView.setOnClickListener(new MyClick(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private SquareImageView11 image;
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.price1)
        private TextView price1;
        @ViewInject(R.id.pronum)
        private TextView pronum;
        @ViewInject(R.id.car)
        private View car;
    }

    public interface Shareback {
        public void share(JSONObject obj);
    }

    /**
     * Click handler tied to one goods item, captured when the row is bound.
     */
    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject obj) {
            this.current = obj;
        }

        @Override
        public void onClick(View v) {
            // A view whose id is car adds the item to the ShopCar singleton; any other view, such
            // as the whole row this listener is set on, opens ProductInfoActivity with the item
            // serialized to a JSON string under the "info" extra.
            if (v.getId() == R.id.car) {
                ShopCar.getInstance().addCar(current);
            } else {
                mContext.startActivity(new Intent(mContext, ProductInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }
    }
}
