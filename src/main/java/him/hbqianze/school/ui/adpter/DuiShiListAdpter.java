/*
 * Shows everyone's lost-item posts in a ListView: each bind reads one JSON row, loads the poster's
 * avatar and the post picture through GlideUtil, sets nickname, date, title and content, and makes
 * the whole row open DuiShiInfoActivity. Views are recycled through a tagged ViewHolder, and the
 * array is the caller's own, read again at each bind.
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
import him.hbqianze.school.ui.DuiShiInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lost-item posts of the lost-and-found screen: poster's avatar and nickname, date, title,
 * content and picture. A tap opens DuiShiInfoActivity with the row as the "info" string extra.
 */
public class DuiShiListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;

    public DuiShiListAdpter(Context context, JSONArray list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Null or empty data gives no rows, so getView is never reached without an array.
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_duishi_list, null);
            // inject fills the @ViewInject fields by id; it runs once per inflated view, and reuse
            // takes the holder from the tag.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed and the view is returned with only the fields set
        // before it, possibly showing older values from recycling.
        try {
            final JSONObject jsonObject = list.getJSONObject(position);
            GlideUtil.show(mContext, jsonObject.getString("headpic"), holder.avater);
            holder.name.setText(jsonObject.getString("nickname"));
            holder.time.setText(jsonObject.getString("addtime"));
            holder.title.setText(jsonObject.getString("title"));
            holder.info.setText(jsonObject.getString("content"));
            GlideUtil.show(mContext, jsonObject.getString("image"), holder.image);
            // Set on every bind so a reused view opens the post it shows now; the row is captured
            // final for the listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is the whole row as JSON text, not an id, so every field shown
                    // here reaches the detail screen.
                    mContext.startActivity(new Intent(mContext, DuiShiInfoActivity.class).putExtra("info", jsonObject.toJSONString()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.avater)
        private CircleImageView avater;
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.info)
        private TextView info;
        @ViewInject(R.id.image)
        private ImageView image;
    }
}
