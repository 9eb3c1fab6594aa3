/*
 * Fills a ListView with one row per entry of the JSON array given at construction: the avatar from
 * "headpic" through GlideUtil, and the "nickname" and "addtime" texts. The adapter keeps the
 * caller's own array reference, so rows the caller adds show once the caller notifies the adapter.
 * Rows are recycled through a ViewHolder kept in the view's tag.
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
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The people signed up for an activity ("enterlist"): avatar, nickname and sign-up time.
 */
public class BaoMingListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;

    public BaoMingListAdpter(Context context, JSONArray list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty array gives 0 rows, so the list never asks getItem or getView for a
        // position.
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
        // Only a fresh view is inflated and injected; x.view().inject fills the @ViewInject fields
        // from the layout by id, and the tag hands the same holder back when the view is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_baoming_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.getJSONObject(position);
        GlideUtil.show(mContext, jsonObject.getString("headpic"), holder.avater);
        holder.name.setText(jsonObject.getString("nickname"));
        holder.time.setText(jsonObject.getString("addtime"));
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.avater)
        private CircleImageView avater;
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.time)
        private TextView time;
    }
}
