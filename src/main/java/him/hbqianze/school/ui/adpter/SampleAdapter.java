/*
 * Shows a list of image URLs, one image per RecyclerView row, loaded through GlideUtil. The holder
 * looks up the image view once, and onBindViewHolder only passes in the URL at the row's index.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter{

    private Context mCtx;
    private ArrayList<String> list = new ArrayList<>();

    /**
     * The list is cast to ArrayList, so callers pass an ArrayList. The reference is kept, so later
     * changes to it show up after a notify.
     */
    public SampleAdapter(List<String> list, Context ctx) {
        this.list = (ArrayList<String>) list;
        this.mCtx = ctx;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.simpe_image, null);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;

        GlideUtil.show(mCtx, list.get(i), viewHolder.view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView view;
        public ViewHolder(View view) {
            super(view);
            this.view = view.findViewById(R.id.img);
        }
    }
}
