/*
 * Feeds a list view from a fastjson array of activity objects. Each row shows the title, the
 * address and a picture loaded through Glide. Tapping a row starts ActiveInfoActivity with that
 * object serialized as JSON under the "info" extra. Rows are recycled through a ViewHolder whose
 * fields xUtils injects once per inflated view and which is kept in the view's tag.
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
import him.hbqianze.school.ui.ActiveInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import java.lang.ref.SoftReference;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ActiveIndexListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;

    public ActiveIndexListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty array still reports ten rows; getView inflates them but skips all
        // binding, so they show the bare layout with no click handler set by this adapter.
        if (list == null || list.isEmpty()) {
            return 10;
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
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_active_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // mutate() gives this row's background its own drawable state, so setting alpha to 100 out
        // of 255 dims only this row and not other views sharing the same background resource.
        holder.view.getBackground().mutate().setAlpha(100);
        try {
            final SoftReference<ImageView> image = new SoftReference<ImageView>(
                    holder.image);
            if (list != null && list.size() > 0) {
                JSONObject bean = list.getJSONObject(position);
                holder.info.setText(bean.getString("title"));
                holder.address.setText(bean.getString("address"));
                // The soft reference is read before use, and Glide is only called while it still
                // holds the ImageView.
                if (image.get() != null) {
                    GlideUtil.show(mContext, bean.getString("image"),
                            image.get());
                }
                holder.view.getBackground().mutate().setAlpha(100);
                // A fresh listener replaces the one from the row this view showed before, so a
                // recycled view opens the current object.
                view.setOnClickListener(new MyClick(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.view)
        private View view;
        @ViewInject(R.id.name)
        private TextView info;
        @ViewInject(R.id.address)
        private TextView address;
        @ViewInject(R.id.image)
        private ImageView image;
    }

    public interface Shareback {
        void share(JSONObject jsonObject);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject bean;
        public MyClick(JSONObject bean) {
            this.bean=bean;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, ActiveInfoActivity.class).putExtra("info",bean.toJSONString()));
        }

    }
}
