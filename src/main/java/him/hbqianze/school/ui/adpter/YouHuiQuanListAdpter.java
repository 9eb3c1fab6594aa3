/*
 * Shows a list of JSON records as rows with icon, name, title, price and stock, and opens a detail
 * screen when a row is tapped. getView reuses recycled rows through a ViewHolder that xUtils fills
 * from the row layout, then reads fields from the JSONObject at the given position. Each row gets
 * a MyClick holding its record, which passes that record as a JSON string under the "info" extra
 * to YouHuiQuanInfoActivity.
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
import him.hbqianze.school.ui.YouHuiQuanInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class YouHuiQuanListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    private  Shareback share;

    public YouHuiQuanListAdpter(Context mContext,JSONArray list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * A null list counts the same as an empty one, so the list shows no rows instead of failing.
     */
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever the array changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and injected; a recycled row already carries its holder in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_yhq2_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                holder.desc.setText(jsonObject.getString("cat_title"));
                // Adds a currency prefix, e.g. "12.5" shows as "¥ 12.5"; a missing key shows as "¥
                // null" because string concatenation turns null into "null".
                holder.price.setText("¥ "+jsonObject.getString("price"));
                holder.kucun.setText("库存 "+jsonObject.getString("yucount"));
                holder.title.setText(jsonObject.getString("cat_name"));
                GlideUtil.show(mContext,jsonObject.getString("cat_icon"),holder.image);
                // A fresh listener is set on each bind, so a recycled row opens the record now at
                // its position and not the one it showed before.
                convertView.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public class MyClick implements View.OnClickListener {
        private JSONObject current;
        public MyClick(JSONObject current) {
            this.current =current;
        }
        @Override
        public void onClick(View v) {
            // The whole record travels as a JSON string, so the detail screen has to parse the
            // "info" extra itself.
            mContext.startActivity(new Intent(mContext, YouHuiQuanInfoActivity.class).putExtra("info",current.toJSONString()));
        }
    }
    class ViewHolder {
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.desc)
        private TextView desc;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.kucun)
        private TextView kucun;
        @ViewInject(R.id.image)
        private ImageView image;
    }
    public  interface Shareback{
        void share(JSONObject info);
    }
}
