/*
 * Renders a ranking from a fastjson array. Each row shows the entry's avatar loaded through Glide
 * from "headpic", its "nickname", and its "mingci" place, either as a medal background for the top
 * three or as plain text. Views are recycled through an xUtils-injected ViewHolder kept in the
 * view tag, and getView attaches no click handling to rows.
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
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;

import java.lang.ref.SoftReference;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerRankListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;

    public AnswerRankListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty array yields zero rows, which keeps the binding code from indexing into
        // it.
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            return list.size();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        // Only a newly inflated view runs injection, and a recycled one takes its holder back from
        // the tag. This is why every field bound below must be reset on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_answer_rank_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject bean = list.getJSONObject(position);
                // The avatar is wrapped in a soft reference and unwrapped straight away, so Glide
                // receives the holder's view while it is still reachable.
                SoftReference<CircleImageView> avater = new SoftReference<CircleImageView>(holder.avater);
                GlideUtil.show(mContext,bean.getString("headpic"), avater.get());
                // Avatar and name are set before the rank branch, so if reading "mingci" throws
                // they still show this entry.
                holder.name.setText(bean.getString("nickname"));
                // Ranks 1, 2 and 3 get paiming1, paiming2 and paiming3 as background, with no text.
                // Any other rank is shown as its number, with no background. Both are cleared first
                // because convertView is recycled. A missing "mingci" throws on unboxing, and the
                // catch leaves the row partly bound.
                holder.right.setText("");
                holder.right.setBackgroundResource(0);
                // getInteger is called again in each else-if, so rank 3 reads the field three
                // times before matching.
                if(bean.getInteger("mingci")==1){
                    holder.right.setBackgroundResource(R.drawable.paiming1);
                }else if(bean.getInteger("mingci")==2){
                    holder.right.setBackgroundResource(R.drawable.paiming2);
                }else if(bean.getInteger("mingci")==3){
                    holder.right.setBackgroundResource(R.drawable.paiming3);
                }else{
                    holder.right.setText(bean.getString("mingci"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.right)
        private TextView right;
        @ViewInject(R.id.avater)
        private CircleImageView avater;
    }

    public interface Shareback {
        void share(JSONObject jsonObject);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {

        }

    }
}
