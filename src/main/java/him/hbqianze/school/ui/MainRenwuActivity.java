/*
 * Shows a task home screen with an image banner and a horizontal stack of task cards. Each is
 * filled from its own POST request, and both responses arrive in the shared result callback, which
 * tells them apart by URL. Pulling down repeats both requests. Tapping the school label, the tabs,
 * the more button or the scan button opens other screens. The school picker and QR scanner report
 * back through onActivityResult: a new school is saved and the task list refetched, and a numeric
 * scan opens a task detail.
 */
package him.hbqianze.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.stone.card.library.CardSlidePanel;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.StackCard.Align;
import him.hbqianze.school.ui.StackCard.Config;
import him.hbqianze.school.ui.StackCard.StackLayoutManager;
import him.hbqianze.school.ui.adpter.StackCardAdapter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_renwu)
public class MainRenwuActivity extends BaseActivity implements StackCardAdapter.OnItemClickListener, OnBannerClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    @ViewInject(R.id.mRecycle)
    private RecyclerView mRecycle;

    @ViewInject(R.id.recyclerView)
    private CardSlidePanel recyclerView;

    /**
     * Request code for the QR scanner; onActivityResult uses it to tell scan results apart from
     * the school picker's 9999.
     */
    private int REQUEST_CODE_SCAN = 111;
    /**
     * Both values are sent with every task list request. schoolId is replaced when a school is
     * picked, while taskname keeps its empty value in this class.
     */
    private String schoolId = "", taskname = "";
    /**
     * Holds the last task list received. onClick reads cards from it by position, so it has to
     * match the data of the adapter built in initStackCard.
     */
    private JSONArray renwulist = new JSONArray();

    @ViewInject(R.id.banner)
    private Banner banner;

    @ViewInject(R.id.refresh)
    private PullToRefreshScrollView refresh;

    private static final String TAG = "MainRenwuActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onInit runs before getList so that the list request carries the saved schoolId.
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main","onCreate: MainRenwuActivity");
        onInit();
        getBanner();
        getList();
        setBannerLayoutParmars();
        refresh.setOnRefreshListener(this);
    }

    /**
     * Makes the banner as wide as the screen and a third as tall, so a display 1080 pixels wide
     * gives a 1080 by 360 banner.
     */
    private void setBannerLayoutParmars() {
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        WindowManager windowManager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.widthPixels / 3;
        banner.setLayoutParams(layoutParams);
    }

    @ViewInject(R.id.school)
    private TextView school;

    @ViewInject(R.id.tab_all)
    private TextView tabAll;

    @ViewInject(R.id.tab_cat)
    private TextView tabCat;

    @ViewInject(R.id.tab_tags)
    private TextView tabTags;

    protected void onInit() {
        try {
            // If reading the saved school fails, schoolId keeps its initial value and the screen
            // still opens.
            schoolId = ShareUtils.getShoolID(this, false);
            school.setText(ShareUtils.getShool(this, false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a new layout manager and adapter on every successful list response, so a refresh
     * replaces the whole stack. Cards align to the right, at most 4 are stacked, and they are
     * spaced by 15 and scaled by the configured ratios.
     */
    private void initStackCard(JSONArray renwulist){
        Align align = Align.RIGHT;
        Config config = new Config();
        config.secondaryScale = 0.8f;
        config.scaleRatio = 0.4f;
        config.maxStackCount = 4;
        // One less than the number of tasks, so 5 tasks start with 4 stacked cards.
        config.initialStackCount = renwulist.size() -1 ;
        config.space = 15;
        config.align = align;
        StackLayoutManager stackLayoutManager = new StackLayoutManager(config);
        mRecycle.setLayoutManager(stackLayoutManager);
        StackCardAdapter adapter = new StackCardAdapter(this, renwulist);
        mRecycle.setAdapter(adapter);
        // Card taps come back to onClick(int) below with the card's position.
        adapter.setOnItemClickListener(this);
        mRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Kept across callbacks of this listener: whether any scroll has happened, and the
            // direction of the latest horizontal move.
            boolean isSlidingToLast = false;
            boolean scrolled = false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "dx:"+dx);

                scrolled=true;
                if (dx > 0){
                    //向右滑动
                    isSlidingToLast =true;
                }else {
                    //向左滑动
                    isSlidingToLast =false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change moves index by one step. It goes down after a move with
                // positive dx, clamped at 0, and up otherwise. The upward move is capped: with 3
                // tasks, an index of 8 (8/2 = 4 > 3) is set back to 6.
                if (scrolled && isSlidingToLast){
                    index--;
                    if (index <= 0){
                        index = 0;
                    }
                }else if (scrolled){
                    index++;
                    if (index/2>renwulist.size()){
                        index = renwulist.size() * 2;
                    }
                }
                Log.d(TAG, "index:"+index);
            }

        });
    }

    /**
     * Position counter that is changed only by the scroll listener added in initStackCard.
     */
    private int index = 0;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Event(type = View.OnClickListener.class, value = {2131755301, 2131755403, 2131755404, 2131755405, 2131755408,
            2131755409, 2131755269, 2131755308, 2131755400})
    private void onclick(View view) {
        // The school picker is started for a result under request code 9999, which
        // onActivityResult checks together with result code 999.
        switch (view.getId()) {
            case R.id.school:
                startActivityForResult(new Intent(this, ChooseSchoolActivity.class), 9999);
                break;
            case R.id.tab_all:
                startActivity(new Intent(this, RenWuListActivity.class));
                break;
            case R.id.tab_tags:
                // The tag screen gets a type extra of 1 and the category screen a type extra of 2.
                startActivity(new Intent(this, CatListActivity2.class).putExtra("type", 1));
                break;
            case R.id.tab_cat:
                startActivity(new Intent(this, RencatActivity.class).putExtra("type", 2));
                break;
            case R.id.more:
                startActivity(new Intent(this, RenwuMenuActivity.class));
                break;
            case R.id.saoyisao:
                // The scanner is set to full-screen scanning and started for a result under
                // REQUEST_CODE_SCAN.
                ZxingConfig config = new ZxingConfig();
                config.setFullScreenScan(true);
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getBanner();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    //自定义Banner
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            RequestOptions options = new RequestOptions();

            options.optionalCenterCrop();
            //Glide 按图片路径加载图片
            Glide.with(context).load(path).apply(options).into(imageView);
        }
    }

    //轮番图
    public void iniBanner(final JSONArray list) {


        //初始化图片资源
        ArrayList<String> list_path = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            list_path.add(item.getString("image"));
        }
        //自定义的图片加载器
        banner.setImageLoader(new GlideImageLoader());

        //Banner图片集合
        banner.setImages(list_path);
        banner.setOnBannerListener(new mBannerClickListener(list));
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    //获取banner数据
    public void getBanner() {
        // Sends no parameters; the response reaches result under UrlUtil2.taskbanner.
        RequestParams params = new RequestParams(UrlUtil2.taskbanner);
        http.post(this, params, this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled requests read extras from data, so a result without data is ignored.
        if(data==null){
            return;
        }
        // The picker returns the chosen school as a JSON string with id and name. A missing or
        // empty object leaves the current school unchanged. Otherwise the school is shown, saved
        // through ShareUtils, and the task list is reloaded for it.
        if (requestCode == 9999 && resultCode == 999) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                JSONObject obj = JSONObject.parseObject(json);
                if (obj == null || obj.isEmpty()) return;
                schoolId = obj.getString("id");
                school.setText(obj.getString("name"));
                ShareUtils.setShoolID(this, schoolId, obj.getString("name"));
                getList();
            }
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Only content made of digits is treated as a task reference and opened under the
                // sid extra; any other content is ignored.
                if (content.matches("^[0-9]*$")) {
                    startActivity(new Intent(this, RenWuCBActivity.class).putExtra("sid", content));
                }
            }
        }
    }

    public void getList() {
        // Posts the user, school and task name filters to UrlUtil.index; the answer reaches result
        // with that URL.
        RequestParams params = new RequestParams(UrlUtil.index);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("school_id", schoolId);
        params.addBodyParameter("task_name", taskname);
        http.post(this, params, this, false);
    }


    @Override
    public void result(String str, String url) {
            try {
                refresh.onRefreshComplete();
                JSONObject json = JSONObject.parseObject(str);
                int status = json.getIntValue("Code");
                String info = json.getString("msg");
                if (status == 1 && UrlUtil.index.equals(url)) {
                    //列表
                    renwulist = json.getJSONArray("tasklist");
                    initStackCard(renwulist);

                } else if (status == 0 && UrlUtil.index.equals(url)) {
                    Common.showHintDialog(this, info);
                }
                if (status == 1 && UrlUtil2.taskbanner.equals(url)) {
                    //轮播图
                    iniBanner(json.getJSONArray("list"));
                } else if (status == 0 && UrlUtil2.taskbanner.equals(url)) {
                    Common.showHintDialog(this, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onClick(int position) {
        JSONObject object = renwulist.getJSONObject(position);
        if (ShareUtils.getUserState(this).equals("0")) {
            startActivity(new Intent(this, UserIdentifyActivity.class));
        } else {
            startActivity(new Intent(this, RenWuCBActivity.class).putExtra("id",object.getString("task_id")));
        }
    }

    /**
     * 轮播图点击监听
     */
    private class mBannerClickListener implements OnBannerListener {
        private JSONArray current;
        public mBannerClickListener(JSONArray current) {
            this.current = current;
        }
        @Override
        public void OnBannerClick(int position) {
            JSONObject jsonObject = current.getJSONObject(position);
            // A url of "0" marks a banner with no target. Otherwise the url is copied into the
            // item's own id field, which changes the stored item, and is passed as the id extra to
            // the task detail.
            if (jsonObject.getString("url").equals("0"))return;
            jsonObject.put("id",jsonObject.getString("url"));
            startActivity(new Intent(MainRenwuActivity.this, RenWuCBActivity.class).putExtra("id",jsonObject.getString("id")) );
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }
}
