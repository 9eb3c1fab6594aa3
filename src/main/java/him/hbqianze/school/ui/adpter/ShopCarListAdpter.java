/*
 * Shows the shopping-cart items from a JSON array, each with name, price, spec, quantity, picture
 * and a check mark. Taps on minus, plus and the check mark change the item's JSONObject in place,
 * store it through the ShopCar singleton, call changeBack so the owner can refresh, and rebind the
 * list. A tap on the picture opens the product page. The row listeners hold the same objects that
 * sit in the array, so a rebind shows the new values without reloading.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ShopCarListAdpter extends BaseAdapter {

    private JSONArray list = null;
    private Context mContext;
    /**
     * Called after every quantity or check change, so it must be non-null when those buttons are
     * tapped.
     */
    private ChangeBack share;

    public ShopCarListAdpter(Context pContext, JSONArray pList, ChangeBack pShare) {
        this.mContext = pContext;
        list = pList;
        share = pShare;
    }

    public interface ChangeBack {
        public void changeBack();
    }

    /**
     * Each bound row gets four instances, one per button, and all of them hold the same item.
     */
    public class MyClick implements View.OnClickListener {

        private JSONObject current;

        public MyClick(JSONObject pCurrent) {
            current = pCurrent;
        }

        @Override
        public void onClick(View view) {
            if (R.id.jian == view.getId()) {
                // The quantity floors at zero: 3 becomes 2, and 0 stays 0.
                if (current.getIntValue("num") == 0) {
                    current.put("num", 0);
                } else {
                    current.put("num", current.getIntValue("num") - 1);
                }
                // The stored cart is updated before changeBack, so the owner reads the new state.
                ShopCar.getInstance().updateCar(current);
                share.changeBack();
                notifyDataSetChanged();
            } else if (R.id.add == view.getId()) {
                current.put("num", current.getIntValue("num") + 1);
                ShopCar.getInstance().updateCar(current);
                share.changeBack();
                notifyDataSetChanged();
            } else if (R.id.check == view.getId()) {
                // A missing check key reads as false, so the first tap sets it to true.
                current.put("check", !current.getBooleanValue("check"));
                ShopCar.getInstance().updateCar(current);
                share.changeBack();
                notifyDataSetChanged();
            } else if (R.id.image == view.getId()) {
                // The product page receives the whole item serialized as "info".
                mContext.startActivity(new Intent(mContext, ProductInfoActivity.class)
                        .putExtra("info", current.toJSONString()));
            }

        }

    }

    class ViewHolder {
        @ViewInject(R.id.title)
        private TextView name;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.num)
        private TextView num;
        @ViewInject(R.id.jian)
        private ImageView jian;
        @ViewInject(R.id.add)
        private ImageView add;
        @ViewInject(R.id.check)
        private ImageView check;
        @ViewInject(R.id.image)
        private SquareImageView11 image;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_car_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);

                holder.name.setText(jsonObject.getString("goods_name"));
                // For example, price "12.5" with guige name "L" shows "￥ 12.5    规格: L". A missing
                // guige object shows no spec name.
                JSONObject guige = jsonObject.getJSONObject("guige");
                holder.price.setText("￥ " + jsonObject.getString("price") + "    规格: "
                        + (guige == null ? "" : guige.getString("name")));
                holder.num.setText(jsonObject.getString("num"));

                JSONArray jsonArray = jsonObject.getJSONArray("pic");
                // Uses the last picture in pic. A missing or empty array shows no picture, so the
                // rest of the row is still bound.
                GlideUtil.show(mContext, jsonArray == null || jsonArray.isEmpty() ? null : jsonArray.getString(jsonArray.size() - 1), holder.image);

                // An unchecked or missing check shows the empty box; true shows the selected one.
                if (!jsonObject.getBooleanValue("check")) {
                    holder.check.setImageResource(R.drawable.gouwucheweixuanz);
                } else {
                    holder.check.setImageResource(R.drawable.gouwuchexuanzhong);
                }

                // The new listeners from each bind replace the ones left from a reused row's
                // previous item.
                holder.add.setOnClickListener(new MyClick(jsonObject));
                holder.check.setOnClickListener(new MyClick(jsonObject));
                holder.jian.setOnClickListener(new MyClick(jsonObject));
                holder.image.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
