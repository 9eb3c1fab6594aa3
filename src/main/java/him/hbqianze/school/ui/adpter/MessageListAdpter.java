/*
 * Lists messages from a fastjson array with title, content and time, plus a per-row delete control
 * in edit mode. getView reuses recycled rows through the ViewHolder stored as the tag, and on
 * first inflation it also dims the background of the views element. The delete control passes the
 * message's id string to the delListener given in the constructor. A row tap goes through MyClick,
 * which picks a task screen by the message's type and passes task_id as the "id" extra.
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
import him.hbqianze.school.ui.RenwuJinDActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageListAdpter extends BaseAdapter {
    public interface Shareback {
        void share(JSONObject info);
    }

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 回掉
     */
    private Shareback share;
    /**
     * 数据列表
     */
    private JSONArray list = null;
    /**
     * Set only in the constructor; no setter is shown, so switching modes means building a new
     * adapter.
     */
    private boolean isEdit = false;

    public MessageListAdpter(Context context, JSONArray list, boolean isEdit, delListener listener) {
        this.mContext = context;
        this.isEdit = isEdit;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, giving zero rows instead of an exception.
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

    private delListener listener;

    public interface delListener {
        void onDelete(String string);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_message_list, null);
            x.view().inject(viewHolder, convertView);
            // mutate gives this row its own drawable state, so the alpha of 20 out of 255 does not
            // spread to other views sharing the same background. Doing it only at inflation is
            // enough because a recycled row keeps the dimmed drawable.
            viewHolder.views.getBackground().mutate().setAlpha(20);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                final JSONObject obj = list.getJSONObject(position);
                viewHolder.info.setText(obj.getString("content"));
                viewHolder.title.setText(obj.getString("title"));
                viewHolder.time.setText(obj.getString("time"));
                // A fresh listener per bind keeps a recycled row pointing at the message it now
                // shows.
                convertView.setOnClickListener(new MyClick(obj));
                if (isEdit) {
                    viewHolder.del.setVisibility(View.VISIBLE);
                    viewHolder.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id is read when the control is tapped, from the object captured
                            // for this row, and passed to the listener as a string.
                            listener.onDelete(obj.getString("id"));
                        }
                    });
                } else {
                    // INVISIBLE keeps the control's space, so rows keep the same layout in both
                    // modes.
                    viewHolder.del.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {

        /**
         * This field is bound to the state id but displays the message content.
         */
        @ViewInject(R.id.state)
        private TextView info;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.del)
        private View del;
        @ViewInject(R.id.views)
        private View views;
    }


    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // Type 1 opens RenwuJinDActivity. Types 2, 3, 4 and 7 open RenWuCBActivity. Types 5
            // and 6, and any value not listed, open nothing.
            switch (current.getInteger("type")) {
                case 1:
                    mContext.startActivity(new Intent(mContext, RenwuJinDActivity.class)
                            .putExtra("id", current.getString("task_id")));
                    break;
                case 2:
                    // Only type 2 adds canEdit false; types 3, 4 and 7 send no canEdit extra, so
                    // the receiving screen falls back to its own default.
                    mContext.startActivity(new Intent(mContext, RenWuCBActivity.class)
                            .putExtra("id", current.getString("task_id"))
                            .putExtra("canEdit", false));
                    break;
                case 3:
                    mContext.startActivity(new Intent(mContext, RenWuCBActivity.class)
                            .putExtra("id", current.getString("task_id")));
                    break;
                case 4:
                    mContext.startActivity(new Intent(mContext, RenWuCBActivity.class)
                            .putExtra("id", current.getString("task_id")));
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    mContext.startActivity(new Intent(mContext, RenWuCBActivity.class)
                            .putExtra("id", current.getString("task_id")));
                    break;
            }
        }
    }
}
