/*
 * Binds a fastjson array of product objects to list rows that show a picture, a name and a price
 * with a currency sign in front, and optionally a delete icon. getView reuses a recycled row
 * through the ViewHolder stored as its tag, fills it from the object at that position and attaches
 * a MyClick that carries that object. A click on the delete icon hands the object to the
 * LikeProductBack callback. A click anywhere else on the row opens ProductInfoActivity with the
 * object serialized under the "info" extra. setDel switches delete mode and redraws the rows.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LikeProductListAdpter extends BaseAdapter {
    /**
     * Receives delete requests from rows; MyClick calls it only when the clicked view has the del
     * id.
     */
    private LikeProductBack share;

    public interface LikeProductBack {
        void del(JSONObject product);
    }

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 数据列表
     */
    private JSONArray list = null;
    /**
     * 显示删除
     */
    private boolean del = false;

    public LikeProductListAdpter(Context context, JSONArray list, boolean del, LikeProductBack share) {
        this.mContext = context;
        this.list = list;
        this.del = del;
        this.share = share;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows zero rows instead of failing before data
        // arrives.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflation and xUtils injection of the holder's annotated fields happen only for a
            // new row. Storing the holder as the tag lets a recycled row skip both steps.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_likenews_list, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                final JSONObject jsonObject = list.getJSONObject(position);

                GlideUtil.show(mContext, jsonObject.getString("pic"), viewHolder.image);
                viewHolder.title.setText(jsonObject.getString("goods_name"));
                viewHolder.price.setText("￥" + jsonObject.getString("price"));
                // Visibility is set in both branches because a recycled row may still show the
                // state from its previous bind.
                if (del) {
                    viewHolder.del.setVisibility(View.VISIBLE);
                    // Each bind creates a fresh listener, so a recycled row's icon acts on the
                    // product it now shows.
                    viewHolder.del.setOnClickListener(new MyClick(jsonObject));
                } else {
                    viewHolder.del.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new MyClick(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.image)
        private SquareImageView11 image;
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.price)
        private TextView price;
        @ViewInject(R.id.del)
        private ImageView del;

    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            // The row and the delete icon share this listener class, and the view id decides which
            // action runs.
            if (R.id.del == v.getId()) {
                share.del(current);
            } else {
                mContext.startActivity(new Intent(mContext, ProductInfoActivity.class).putExtra("info", current.toJSONString()));
            }
        }
    }

    /**
     * Changing the flag alone would not redraw anything; notifyDataSetChanged makes getView run
     * again with the new mode.
     */
    public void setDel(boolean b) {
        del = b;
        notifyDataSetChanged();
    }
}
