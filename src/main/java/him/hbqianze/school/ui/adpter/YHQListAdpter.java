/*
 * Binds a JSON array of records to rows showing cat_name, code, a status text taken from "type",
 * and the end time. Type 0 shows 未使用 with the wsy image. Types 1 and 2 show 已使用 and 已过期 with the
 * ysy image. No row listeners are set.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class YHQListAdpter extends BaseAdapter {
	private JSONArray list = null;
	private Context mContext;
	private Shareback share;


	/**
	 * Keeps the caller's array by reference.
	 */
	public YHQListAdpter(Context mContext, JSONArray recordList) {
		super();
		this.mContext = mContext;
		list = recordList;
	}

	public interface Shareback {

		void share(JSONObject info);

	}

	@Override
	public int getCount() {
		// A null or empty array shows no rows.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// position must be in range; it is not checked.
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates and injects only for a new row; recycled rows reuse the tagged holder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_yhq_list, null);
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			if (list != null && list.size() > 0) {
				JSONObject jsonObject = list.getJSONObject(position);
				holder.name.setText(jsonObject.getString("cat_name"));
				holder.numcode.setText(jsonObject.getString("code"));
				// Any type other than 0, 1 or 2 leaves the status text and images as the recycled
				// row had them. A missing type throws on unboxing, and the catch then skips the
				// end time as well.
				if (jsonObject.getInteger("type") == 0) {
					holder.state.setText("未使用");
					holder.wsy.setVisibility(View.VISIBLE);
					holder.ysy.setVisibility(View.GONE);
				}
				if (jsonObject.getInteger("type") == 1) {
					holder.state.setText("已使用");
					holder.wsy.setVisibility(View.GONE);
					holder.ysy.setVisibility(View.VISIBLE);
				}
				if (jsonObject.getInteger("type") == 2) {
					holder.state.setText("已过期");
					holder.wsy.setVisibility(View.GONE);
					holder.ysy.setVisibility(View.VISIBLE);
				}
				// The end time is shown as received, after the 截至时间: prefix.
				holder.time.setText("截至时间:" + jsonObject.getString("end_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * Field names differ from the ids: name is bound to R.id.title and state to R.id.status.
		 */
		@ViewInject(R.id.title)
		private TextView name;
		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.numcode)
		private TextView numcode;
		@ViewInject(R.id.status)
		private TextView state;
		@ViewInject(R.id.wsy)
		private ImageView wsy;
		@ViewInject(R.id.ysy)
		private ImageView ysy;

	}

	public class MyClick implements View.OnClickListener {

		private JSONObject current;

		public MyClick(JSONObject current) {
			super();
			this.current = current;
		}

		@Override
		public void onClick(View v) {
		}
	}

}
