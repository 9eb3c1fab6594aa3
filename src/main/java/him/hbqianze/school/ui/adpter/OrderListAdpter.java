/*
 * Binds a list of order JSON objects to rows of R.layout.adpter_order_list, reusing recycled rows
 * through a ViewHolder that xUtils fills from the annotated ids. The state fixed at construction
 * picks which of three action groups every row shows. On each bind, getView gives every clickable
 * part a fresh MyClick holding that row's order. MyClick sends the tap either to the caller's
 * OrderBack (submit, del) or to OrderInfoActivity, with the order serialized as the "info" extra.
 * The array is held by reference, so the caller changes rows by changing that array and notifying
 * the adapter.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.OrderInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The SimpleImageAdapter.onClickListener contract is met with an empty onImgClick, so image clicks
 * reported through it do nothing here.
 */
public class OrderListAdpter extends BaseAdapter implements
        SimpleImageAdapter.onClickListener {
    private Context mContext;
    private JSONArray list = null;
    /**
     * Chooses the row's action group: 1 shows state1, 2 shows state2 and 3 shows state3. It is
     * read on every bind, so all rows share it.
     */
    private int state;
    /**
     * Receives the confirm (submit) and delete (del) taps, so it has to be non-null before those
     * buttons can be tapped.
     */
    private OrderBack share;

    public OrderListAdpter(Context context, JSONArray list1, int state,
                           OrderBack share) {
        mContext = context;
        list = list1;
        this.state = state;
        this.share = share;
    }

    @Override
    public int getCount() {
        // A null or empty array counts as zero rows, so the list shows nothing instead of failing
        // on size().
        int count = 0;
        if (list == null || list.isEmpty()) {
            return count;
        } else {
            count = list.size();
        }
        return count;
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
        ViewHolder vh = null;

        // With no row to recycle, one is inflated, its views are injected into a new holder, and
        // the holder is kept in the tag so later binds skip the view lookup.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_order_list, null);
            x.view().inject(vh, convertView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        try {
            // Guards against the array being emptied after getCount ran; the row is then returned
            // unbound.
            if (list == null || list.size() <= 0) {
                return convertView;
            }
            JSONObject job = list.getJSONObject(position);

            // Cleared on every bind because a recycled row still holds the thumbnails of the order
            // it showed before, and new ones would pile up behind them.
            vh.images.removeAllViews();
            // Orders with more than one item show a strip of thumbnails from piclist. A
            // single-item order shows its one picture and the goods name instead. getInteger
            // returns an Integer, so a missing goodscount fails on unboxing and the catch below
            // leaves the row only partly bound.
            if (job.getInteger("goodscount") > 1) {
                vh.images.setVisibility(View.VISIBLE);
                vh.product.setVisibility(View.GONE);

                List<String> piclist = JSONArray.parseArray(
                        job.getString("piclist"), String.class);
                for (String image : piclist) {
                    SquareImageView11 iv = new SquareImageView11(mContext);
                    // Each thumbnail is 200 by 200 pixels with a 10 pixel gap on its right, so
                    // three pictures take 3 × 210 = 630 pixels of the strip.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            200, 200);
                    lp.setMargins(0, 0, 10, 0);
                    iv.setLayoutParams(lp);
                    GlideUtil.show(mContext, image, iv);
                    vh.images.addView(iv);
                }
            } else {
                vh.images.setVisibility(View.GONE);
                GlideUtil.show(mContext, job.getString("pic"), vh.image);
                vh.product.setVisibility(View.VISIBLE);
                vh.proname.setText(job.getString("goods_name"));
            }
            // For goodscount 3 and price 59.00, desc reads 共3件商品  实付款：￥59.00.
            vh.orderNum.setText("订单号：" + job.getString("ordernum"));
            vh.desc.setText("共" + job.getString("goodscount") + "件商品  实付款：￥"
                    + job.getString("price"));

            // Each branch sets all three groups because a recycled row may still show another
            // state's group. The listeners are replaced as well, so taps act on this row's order
            // and not on the one bound earlier.
            if (state == 1) {
                vh.state1.setVisibility(View.VISIBLE);
                vh.state2.setVisibility(View.GONE);
                vh.state3.setVisibility(View.GONE);
                vh.shouhuo.setOnClickListener(new MyClick(job));
                vh.shouhou1.setOnClickListener(new MyClick(job));
            } else if (state == 2) {
                vh.state1.setVisibility(View.GONE);
                vh.state2.setVisibility(View.VISIBLE);
                vh.state3.setVisibility(View.GONE);
                vh.comment.setOnClickListener(new MyClick(job));
                vh.shouhou.setOnClickListener(new MyClick(job));

            } else if (state == 3) {
                vh.state1.setVisibility(View.GONE);
                vh.state2.setVisibility(View.GONE);
                vh.state3.setVisibility(View.VISIBLE);
                vh.del.setOnClickListener(new MyClick(job));
                vh.shouhous.setOnClickListener(new MyClick(job));
            }
            // Taps on the whole row and on the scrolls area reach MyClick's last branch, which
            // opens the order details.
            convertView.setOnClickListener(new MyClick(job));
            vh.scrolls.setOnClickListener(new MyClick(job));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public void onImgClick() {

    }

    /**
     * Each listener carries one order and chooses its action from the id of the tapped view.
     */
    public class MyClick implements View.OnClickListener {
        JSONObject current;

        public MyClick(JSONObject object) {
            this.current = object;
        }

        @Override
        public void onClick(View v) {
            v.getId();
            // shouhuo calls submit and del calls del on the owner. The view with id right, the
            // three shouhou buttons and any other view all open OrderInfoActivity with the order
            // JSON as the info extra.
            if (v.getId() == R.id.shouhuo) {
                share.submit(current);
            } else if (v.getId() == R.id.right) {
                mContext.startActivity(new Intent(mContext,
                        OrderInfoActivity.class).putExtra("info",
                        current.toJSONString()));
            } else if (v.getId() == R.id.del) {
                share.del(current);
            } else if (v.getId() == R.id.shouhous || v.getId() == R.id.shouhou
                    || v.getId() == R.id.shouhou1) {
                mContext.startActivity(new Intent(mContext,
                        OrderInfoActivity.class).putExtra("info",
                        current.toJSONString()));
            } else {
                mContext.startActivity(new Intent(mContext,
                        OrderInfoActivity.class).putExtra("info",
                        current.toJSONString()));
            }
        }

    }

    /**
     * Implemented by the hosting screen; within this adapter only submit and del are called.
     */
    public interface OrderBack {
        public void shouhou(JSONObject object);

        public void comment(JSONObject object);

        public void del(JSONObject object);

        public void submit(JSONObject object);
    }

    class ViewHolder {
        @ViewInject(R.id.orderNum)
        private TextView orderNum;

        @ViewInject(R.id.desc)
        private TextView desc;

        @ViewInject(R.id.state1)
        private View state1;

        @ViewInject(R.id.state2)
        private View state2;

        @ViewInject(R.id.state3)
        private View state3;

        /**
         * The view with id right is held as comment, and MyClick matches it by R.id.right.
         */
        @ViewInject(R.id.right)
        private View comment;

        @ViewInject(R.id.del)
        private View del;

        @ViewInject(R.id.scrolls)
        private View scrolls;

        @ViewInject(R.id.image)
        private SquareImageView11 image;

        @ViewInject(R.id.proname)
        private TextView proname;

        @ViewInject(R.id.product)
        private View product;

        @ViewInject(R.id.images)
        private LinearLayout images;

        @ViewInject(R.id.shouhou)
        private View shouhou;

        @ViewInject(R.id.shouhous)
        private View shouhous;

        @ViewInject(R.id.shouhuo)
        private View shouhuo;

        @ViewInject(R.id.shouhou1)
        private View shouhou1;

    }

}
