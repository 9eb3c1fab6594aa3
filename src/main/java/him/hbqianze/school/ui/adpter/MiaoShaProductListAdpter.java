/*
 * Lists flash-sale products from a JSONArray in adpter_pro_list rows. getView reuses rows through
 * a tag-held ViewHolder that xUtils fills. On each bind it only applies a strike-through to the
 * original-price view and attaches a click listener. The click opens MiaoShaInfoActivity with the
 * item's JSON text as the "info" extra.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.MiaoShaInfoActivity;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MiaoShaProductListAdpter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference as passed. A null or empty array gives a count of 0.
     */
    private  JSONArray list=null;

    private Shareback share;
    public interface Shareback{
        void share(JSONObject goodID);
    }
    public MiaoShaProductListAdpter(Context context, JSONArray list){
        this.mContext=context;
        this.list=list;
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
        // A new row is inflated and injected into a fresh holder. A recycled row reads its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_pro_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception thrown while binding is printed, and the row is returned without a new
        // click listener.
        try{
            if(list!=null&&list.size()>0){
                list.getJSONObject(position);
            }
            // setFlags replaces all paint flags with strike-through plus anti-alias, so it is
            // applied on every bind.
            holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            // The listener takes the JSONObject at this position, so a recycled row opens the item
            // it now stands for.
            convertView.setOnClickListener(new MyClick(list.getJSONObject(position)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Turns the held item into a JSON string and starts the flash-sale detail screen with it.
     */
    public class MyClick implements View.OnClickListener {
        private JSONObject current;
        public MyClick(JSONObject current){
            this.current=current;
        }
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, MiaoShaInfoActivity.class).putExtra("info",current.toJSONString()));
        }
    }
    class ViewHolder{

        //图片
         @ViewInject(R.id.image)
         private SquareImageView11 image;

        @ViewInject(R.id.pronum)
         private TextView pronum;


        //名称
        @ViewInject(R.id.name)
        private TextView name;


        @ViewInject(R.id.price)
        private TextView price;

        @ViewInject(R.id.price1)
        private TextView price1;

        //购物车
        @ViewInject(R.id.car)
        private View car;
    }

}
