/*
 * Shows the user's lost-item posts with one shared click class for two targets: the row itself and
 * its state button. Binding reads the row's JSON, sets the picture, texts and the button's state
 * from "isxiajia", and hands each target a MyClick holding that row's object. MyClick then tells
 * the targets apart by view id, sending the state button to Clickback.xiajia and any other click
 * to the detail screen.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.DuiShiInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The user's own lost-item posts: picture, title, content and date, with a 下架 button while the
 * post is up ("isxiajia" 0). The button hands the post to Clickback; a tap elsewhere opens
 * DuiShiInfoActivity with the row as the "info" string extra.
 */
public class DiuShiListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    private Clickback back;

    public interface Clickback {
        /**
         * Gets the post to take down; the adapter does not change the row itself, so the caller
         * updates it and refreshes the list.
         */
        void xiajia(JSONObject item);
    }

    public DiuShiListAdpter(Context context, JSONArray list, Clickback back) {
        this.mContext = context;
        this.list = list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_diushi_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = list.getJSONObject(position);
            GlideUtil.show(mContext, jsonObject.getString("image"), holder.image);
            holder.title.setText(jsonObject.getString("title"));
            holder.info.setText(jsonObject.getString("content"));
            holder.time.setText(jsonObject.getString("addtime"));
            // getInteger gives an Integer that is unboxed here, so a row without "isxiajia"
            // throws; the catch below prints it and the row keeps only what was bound before that
            // point.
            if (jsonObject.getInteger("isxiajia") == 1) {//1是已下架
                holder.state.setText("已下架");
                // Disabling the button and clearing its listener undoes what a recycled view may
                // still carry from an active post.
                holder.state.setEnabled(false);
                holder.state.setOnClickListener(null);
            } else {
                holder.state.setText("下架");
                holder.state.setEnabled(true);
                // A fresh MyClick per bind ties the button to the row now shown.
                holder.state.setOnClickListener(new MyClick(jsonObject));
            }
            convertView.setOnClickListener(new MyClick(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // Only the state button has this id; a click on a view with any other id opens the
            // detail screen instead.
            if (v.getId() == R.id.state) {
                back.xiajia(current);
            } else {
                // The row goes as JSON text under "info", so the receiving screen has to parse it
                // back.
                mContext.startActivity(new Intent(mContext, DuiShiInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private ImageView image;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.info)
        private TextView info;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.state)
        private Button state;
    }
}
