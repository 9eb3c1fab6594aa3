/*
 * Displays answer entries from a fastjson array as rows with an image loaded through Glide and a
 * title. Inflated views are recycled through an xUtils-injected ViewHolder kept in the view tag.
 * Tapping a row starts MyAnswerInfoActivity with the whole entry serialized as JSON under the
 * "info" extra.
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
import him.hbqianze.school.ui.MyAnswerInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView21;

import java.lang.ref.SoftReference;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;

    public AnswerListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Zero rows are reported for a null or empty array, so the binding branch in getView only
        // runs with entries present.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_answer_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        try {
            // The soft reference wraps the holder's image view for this bind only, and its value
            // is passed straight to GlideUtil.
            final SoftReference<ImageView> image = new SoftReference<ImageView>(
                    holder.image);
            if (list != null && list.size() > 0) {
                JSONObject bean = list.getJSONObject(position);
                GlideUtil.show(mContext, bean.getString("image"),
                        image.get());
                // The title goes into the view injected from R.id.state, which the holder names
                // info.
                holder.info.setText(bean.getString("title"));
                // The listener is replaced on every bind, so a recycled row carries the entry at
                // its current position.
                view.setOnClickListener(new MyClick(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private SquareImageView21 image;
        @ViewInject(R.id.state)
        private TextView info;
    }

    public interface Shareback {
        void share(JSONObject jsonObject);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // The entry is sent as a JSON string, so the started activity gets its own text and
            // cannot change the object held in this list.
            mContext.startActivity(new Intent(mContext, MyAnswerInfoActivity.class).putExtra("info", current.toJSONString()));
        }

    }
}
