/*
 * Home screen of the school app. It builds a seven-entry carousel menu, a banner pager, a wish
 * marquee paired with an image marquee, a horizontal task strip and three embedded lists. Each
 * refresh fires several POST requests, through a fresh IndexMyhttpUtil or the inherited http
 * helper, with this activity as the callback. Every reply lands in result(), which picks its
 * branch by comparing the request URL and reading the "Code" field. schoolId decides whether tasks
 * are requested, content carries the scanned code id into the paper requests, and checkIndex tells
 * the userinfo reply which menu entry asked for it.
 */
package him.hbqianze.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.oushangfeng.marqueelayout.MarqueeLayout;
import com.oushangfeng.marqueelayout.MarqueeLayoutAdapter;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.ActiveIndexListAdpter;
import him.hbqianze.school.ui.adpter.CommonAdapter;
import him.hbqianze.school.ui.adpter.MyPagerAdapter;
import him.hbqianze.school.ui.adpter.NewsListAdpter;
import him.hbqianze.school.ui.adpter.RenwuListAdpter;
import him.hbqianze.school.ui.adpter.ShiwuListAdpter;
import him.hbqianze.school.ui.adpter.ViewHolder;
import him.hbqianze.school.ui.http.IndexMyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.SpacesItemDecoration;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.PopTip;
import him.hbqianze.school.ui.views.SquareImageView32;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_index)
public class MainIndexActivity extends BaseActivity implements IndexMyhttpUtil.HttpCallBack, PopTip.ConfirmBackLister, CommonAdapter.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private static final int RC_CAMERA_PERM = 123;

    @ViewInject(R.id.pagev)
    private View pagev;
    @ViewInject(R.id.ultra_viewpager)
    private UltraViewPager ultraViewPager;
    @ViewInject(R.id.view)
    private PullToRefreshScrollView scrollView;
    @ViewInject(R.id.school)
    private TextView school;
    /**
     * Scrolls the text of each wish; it is fed from the same reply as image, so both marquees
     * always hold the same number of items.
     */
    @ViewInject(R.id.state)
    private MarqueeLayout marqueeView;
    @ViewInject(R.id.image)
    private MarqueeLayout image;
    /**
     * Container of both marquees, shown only when the wish reply has a non-empty list.
     */
    @ViewInject(R.id.wish)
    private View wish;
    /**
     * Image banner, resized in init to a 3:2 box and filled by iniBanner on each banner reply.
     */
    @ViewInject(R.id.banner)
    private UltraViewPager banner;
    /**
     * Horizontal single-row strip of recommended tasks, driven by commonAdapter.
     */
    @ViewInject(R.id.renwus)
    private RecyclerView renwus;
    /**
     * Answer-competition picture, shown when the answerinfo reply has an "info" object and hidden
     * when that reply fails.
     */
    @ViewInject(R.id.dati)
    private ImageView dati;
    @ViewInject(R.id.news)
    private MyListView news;
    @ViewInject(R.id.shiwus)
    private MyListView shiwus;
    @ViewInject(R.id.actives)
    private MyListView actives;

    @ViewInject(R.id.backImage)
    private ImageView backImage;


    /**
     * banner
     */
    private JSONArray bannarList;
    private JSONArray wishList = new JSONArray();
    /**
     * Backs commonAdapter and is indexed by onClick, so initrenwu swaps it and the adapter data
     * together to keep positions aligned.
     */
    private JSONArray renwulist = new JSONArray();

    private JSONArray newsIndexList;


    private int mCount = 0;

    /**
     * A new popup is created on every successful sign reply; this activity is passed as its
     * confirm listener.
     */
    private PopTip tips;


    /**
     * Request code matched in onActivityResult to read the scanned content.
     */
    private int REQUEST_CODE_SCAN = 111;
    /**
     * The part of the scanned text after "id="; it is sent as "jiziid" and passed to
     * SubmitPaperActivity as "JID".
     */
    private String content;
    /**
     * Menu labels; the position of each label is the case number handled in pagerImageOnClick, so
     * reordering them changes what each page does.
     */
    public List<String> list = new ArrayList<>();


    private CommonAdapter commonAdapter;
    private RenwuListAdpter renwuAdpter;
    private JSONArray bannerlist = new JSONArray();
    private List<JSONObject> bannerList = new ArrayList<>();

    private String code = "";
    /**
     * The value "0" makes both init and the refresh skip the task request; the school picker
     * result overwrites it.
     */
    private String schoolId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main", "onCreate: MainIndexActivity");

        // This order is required. initdate creates commonAdapter before any task list can arrive.
        // init sets schoolId, which onPullDownToRefresh reads. onResume refreshes again, so the
        // first start loads everything twice.
        initdate();
        init();
        onPullDownToRefresh(scrollView);

    }


    /**
     * Wires pull-to-refresh (pull from the top only), sizes the banner and carousel, builds one
     * inflated page per menu label, restores the saved school and requests tasks when a school is
     * set.
     */
    protected void init() {

        scrollView.setOnRefreshListener(this);

        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);


        list.add("活动集锦");
        list.add("失物招领");
        list.add("发布祝福");
        list.add("任务大厅");
        list.add("发布任务");
        list.add("百战校园");
        list.add("答题竞赛");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Height is width / 3 * 2 in integer math, so a 1080 px wide screen gives 360 * 2 = 720
        // px, and 1081 px also gives 720.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 * 2);

        banner.setLayoutParams(param);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(screenWidth, screenWidth / 3 * 2);

        pagev.setLayoutParams(param1);

        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // Each page takes 60% of the pager width, so neighbouring menu pages stay partly visible
        // beside the centered one.
        ultraViewPager.setMultiScreen(0.6f);
        ultraViewPager.setPageTransformer(false, new UltraDepthScaleTransformer());
        List<View> res = new ArrayList<>();
        int i = 0;
        for (String s : list) {
            View view = LayoutInflater.from(MainIndexActivity.this).inflate(R.layout.adpter_index_menu, null);
            // The inflated view is still held by the local variable, so get() returns it and every
            // label yields a page.
            SoftReference<View> view1 = new SoftReference<View>(view);
            if (view1.get() != null) {
                TextView title = view.findViewById(R.id.titie);
                title.setText(s);
                // i advances for every label, so the click index always equals the label position
                // in list.
                view.setOnClickListener(new pagerImageOnClick(i));
                res.add(view);
            }
            i++;
        }
        MyPagerAdapter adapter = new MyPagerAdapter(res);
        ultraViewPager.setAdapter(adapter);

        // 7 / 2 = 3, so the carousel opens centered on the fourth label, "任务大厅".
        ultraViewPager.setCurrentItem(list.size() / 2);

        schoolId = ShareUtils.getShoolID(this, false);
        school.setText(ShareUtils.getShool(this, false));

        if (!schoolId.equals("0")) {
            getRenwu();
        }
        ultraViewPager.setCurrentItem(list.size() / 2);

        scrollView.scrollTo(0, 0);
        school.setText(ShareUtils.getShool(this, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test", "onResume: " + getLocalClassName());
        onPullDownToRefresh(scrollView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onLongClick(int position) {

    }

    /**
     * Task strip click; position indexes renwulist, which matches the adapter data because
     * initrenwu sets both. Users whose state is "0" are sent to identification instead of the
     * task.
     */
    @Override
    public void onClick(int position) {
        JSONObject object = renwulist.getJSONObject(position);
        if (ShareUtils.getUserState(this).equals("0")) {
            startActivity(new Intent(MainIndexActivity.this, UserIdentifyActivity.class));
        } else {
            startActivity(new Intent(MainIndexActivity.this, RenWuCBActivity.class).putExtra("id", object.getString("task_id")));
        }

    }


    /**
     * Fires up to seven independent requests; their replies arrive in any order, and each one
     * calls onRefreshComplete, so the spinner stops at the first reply.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        getBanner();
        getWish();
        getNews();
        getActive();
        getShiWuList();
        getInfo();
        if (!schoolId.equals("0")) {
            getRenwu();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * The reply goes to the userinfo branch of result, which reads checkIndex to decide between
     * broadcasting and opening the publish screen.
     */
    private void checkUserState() {
        RequestParams parmars = new RequestParams(UrlUtil.userinfo);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(this, parmars, this, false);
    }

    private String userState;
    /**
     * Set to 1 only by the task-hall menu entry; the userinfo branch resets it to 0 after a Code 1
     * reply.
     */
    private int checkIndex = 0;

    /**
     * Bound by xUtils to the seven listed view ids. The school picker is started with request code
     * 9999, which onActivityResult handles. MainActivity.currentTag is a static set before
     * MainActivity starts, choosing its tab.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.school, R.id.singn, R.id.renwu, R.id.dati, R.id.shiwu, R.id.active, R.id.newslist})
    private void onclick(View v) {

        switch (v.getId()) {
            case R.id.school:
                startActivityForResult(new Intent(this, ChooseSchoolActivity.class), 9999);
                break;
            case R.id.singn:
                sign();
                break;
            case R.id.renwu:
                if (ShareUtils.getUserState(MainIndexActivity.this).equals("0")) {
                    startActivity(new Intent(MainIndexActivity.this, UserIdentifyActivity.class));
                } else {
                    MainActivity.currentTag = "second";
                    startActivity(new Intent(MainIndexActivity.this, MainActivity.class));
                }
                break;
            case R.id.dati:
                startActivity(new Intent(MainIndexActivity.this, AnswerInfoActivity.class));
                break;
            case R.id.shiwu:
                startActivity(new Intent(MainIndexActivity.this, MainShiWuActivity.class));
                break;
            case R.id.active:
                MainActivity.currentTag = "three";
                startActivity(new Intent(MainIndexActivity.this, MainActivity.class));
                break;
            case R.id.newslist:
                startActivity(new Intent(MainIndexActivity.this, MainNewsActivity.class));
                break;

        }
    }

    /**
     * Click handler for one carousel page, keyed by label position. Entry 0 broadcasts "bababa"
     * with page "three". Entry 3 sets checkIndex to 1, so the userinfo reply broadcasts page
     * "second". Entry 4 leaves it at 0, so user state "4" opens SendRenwuActivity.
     */
    public class pagerImageOnClick implements View.OnClickListener {

        private int current;

        public pagerImageOnClick(int current) {
            this.current = current;

        }

        @Override
        public void onClick(View v) {
            switch (current) {
                case 0:
                    Intent intent = new Intent();
                    intent.setAction("bababa");
                    intent.putExtra("page", "three");
                    sendBroadcast(intent);
                    break;
                case 1:
                    startActivity(new Intent(MainIndexActivity.this, MainShiWuActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(MainIndexActivity.this, SendZhuFuActivity.class));
                    break;
                case 3:
                    checkIndex = 1;
                    checkUserState();
                    break;
                case 4:
                    checkUserState();
                    break;
                case 5:
                    startActivity(new Intent(MainIndexActivity.this, MainNewsActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(MainIndexActivity.this, AnswerInfoActivity.class));
                    break;
            }
        }
    }

    /**
     * One listener per banner item, created in iniBanner with that item's JSON, which supplies
     * "state" and "urlid".
     */
    public class pagerBannerOnClick implements View.OnClickListener {

        private JSONObject current;

        public pagerBannerOnClick(JSONObject current) {
            this.current = current;

        }

        @Override
        public void onClick(View v) {
            // Only banners with state 1 respond. User state "0" is sent to identification, "1"
            // gets the pending-review dialog, and any other state opens the task with the "urlid".
            if (current.getInteger("state") == 1) {
                if (ShareUtils.getUserState(MainIndexActivity.this).equals("0")) {
                    startActivity(new Intent(MainIndexActivity.this, UserIdentifyActivity.class));
                    return;
                } else if (ShareUtils.getUserState(MainIndexActivity.this).equals("1")) {
                    Common.showHintDialog(MainIndexActivity.this, "认证审核中");
                    return;
                } else {
                    startActivity(new Intent(MainIndexActivity.this, RenWuCBActivity.class).putExtra("id", current.getString("urlid")));
                }
            }

        }
    }


    /**
     * A new IndexMyhttpUtil is made per call; the reply reaches result with UrlUtil.banner as its
     * URL.
     */
    public void getBanner() {
        RequestParams parmars = new RequestParams(UrlUtil.banner);
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);
    }


    /**
     * Sends the same sign request as sign, so its reply takes the same branch in result.
     */
    public void singns() {
        RequestParams parmars = new RequestParams(UrlUtil.sign);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(MainIndexActivity.this));
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);

    }

    /**
     * Sends the user id; the reply drives both marquees and the visibility of wish.
     */
    public void getWish() {
        RequestParams parmars = new RequestParams(UrlUtil.wishlist);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);
    }

    /**
     * Asks for recommended items only ("isgroom" = 1); the reply replaces the adapter of actives.
     */
    public void getActive() {
        RequestParams parmars = new RequestParams(UrlUtil2.jijinlist);
        parmars.addBodyParameter("isgroom", "1");
        http.post(this, parmars, this, true);
    }

    /**
     * Uses the schoolId field, so after a school is picked in onActivityResult the next call asks
     * for that school's tasks.
     */
    public void getRenwu() {
        RequestParams parmars = new RequestParams(UrlUtil.index);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        parmars.addBodyParameter("school_id", schoolId);
        parmars.addBodyParameter("isgroom", "1");
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);
    }


    /**
     * Bound to the sign button. A Code 1 reply shows the reward popup, and a Code 0 reply calls
     * showScan directly.
     */
    public void sign() {
        RequestParams parmars = new RequestParams(UrlUtil.sign);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);

    }

    /**
     * Requested from result after the chuzhi branch succeeds.
     */
    public void receivepaper() {
        RequestParams parmars = new RequestParams(UrlUtil.receivepaper);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);
    }


    /**
     * The reply's "isreceive" decides in result whether a chuzhi request is sent with the scanned
     * content or the already-received dialog is shown.
     */
    public void checkIs() {
        RequestParams parmars = new RequestParams(UrlUtil.isreceivepaper);
        parmars.addBodyParameter("user_id", ShareUtils.getUserId(this));
        IndexMyhttpUtil myhttp = new IndexMyhttpUtil();
        myhttp.post(this, parmars, this, false);

    }


    /**
     * Splits each wish into its "pic" and "content" at the same index, so text and picture
     * marquees stay paired. result calls this only for a non-empty list.
     */
    public void iniwish(JSONArray array) {
        List<String> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            list1.add(item.getString("pic"));
            list.add(item.getString("content"));
        }

        MarqueeLayoutAdapter marqueeLayoutAdapter = new MarqueeLayoutAdapter<String>(list) {

            @Override
            public void initView(View view, int position, String item) {
                TextView textView = (TextView) view;

                textView.setText(item);
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_simple_text;
            }
        };
        marqueeView.setAdapter(marqueeLayoutAdapter);
        MarqueeLayoutAdapter marqueeLayoutAdapter1 = new MarqueeLayoutAdapter<String>(list1) {

            @Override
            public void initView(View view, int position, String item) {
                GlideUtil.show(MainIndexActivity.this, item, (ImageView) view);
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_simple_image;
            }
        };
        image.setAdapter(marqueeLayoutAdapter1);
        marqueeView.start();
        image.start();


    }

    /**
     * Turns each banner item into a SquareImageView32 with its own click listener, replaces the
     * pager adapter, builds the bottom-centered indicator and auto-scrolls every 2000 ms.
     */
    public void iniBanner(JSONArray array) {

        List<View> list = new ArrayList<>();
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            SquareImageView32 i = new SquareImageView32(this);
            i.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            GlideUtil.show(MainIndexActivity.this, item.getString("pic"), i);
            i.setOnClickListener(new pagerBannerOnClick(item));
            list.add(i);

        }
        MyPagerAdapter adapter = new MyPagerAdapter(list);
        banner.setAdapter(adapter);
        banner.initIndicator();
        // The radius of 3 dp becomes pixels through the display density, for example 9 px at
        // density 3; the bottom margin of 10 is passed as raw pixels.
        banner.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.parseColor("#2bf0f7"))
                .setNormalColor(Color.parseColor("#1a6669"))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        banner.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        banner.getIndicator().setMargin(0, 0, 0, 10);
        banner.getIndicator().build();
        banner.setAutoScroll(2000);

    }


    /**
     * Builds the task adapter over the still-empty renwulist. Each cell shows
     * "shengcount/task_user_number", for example "3/10", and "task_start_time~task_out_time". A
     * staggered grid with one span laid out horizontally gives a single scrolling row.
     */
    public void initdate() {
        commonAdapter = new CommonAdapter(MainIndexActivity.this, R.layout.adpter_renwu_list, renwulist) {
            @Override
            public void convert(ViewHolder holder, JSONObject s) {
                TextView title = (TextView) holder.getView(R.id.title);
                TextView score = (TextView) holder.getView(R.id.score);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView num = (TextView) holder.getView(R.id.num);
                title.setText(s.getString("task_name"));
                num.setText(s.getString("shengcount") + "/" + s.getString("task_user_number"));
                time.setText(s.getString("task_start_time") + "~" + s.getString("task_out_time"));
                score.setText("奖励：" + s.getString("jianglitext"));
            }
        };
        commonAdapter.setOnItemClickListener(this);
        commonAdapter.setHasStableIds(true);
        renwus.setAdapter(commonAdapter);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, OrientationHelper.HORIZONTAL);  //瀑布流布局
        staggeredGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        renwus.setLayoutManager(staggeredGridLayoutManager);
        //添加分隔线
        renwus.addItemDecoration(new SpacesItemDecoration(10));
    }

    /**
     * Replaces the field and the adapter data with the same array before notifying, which keeps
     * onClick positions valid.
     */
    public void initrenwu(JSONArray mat) {
        this.renwulist = mat;
        commonAdapter.setMdatas(renwulist);
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * 加载首页推荐新闻
     */
    public void getNews() {
        RequestParams params = new RequestParams(UrlUtil2.newsindex);
        params.addBodyParameter("isgroom", "1");
        http.post(this, params, this, true);
    }


    /**
     * The reply shows or hides the dati picture.
     */
    public void getInfo() {

        RequestParams rq = new RequestParams(UrlUtil2.answerinfo);
        rq.addBodyParameter("userid", ShareUtils.getUserId(MainIndexActivity.this));
        http.post(this, rq, this, true);
    }

    /**
     * Reads the school id from ShareUtils with its second argument true instead of using the
     * schoolId field, and asks for state "2" recommended items.
     */
    public void getShiWuList() {
        RequestParams rq = new RequestParams(UrlUtil2.recruitlist);
        rq.addBodyParameter("userid", ShareUtils.getUserId(MainIndexActivity.this));

        rq.addBodyParameter("school_id", ShareUtils.getShoolID(this, true));
        rq.addBodyParameter("state", "2");
        rq.addBodyParameter("isgroom", "1");
        http.post(this, rq, this, true);

    }


    /**
     * Single callback for every request. onRefreshComplete runs first, so the spinner stops even
     * when parsing fails. getIntValue yields 0 when "Code" is missing, which sends such replies
     * down the failure branches. Each block tests its own URL, so one reply runs at most one
     * block's body. Any exception, such as a non-JSON body, is printed and otherwise ignored.
     */
    @Override
    public void result(String result, String url) {
        try {
            scrollView.onRefreshComplete();
            JSONObject object = JSONObject.parseObject(result);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            if (code == 1 && UrlUtil.banner.equals(url)) {
                bannarList = object.getJSONArray("list");
                if (bannarList != null) {
                    iniBanner(bannarList);
                }
            } else if (code == 0 && UrlUtil.banner.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            if (code == 1 && UrlUtil2.answerinfo.equals(url)) {
                JSONObject info = object.getJSONObject("info");
                if (info != null) {
                    dati.setVisibility(View.VISIBLE);
                    GlideUtil.show(MainIndexActivity.this, info.getString("img"), dati);
                }
            } else if (code == 0 && UrlUtil2.answerinfo.equals(url)) {
                dati.setVisibility(View.GONE);
                Common.showHintDialog(this, msg);
            }


            // The section shows only for a non-empty list; an empty or missing list hides it
            // without touching the marquees.
            if (code == 1 && UrlUtil.wishlist.equals(url)) {
                if (object.getJSONArray("list") != null && object.getJSONArray("list").size() > 0) {
                    wishList = object.getJSONArray("list");
                    iniwish(wishList);
                    wish.setVisibility(View.VISIBLE);
                } else {
                    wish.setVisibility(View.GONE);
                }
            } else if (code == 0 && UrlUtil.wishlist.equals(url)) {
                Common.showHintDialog(this, msg);

            }

            if (code == 1 && UrlUtil.index.equals(url)) {
                if (object.getJSONArray("tasklist") != null) {
                    initrenwu(object.getJSONArray("tasklist"));
                }
            } else if (code == 0 && UrlUtil.index.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // Success shows the reward popup, whose button leads to confirm; failure calls
            // showScan at once.
            if (code == 1 && UrlUtil.sign.equals(url)) {
                tips = new PopTip(MainIndexActivity.this, MainIndexActivity.this);
                tips.setData("恭喜你获得纸巾一包，可免费领取");
                tips.setTitle("签到成功");
                tips.setButton("立即领取", "");
                tips.showAtLocation(scrollView, Gravity.CENTER, 0, 0);

            } else if (code == 0 && UrlUtil.sign.equals(url)) {
                showScan();
            }
            if (code == 1 && UrlUtil.chuzhi.equals(url)) {
                Common.showHintDialog(MainIndexActivity.this, "指令发送成功，请等待领取纸巾");
                receivepaper();
            } else if (code == 0 && UrlUtil.chuzhi.equals(url)) {
                Common.showHintDialog(MainIndexActivity.this, msg);
            }

            // "isreceive" equal to 1 allows a chuzhi request carrying the scanned id; any other
            // value means today's paper was already taken.
            if (code == 1 && UrlUtil.isreceivepaper.equals(url)) {
                if (object.getInteger("isreceive") == 1) {
                    RequestParams parmars = new RequestParams(UrlUtil2.chuzhi);
                    parmars.addBodyParameter("jiziid", content);
                    parmars.addBodyParameter("user_id", ShareUtils.getUserId(MainIndexActivity.this));
                    http.post(this, parmars, this, false);
                } else {
                    Common.showHintDialog(MainIndexActivity.this, "您今天已经领取过了，请明天在来哦！");
                }
            } else if (code == 0 && UrlUtil.isreceivepaper.equals(url)) {
                Common.showHintDialog(this, msg);

            }

            if (code == 1 && UrlUtil2.jijinlist.equals(url)) {
                actives.setAdapter(new ActiveIndexListAdpter(this, object.getJSONArray("list")));
            } else if (code == 0 && UrlUtil2.jijinlist.equals(url)) {
                Common.showHintDialog(this, msg);
            }


            if (code == 1 && UrlUtil2.newsindex.equals(url)) {

                this.newsIndexList = object.getJSONArray("list");
                news.setAdapter(new NewsListAdpter(this, newsIndexList));
            } else if (code == 0 && UrlUtil2.newsindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }


            if (code == 1 && UrlUtil2.recruitlist.equals(url)) {
                shiwus.setAdapter(new ShiwuListAdpter(this, object.getJSONArray("list"), true));
            } else if (code == 0 && UrlUtil2.recruitlist.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            // Code 1 shows the server message. Code 2 means the free paper was already used today,
            // so SubmitPaperActivity opens with the scanned id as "JID".
            if (code == 1 && url.equals(UrlUtil2.getcodexinispay)) {
                Common.showHintDialog(this, msg);
            } else if (code == 2 && url.equals(UrlUtil2.getcodexinispay)) {
                Common.showHintDialog(this, "今天已经领取过纸巾,本次需要付费领取");
                startActivity(new Intent(this, SubmitPaperActivity.class).putExtra("JID", content));
            }

            // Maps "power": "0" goes to identification, "2" to SendApplyActivity, "1" and "3" show
            // pending toasts. Any other state either broadcasts page "second" when checkIndex is
            // 1, or opens SendRenwuActivity when checkIndex is 0 and the state is "4"; other
            // states do nothing.
            if (code == 1 && url.equals(UrlUtil.userinfo)) {
                userState = object.getJSONObject("userInfo").getString("power");
                if (userState.equals("0")) {
                    startActivity(new Intent(MainIndexActivity.this, UserIdentifyActivity.class));
                } else if (userState.equals("2")) {
                    startActivity(new Intent(MainIndexActivity.this, SendApplyActivity.class));

                } else if (userState.equals("1")) {
                    Toast.makeText(MainIndexActivity.this, "认证申请中", Toast.LENGTH_SHORT).show();
                } else if (userState.equals("3")) {
                    Toast.makeText(MainIndexActivity.this, "发布者审核中", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkIndex == 1) {
                        Toast.makeText(MainIndexActivity.this, msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("bababa");
                        intent.putExtra("page", "second");
                        sendBroadcast(intent);
                    } else {
                        if (checkIndex == 0 && userState.equals("4")) {
                            startActivity(new Intent(MainIndexActivity.this, SendRenwuActivity.class));
                        }
                    }
                }
                checkIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two request codes: 9999 from the school picker and REQUEST_CODE_SCAN from scanning.
     * Both checks run independently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The school picker answers with result code 999. The JSON carries the school id under
        // "id" and the name under "name". The choice is saved, and tasks are reloaded for
        // the new school.
        if (requestCode == 9999 && resultCode == 999) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                JSONObject object = JSONObject.parseObject(json);
                if (object != null && !object.isEmpty()) {
                    schoolId = object.getString("id");
                    school.setText(object.getString("name"));
                    ShareUtils.setShoolID(this, schoolId, object.getString("name"));
                    getRenwu();
                }
            }
        }
        if (requestCode == REQUEST_CODE_SCAN) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // 从intent data里面读取解析二维码得到的字符串内容
                    String codedContent = data.getStringExtra("codedContent");
                    // Keeps the text after the first "id=", so "abc?id=42" gives "42". Text
                    // without "id=", or a null string, throws, and the catch shows the failure
                    // dialog.
                    content = codedContent.split("id=")[1];
                    newgetPaper(content);
                    // Shown as soon as the request is posted, before any reply arrives; the
                    // server's answer comes later through the getcodexinispay branch of result.
                    Common.showHintDialog(this, "扫码成功!");
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showHintDialog(this, "扫码失败!");
                }


            }
        }


    }

    /**
     * 新的领取纸巾(验证付费)
     */
    private void newgetPaper(String code) {
        RequestParams rq = new RequestParams(UrlUtil2.getcodexinispay);
        rq.addBodyParameter("jiziid", code);
        rq.addBodyParameter("user_id", ShareUtils.getUserId(MainIndexActivity.this));
        http.post(this, rq, this, true);
    }

    /**
     * Callback from the sign-success popup's button; it calls showScan, the same step taken when
     * signing fails.
     */
    @Override
    public void confirm(int state) {
        showScan();
    }

}
