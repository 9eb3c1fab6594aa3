/*
 * Binds praise entries from a fastjson array into rows of the praise list layout, filling each row
 * with an entry's nickname, text and avatar picture. getView inflates a row once, lets xUtils fill
 * the ViewHolder fields from their @ViewInject ids, and keeps the holder in the view's tag so a
 * recycled row skips the lookup. The constructor stores the array reference it is given rather
 * than a copy, so later changes to that array show up on the next bind.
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

public class PraiseListAdpter extends BaseAdapter {

    private Shareback share;
    private JSONArray list = null;
    private Context mContext;

    public PraiseListAdpter(Context context, final JSONArray list1) {
        this.mContext = context;
        this.list = list1;
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads the entry straight from the array, so the position must lie inside it and the
        // array must not be null.
        return list.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its holder is attached with setTag; otherwise the holder stored there is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_praise_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while reading the entry or handing the picture to GlideUtil is printed,
        // and the row is returned showing whatever it already held.
        try {
            if (list != null && list.size() > 0) {
                JSONObject item = list.getJSONObject(position);
                holder.name.setText(item.getString("nickname"));
                holder.desc.setText(item.getString("text"));
                // The avatar picture comes from the entry's headpic field and is shown in the
                // round image view.
                GlideUtil.show(mContext, item.getString("headpic"), holder.avater);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the row's views, filled by xUtils injection from the annotated ids, so getView never
     * searches the view tree after the first inflate.
     */
    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.desc)
        private TextView desc;
        @ViewInject(R.id.avater)
        private CircleImageView avater;
    }

    public interface Shareback {
        public void share(JSONObject obj);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject obj) {
            this.current = obj;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
