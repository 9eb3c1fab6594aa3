/*
 * Shows one activity's detail page: the JSON passed in the "info" extra supplies an id, getInfo
 * posts that id to UrlUtil2.jijininfo, and result swaps in the server's "info" object before
 * initView fills the title, text, optional video and image list. Nothing is drawn from the extra
 * itself; the page stays blank until a reply with Code 1 arrives. The video player is released in
 * onStop, and back presses go to the player manager before the activity.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_active_info)
public class ActiveInfoActivity extends BaseActivity {
    @ViewInject(R.id.mylist)
    private LinearLayout mylist;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.state)
    private TextView content;
    @ViewInject(R.id.nice_video_player)
    private NiceVideoPlayer mNiceVideoPlayer;

    private JSONObject infos = new JSONObject();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    /**
     * A missing or empty "info" extra ends the screen at once after a hint, so getInfo only runs
     * with a parsed infos that holds an id.
     */
    protected void onInit() {
        String info = getIntent().getStringExtra("info");
        if (!Common.isNull(info)) {
            infos = JSONObject.parseObject(info);
            getInfo();
        } else {
            Common.showHintDialog(this, "活动信息不存在");
            finish();
        }
    }



    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Runs only from result, after infos has been replaced by the server's object, so every key
     * read here comes from that reply.
     */
    public void initView() {
        title.setText(infos.getString("title"));
        content.setText(infos.getString("content"));



        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
        // An empty or absent "video" hides the player, so the page shows only text and images;
        // otherwise the controller gets the title and the "fengmianpic" URL as its cover image.
        if(!Common.isNull(infos.getString("video"))){
            mNiceVideoPlayer.setUp(infos.getString("video"), null);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            controller.setTitle(infos.getString("title"));
           //设置封面

            Glide.with(this).load(infos.getString("fengmianpic")).into(controller.imageView());
            mNiceVideoPlayer.setController(controller);  mNiceVideoPlayer.setVisibility(View.VISIBLE);
        }else {
            mNiceVideoPlayer.setVisibility(View.GONE);
        }



        // The "images" value is a JSON array string of URLs; each one gets its own inflated
        // ImageView, added to mylist in array order with a 10px margin on the left, right and
        // bottom, and loaded at original size.
        List<String> listimage= JSONArray.parseArray(infos.getString("images"),String.class);
        for(String info:listimage) {
            ImageView imageview = (ImageView)LayoutInflater.from(this).inflate(R.layout.image_only, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10,0,10,10);
            imageview.setLayoutParams(params);
            mylist.addView(imageview);
            GlideUtil.originalShow(this,info,imageview);
        }
    }

    public void getInfo() {
        RequestParams params = new RequestParams(UrlUtil2.jijininfo);
        params.addBodyParameter("id", infos.getString("id"));
        http.post(this, params, this, true);
    }

    /**
     * Replies are matched by url; Code 1 redraws the page, Code 0 shows the server's msg, and any
     * other code is ignored. A parse error is only printed, leaving the page as it was.
     */
    @Override
    public void result(String res, String url) {
        try {
            JSONObject result = JSONObject.parseObject(res);
            int code = result.getIntValue("Code");
            String msg = result.getString("msg");
            if (code == 1 && UrlUtil2.jijininfo.equals(url)) {
                infos = result.getJSONObject("info");
                initView();
            } else if (code == 0 && UrlUtil2.jijininfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * If the player manager reports that it handled the back press, the activity stays open;
     * otherwise the normal back behaviour finishes it.
     */
    @Override
    public void onBackPressed() {
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }
}
