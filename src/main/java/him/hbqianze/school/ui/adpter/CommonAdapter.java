/*
 * Binds a JSON array to a RecyclerView through one layout: each holder comes from ViewHolder.get
 * with that layout id, onBindViewHolder passes the row's object to the subclass's convert, then
 * attaches tap and long-press handlers that call the one OnItemClickListener if it is set. The
 * array is held by reference and can be swapped with setMdatas.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * RecyclerView adapter over a JSON array: every row is inflated from one layout, and the
 * subclass fills it in convert. Taps and long presses report the row's position.
 */
public abstract class CommonAdapter<T extends JSONObject> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected JSONArray mDatas;
    private OnItemClickListener mOnItemClickListener;

    public CommonAdapter(Context context, int layoutId, JSONArray datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        convert(holder, (T) mDatas.getJSONObject(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // rows moved since binding report their current place; a row already removed
                    // reports RecyclerView.NO_POSITION.
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no tap follows it; without a listener,
                // false lets the normal tap handling go on.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onLongClick(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getItemCount() {
        // The count comes straight from the array, so an array must be set before the list is laid
        // out.
        return mDatas.size();
    }

    /**
     * Rows are identified by position; callers set stable ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the rows; the caller calls notifyDataSetChanged afterwards.
     */
    public void setMdatas(JSONArray datas) {
        this.mDatas = datas;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
