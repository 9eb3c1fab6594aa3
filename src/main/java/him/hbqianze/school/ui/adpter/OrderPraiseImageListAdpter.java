/*
 * Binds review photo entries to tiles of R.layout.adpter_image_lists. Each tile has a translucent
 * position label and shows either the photo or an add tile. getView gives the visible part a
 * MyClick bound to its entry, and MyClick reports taps to the caller's UploadBack. The caller
 * keeps the data in step through setList, which swaps the array and redraws the grid.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid of up to three review photos. An entry whose "name" is "add" shows the add tile instead of
 * an image, and taps are passed on to UploadBack.
 */
public class OrderPraiseImageListAdpter extends BaseAdapter {
    private Context mContext;
    private JSONArray list = null;
    private UploadBack upload;

    public OrderPraiseImageListAdpter(Context context, JSONArray list1,
                                      UploadBack upload) {
        mContext = context;
        list = list1;
        this.upload = upload;
    }

    @Override
    public int getCount() {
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

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_image_lists, null);
            x.view().inject(vh, convertView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        try {
            if (list == null || list.size() <= 0) {
                return convertView;
            }
            final JSONObject job = list.getJSONObject(position);
            // mutate() gives this label its own drawable state, so lowering alpha to 100 of 255
            // does not dim other views that share the same background resource.
            vh.desc.getBackground().mutate().setAlpha(100);
            // The integer addition happens before the string concatenation, so position 0 gives
            // 1/3 rather than 01/3.
            vh.desc.setText(position + 1 + "/3");

            // An entry with no name makes getString return null and equals throw. The catch logs
            // it, and the tile keeps whatever the recycled view showed.
            if (job.getString("name").equals("add")) {
                vh.add.setVisibility(View.VISIBLE);
                vh.images.setVisibility(View.GONE);
                vh.add.setOnClickListener(new MyClick(job));
            } else {
                vh.add.setVisibility(View.GONE);
                vh.images.setVisibility(View.VISIBLE);
                GlideUtil.show(mContext, job.getString("url"), vh.image);
                vh.images.setOnClickListener(new MyClick(job));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class MyClick implements View.OnClickListener {
        JSONObject current;

        public MyClick(JSONObject object) {
            this.current = object;
        }

        @Override
        public void onClick(View v) {
            // Tapping a photo asks the owner to delete that entry; the entry is not removed from
            // the list here.
            if (v.getId() == R.id.images) {
                upload.del(current);
            }
            // Tapping the add tile drops that placeholder entry from the shared array, then hands
            // the whole array to upload without it.
            if (v.getId() == R.id.add) {
                list.remove(current);
                upload.upload(list);
            }

        }

    }

    /**
     * Replaces the array reference and asks the grid to rebuild from it; later MyClick taps act on
     * this new array.
     */
    public void setList(JSONArray list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public interface UploadBack {
        public void del(JSONObject object);

        public void upload(JSONArray array);
    }

    class ViewHolder {

        @ViewInject(R.id.image)
        private SquareImageView11 image;

        @ViewInject(R.id.desc)
        private TextView desc;

        @ViewInject(R.id.add)
        private View add;

        @ViewInject(R.id.images)
        private View images;
    }

}
