/*
 * Shows picture paths or URIs in RecyclerView cells, each with a delete mark that is visible only
 * while the adapter is editable. Tapping the mark passes the bound position to onImgDeletListener.
 * setData and setEditable only change fields, so the owner must notify the adapter after calling
 * them.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpImageAdapter extends RecyclerView.Adapter {
    private Context mCtx;
    private ArrayList<String> data;
    private ArrayList<File> files;
    private boolean isEditable;

    public UpImageAdapter(Context Ctx, List<String> imgList, boolean isEdit) {
        mCtx = Ctx;
        isEditable = isEdit;
        // The cast needs an ArrayList; another List type throws ClassCastException. The list is
        // held, not copied.
        data = (ArrayList<String>) imgList;
    }

    public void setEditable(boolean isEdit) {
        // Has no visible effect until cells are bound again.
        isEditable = isEdit;
    }

    public interface onImgDeletListener {
        void onImgDelet(int position);
    }

    public onImgDeletListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_up_image, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        try {
            String file = data.get(position);
            // entries starting with "f" are file URIs, the rest are loaded as they are
            if (file.startsWith("f")) {
                Uri fileUri = Uri.parse(file);
                String path = fileUri.getPath();
                GlideUtil.show(mCtx, path, holder1.view);
            } else GlideUtil.show(mCtx, file, holder1.view);
        } catch (Exception e) {
            // A failed load is only printed; the delete mark is still set up below.
            e.printStackTrace();
        }
        // Visibility is set on every bind because cells are recycled between editable and
        // read-only states.
        if (isEditable) holder1.delImg.setVisibility(View.VISIBLE);
        else holder1.delImg.setVisibility(View.GONE);
        holder1.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; the listener must be set before any
                // mark is tapped.
                listener.onImgDelet(position);
            }
        });
    }

    public void setListener(onImgDeletListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<String> data) {
        // Replaces the list without notifying the adapter; call notifyDataSetChanged afterwards.
        this.data = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView view;
        ImageView delImg;

        public ViewHolder(View view) {
            super(view);
            this.view = (ImageView) view.findViewById(R.id.img);
            delImg = (ImageView) view.findViewById(R.id.del);
        }
    }

    @Override
    public int getItemCount() {
        // data must not be null, because its size is read directly.
        return data.size();
    }
}
