/*
 * Shows a paged, searchable list of one of two item kinds, state 2 or state 1, under an
 * auto-scrolling image banner. The list and the banner each come from a POST request, and both are
 * answered through the shared result callback, which tells them apart by URL. page picks the page
 * to request, loaded records the last page that arrived, and list collects the pages: page 1
 * replaces it, later pages are appended, and the adapter is rebuilt each time. The tabs, the
 * search box's Enter key and pull-down each go back to page 1 before reloading, while pull-up asks
 * for the next page.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.DuiShiListAdpter;
import him.hbqianze.school.ui.adpter.MainShiWuActivtyListAdpter;
import him.hbqianze.school.ui.adpter.MyPagerAdapter;
import him.hbqianze.school.ui.adpter.ShiwuListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_shi_wu)
public class MainShiWuActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

    @ViewInject(R.id.mylist)
    private MyListView mylist;

    @ViewInject(R.id.banner)
    private UltraViewPager banner;


    ShiwuListAdpter shiwuListAdpter;
    DuiShiListAdpter duiShiListAdpter;

    @ViewInject(R.id.webview)
    private PullToRefreshScrollView scrollView;


    @ViewInject(R.id.et_search)
    private EditText et_search;

    /**
     * Page number sent with the next list request; result reads it to choose between replacing and
     * appending.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;

    /**
     * Selects the list that is requested and shown: 2 for the shiwu tab, which is the default, and
     * 1 for the diushi tab. result also uses it to pick the adapter.
     */
    private int state = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main","onCreate: MainShiWuActivity");
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test","onResume: " +this.getLocalClassName());
    }

    protected void onInit() {
        scrollView.setOnRefreshListener(this);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // The shiwu underline starts visible to match the default state of 2.
        shiwuline.setVisibility(View.VISIBLE);
        //设置图片轮播的宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The banner is as wide as the screen and half as tall, so a display 1080 pixels wide
        // gives a banner 540 pixels high.
        int height = width / 2;
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(width, height);
        banner.setLayoutParams(pl);
        ExitManager.getInstance().addActivity(this);
        // An empty-list view is added beside the list and set as its empty view, so it shows until
        // items arrive. The list starts with an adapter over null data.
        View noneView = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        noneView.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(noneView);
        mylist.setEmptyView(noneView);
        mylist.setAdapter(new MainShiWuActivtyListAdpter(this, null));
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键触发搜索

                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    // When Enter is released, the typed text becomes the search keyword and paging
                    // restarts at page 1 with a cleared list. Returning true stops any further
                    // handling of the key.
                    keyword = et_search.getText().toString();
                    list = new JSONArray();
                    page = 1;
                    getList();
                    return true; // 自己处理完回车事件
                }

                return false;
            }
        });
        getBanner();
        getList();

    }

    /**
     * Sent as the name filter. Pull-down clears it, but it is kept across tab switches.
     */
    private String keyword;


    public void getBanner() {
                RequestParams params = new RequestParams(UrlUtil2.renwubanner);
                http.post(this, params, this, false);


    }

    /**
     * All pages received so far for the current state and keyword.
     */
    private JSONArray list = new JSONArray();

    public void getList() {
        // Sends the user id, page, state and keyword; the response reaches result under
        // UrlUtil2.recruitlist.
        RequestParams params = new RequestParams(UrlUtil2.recruitlist);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("state", state + "");
        params.addBodyParameter("name", keyword);
        http.post(this, params, this, true);
    }

    @ViewInject(R.id.shiwuline)
    private View shiwuline;

    @ViewInject(R.id.diushiline)
    private View diushiline;

    @Event(type = View.OnClickListener.class, value = {2131755302, 2131755323, 2131755371, 2131755414, 2131755412})
    private void onclick(View view) {
        // Each tab sets state, swaps which underline is visible, and reloads from page 1 with an
        // emptied list. back closes the screen and tv_fabu opens FaBuIndexActivity.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shiwu:
                state =2;
                shiwuline.setVisibility(View.VISIBLE);
                diushiline.setVisibility(View.GONE);
                page =1;
                list = new JSONArray();
                getList();
                break;
            case R.id.tv_fabu:
                startActivity(new Intent(this, FaBuIndexActivity.class));
                break;
            case R.id.diushi:
                state =1;
                shiwuline.setVisibility(View.GONE);
                diushiline.setVisibility(View.VISIBLE);
                page =1;
                list = new JSONArray();
                getList();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Resets paging and clears the keyword so the refreshed list is unfiltered, then reloads
        // the list and the banner.
        page = 1;
        loaded = 0;
        list = new JSONArray();
        keyword = "";
        getList();
        getBanner();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The next page is appended in result(), and the banner is refetched as well. It is
        // counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        getList();
        getBanner();
    }

    //轮番图
    public void iniBanner(final JSONArray list) {
        List<View> views = new ArrayList<>();
        for (JSONObject obj : list.toArray(new JSONObject[]{})) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            GlideUtil.show(this, obj.getString("image"), imageView, R.drawable.banner_loding, R.drawable.banner_loding);
            if (!Common.isNull(obj.getString("url")))
                imageView.setOnClickListener(new pagerBannerOnClick(obj));
            views.add(imageView);
        }

        banner.setAdapter(new MyPagerAdapter(views));
        banner.initIndicator();
        banner.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL).setFocusColor(Color.parseColor("#2bf0f7"))
                .setNormalColor(Color.parseColor("#1a6669"))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        banner.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).setMargin(0, 0, 0, 10);
        banner.getIndicator().build();
        banner.setAutoScroll(2000);
    }

    /**
     * Copies the banner item's url into its id field, then opens ActivityInfoActivity with the
     * whole item as a JSON string under info.
     */
    public class pagerBannerOnClick implements View.OnClickListener {
        private JSONObject current;

        public pagerBannerOnClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View view) {
            current.put("id", current.getString("url"));
            startActivity(new Intent(MainShiWuActivity.this, ActivityInfoActivity.class).putExtra("info", current.toJSONString()));
        }
    }

    @Override
    public void result(String str, String url) {
            try {
                scrollView.onRefreshComplete();
                JSONObject json = JSONObject.parseObject(str);
                int status = json.getIntValue("Code");
                String msg = json.getString("msg");
                if (status == 1 && UrlUtil2.recruitlist.equals(url)) {
                    //列表
                    if (page == 1)
                        list = json.getJSONArray("list");
                    else
                        list.addAll(json.getJSONArray("list"));
                    loaded = page;
                    // The adapter follows state at the moment the response is handled:
                    // ShiwuListAdpter for 2, DuiShiListAdpter for 1.
                    if(state ==2)
                    {
                        shiwuListAdpter =  new ShiwuListAdpter(this, list, false);
                        mylist.setAdapter(shiwuListAdpter);
                    }
                    else{
                        duiShiListAdpter =  new DuiShiListAdpter(this, list);
                        mylist.setAdapter(duiShiListAdpter);
                    }


                } else if (status == 0 && UrlUtil2.recruitlist.equals(url)) {
                    Common.showHintDialog(this, msg);
                }
                if (status == 1 && UrlUtil2.renwubanner.equals(url)) {
                    //轮播图
                    iniBanner(json.getJSONArray("list"));
                } else if (status == 0 && UrlUtil2.renwubanner.equals(url)) {
                    Common.showHintDialog(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
