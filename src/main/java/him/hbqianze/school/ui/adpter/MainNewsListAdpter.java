/*
 * Displays a fastjson array of news items as rows with an image, title, summary, time, collect and
 * share counts, and a like icon that reflects the item's iscollect flag. getView reuses recycled
 * rows through the ViewHolder stored as the tag, binds the object at the position, and attaches
 * MyClick listeners to the like area, the share area and the row. MyClick routes by view id: share
 * and like go to the Shareback callback, and any other click opens NewsInfoActivity with the item
 * as JSON. setList swaps the backing array without redrawing.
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
import him.hbqianze.school.ui.views.SquareImageView21;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainNewsListAdpter extends BaseAdapter {
    public interface Shareback {
        void share(JSONObject info);

        void like(JSONObject info);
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

    public MainNewsListAdpter(Context context, JSONArray list, Shareback share) {
        this.mContext = context;
        this.list = list;
        this.share = share;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so no rows render before the first data arrives.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflation and injection run only for a new row; a recycled row takes its holder from
            // the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_news_list_main, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                final JSONObject jsonObject = list.getJSONObject(position);
               // The icon is set in every case because a recycled row keeps its previous image.
               // Only iscollect 1 shows the filled icon; a missing key or any other value, for
               // example 0, shows icon_like.
               if(jsonObject.get("iscollect")!=null) {
                   if (jsonObject.getIntValue("iscollect") == 1) {
                       viewHolder.icon_like.setImageResource(R.drawable.icon_like_on);
                   } else {
                       viewHolder.icon_like.setImageResource(R.drawable.icon_like);
                   }
               }else{
                   viewHolder.icon_like.setImageResource(R.drawable.icon_like);
               }
                viewHolder.title.setText(jsonObject.getString("title"));
                viewHolder.desc.setText(jsonObject.getString("simple"));
                viewHolder.time.setText(jsonObject.getString("addtime"));
                // Both counts are shown as received strings; nothing in this adapter changes them
                // after a like or share.
                viewHolder.like_num.setText(jsonObject.getString("collectcount"));
                viewHolder.share_num.setText(jsonObject.getString("sharecount"));
                GlideUtil.show(mContext, jsonObject.getString("image"), viewHolder.image);
                // The like and share areas get their own listeners so MyClick can tell them apart
                // by view id.
                viewHolder.like.setOnClickListener(new MyClick(jsonObject));
                viewHolder.share.setOnClickListener(new MyClick(jsonObject));
                convertView.setOnClickListener(new MyClick(jsonObject));
                convertView.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private SquareImageView21 image;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.desc)
        private TextView desc;
        @ViewInject(R.id.time)
        private TextView time;
        @ViewInject(R.id.like_num)
        private TextView like_num;
        @ViewInject(R.id.share_num)
        private TextView share_num;
        @ViewInject(R.id.share)
        private View share;
        @ViewInject(R.id.like)
        private View like;
        @ViewInject(R.id.icon_share)
        private ImageView icon_share;
        @ViewInject(R.id.icon_like)
        private ImageView icon_like;
    }

    /**
     * Only the reference is replaced; the rows show the new array the next time the list redraws,
     * for example after the caller calls notifyDataSetChanged.
     */
    public void setList(JSONArray list) {
        this.list = list;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // The share and like ids are checked first; any other clicked view falls through to
            // the detail screen.
            if (v.getId() == R.id.share) {
                share.share(current);
            } else if (v.getId() == R.id.like) {
                share.like(current);
            } else {
                // The whole item is sent as a JSON string in "info", so the detail screen must
                // parse it.
                mContext.startActivity(new Intent(mContext, NewsInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }
    }
}
