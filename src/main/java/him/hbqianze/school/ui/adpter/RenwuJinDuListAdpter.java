/*
 * Lists people's progress on a task. Each row shows avatar, nickname, an optional refusal reason
 * and text, a status label or approve/reject buttons, and a three-column grid of submitted
 * pictures. getView reuses a ViewHolder stored in the tag and builds a new TaskJDAdapter for the
 * picture grid on every bind. Approve and reject taps go to the ClickState from the constructor
 * with the row's JSON entry. A picture tap first stores that row's URLs in imglist, the one piece
 * of state shared between binds and clicks, and then opens MatrixImageActivity through
 * onImageClick.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.MatrixImageActivity;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.CircleImageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RenwuJinDuListAdpter extends BaseAdapter implements TaskJDAdapter.onImageClickListener {

    /**
     * Receives the approve and reject decisions; it is set once in the constructor.
     */
    private ClickState share;
    private JSONArray list = null;
    private Context mContext;
    /**
     * URLs handed to the image viewer: those of the row whose picture was tapped last.
     */
    ArrayList<String> imglist = new ArrayList<>();

    public RenwuJinDuListAdpter(Context context, final JSONArray list1, ClickState share1) {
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
        // First use of a row inflates the progress layout and injects the holder; later binds take
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_renwu_jindu_list, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (list != null && list.size() > 0) {
                JSONObject item = list.getJSONObject(position);
                GlideUtil.show(mContext, item.getString("headpic"), holder.avater);
                holder.name.setText(item.getString("nickname"));
                // The refusal reason shows only when Common.isNull reports noshenhe as present,
                // prefixed with "拒绝原因:" (refusal reason); otherwise the view is hidden, so a
                // recycled row drops an earlier reason.
                if (!Common.isNull(item.getString("noshenhe"))) {
                    holder.yuanyin.setText("拒绝原因:" + item.getString("noshenhe"));
                    holder.yuanyin.setVisibility(View.VISIBLE);
                } else {
                    holder.yuanyin.setVisibility(View.GONE);
                }
                // The same show-or-hide rule applies to the free text, so a reused row never keeps
                // another entry's text.
                if (!Common.isNull(item.getString("text"))) {
                    holder.info.setVisibility(View.VISIBLE);
                    holder.info.setText(item.getString("text"));
                } else {
                    holder.info.setVisibility(View.GONE);
                }
                // Status 2 labels the row "进行中" (in progress), 4 "已完成" (completed) and 7 "已拒绝"
                // (refused), each hiding the buttons; 3 hides the label and shows approve and
                // reject. Other values change none of these three views, so a recycled row keeps
                // what its last entry set. A missing status unboxes null and throws, which the
                // catch below absorbs, leaving the rest of the row unbound.
                if (item.getInteger("task_receive_status") == 2) {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText("进行中");
                    holder.ok.setVisibility(View.GONE);
                    holder.cancle.setVisibility(View.GONE);
                } else if (item.getInteger("task_receive_status") == 3) {
                    holder.state.setVisibility(View.GONE);
                    holder.ok.setVisibility(View.VISIBLE);
                    holder.cancle.setVisibility(View.VISIBLE);
                } else if (item.getInteger("task_receive_status") == 4) {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText("已完成");
                    holder.ok.setVisibility(View.GONE);
                    holder.cancle.setVisibility(View.GONE);
                } else if (item.getInteger("task_receive_status") == 7) {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText("已拒绝");
                    holder.ok.setVisibility(View.GONE);
                    holder.cancle.setVisibility(View.GONE);
                }

                // A new three-column GridLayoutManager is set on each bind, so submitted pictures
                // lay out three per line.
                GridLayoutManager manager = new GridLayoutManager(mContext, 3);
                holder.mRecycle.setLayoutManager(manager);
                // Each element of the row's piclist is cast to String.
                JSONArray piclist = item.getJSONArray("piclist");
                // pics is final and local, so the listener below keeps this row's URL list, not
                // that of whichever row bound last.
                final ArrayList<String> pics = new ArrayList<>();
                for (Object o : piclist) {
                    pics.add((String) o);
                }
                // Each bind gets a new child adapter; a tap on its image hands this row's URLs to
                // the viewer.
                TaskJDAdapter adapter = new TaskJDAdapter(mContext, piclist);
                holder.mRecycle.setAdapter(adapter);
                adapter.setListener(new TaskJDAdapter.onImageClickListener() {
                    @Override
                    public void onImageClick(String url, int position) {
                        // This assignment has to come before the call, because onImageClick reads
                        // imglist; without it the viewer would get the previous row's URLs or an
                        // empty list.
                        imglist = pics;
                        RenwuJinDuListAdpter.this.onImageClick(url, position);
                    }
                });

                // Both buttons share MyClick with the same entry; MyClick tells them apart by view
                // id.
                holder.ok.setOnClickListener(new MyClick(item));
                holder.cancle.setOnClickListener(new MyClick(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onImageClick(String url, int position) {
        // The viewer gets the tapped row's URL list together with the position the child adapter
        // reported, made 1-based as the viewer reads "count".
        mContext.startActivity(new Intent(mContext, MatrixImageActivity.class).putExtra("list", imglist).putExtra("count", position + 1));
    }

    class ViewHolder {
        @ViewInject(R.id.avater)
        private CircleImageView avater;
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.yuanyin)
        private TextView yuanyin;
        @ViewInject(R.id.info)
        private TextView info;
        @ViewInject(R.id.state)
        private TextView state;
        @ViewInject(R.id.cancle)
        private TextView cancle;
        @ViewInject(R.id.ok)
        private TextView ok;
        @ViewInject(R.id.mRecycle)
        private RecyclerView mRecycle;
    }

    public interface ClickState {
        public void ok(JSONObject obj);

        public void cancle(JSONObject obj);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject obj) {
            this.current = obj;
        }

        @Override
        public void onClick(View v) {
            // The ok id approves; the only other view given this listener is cancle, which
            // rejects.
            if (v.getId() == R.id.ok) {
                share.ok(current);
            } else {
                share.cancle(current);
            }

        }
    }
}
