/*
 * Builds rows that each hold a NiceVideoPlayer, reusing inflated views through an xUtils-injected
 * ViewHolder stored in the view tag. For every bound row the player is switched to the IJK engine.
 * It is then given a new TxVideoPlayerController with a fixed title and the play drawable as its
 * cover image.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.views.SquareImageView32;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ActiveInfoImageListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;

    public ActiveInfoImageListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Ten rows are reported when the array is null or empty, and getView then leaves each one
        // as inflated, with no controller attached.
        if (list == null || list.isEmpty()) {
            return 10;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_image_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        try {
            // Player setup runs only when the array has entries, the same condition under which
            // getCount reports its real size.
            if (list != null && list.size() > 0) {
                JSONObject bean = list.getJSONObject(position);

                holder.video.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
                holder.video.setUp("", null);
                // A new controller is built on each bind, including when the row is a recycled
                // view, so it replaces whatever controller the player held before.
                TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
                controller.setTitle("播放视频");
                controller.setImage(R.drawable.play);
                holder.video.setController(controller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.video)
        private NiceVideoPlayer video;

        @ViewInject(R.id.image)
        private SquareImageView32 image;
    }

    public interface Shareback {
        void share(JSONObject jsonObject);
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject bean;
        public MyClick(JSONObject bean) {
            this.bean=bean;
        }

        @Override
        public void onClick(View v) {

        }

    }
}
