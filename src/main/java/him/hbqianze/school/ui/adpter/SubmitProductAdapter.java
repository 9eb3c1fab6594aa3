/*
 * Binds a fastjson array of ordered goods to list rows that show the goods name, the price line
 * with quantity and spec, the first picture and the quantity. getView takes the JSONObject at the
 * row's position, writes the adapter's state into it and hands it to a new MyClick set on the row.
 * MyClick uses the tapped view's id to choose between the OrderBack callbacks and opening
 * ProductInfoActivity with the item serialized under "info".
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

public class SubmitProductAdapter extends BaseAdapter {
	private JSONArray list = null;
	private Context mContext;
	/**
	 * Receives the comment and shouhou calls from MyClick, which calls it without a null check.
	 */
	private OrderBack share;
	/**
	 * Written into every bound item as "state"; MyClick reads it back to choose comment for 2 or
	 * shouhou for 3.
	 */
	private int state;


	public SubmitProductAdapter(Context mContext, JSONArray list, int state, OrderBack share) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.state=state;
		this.share=share;
	}

	@Override
	public int getCount() {
		// A null or empty array gives zero rows, so the list never asks getView or getItem for a
		// position.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds or null check, so position must lie between 0 and getCount() - 1.
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and injects only when there is no recycled row; a recycled row carries its
		// ViewHolder in its tag.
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
				holder.proname.setText(jsonObject.getString("goods_name"));
				// A missing "num" shows as 1 in the price line: price "12.5", spec "red" and no
				// num give "￥ 12.5 × 1  规格:red".
				String num = jsonObject.getString("num");
				if (num == null) {
					num = "1";
				}
				holder.price.setText("￥ " + jsonObject.getString("price") + " × " + num+"  规格:"+jsonObject.getString("spec"));
				// Only the first entry of "pic" is shown. If "pic" is missing or empty, no picture
				// is shown and the lines below, including the click listener, still run.
				JSONArray pic = jsonObject.getJSONArray("pic");
				GlideUtil.show(mContext,pic == null || pic.isEmpty() ? null : pic.getString(0), holder.image);
				// Reads the raw "num" field again, so the default of 1 set above does not reach
				// this text.
				holder.num.setText("商品数量"+jsonObject.getString("num"));
				// Changes the item inside the shared array, so later getItem calls also return it
				// with "state" set.
				jsonObject.put("state", state);
				// Each bind sets a new listener, replacing the one left from the row's previous
				// position.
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
				// When the state button is tapped and "state" is neither 2 nor 3, nothing happens.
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
				// Any other view id opens the product page and passes the whole item as a JSON
				// string.
				mContext.startActivity(
						new Intent(mContext, ProductInfoActivity.class)
								.putExtra("info",current.toJSONString())
				);
			}
		}
	}

	/**
	 * Implemented by the host screen; both methods receive the item with "state" already written
	 * into it.
	 */
	public interface OrderBack{
		 void comment(JSONObject info);
		void shouhou(JSONObject info);
	}

}
