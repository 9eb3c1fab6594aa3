/*
 * Shows the "starttime" and "endtime" of each JSON record, joined by a tilde, as one line of text
 * in a list with no click handling. Rows use the adpter_zhufu_time_list layout and are recycled
 * through a ViewHolder stored in the view tag.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZhuFuTimeList2Adpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list=null;

    public ZhuFuTimeList2Adpter(Context mContext, JSONArray list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * A null or empty array yields zero rows.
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

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row is inflated and injected; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_zhufu_time_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                // E.g. "08:00" and "10:00" show as "08:00~10:00"; a missing value appears as
                // "null".
                holder.name.setText(jsonObject.getString("starttime")+"~"+jsonObject.getString("endtime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * price and choose are injected along with name; this adapter writes only name, so the other
     * two keep what the layout gives them.
     */
    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.choose)
        private ImageView choose;
    }
}
