/*
 * Shows image URLs from a JSON array in RecyclerView cells that reuse the upload-image layout with
 * the delete mark hidden. Tapping a cell sends that cell's URL and position to the
 * onImageClickListener set through setListener.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

class TaskJDAdapter extends RecyclerView.Adapter {
    private Context mCtx;

    /**
     * Each entry is read as a URL string; it must not be null, because getItemCount reads its
     * size.
     */
    private JSONArray imgList;

    public TaskJDAdapter(Context Ctx, JSONArray imgList) {
        mCtx = Ctx;
        this.imgList = imgList;
    }

    /**
     * Called with the tapped cell's URL and the position it was bound at.
     */
    interface onImageClickListener {
        void onImageClick(String url, int position);
    }

    /**
     * Must be set through setListener before any item is tapped, because the click calls
     * it without a null check.
     */
    public onImageClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_up_image, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        // Hidden on every bind, because this list only shows images and offers no delete.
        holder1.delimg.setVisibility(View.GONE);
        GlideUtil.show(mCtx, imgList.getString(position), holder1.imageView);
        // position is fixed when the cell is bound, so the callback reports that position and
        // reads the URL again from the array.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onImageClick(imgList.getString(position), position);
        }
    });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, so each string in the array becomes one cell.
        return imgList.size();
    }

    public void setListener(onImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up both child views once, when the cell is created, and keeps them for every later
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView delimg;


        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img);
            delimg = (ImageView) view.findViewById(R.id.del);
        }
    }
}
