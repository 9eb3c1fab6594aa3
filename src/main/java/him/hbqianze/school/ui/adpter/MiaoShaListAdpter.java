/*
 * Shows flash-sale items from a JSONArray as list rows, each with name, current and struck-through
 * original price, stock, image and a state-driven countdown. getView reuses rows through a
 * ViewHolder that xUtils fills and that is stored as the row's tag. It then branches on the item's
 * integer "state" (0, 1 or 2) to set the label, swap the state1/state2 views and start or stop the
 * CountdownView. Tapping a row opens MiaoShaInfoActivity with the item's JSON text as the "info"
 * extra. For a state-0 row, MyOnCountEndListener switches the row to the in-progress look when its
 * countdown reaches zero.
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

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.MiaoShaInfoActivity;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MiaoShaListAdpter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference as passed to the constructor. A null or empty array makes getCount return
     * 0.
     */
    private  JSONArray list=null;

    private Shareback share;
    public interface Shareback{
        void share(JSONObject goodID);
    }
    public MiaoShaListAdpter(Context context, JSONArray list){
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
        // The id is just the row position, so it changes whenever items move in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its @ViewInject fields are filled into a fresh holder. A
        // recycled row gets its holder back from the tag, so the tag must always be a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_miaosha_list, null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An exception from a missing key or an unparsable date is printed, and the row is
        // returned with whatever was set before the failure.
        try{
            if(list!=null&&list.size()>0){
                JSONObject obj=list.getJSONObject(position);
                holder.name.setText(obj.getString("goods_name"));
                holder.price.setText("￥"+obj.getString("price"));
                holder.price1.setText("原价"+obj.getString("oldprice"));
                holder.nums.setText("库存 "+obj.getString("goods_number"));
                GlideUtil.show(mContext,obj.getString("pic"),holder.image);
                // setFlags replaces all paint flags with strike-through plus anti-alias, so this
                // runs on every bind.
                holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                // getInteger returns an Integer that is unboxed for the comparison, so a missing
                // "state" throws a NullPointerException that the catch below handles.
                if(obj.getInteger("state")==0){//未开始
                    holder.state.setText("未开始");
                    holder.timedesc.setText("距开始还剩：");
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state2.setVisibility(View.GONE);
                    holder.state1.setVisibility(View.VISIBLE);
                    holder.time.setVisibility(View.VISIBLE);
                    //开始时间
                    Date date=Common.simpleDateFormats.parse(obj.getString("starttime"));
                    Date now=new Date();
                    long dateMs=date.getTime();
                    long nowMs=now.getTime();
                    holder.time.start(dateMs-nowMs);// 开始倒计时
                    // A new listener tied to this holder is set on each bind. When the start
                    // countdown hits zero, the row flips to the in-progress look without a new
                    // getView.
                    holder.time.setOnCountdownEndListener(new MyOnCountEndListener(holder));
                }else if(obj.getInteger("state")==1){//进行中
                    holder.state.setText("进行中");
                    holder.state2.setVisibility(View.VISIBLE);
                    holder.state1.setVisibility(View.GONE);
                    // Overrides the stock text set above, using a colon format for in-progress
                    // items.
                    holder.nums.setText("库存:"+obj.getString("goods_number"));
                    // For an in-progress item the countdown runs to endtime instead of starttime.
                    Date date=Common.simpleDateFormats.parse(obj.getString("endtime"));
                    Date now=new Date();
                    long dateMs=date.getTime();
                    long nowMs=now.getTime();
                    holder.time.start(dateMs-nowMs);// 开始倒计时
                }else if(obj.getInteger("state")==2){//结束
                    holder.state.setText("已结束");
                    holder.state2.setVisibility(View.VISIBLE);
                    holder.state1.setVisibility(View.GONE);
                    // A countdown left from the row's previous item must not end on this one.
                    holder.time.stop();
                }
                // The listener keeps this item's JSONObject, so a recycled row opens the item it
                // currently shows.
                convertView.setOnClickListener(new MyClick(obj));
            }
            // mutate gives this row's background its own drawable state, so the alpha of 100 out
            // of 255 does not spread to other views that share the same drawable.
            holder.state.getBackground().mutate().setAlpha(100);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Turns the item it holds back into a JSON string and passes it to the detail screen under
     * "info".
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
    //倒计时结束
    private class MyOnCountEndListener implements  CountdownView.OnCountdownEndListener{
        private ViewHolder holder;
        public MyOnCountEndListener(ViewHolder holder){
            this.holder=holder;
        }
        @Override
        public void onEnd(CountdownView cv) {
            // Hides the countdown, labels the row as in progress and shows state2 instead of
            // state1. This matches the state-1 branch of getView.
            holder.time.setVisibility(View.GONE);
            holder.state.setText("进行中");
            holder.state2.setVisibility(View.VISIBLE);
            holder.state1.setVisibility(View.GONE);
        }
    }
    class ViewHolder{
        //商品图片
        @ViewInject(R.id.image)
        private SquareImageView11 image;

        //商品名称
        @ViewInject(R.id.title)
        private  TextView name;

        //现价
        @ViewInject(R.id.price)
        private TextView price;

        //原价
        @ViewInject(R.id.price1)
        private  TextView price1;

        //状态
        @ViewInject(R.id.state)
        private  TextView state;

        //状态1
        @ViewInject(R.id.state1)
        private  View state1;

        //状态2
        @ViewInject(R.id.state2)
        private  View state2;

        //库存
        @ViewInject(R.id.nums)
        private  TextView nums;

        //时间
        @ViewInject(R.id.time)
        private CountdownView time;

        /**
         * Label in front of the countdown. Its text is set only in the state-0 branch.
         */
        @ViewInject(R.id.timedesc)
        private TextView timedesc;

    }

}
