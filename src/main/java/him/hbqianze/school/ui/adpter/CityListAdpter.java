/*
 * Lists schools as plain name rows and returns the tapped school's whole JSON object to the
 * Commonback passed in. The adapter reads the caller's array directly and recycles rows through a
 * tagged ViewHolder.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Schools found by the school search, one "name" a row. Tapping a row hands the whole school back
 * through Commonback.
 */
public class CityListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    private Commonback back;

    /**
     * Receives the full entry of the tapped row, not only its "name", so the caller can read any
     * other field of it.
     */
    public interface Commonback {
        void backParm(JSONObject obj);
    }

    public CityListAdpter(Context context, JSONArray list, Commonback back) {
        this.mContext = context;
        this.list = list;
        this.back = back;
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_city_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = list.getJSONObject(position);
        holder.name.setText(jsonObject.getString("name"));
        // The listener is set again on every bind, so a recycled view reports the entry it now
        // shows and not the one it was created for; the entry is captured as final for the
        // anonymous class.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.backParm(jsonObject);
            }
        });
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
    }
}
