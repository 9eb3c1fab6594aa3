/*
 * Lists tasks from a fastjson array in rows that use the card item layout, showing task name,
 * taken/total count, start and end times, reward and picture. getView reuses each row's ViewHolder
 * from the view tag, fills it from the item, and attaches a MyClick holding that item. A click
 * opens identity verification when the stored user state is "0" and otherwise opens the task
 * screen for that task's id.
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
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.UserIdentifyActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Renwu1ListAdpter extends BaseAdapter {

    private JSONArray list = null;
    private Context mContext;

    public Renwu1ListAdpter(Context context, final JSONArray list1) {
        this.mContext = context;
        this.list = list1;
    }

    @Override
    public int getCount() {
        // A null or empty array yields zero rows, so no position is ever bound in that case.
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
        // First use of a row inflates the card item layout and injects the holder; later binds
        // take the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_card_iterm, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject item = list.getJSONObject(position);
                holder.title.setText(item.getString("task_name"));
                // The count joins two fields with a slash, e.g. shengcount 3 and task_user_number
                // 10 give "3/10".
                holder.num.setText(item.getString("shengcount") + "/" + item.getString("task_user_number"));
                // The time range joins start and end with a tilde, e.g. values A and B show as
                // "A~B".
                holder.time.setText(item.getString("task_start_time") + "~" + item.getString("task_out_time"));
                // The reward text is prefixed with "奖励：" (reward:).
                holder.score.setText("奖励：" + item.getString("jianglitext"));
                GlideUtil.show(mContext, item.getString("pic"), holder.images);
                // A new listener per bind makes a recycled row open its current task.
                convertView.setOnClickListener(new MyClick(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.num)
        private TextView num;
        @ViewInject(R.id.score)
        private TextView score;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.images)
        private ImageView images;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject obj) {
            this.current = obj;
        }

        @Override
        public void onClick(View v) {
            // The user state comes from ShareUtils for this context; only "0" goes to
            // UserIdentifyActivity, and any other value opens RenWuCBActivity with task_id under
            // the "id" extra.
            if (ShareUtils.getUserState(mContext).equals("0")) {
                mContext.startActivity(new Intent(mContext, UserIdentifyActivity.class));
            } else {
                mContext.startActivity(new Intent(mContext, RenWuCBActivity.class).putExtra("id", current.getString("task_id")));
            }
        }
    }
}
