/*
 * Binds a JSON array of tasks to list rows and routes a row tap according to the stored user
 * state. getView inflates a row or reuses one, fills four text fields from the item's keys, and
 * attaches a MyClick that holds that item. MyClick opens the identity screen when the state is "0"
 * and the task screen otherwise. The adapter keeps the array it was given, so the caller changes
 * that array and then notifies the adapter.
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

public class RenwuListAdpter extends BaseAdapter {

    /**
     * Null is allowed, and getCount then reports zero rows.
     */
    private JSONArray list = null;
    private Context mContext;

    public RenwuListAdpter(Context pContext, JSONArray pList) {
        this.mContext = pContext;
        list = pList;
    }

    /**
     * xUtils fills these fields from the row layout ids in getView, once per newly inflated row.
     */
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
        // A reused row already carries its holder as a tag, so injection runs only for newly
        // inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_renwu_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A failure while reading one item is printed, and the row is returned with whatever was
        // already set.
        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);

                holder.title.setText(jsonObject.getString("task_name"));
                // Shows remaining over total; for example, shengcount 3 and task_user_number 10
                // give "3/10".
                holder.num.setText(jsonObject.getString("shengcount")+"/"+jsonObject.getString("task_user_number"));
                holder.time.setText(jsonObject.getString("task_start_time")+"-"+jsonObject.getString("task_out_time"));
                holder.score.setText(jsonObject.getString("jianglitext"));

                // A new listener replaces the one from the row's previous item, so a reused row
                // opens the task it now shows.
                convertView.setOnClickListener(new MyClick(jsonObject));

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
            // State "0" sends the user to identify first; any other value opens the task page with
            // task_id passed as "id".
            if (ShareUtils.getUserState(mContext).equals("0")) {
                mContext.startActivity(new Intent(mContext, UserIdentifyActivity.class));
            } else {
                mContext.startActivity(new Intent(mContext, RenWuCBActivity.class)
                        .putExtra("id", current.getString("task_id")));
            }
        }

    }

}
