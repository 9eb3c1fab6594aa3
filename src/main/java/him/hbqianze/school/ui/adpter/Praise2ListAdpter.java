/*
 * Binds review JSON objects to rows of R.layout.adpter_praise_list2, showing the reviewer's
 * nickname, avatar, text and time, and up to three attached pictures. Rows are recycled through a
 * ViewHolder injected by xUtils, so every bind resets the picture row before filling it from the
 * piclist field. Images load through GlideUtil, and slots a review leaves unused are cleared
 * through Glide so recycled pictures do not linger.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Praise2ListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    private Shareback share;

    public Praise2ListAdpter(Context context, JSONArray list1) {
        mContext = context;
        list = list1;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (list == null || list.isEmpty()) {
            return count;
        } else {
            count = list.size();
        }
        return count;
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
        ViewHolder vh = null;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_praise_list2, null);
            x.view().inject(vh, convertView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        try {
            if (list == null || list.size() <= 0) {
                return convertView;
            }
            JSONObject job = list.getJSONObject(position);

            // The text fields are overwritten on every bind, so recycled rows need no reset for
            // them.
            vh.name.setText(job.getString("nickname"));
            vh.desc.setText(job.getString("text"));
            vh.time.setText(job.getString("creattime"));
            GlideUtil.show(mContext, job.getString("headpic"), vh.avater);
            // A recycled row may show another review's pictures: the picture row is hidden and
            // the slots this review leaves empty are cleared.
            vh.layout.setVisibility(View.GONE);
            // piclist holds a JSON array of picture URLs inside a string, which is parsed here
            // into a list.
            List<String> pics = JSONArray.parseArray(job.getString("piclist"),
                    String.class);
            // Clearing drops the recycled image and cancels any pending load for the slot, so a
            // review with one picture does not show a picture left in pic2 or pic3 by an earlier
            // row.
            if (pics.size() < 3) {
                Glide.with(mContext).clear(vh.pic3);
            }
            if (pics.size() < 2) {
                Glide.with(mContext).clear(vh.pic2);
            }

            // The three checks build on each other. With two pictures, the first two blocks run,
            // pic1 and pic2 are loaded, pic3 was cleared above, and the row becomes visible. A
            // review with more than three pictures still shows only the first three, and with none
            // the row stays hidden.
            if (pics.size() >= 1) {
                GlideUtil.show(mContext, pics.get(0), vh.pic1);
                vh.layout.setVisibility(View.VISIBLE);
            }
            if (pics.size() >= 2) {
                GlideUtil.show(mContext, pics.get(0), vh.pic1);
                GlideUtil.show(mContext, pics.get(1), vh.pic2);
                vh.layout.setVisibility(View.VISIBLE);
            }
            if (pics.size() >= 3) {
                GlideUtil.show(mContext, pics.get(0), vh.pic1);
                GlideUtil.show(mContext, pics.get(1), vh.pic2);
                GlideUtil.show(mContext, pics.get(2), vh.pic3);
                vh.layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Parse or load errors are logged, and the row keeps what was bound before the error.
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {
        JSONObject current;

        public MyClick(JSONObject object) {
            this.current = object;
        }

        @Override
        public void onClick(View v) {
        }

    }

    public interface Shareback {
        public void share(JSONObject object);
    }

    class ViewHolder {
        @ViewInject(R.id.avater)
        private CircleImageView avater;

        @ViewInject(R.id.name)
        private TextView name;

        @ViewInject(R.id.time)
        private TextView time;

        @ViewInject(R.id.desc)
        private TextView desc;

        @ViewInject(R.id.layout)
        private LinearLayout layout;

        @ViewInject(R.id.pic1)
        private SquareImageView11 pic1;

        @ViewInject(R.id.pic2)
        private SquareImageView11 pic2;

        @ViewInject(R.id.pic3)
        private SquareImageView11 pic3;
    }

}
