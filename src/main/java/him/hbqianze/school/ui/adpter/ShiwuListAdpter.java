/*
 * Binds a JSON array of posts to rows showing avatar, nickname, content and date, and opens a
 * detail screen with the post content when a row is tapped. getView reuses rows through a tagged
 * holder that xUtils injection fills. The isIndex flag from the constructor switches every row to
 * a compact white-text style.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ShiWuDetailsActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShiwuListAdpter extends BaseAdapter {

    private JSONArray list = null;
    private Context mContext;
    private Shareback share;
    /**
     * Fixed for the adapter's lifetime, so every row, new or reused, gets the same style.
     */
    private boolean isIndex;

    public ShiwuListAdpter(Context pContext, JSONArray pList, boolean isIndex) {
        this.mContext = pContext;
        list = pList;
        this.isIndex = isIndex;
    }

    public interface Shareback {
        public void share(JSONObject jsonObject);
    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.time)
        private TextView time;
        /**
         * Bound to the R.id.state view, but it shows the post content.
         */
        @ViewInject(R.id.state)
        private TextView info;
        @ViewInject(R.id.avater)
        private CircleImageView avater;
        @ViewInject(R.id.line)
        private View line;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_shiwu_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                GlideUtil.show(mContext, jsonObject.getString("headpic"), holder.avater);

                holder.name.setText(jsonObject.getString("nickname"));
                holder.info.setText(jsonObject.getString("content"));
                // Keeps the text before the first space, so "a b" shows "a". A value with no space
                // is shown whole, and a null addtime throws and is caught below.
                String[] time = jsonObject.getString("addtime").split(" ");
                holder.time.setText(time[0]);

                String content = jsonObject.getString("content");

                // Only applies the compact style and nothing resets it, which holds because
                // isIndex never changes.
                if (isIndex) {
                    holder.name.setTextColor(Color.WHITE);
                    holder.info.setTextColor(Color.WHITE);
                    holder.time.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }

                // Only the content string travels with the tap; it is passed to the detail screen
                // as "info".
                convertView.setOnClickListener(new MyClick(content));
            }
        } catch (Exception e) {
            // The error is printed and the partly bound row is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {

        private String current;

        public MyClick(String pCurrent) {
            current = pCurrent;
        }

        @Override
        public void onClick(View view) {
            mContext.startActivity(new Intent(mContext, ShiWuDetailsActivity.class)
                    .putExtra("info", current));
        }

    }
}
