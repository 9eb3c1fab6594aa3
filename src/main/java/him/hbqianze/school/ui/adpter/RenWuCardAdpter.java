/*
 * Feeds task entries into a card-stack view from the card library: getLayoutId names the card
 * layout, and bindView fills a card with the task's name, taken/total count, reward text, jimidu
 * value and photo. A ViewHolder found by findViewById is cached in each card's tag. Card taps are
 * passed on by index to the listener given to setOnItemClickListener, which has to be set before
 * any card is tapped.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.stone.card.library.CardAdapter;

import him.hbqianze.school.R;

public class RenWuCardAdpter extends CardAdapter {
    private Context context;
    private JSONArray list = new JSONArray();
    private OnItemClickListener mOnItemClickListener;//item的点击监听回调

    public RenWuCardAdpter(Context context, final JSONArray list1) {
        this.context = context;
        this.list = list1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JSON entry; bindView reads entries from list by index
        // instead.
        return position;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adpter_card_iterm;
    }

    @Override
    public void bindView(View view, final int index) {
        Object tag = view.getTag();
        final ViewHolder holder;
        // A tag on the view means it was bound before and already carries its holder; otherwise
        // the views are looked up once and stored.
        if (tag != null) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // The listener captures this bind's index, so a reused card view reports the position it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(index);
            }
        });
        holder.bindData(list.getJSONObject(index));
    }

    class ViewHolder {
        TextView title;
        TextView score;
        TextView time;
        TextView num;
        TextView level;
        ImageView images;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            score = (TextView) view.findViewById(R.id.score);
            time = (TextView) view.findViewById(R.id.time);
            num = (TextView) view.findViewById(R.id.num);
            level = (TextView) view.findViewById(R.id.level);
            images = (ImageView) view.findViewById(R.id.images);
        }

        public void bindData(JSONObject item) {
            title.setText(item.getString("task_name"));
            // The count joins two fields with a slash, e.g. shengcount 3 and task_user_number 10
            // give "3/10".
            num.setText(item.getString("shengcount") + "/" + item.getString("task_user_number"));
            score.setText(item.getString("jianglitext"));
            level.setText(item.getString("jimidu"));
            // Glide loads task_photo into the image view using the adapter's context.
            Glide.with(context).load(item.getString("task_photo")).into(images);
        }
    }

    /**
     * Stores the callback that every card click calls with its index.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
