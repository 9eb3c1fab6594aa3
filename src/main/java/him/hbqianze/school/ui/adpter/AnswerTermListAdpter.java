/*
 * Presents selectable options from a fastjson array and keeps the selection as a "check" flag
 * inside each option object itself. A row tap goes through MyClick into checkList, which toggles
 * flags in single- or multiple-choice mode depending on checkOne. checkList then hands the whole
 * modified array to the CheckBack given at construction and redraws the list. getView reads the
 * same flags back to show the tick and to pick the text colours.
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

import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerTermListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private CheckBack checkBack;
    /**
     * True means only one option may be checked at a time. setCheckOne can switch the mode, but
     * existing flags are left as they are, so the switch affects the next tap only.
     */
    private boolean checkOne = true;

    public AnswerTermListAdpter(Context c, JSONArray list, CheckBack checkBack, boolean checkOne) {
        this.mContext = c;
        this.list = list;
        this.checkBack = checkBack;
        this.checkOne = checkOne;
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            return list.size();
        }
    }

    public void setCheckOne(boolean checkOne) {
        this.checkOne = checkOne;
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
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_answer_term_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject bean = list.getJSONObject(position);
                holder.tagA.setText(bean.getString("name"));
                // getBooleanValue treats a missing "check" as false, so options never tapped show
                // as unchecked.
                if (bean.getBooleanValue("check")) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.tagA.setSelected(true);
                    holder.tagA.setTextColor(mContext.getResources().getColor(R.color.hint));
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.tagA.setSelected(false);
                    holder.tagA.setTextColor(mContext.getResources().getColor(R.color.main));
                }
                view.setOnClickListener(new MyClick(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void checkList(JSONObject bean) {
        JSONObject temp = new JSONObject();
        // In single-choice mode every other option is cleared and the tapped one toggles. With ids
        // a, b and c and a checked, tapping b leaves only b checked; tapping b again leaves none
        // checked.
        if (checkOne) {
            for (int i = 0; i < list.size(); i++) {
                temp = list.getJSONObject(i);
                if (temp.getString("id").equals(bean.getString("id"))) {
                    // An option without a flag yet becomes checked on its first tap.
                    if (temp.get("check") == null) {
                        temp.put("check", true);
                        new HashMap<>();
                    } else {
                        if (temp.getBoolean("check")) {
                            temp.put("check", false);
                        } else {
                            temp.put("check", true);
                        }
                    }
                } else {
                    temp.put("check", false);
                }
            }
        } else {
            // In multiple-choice mode only the option whose id matches toggles, and the rest keep
            // their flags. Tapping a and then c with nothing checked leaves a and c checked.
            for (int i = 0; i < list.size(); i++) {
                temp = list.getJSONObject(i);
                if (temp.getString("id").equals(bean.getString("id"))) {
                    if (temp.get("check") == null) {
                        temp.put("check", true);
                    } else {
                        if (temp.getBoolean("check")) {
                            temp.put("check", false);
                        } else {
                            temp.put("check", true);
                        }
                    }
                }
            }
        }
        // The callback receives the adapter's own array, not a copy, so it sees the flags just
        // written and shares any later changes.
        checkBack.checkBack(list);
        // getView reads the tick and colours from the objects, so this redraw after the flags
        // change is what makes the rows follow the tap.
        notifyDataSetChanged();
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            checkList(current);
        }

    }

    class ViewHolder {
        @ViewInject(R.id.view)
        private RelativeLayout view;
        @ViewInject(R.id.tagA)
        private TextView tagA;
        @ViewInject(R.id.check)
        private ImageView check;
    }

    public interface CheckBack {
        void checkBack(JSONArray jsonArray);
    }
}
