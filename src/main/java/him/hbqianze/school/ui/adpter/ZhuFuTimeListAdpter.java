/*
 * Lists time slots from JSON records with their price and lets the user toggle any number of them.
 * The selection is kept in each record's "check" key inside the JSONArray that was passed in. A
 * tap on a row sends the record's id through MyClick to updateList, which flips the flag and
 * redraws. getView then shows or hides the choose icon from that key, and getList collects the
 * checked records for the caller.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZhuFuTimeListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list=null;

    public ZhuFuTimeListAdpter(Context mContext, JSONArray list) {
        this.mContext = mContext;
        this.list = list;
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_zhufu_time_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = list.getJSONObject(position);
                // Joins start and end with a hyphen, e.g. "08:00" and "10:00" give "08:00-10:00".
                holder.name.setText(jsonObject.getString("starttime")+"-"+jsonObject.getString("endtime"));
                // E.g. money "5" and score "50" show as "￥5/50呗币".
                holder.price.setText("￥"+jsonObject.getString("money")+"/"+jsonObject.getString("score")+"呗币");
                // The price is made visible on each bind, so it shows whatever visibility the
                // shared layout starts with.
                holder.price.setVisibility(View.VISIBLE);
                try {
                    // A missing "check" reads as false, so a slot that was never tapped stays
                    // without the icon.
                    if (jsonObject.getBooleanValue("check")){
                        holder.choose.setVisibility(View.VISIBLE);
                    }else {
                        holder.choose.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    holder.choose.setVisibility(View.GONE);
                }

                // A new listener on each bind keeps recycled rows tied to the record now at their
                // position.
                convertView.setOnClickListener(new MyClick( jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public class MyClick implements View.OnClickListener {
        private JSONObject current;
        public MyClick(JSONObject current) {
            this.current=current;
        }

        @Override
        public void onClick(View v) {

            // Toggles by id, so every record with the same id changes together.
            updateList(current.getString("id"));
        }
    }
    public void updateList(String id){
        for(int i=0;i<list.size();i++){
            JSONObject jsonObject = list.getJSONObject(i);
            if (jsonObject.getString("id").equals(id)){
                // A missing flag becomes true, true becomes false, and false becomes true; e.g.
                // the first tap selects a slot and the second clears it.
                if (jsonObject.getBoolean("check")==null){
                    jsonObject.put("check",true);
                }else if (jsonObject.getBoolean("check")){
                    jsonObject.put("check",false);
                }else {
                    jsonObject.put("check",true);
                }
            }
        }
        // Redraw so that the choose icons follow the new flags.
        notifyDataSetChanged();
    }

    /**
     * Returns a new array of the checked JSONObject instances in list order; if nothing is
     * checked, the array is empty.
     */
    public JSONArray getList() {
        JSONArray array = new JSONArray();
        for(int i=0;i<list.size();i++){
            JSONObject jsonObject = list.getJSONObject(i);
            if (jsonObject.getBooleanValue("check")){
                array.add(jsonObject);
            }
        }
        return array;
    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.choose)
        private ImageView choose;
    }
}
