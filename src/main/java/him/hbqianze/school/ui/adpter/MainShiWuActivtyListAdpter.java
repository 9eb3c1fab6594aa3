/*
 * Renders a fastjson array of activity objects as list rows with an image, a slanted state label,
 * a name, an address, start and end times and a people count. It uses the same row layout as the
 * main activity list. getView recycles rows through the ViewHolder stored as the tag, binds the
 * object at the position and attaches a MyClick holding it. Every state label here uses size 12
 * white text on black, and only the text varies with state. A row tap opens ActivityInfoActivity
 * with the object as JSON under "info".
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
import com.haozhang.lib.SlantedTextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ActivityInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainShiWuActivtyListAdpter extends BaseAdapter {
    public interface Shareback {
        void share(JSONObject info);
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

    public MainShiWuActivtyListAdpter(Context context, JSONArray list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, which gives a count of zero rather than an exception.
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
            // A layout is inflated only for new rows. xUtils fills the holder's annotated fields
            // once, and the tag carries the holder to later binds.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_acitvity_list, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // This guard mirrors getCount; the list asks only for positions below the count, so
            // getJSONObject stays in range.
            if (list != null && list.size() > 0) {
                final JSONObject jsonObject = list.getJSONObject(position);
                //显示图片
                GlideUtil.show(mContext, jsonObject.getString("image"), viewHolder.image);
                //显示类型
                if (jsonObject.getInteger("state") == 0) {
                    // States 0, 1 and 2 differ only in text; any other value matches no branch and
                    // leaves the label as it was.
                    viewHolder.tag.setText("未开始").setTextColor(Color.WHITE).setTextSize(12).setSlantedBackgroundColor(Color.BLACK);
                } else if (jsonObject.getInteger("state") == 1) {
                    viewHolder.tag.setText("进行中").setTextColor(Color.WHITE).setTextSize(12).setSlantedBackgroundColor(Color.BLACK);
                } else if (jsonObject.getInteger("state") == 2) {
                    viewHolder.tag.setText("已结束").setTextColor(Color.WHITE).setTextSize(12).setSlantedBackgroundColor(Color.BLACK);
                }
                viewHolder.title.setText(jsonObject.getString("name"));
                viewHolder.address.setText(jsonObject.getString("address"));
                // Times are shown exactly as received, without the prefixes or parsing.
                viewHolder.starttime.setText(jsonObject.getString("starttime"));
                viewHolder.endtime.setText(jsonObject.getString("endtime"));
                viewHolder.renshu.setText(jsonObject.getString("people"));
                // A new listener on every bind keeps a recycled row tied to the object it
                // currently shows.
                convertView.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.image)
        private SquareImageView11 image;
        @ViewInject(R.id.tag)
        private SlantedTextView tag;
        @ViewInject(R.id.title)
        private TextView title;
        /**
         * The address field is bound to the layout's school id, and renshu is bound to renshu_num.
         */
        @ViewInject(R.id.school)
        private TextView address;
        @ViewInject(R.id.starttime)
        private TextView starttime;
        @ViewInject(R.id.endtime)
        private TextView endtime;
        @ViewInject(R.id.renshu_num)
        private TextView renshu;


    }


    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // Every tap opens the same detail screen regardless of state, and the receiver parses
            // the JSON in "info".
            mContext.startActivity(new Intent(mContext, ActivityInfoActivity.class).putExtra("info", current.toJSONString()));
        }
    }
}
