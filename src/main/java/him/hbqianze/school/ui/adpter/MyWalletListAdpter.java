/*
 * Shows wallet records from a JSONArray, one per row, with time, change description, amount and
 * task number. getView reuses rows through a ViewHolder that xUtils fills and that is kept as the
 * row's tag. The type given at construction decides only whether the amount is shown with a
 * leading "+". No click listener is attached to the rows.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyWalletListAdpter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference. A null or empty array gives a count of 0.
     */
    private  JSONArray list=null;

    private Shareback share;

    /**
     * A value of 0 adds a "+" before each amount. Any other value shows the amount text as
     * received.
     */
    private int type;
    public interface Shareback{
        void share(JSONObject goodID);
    }
    public MyWalletListAdpter(Context context, JSONArray list, int type){
        this.mContext=context;
        this.list=list;
        this.type=type;
    }

    @Override
    public int getCount() {
        if(list==null||list.isEmpty()){
            return  0;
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
        // A new row is inflated and injected. A recycled row reads its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_wallet_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try{
            if(list!=null&&list.size()>0){
                JSONObject obj=list.getJSONObject(position);
                holder.time.setText(obj.getString("time"));
                holder.title.setText(obj.getString("changedesc"));
                // Example: money "5.00" shows as "+5.00" when type is 0, and as "5.00" otherwise.
                // Any sign in the second case comes from the data.
                if(type==0){
                    holder.num.setText("+"+obj.getString("money"));
                }else{
                    holder.num.setText(obj.getString("money"));
                }
                // The task number is shown after a fixed Chinese label.
                holder.orderNum.setText("任务编号:"+obj.getString("tasknumber"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    public class MyClick implements View.OnClickListener {
        private JSONObject current;
        public MyClick(JSONObject current){
            this.current=current;
        }
        @Override
        public void onClick(View v) {
        }
    }
    class ViewHolder{

        //时间
         @ViewInject(R.id.time)
         private TextView time;

         //标题
         @ViewInject(R.id.title)
        private  TextView title;

         //数
         @ViewInject(R.id.num)
        private TextView num;

         @ViewInject(R.id.orderNum)
        private  TextView orderNum;

    }

}
