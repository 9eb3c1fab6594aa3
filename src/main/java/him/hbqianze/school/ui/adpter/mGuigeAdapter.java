/*
 * Shows named options from a JSON array as text items, with exactly one item highlighted at a
 * time. The selected position is kept in selectItem and starts at the first item. A click stores
 * the new position, redraws every item so the old highlight clears, and then reports the option's
 * "name" and "id" through onSelectListener. Callers can also read or set the selection directly.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

public class mGuigeAdapter extends RecyclerView.Adapter  {

    private Context mCtx;
    public onSelectListener listener;
    private JSONArray list;
    /**
     * Index of the highlighted item; 0 highlights the first item until something changes it.
     */
    private int selectItem = 0;

    public mGuigeAdapter(Context mCtx, JSONArray list ) {
        this.mCtx = mCtx;
        this.list = list;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_text_selector_bg,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject jsonObject = list.getJSONObject(position);
        viewHolder.text.setText(jsonObject.getString("name"));
        // The listener keeps the position from bind time; the full redraw after each click rebinds
        // items, so that position stays current.
        viewHolder.text.setOnClickListener(new  mClick(position));
        // The selected state is what a selector background on the item reacts to.
        if (selectItem == position) {
            viewHolder.text.setSelected(true);
        } else {
            viewHolder.text.setSelected(false);
        }

    }


    /**
     * Does not redraw; call notifyDataSetChanged afterwards so that the highlight moves.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; there is no null guard here.
        return list.size();
    }

    public int getSelectItem() {
        return selectItem;
    }


    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }


    public interface onSelectListener {
        void onSelect(String name, String id);
    }

    private class mClick implements View.OnClickListener {
        private int position;
        public mClick( int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Order: store the selection, redraw, then tell the listener. A listener has to be set
            // before the first click, because it is called directly.
            selectItem = position;
            notifyDataSetChanged();
            listener.onSelect(list.getJSONObject(position).getString("name"), list.getJSONObject(position).getString("id"));
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        public ViewHolder(View view) {
            super(view);
            // The text view is looked up by R.id.item once per holder and reused on rebind.
            text = (TextView) view.findViewById(R.id.item);
        }
    }
}
