/*
 * Shows a JSON array of records as rows with three texts: time, money and type. getView fills a
 * recycled or newly inflated row from the record at its position and sets no click listener.
 */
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

public class TiXianListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;


    /**
     * Keeps a reference to the caller's array, not a copy, so changes to it show after
     * notifyDataSetChanged.
     */
    public TiXianListAdpter(Context mContext,JSONArray recordList) {
        super();
        this.mContext = mContext;
        list=recordList;
    }

    public interface Shareback{

        void share(JSONObject info);

    }

    @Override
    public int getCount() {
        // A null or empty array gives no rows.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no bounds check; position must be below getCount().
        return list.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root and attachToRoot false, the inflated layout itself becomes the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_tixian_list, null,false);
            x.view().inject(holder, convertView);
            // Storing the holder in the tag lets later binds skip injection.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null&&list.size()>0){
                JSONObject jsonObject = list.getJSONObject(position);
                holder.time.setText(jsonObject.getString("time"));
                holder.money.setText(jsonObject.getString("money"));
                // The "type" field is shown unchanged as text in the state view.
                holder.state.setText(jsonObject.getString("type"));
            }
        } catch (Exception e) {
            // An exception is printed, and the row is returned with the fields set so far.
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.money)
        private TextView money;
        @ViewInject(R.id.state)
        private TextView state;

    }

    public class MyClick implements View.OnClickListener {

        private JSONObject current;

        public MyClick(JSONObject current) {
            super();
            this.current = current;
        }

        @Override
        public void onClick(View v) {
        }
    }

}
