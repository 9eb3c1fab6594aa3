/*
 * Shows a list of background pictures in which one entry can be marked as chosen. Each entry's
 * "check" flag decides whether its overlay view is visible. A click marks only that entry as
 * checked through updateList, redraws the list, and then reports the entry to the SelectBgLister
 * given to the constructor. The flags are written into the JSON objects of the array itself, so
 * the caller's array sees them too.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RenwuBgListAdpter extends BaseAdapter {

    private SelectBgLister share;
    /**
     * The constructor replaces this empty array with the one passed in.
     */
    private JSONArray list = new JSONArray();
    private Context mContext;

    public RenwuBgListAdpter(Context context, final JSONArray list1, SelectBgLister share1) {
        this.mContext = context;
        this.list = list1;
        this.share = share1;
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty()) {
            return list.size();
        } else {
            return 0;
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_renwu_bg, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject item = list.getJSONObject(position);
                GlideUtil.show(mContext, item.getString("pic"), holder.image);
                // A missing check key counts as unchecked, so a fresh array shows no overlay until
                // something is clicked.
                if (item.get("check") == null||!item.getBooleanValue("check")) {
                    holder.check.setVisibility(View.GONE);
                } else {
                    holder.check.setVisibility(View.VISIBLE);
                    // mutate() gives this view its own drawable state, so setting alpha 160 of 255
                    // (about 63% opaque) does not change other views that share the same
                    // background drawable.
                    holder.check.getBackground().mutate().setAlpha(160);
                }
                convertView.setOnClickListener(new MyClick(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Single selection: every entry whose id string equals the clicked one's gets check true and
     * all others get false, then notifyDataSetChanged rebinds the rows with their new overlays.
     * E.g. ids 1, 2, 3 with 2 clicked end as false, true, false.
     */
    public void updateList(JSONObject obj) {
        for (Object element : list) {
            JSONObject o = (JSONObject) element;
            if (o.getString("id").equals(obj.getString("id"))) {
                o.put("check", true);
            } else {
                o.put("check", false);
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        @ViewInject(R.id.image)
        private ImageView image;
        @ViewInject(R.id.check)
        private View check;
    }

    public interface SelectBgLister {
        public void selectBg(JSONObject obj);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject obj) {
            this.current = obj;
        }

        @Override
        public void onClick(View v) {
            // The list is updated before the callback, so the listener already sees the clicked
            // entry marked as checked.
            updateList(current);
            share.selectBg(current);
        }
    }
}
