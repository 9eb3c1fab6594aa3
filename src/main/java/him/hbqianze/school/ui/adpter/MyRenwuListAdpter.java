/*
 * Lists task items from a JSONArray, with layout chosen by the type passed to the constructor.
 * Type 1 shows the receive time and may show the QR button. Type 2 shows the add time and may show
 * the progress button. The row and whichever button is visible each get a MyClick holding the
 * item. MyClick picks among three activities by the clicked view's id and always passes the item's
 * task_id as the "id" extra.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.RenwuJinDActivity;
import him.hbqianze.school.ui.ShareRenWutionActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyRenwuListAdpter extends BaseAdapter {

    private Context mContext;

    /**
     * 列表类型，决定显示的时间和按钮
     */
    private  int type=-1;

    private  JSONArray list=null;
    /**
     * The list is stored by reference. A null or empty list gives a count of 0.
     */
    public MyRenwuListAdpter(Context context, JSONArray list, int type){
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
        // A new row is inflated and its fields are injected. A recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_my_renwu_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing integer field unboxes to null and throws, and so does any other failure. The
        // exception is printed and the row is returned as far as it was filled.
        try{
            if(list!=null&&list.size()>0){
                JSONObject obj=list.getJSONObject(position);
                holder.address.setText(obj.getString("task_addresss"));//地址
                holder.title.setText(obj.getString("task_name"));//标题

                //显示时间
                if(type==2){
                    // Type 2 uses the task's add time, while type 1 below uses the receive time.
                    // Both show the same status text.
                    holder.time.setText( obj.getString("task_add_time"));//时间
                    holder.state.setText(obj.getString("task_receive_statuss"));//状态

                    // The progress button and its listener appear only when state_id is 1. Any
                    // other value hides it.
                    if(obj.getInteger("state_id")==1){
                        holder.jindu.setVisibility(View.VISIBLE);
                        holder.jindu.setOnClickListener(new MyClick(obj));
                    }else{
                       holder.jindu.setVisibility(View.GONE);
                    }
                    // The QR button is never shown for type 2.
                    holder.erweima.setVisibility(View.GONE);

                }else
                if(type==1){
                    holder.time.setText(obj.getString("task_receive_time"));//时间
                    holder.state.setText(obj.getString("task_receive_statuss"));//状态
                    // The QR button shows only when task_type is 2 and istaskprin is 1. Example:
                    // task_type 2 with istaskprin 0 hides both buttons. The progress button is
                    // always hidden for type 1.
                    if(obj.getInteger("task_type")==2&&obj.getInteger("istaskprin")==1){
                        holder.jindu.setVisibility(View.GONE);
                        holder.erweima.setVisibility(View.VISIBLE);
                        holder.erweima.setOnClickListener(new MyClick(obj));
                    }else{
                        holder.erweima.setVisibility(View.GONE);
                        holder.jindu.setVisibility(View.GONE);
                    }
                }
                // The row shares MyClick with the buttons. MyClick tells them apart only by the id
                // of the view that was clicked.
                convertView.setOnClickListener(new MyClick(obj));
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
            // A click on jindu opens the progress screen, and a click on erweima opens the share
            // screen. Any other view, such as the row itself, opens RenWuCBActivity. Each gets the
            // same task_id.
            if(R.id.jindu==v.getId()){
                mContext.startActivity(new Intent(mContext, RenwuJinDActivity.class).putExtra("id",current.getString("task_id")));
            }else if(R.id.erweima==v.getId()){
                mContext.startActivity(new Intent(mContext, ShareRenWutionActivity.class).putExtra("id",current.getString("task_id")));
            }else{
                mContext.startActivity(new Intent(mContext, RenWuCBActivity.class).putExtra("id",current.getString("task_id")));
            }

        }
    }
    class ViewHolder{
        //地址
        @ViewInject(R.id.address)
        private TextView address;

        //标题
        @ViewInject(R.id.title)
        private TextView title;

        //时间
        @ViewInject(R.id.time)
        private TextView time;

        //状态
        @ViewInject(R.id.state)
        private TextView state;

        //进度
        @ViewInject(R.id.jindu)
        private TextView jindu;

        //二维码
        @ViewInject(R.id.erweima)
        private TextView erweima;

    }

}
