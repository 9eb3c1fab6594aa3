/*
 * Fills task cards for a RecyclerView from a JSON array shown in reverse order, so adapter
 * position 0 holds the last element. Each card shows the name, headcount, reward, a level text and
 * two pictures, plus a task-type label chosen from cat_id. Taps go to the listener set by
 * setOnItemClickListener, which receives the index in the array rather than the adapter position.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

public class StackCardAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private LayoutInflater inflater;
    private JSONArray list;
    private OnItemClickListener mOnItemClickListener;

    public StackCardAdapter(Context ctx, JSONArray list) {
        this.list = list;
        this.mCtx = ctx;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The inflater is rebuilt from the stored context on every call.
        inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.adpter_card_iterm, null);

        RecyclerView.ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        // Reverses the order: with 5 items, position 0 reads index 4 and position 4 reads index 0.
        JSONObject jsonObject = list.getJSONObject(list.size() - position - 1);

        viewHolder.title.setText(jsonObject.getString("task_name"));
        viewHolder.num.setText(jsonObject.getString("shengcount") + "/" + jsonObject.getString("task_user_number"));
        viewHolder.score.setText(jsonObject.getString("jianglitext"));
        viewHolder.level.setText(jsonObject.getString("jimidu"));

        // A cat_id of "2" gets the first label and any other value gets the second. A missing
        // cat_id throws here, since there is no try block.
        if (jsonObject.getString("cat_id").equals("2")) {
            viewHolder.level2.setText("承包任务");
        } else {
            viewHolder.level2.setText("普通任务");
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the same reversed index used for binding, so position 1 of 5 reports 3.
                // The listener must be set before a tap.
                mOnItemClickListener.onClick(list.size() - position - 1);
            }
        });

        GlideUtil.show(mCtx, jsonObject.getString("task_photo"), viewHolder.images);

        GlideUtil.show(mCtx, jsonObject.getString("jimidupic"), viewHolder.levelBack);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null array.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView score;
        /**
         * Looked up but never filled by onBindViewHolder.
         */
        TextView time;
        TextView num;
        TextView level;
        TextView level2;
        ImageView levelBack;
        ImageView images;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            score = (TextView) itemView.findViewById(R.id.score);
            time = (TextView) itemView.findViewById(R.id.time);
            num = (TextView) itemView.findViewById(R.id.num);
            level = (TextView) itemView.findViewById(R.id.level);
            level2 = (TextView) itemView.findViewById(R.id.level2);
            images = (ImageView) itemView.findViewById(R.id.images);
            levelBack = (ImageView) itemView.findViewById(R.id.level_back);

        }
    }

    //定义一个点击事件的接口
    public interface OnItemClickListener {

        void onClick(int position);

    }

    //定义一个方法让调用者可以设置监听事件进来
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
