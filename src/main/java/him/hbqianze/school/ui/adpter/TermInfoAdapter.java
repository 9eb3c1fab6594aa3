/*
 * Lists the options of one question from a JSON object holding "itemlist", "correct" and
 * "current". Each row shows an option's name. Options whose id is found in "current" are drawn
 * selected, with a mark that depends on whether the id is also found in "correct". Every bind
 * resets the row first, so recycled rows keep no marks from earlier options.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TermInfoAdapter extends BaseAdapter {

    private JSONArray termlist;
    private Context mContext;
    private int currentItem;
    private JSONObject terminfo;


    /**
     * info must hold an "itemlist" array; the whole object is kept so that every bind reads the
     * latest "correct" and "current".
     */
    public TermInfoAdapter(Context mContext, JSONObject info, int num) {
        super();
        this.mContext = mContext;
        this.currentItem = num;
        terminfo=info;
        termlist=info.getJSONArray("itemlist");
    }

    @Override
    public int getCount() {
        // Reads the size straight from itemlist, so the array must be present.
        return termlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw array element, normally the option's JSONObject.
        return termlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and injected only when nothing is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_answer_term_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (termlist != null&&termlist.size()>0){
                // Reset on every bind because convertView is recycled; mark and selection are
                // shown again only for chosen options.
                holder.check.setVisibility(View.INVISIBLE);
                holder.tagA.setSelected(false);
                JSONObject jsonObject = termlist.getJSONObject(position);
                holder.tagA.setText(jsonObject.getString("name"));
                // Ids are matched as substrings, so an option counts as chosen when its id text
                // occurs anywhere in current: id "3" in current "3,5" matches.
                String id = jsonObject.getString("id");
                String right= terminfo.getString("correct");
                // A missing "current" makes the contains call throw; the catch below then leaves
                // the row in its reset, unselected state.
                String current= terminfo.getString("current");
                if(current.contains(id)){
                    holder.tagA.setSelected(true);
                    holder.check.setVisibility(View.VISIBLE);
                    // A chosen option whose id is not found in "correct" gets the x drawable, any
                    // other chosen option the yixuanzhong one.
                    holder.check.setImageResource(right.contains(id) ? R.drawable.yixuanzhong : R.drawable.x);
                }
            }
        } catch (Exception e) {
            // The row is still returned, showing whatever was set before the exception.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Filled by xUtils injection from the ids in the annotations when the row is created.
     */
    class ViewHolder {
        @ViewInject(R.id.tagA)
        private TextView tagA;
        @ViewInject(R.id.check)
        private ImageView check;
        @ViewInject(R.id.view)
        private RelativeLayout view;
    }


}
