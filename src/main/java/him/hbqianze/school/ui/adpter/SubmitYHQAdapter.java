/*
 * Binds a fastjson array of category items to the same row layout used for ordered goods. Each row
 * shows cat_name, the price, the cat_icon image and the quantity. getView writes the adapter's
 * state into each item before handing it to the row's MyClick. MyClick sends a tap to the
 * OrderBack callbacks or to ProductInfoActivity, depending on the tapped view's id.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SubmitYHQAdapter extends BaseAdapter {
	private JSONArray list = null;
	private Context mContext;
	/**
	 * Callbacks reached from MyClick; they are called without a null check.
	 */
	private OrderBack share;
	/**
	 * Copied into each bound item as "state", where MyClick compares it with 2 and 3.
	 */
	private int state;


	public SubmitYHQAdapter(Context mContext, JSONArray list, int state, OrderBack share) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.state=state;
		this.share=share;
	}

	@Override
	public int getCount() {
		// With a null or empty array the list has no rows, so getView is never called.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the live object from the array; position must be in range.
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a new row is inflated and injected; a recycled one gives back its holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_order_product, null);
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			if (list != null && list.size() > 0) {
				JSONObject jsonObject = list.getJSONObject(position);
				holder.state1.setVisibility(View.GONE);
				holder.proname.setText(jsonObject.getString("cat_name"));
				jsonObject.getString("num");
				// Shows only the price, with no space after the sign and no quantity or spec:
				// price "5" gives "￥5".
				holder.price.setText("￥" + jsonObject.getString("price"));
				// Here the picture comes from a single "cat_icon" string rather than from a
				// picture array.
				GlideUtil.show(mContext,jsonObject.getString("cat_icon"), holder.image);
				holder.num.setText("商品数量"+jsonObject.getString("num"));
				// Changes the item inside the list, which is why getItem later returns it with
				// "state" included.
				jsonObject.put("state", state);
				convertView.setOnClickListener(new MyClick(jsonObject));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.proname)
		private TextView proname;
		@ViewInject(R.id.num)
		private TextView num;
		@ViewInject(R.id.price)
		private TextView price;
		@ViewInject(R.id.state1)
		private View state1;
		@ViewInject(R.id.state)
		private Button state;
		@ViewInject(R.id.shouhous)
		private Button shouhous;
		@ViewInject(R.id.orderNum)
		private TextView orderNum;
		@ViewInject(R.id.image)
		private SquareImageView11 image;

	}

	public class MyClick implements View.OnClickListener {

		private JSONObject current;

		public MyClick(JSONObject current) {
			super();
			this.current = current;
		}

		@Override
		public void onClick(View v) {
			if (R.id.state == v.getId()) {
				// For the state button, a value of 2 leads to comment and 3 to shouhou; any other
				// value does nothing.
				if (current.getInteger("state") == 2) {
					share.comment(
							current
					);
				}
				else if(current.getInteger("state") == 3){
					share.shouhou(current);
				}
			} else if (R.id.shouhous == v.getId()) {
				share.shouhou(current);
			} else{
				// Any other id opens ProductInfoActivity with the item as JSON under "info".
				mContext.startActivity(
						new Intent(mContext, ProductInfoActivity.class)
								.putExtra("info",current.toJSONString())
				);
			}
		}
	}

	/**
	 * The host implements both methods and receives the item together with its "state".
	 */
	public interface OrderBack{
		 void comment(JSONObject info);
		void shouhou(JSONObject info);
	}

}
