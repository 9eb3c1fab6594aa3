/*
 * Shows the "number" field of each JSON record as one line of text in a list with no click
 * handling. Rows use the adpter_zhufu_time_list layout and are recycled through a ViewHolder
 * stored in the view tag.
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

public class ZhuFuJiZiList2Adpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list=null;

    public ZhuFuJiZiList2Adpter(Context mContext, JSONArray list) {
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

        // Recycled rows reuse their holder; only new rows are inflated and injected.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_zhufu_time_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Only the name text is written; the choose icon keeps the visibility the row layout
            // defines.
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                holder.name.setText(jsonObject.getString("number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Both fields are filled by x.view().inject from the matching ids in the inflated layout.
     */
    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.choose)
        private ImageView choose;
    }
}
