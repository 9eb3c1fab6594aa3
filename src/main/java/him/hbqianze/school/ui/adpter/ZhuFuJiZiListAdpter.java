/*
 * Shows a list of JSON records by their "number" field and lets the user toggle any number of them
 * on and off. The selection lives in each record's "check" key inside the JSONArray that was
 * passed in, so the caller's array changes in place. A tap on a row runs MyClick, which calls
 * updateList with the record's id. updateList flips "check" and redraws, and getView then shows or
 * hides the choose icon from that key. getList returns the records that are checked.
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

public class ZhuFuJiZiListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list=null;

    public ZhuFuJiZiListAdpter(Context mContext, JSONArray list) {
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
                holder.name.setText(jsonObject.getString("number"));
                try {
                    // getBooleanValue reads a missing "check" as false, so a record that was never
                    // tapped shows no icon.
                    if (jsonObject.getBooleanValue("check")){
                        holder.choose.setVisibility(View.VISIBLE);
                    }else {
                        holder.choose.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    holder.choose.setVisibility(View.GONE);
                }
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
            // Matching uses the "id" string, so records that share an id toggle together.
            updateList(current.getString("id"));
        }
    }
    public void updateList(String id){
        for(int i=0;i<list.size();i++){
            JSONObject jsonObject = list.getJSONObject(i);
             if (jsonObject.getString("id").equals(id)){
                // A missing flag becomes true, true becomes false, and false becomes true; e.g.
                // tapping a fresh record twice gives true, then false.
                if (jsonObject.getBoolean("check")==null){
                    jsonObject.put("check",true);
                }else if (jsonObject.getBoolean("check")){
                    jsonObject.put("check",false);
                }else {
                    jsonObject.put("check",true);
                }
            }
        }
        // Redraw so that getView shows the new check values.
        notifyDataSetChanged();
    }

    /**
     * Builds a new array holding the same JSONObject instances whose check is true, in list order;
     * e.g. checks true, missing, true return the first and third records.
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
        @ViewInject(R.id.choose)
        private ImageView choose;
    }
}
