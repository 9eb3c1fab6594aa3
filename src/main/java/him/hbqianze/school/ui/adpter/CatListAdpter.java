package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Task tags or categories: each cell shows "tarname", in the brand colour when the row has
 * "check" true. Clicks are left to the grid's OnItemClickListener, whose id is the position.
 */
public class CatListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;

    public CatListAdpter(Context context, JSONArray list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    /**
     * The callers use the id as the index into their array.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_cat_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.getJSONObject(position);
        holder.name.setText(jsonObject.getString("tarname"));
        if (jsonObject.getBooleanValue("check")) {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.main));
        } else {
            holder.name.setTextColor(0xFF333333);
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
    }
}
