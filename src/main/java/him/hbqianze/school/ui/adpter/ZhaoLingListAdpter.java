/*
 * Lists JSON records by their content text, each with a state button that either marks the record
 * as already taken down or offers a take-down action. A tap on the row opens ShiWuInfoActivity
 * with the record as a JSON string. A tap on the state button goes to the ZhaoLingback callback
 * given to the constructor. A single MyClick class serves both paths and picks one by the id of
 * the view that was clicked.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ShiWuInfoActivity;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZhaoLingListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    /**
     * Receives take-down requests from the state button; it is set once, in the constructor.
     */
    private  ZhaoLingback share;

    public ZhaoLingListAdpter(Context mContext, JSONArray list,ZhaoLingback share) {
        this.mContext = mContext;
        this.list = list;
        this.share = share;
    }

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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_mysend_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                // The image view is hidden on every bind in this list.
                holder.image.setVisibility(View.GONE);
                holder.info.setText(jsonObject.getString("content"));
                // When isxiajia is 1, the button shows the badge background with no text and no
                // click. Any other value shows the take-down label and connects the button to the
                // callback.
                if(jsonObject.getInteger("isxiajia")==1){//1是已下架
                    holder.state.setBackgroundResource(R.drawable.xiajia);
                    holder.state.setText("");
                    // Clearing the listener matters for recycled rows, which may still hold the
                    // listener of a record that was not taken down.
                    holder.state.setOnClickListener(null);
                }else{
                    holder.state.setText("下架");
                    holder.state.setBackgroundResource(R.drawable.icon_state);
                    holder.state.setOnClickListener(new MyClick(jsonObject));
                }
                // The row and its button get separate MyClick instances for the same record;
                // onClick tells them apart by view id.
                convertView.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public class MyClick implements View.OnClickListener {
        private JSONObject current;
        public MyClick(JSONObject current) {
            this.current =current;
        }

        @Override
        public void onClick(View v) {
            // Only the button carries R.id.state, so a tap on it calls the callback; a tap on any
            // other view opens the detail screen.
            if(v.getId()==R.id.state){
                share.ZhaoLingDel(current);
            }else{
                mContext.startActivity(new Intent(mContext, ShiWuInfoActivity.class).putExtra("info",current.toJSONString()));

            }
        }
    }

    /**
     * xUtils injection fills these fields; image is a SquareImageView11, and getView hides it.
     */
    class ViewHolder {
        @ViewInject(R.id.info)
        private TextView info;
        @ViewInject(R.id.state)
        private Button state;
        @ViewInject(R.id.image)
        private SquareImageView11 image;
    }
    public  interface ZhaoLingback{
        void ZhaoLingDel(JSONObject current);
    }
}
