/*
 * Shows task entries from a fastjson array, one recycled row per entry with its name, counts, time
 * span and reward text. Tapping a row checks the user state stored through ShareUtils. When that
 * state is "0", UserIdentifyActivity opens; otherwise RenWuCBActivity opens with the entry's
 * task_id as the "id" extra.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.UserIdentifyActivity;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AllRenwuListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;

    public AllRenwuListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing a null parent with attachToRoot false returns the inflated layout itself
            // without adding it to any parent; the ListView adds it after getView returns.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_renwu_lists, null,false);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                final JSONObject jsonObject = list.getJSONObject(position);
                holder.title.setText(jsonObject.getString("task_name"));
                // The two values are joined with a slash, so values 3 and 10 give "3/10".
                holder.num.setText(jsonObject.getString("shengcount") + "/" + jsonObject.getString("task_user_number"));
                // Start and end times are joined with " ~ " exactly as the strings arrive, and no
                // date parsing happens here.
                holder.time.setText(jsonObject.getString("task_start_time") + " ~ " + jsonObject.getString("task_out_time"));
                holder.score.setText("奖励: " + jsonObject.getString("jianglitext"));
                // Each bind installs a new listener holding this entry, so a recycled row never
                // opens the task it showed before.
                view.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // The state is read at tap time, not at bind time, so a change stored after the list
            // was drawn takes effect on the next tap.
            if (ShareUtils.getUserState(mContext).equals("0")) {
                mContext.startActivity(new Intent(mContext, UserIdentifyActivity.class));
            } else {
                mContext.startActivity(new Intent(mContext, RenWuCBActivity.class).putExtra("id", current.getString("task_id")));
            }
        }

    }

    class ViewHolder {
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.num)
        private TextView num;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.score)
        private TextView score;
    }
}
