/*
 * Lists news entries from a JSONArray in adpter_news_list rows. Each row shows a title, a time and
 * an image loaded by GlideUtil. getView reuses rows through a tag-held ViewHolder that xUtils
 * fills. Tapping a row opens NewsInfoActivity with the whole entry as JSON text under "info".
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.NewsInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsListAdpter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference. A null or empty array gives a count of 0.
     */
    private  JSONArray list=null;

    private Shareback share;
    public interface Shareback{
        void share(JSONObject goodID);
    }
    public NewsListAdpter(Context context, JSONArray list){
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
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_* attributes on the layout's root are not applied
            // until the list lays the row out.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_news_list, null,false);
            // Injection fills the holder's fields before the holder is stored as the tag. Recycled
            // rows rely on that tag.
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try{
            if(list!=null&&list.size()>0){
                JSONObject obj=list.getJSONObject(position);
                holder.info.setText(obj.getString("title"));
                holder.time.setText(obj.getString("addtime"));
                // The URL in "image" and the holder's ImageView are handed to GlideUtil.show,
                // which loads the picture.
                GlideUtil.show(mContext,obj.getString("image"),holder.image);
                // The listener keeps this entry, so a recycled row opens what it currently shows.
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
            // Passes the whole entry, not just an id, so the detail screen gets all fields from
            // the list data.
            mContext.startActivity(new Intent(mContext, NewsInfoActivity.class).putExtra("info",current.toJSONString()));
        }
    }
    /**
     * The title view is bound from the R.id.state id, and the title text is written into it.
     */
    class ViewHolder{

        //图片
         @ViewInject(R.id.image)
         private ImageView image;

        //时间
         @ViewInject(R.id.time)
         private TextView time;

         //标题
         @ViewInject(R.id.state)
        private  TextView info;


    }

}
