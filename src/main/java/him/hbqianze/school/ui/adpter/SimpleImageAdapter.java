/*
 * Shows a list of image URLs in a RecyclerView and reports any tap on a row to a single listener.
 * The listener receives no position, so the owner learns only that some image was tapped.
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

import java.util.List;

class SimpleImageAdapter extends RecyclerView.Adapter {

    private List<String> data;
    private Context mCtx;
    /**
     * Set through setListener, and it must be set before a row is tapped, since onClick calls it
     * directly.
     */
    private onClickListener listener;

    public SimpleImageAdapter(Context context, List<String> list) {
        this.mCtx = context;
        data = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(mCtx).inflate(R.layout.image_list, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        ViewHolder viewHolder = (ViewHolder) holder;

        GlideUtil.show(mCtx, data.get(i), viewHolder.view);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImgClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because it is not checked here.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.img);
        }
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only code in this package can implement it.
     */
    interface onClickListener {
        void onImgClick();
    }
}
