/*
 * Lists collected news in a ListView, with an optional per-row delete button chosen once at
 * construction by del. Each bind loads the picture through GlideUtil, sets title and date, and
 * gives the row and, when del is on, the delete button a MyClick holding that row's object.
 * MyClick sends the delete button to LikeNewsBack.delNews and any other click to NewsInfoActivity.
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
import him.hbqianze.school.ui.NewsInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The user's collected news: picture, title and date. Each row opens the news page. When del is
 * on, a delete button also reports the row back through LikeNewsBack.
 */
public class LikeNewsListAdpter extends BaseAdapter {
    private LikeNewsBack back;

    /**
     * Gets the row to remove; the adapter leaves the array alone, so the caller removes it and
     * notifies the list.
     */
    public interface LikeNewsBack {
        void delNews(JSONObject obj);
    }

    private Context mContext;
    private JSONArray list = null;
    /**
     * Fixed for the adapter's life, as nothing sets it later; switching the delete buttons on or
     * off needs a new adapter.
     */
    private boolean del = false;

    public LikeNewsListAdpter(Context context, JSONArray list, boolean del, LikeNewsBack back) {
        this.mContext = context;
        this.list = list;
        this.del = del;
        this.back = back;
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_collect_news_list, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The row object is read at each bind, so changes to the caller's array show after a
            // notify.
            JSONObject jsonObject = list.getJSONObject(position);
            GlideUtil.show(mContext, jsonObject.getString("image"), viewHolder.image);
            viewHolder.title.setText(jsonObject.getString("title"));
            viewHolder.time.setText(jsonObject.getString("addtime"));
            // When off, the button is GONE and takes no room in the row, and it gets no listener,
            // so delNews is reached only with del on.
            if (del) {
                viewHolder.del.setVisibility(View.VISIBLE);
                viewHolder.del.setOnClickListener(new MyClick(jsonObject));
            } else {
                viewHolder.del.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new MyClick(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private ImageView image;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.del)
        private TextView del;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // The delete button is told apart by its id; a row click takes the other branch.
            if (R.id.del == v.getId()) {
                back.delNews(current);
            } else {
                // NewsInfoActivity takes the news id from "campusid" when the row has one.
                mContext.startActivity(new Intent(mContext, NewsInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }
    }
}
