/*
 * Displays activity records with image, name, address, people count, start and end values, and a
 * slanted state badge. A tap on a row opens ActiveInfoActivity with the record as a JSON string
 * under "info". getView recycles rows through an injected ViewHolder kept in the view tag and
 * fills it from the JSONObject at each position. Unlike the list adapters above, it reads the
 * record without first checking that the list has items, and relies on being called only for
 * positions below getCount.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haozhang.lib.SlantedTextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ActiveInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class mHuodongAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    public mHuodongAdapter(Context mContext, JSONArray list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * A null or empty array yields zero rows, so getView is not reached in that case.
     */
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and injected; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_huodong, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = list.getJSONObject(position);
            GlideUtil.show(mContext,jsonObject.getString("image"),holder.img);
            holder.title.setText(jsonObject.getString("name"));
            holder.location.setText(jsonObject.getString("address"));
            holder.num.setText(jsonObject.getString("people"));

            String startTime =jsonObject.getString("starttime");
            String endtime =jsonObject.getString("endtime");
            // Each value is split on spaces and only the first piece is shown; a value with no
            // space is shown whole.
            String[] starttimes = startTime.split(" ");
            String[] endtimes = endtime.split(" ");
            holder.starttime.setText("开始:"+starttimes[0]);
            holder.endtime.setText("结束:"+endtimes[0]);

            String state = jsonObject.getString("state");
            //1，进行中，2，已结束，其他未开始
            if(state.equals("1")){
                holder.state.setText("进行中");
            }else if (state.equals("2")){
                // The SlantedTextView setters return the view, which lets the style calls chain.
                holder.state.setText("已结束").setTextColor(Color.WHITE)
                        .setTextSize(12)
                        .setSlantedBackgroundColor(Color.BLACK);
            }else {
                holder.state.setText("未开始").setTextColor(Color.WHITE)
                        .setTextSize(12)
                        .setSlantedBackgroundColor(Color.BLACK);
            }
            // A new listener on each bind keeps a recycled row tied to its current record.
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
            // The whole record is passed as JSON text, so the detail screen has to parse it from
            // the "info" extra.
            mContext.startActivity(new Intent(mContext,ActiveInfoActivity.class).putExtra("info",current.toJSONString()));
        }
    }
    /**
     * These fields are filled by x.view().inject from the matching ids in adapter_my_huodong.
     */
    class ViewHolder {
        @ViewInject(R.id.img)
        private ImageView img;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.location)
        private TextView location;
        @ViewInject(R.id.starttime)
        private TextView starttime;
        @ViewInject(R.id.endtime)
        private TextView endtime;
        @ViewInject(R.id.state)
        private SlantedTextView state;
        @ViewInject(R.id.num)
        private TextView num;
    }
}
