/*
 * Lists activities page by page under a rotating banner, inside a pull-to-refresh scroll view that
 * works in both directions. getList and getBanner post to two different URLs, and the shared
 * result callback tells the replies apart by url. The fields page, loaded, list and keyword carry
 * the paging state across requests: a pull down or a new search starts again at page 1, and a pull
 * up asks for the page after loaded. Tapping a banner with a url opens ActivityInfoActivity for
 * it.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.MainActivtyListAdpter;
import him.hbqianze.school.ui.adpter.MyPagerAdapter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.SquareImageView32;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_activity)
public class ActiveListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    @ViewInject(R.id.mylist)
    private MyListView mylist;
    @ViewInject(R.id.webview)
    private PullToRefreshScrollView scrollView;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.banner)
    private UltraViewPager banner;
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    /**
     * The rows accumulated so far; page 1 replaces it and later pages are appended to it, and a
     * new adapter is built over it after each reply.
     */
    private JSONArray list = new JSONArray();
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
        scrollView.setOnRefreshListener(this);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    /**
     * The banner is sized to half the screen width, so a 1080px-wide display gives a 1080×540
     * banner.
     */
    protected void onInit() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 2);
        banner.setLayoutParams(params);
        ExitManager.getInstance().addActivity(this);
        // The "none" view is added to the list's parent and registered as its empty view, so it
        // shows while the adapter, built here over a null list, has no rows.
        View none = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        none.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(none);
        mylist.setEmptyView(none);
        mylist.setAdapter(new MainActivtyListAdpter(this, null));
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the Enter key's key-up starts a search, so a single press sends one
                // request; the keyword is kept for later pages, and page 1 replaces the list.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    keyword = et_search.getText().toString();
                    list = new JSONArray();
                    page = 1;
                    getList();
                    return true;
                }
                return false;
            }
        });
        getBanner();
        getList();

    }

    public void getBanner() {
        RequestParams params = new RequestParams(UrlUtil2.activeBanner);
        http.post(this, params, this, false);
    }

    /**
     * Sends the current page, the stored user id and the search keyword; the same keyword goes out
     * with every later page until a new search changes it.
     */
    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.activeindex);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("name", keyword);
        http.post(this, params, this, true);
    }

    @Event(value = {R.id.search, R.id.back}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.search:

                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
        getBanner();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again;
        // result() appends whenever page is above 1. The banner is reloaded on every pull as well.
        page = loaded + 1;
        getList();
        getBanner();
    }

    /**
     * Builds one SquareImageView32 per banner item. Only items with a non-empty "url" get a click
     * listener, so the others can't be tapped.
     */
    public void iniBanner(JSONArray image) {
        List<View> imageViews = new ArrayList<View>();
        for (Object item : image) {
            JSONObject json = (JSONObject) item;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            SquareImageView32 image1 = new SquareImageView32(this);
            image1.setLayoutParams(params);
            GlideUtil.show(this, json.getString("banner"), image1);
            if(!Common.isNull(json.getString("url"))){
                image1.setOnClickListener(new pagerBannerOnClick(json));
            }
            imageViews.add(image1);

        }
        banner.setAdapter(new MyPagerAdapter(imageViews));
        banner.initIndicator();
        // The indicator radius is 3dp converted to pixels for the current density, and auto scroll
        // changes the page every 2000 ms.
        banner.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.parseColor("#2bf0f7"))
                .setNormalColor(Color.parseColor("#1a6669"))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        banner.getIndicator().setGravity(Gravity.CENTER | Gravity.BOTTOM);
        banner.getIndicator().setMargin(0, 0, 0, 10);//设置位置的偏移量
        banner.getIndicator().build();
        banner.setAutoScroll(2000);

    }

    @Override
    public void result(String res, String url) {

        try {
            // Called first for every reply, banner or list, whatever the code, so the refresh
            // spinner stops even when a reply fails to parse.
            scrollView.onRefreshComplete();
            JSONObject result = JSONObject.parseObject(res);
            int code = result.getIntValue("Code");
            String msg = result.getString("msg");

            if (code == 1 && UrlUtil2.activeindex.equals(url)) {
                if (page == 1) {
                    list = result.getJSONArray("list");
                } else {
                    list.addAll(result.getJSONArray("list"));
                }
                // loaded only moves when a page actually arrives, which lets onPullUpToRefresh ask
                // again for a page that failed; for example, with loaded at 2, a failed request
                // for page 3 leaves loaded at 2, so the next pull asks for 3 again.
                loaded = page;
                mylist.setAdapter(new MainActivtyListAdpter(this, list));
            }else if(code == 0 && UrlUtil2.activeindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            // Banner replies share this callback, and the url tells the two requests apart.
            if (code == 1 && UrlUtil2.activeBanner.equals(url)) {
                iniBanner(result.getJSONArray("list"));
            } else if (code == 0 && UrlUtil2.activeBanner.equals(url)) {
                Common.showHintDialog(this, msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the banner item's JSON and, on tap, copies its "url" into "id", because
     * ActivityInfoActivity reads "id" from the "info" extra to load the detail.
     */
    public class pagerBannerOnClick implements View.OnClickListener{
        private JSONObject current;

        public pagerBannerOnClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            current.put("id",current.getString("url"));
            startActivity(new Intent(ActiveListActivity.this,ActivityInfoActivity.class).putExtra("info",current.toJSONString()));
        }
    }
}
