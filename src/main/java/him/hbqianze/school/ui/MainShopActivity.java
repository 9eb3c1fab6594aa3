/*
 * Runs a shop home screen with a banner carousel on top and a paged product grid for the chosen
 * school below. onInit sizes the banner, attaches an empty view to the grid, reads the stored
 * school and requests the banner and the first product page. Responses for both come back through
 * result, which tells them apart by URL. The fields page and loaded are shared by the pull
 * handlers, getList and result. Picking another school through onActivityResult reloads the grid
 * from page 1.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.MyPagerAdapter;
import him.hbqianze.school.ui.adpter.ProductListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyGridView;
import him.hbqianze.school.ui.views.PopConfirm;
import him.hbqianze.school.ui.views.SquareImageView21;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_shop)
public class MainShopActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>, PopConfirm.ConfirmBackLister {

    @ViewInject(R.id.banner)
    private UltraViewPager banner;
    @ViewInject(R.id.webview)
    private PullToRefreshScrollView scrollView;
    /**
     * Page number sent by the next getList call; result reads it when the response arrives, and
     * page 1 replaces the list while any other page appends to it.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    @ViewInject(R.id.mylist)
    private MyGridView mylist;

    /**
     * Rows shown in the grid. Each successful list response rebuilds the adapter around this
     * array.
     */
    private JSONArray list = new JSONArray();
    @ViewInject(R.id.school)
    private TextView school;
    /**
     * Sent as school_id with every list request and passed to the search screen, so it must be set
     * before getList runs.
     */
    private String schoolcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main", "onCreate: MainShopActivity");
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test", "onResume: "+getLocalClassName());
    }

    protected void onInit() {
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Banner height is half the screen width, for example 1080 px wide gives 540 px tall.
        int h = width / 2;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, h);
        banner.setLayoutParams(linearParams);
        ExitManager.getInstance().addActivity(this);

        // 加载空布局
        LayoutInflater mInflater = LayoutInflater.from(MainShopActivity.this);
        View emptyView = mInflater.inflate(R.layout.activity_none_list1,
                null);
        emptyView.setVisibility(View.VISIBLE);
        // The empty view is added to the grid's parent so it sits in the layout; setEmptyView then
        // shows it whenever the grid's adapter has no rows.
        ViewGroup vg = (ViewGroup) mylist.getParent();
        vg.addView(emptyView);
        mylist.setEmptyView(emptyView);

        school.setText(ShareUtils.getShool(this,true));
        schoolcode = ShareUtils.getShoolID(this,true);
        getBanner();
        getList();
    }

    /**
     * xUtils binds clicks on these ids to this method.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.waimai, R.id.shangpin, R.id.miaosha, R.id.tequan, R.id.youhuiquan, R.id.car, R.id.school,R.id.search})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class)
                        .putExtra("school",schoolcode));
                break;
            case R.id.school:
                // onActivityResult acts on result code 999 and does not check this request code.
                startActivityForResult(new Intent(this, ChooseSchoolActivity.class), 9999);
                break;
            case R.id.waimai:
                // This activity is the popup's callback, and its confirm method does nothing.
                PopConfirm pop = new PopConfirm(this, this);
                pop.setData("敬请期待", "提示");
                pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.id.shangpin:
                startActivity(new Intent(this, ProductListActivity.class));
                break;
            case R.id.miaosha:
                startActivity(new Intent(this, ProductMiaoShaActivity.class));
                break;
            case R.id.tequan:
                startActivity(new Intent(this, TeQuanProductActivity.class));
                break;
            case R.id.youhuiquan:
                startActivity(new Intent(this, YouHuiQuanListActivity.class));
                break;
            case R.id.car:
                startActivity(new Intent(this, ShopCarActivity.class));
                break;

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        page = 1;
        // With loaded at 0, a pull-up made after a failed page-1 load asks for page 1 again, and
        // result then replaces the list rather than appending.
        loaded = 0;
        list = new JSONArray();
        getList();
        getBanner();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again; the
        // response appends to the list. The banner is fetched again on every pull.
        page = loaded + 1;
        getList();
        getBanner();
    }

    public void iniBanner(JSONArray jsonArray) {
        List<View> views = new ArrayList<>();
        // The JSONArray is iterated through a raw cast, so an element that is not a JSONObject
        // throws here; result's catch then swallows it and the banner stays as it was.
        for (JSONObject json : (Iterable<JSONObject>) (Iterable) jsonArray) {
            SquareImageView21 image = new SquareImageView21(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            GlideUtil.show(this, json.getString("image"), image);
            // Only items with a non-empty url get a click handler; onClick treats that url as a
            // product id.
            if (!Common.isNull(json.getString("url"))) {
                image.setOnClickListener(new pagerBannerOnClick(json));
            }
            views.add(image);
        }
        // A new adapter replaces every previous banner page, so each refresh rebuilds the carousel
        // from the latest list.
        banner.setAdapter(new MyPagerAdapter(views));
        banner.initIndicator();
        banner.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.parseColor("#2bf0f7"))
                .setNormalColor(Color.parseColor("#1a6669"))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        banner.getIndicator().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        banner.getIndicator().setMargin(0, 0, 0, 10);
        banner.getIndicator().build();
        // Pages advance every 2000 ms.
        banner.setAutoScroll(2000);

    }

    /**
     * Holds one banner item so its click can open that product.
     */
    public class pagerBannerOnClick implements View.OnClickListener {

        private JSONObject current;

        public pagerBannerOnClick(JSONObject current) {

            this.current = current;
        }

        @Override
        public void onClick(View view) {
            String gid = current.getString("url");
            // A url of "0" marks a product that is off sale, and a toast says so instead of
            // opening it.
            if (!gid.equals("0")) {
                // Writes the id into the banner item held by this listener, so later clicks on the
                // same image send the same changed object.
                current.put("id", gid);
                startActivity(new Intent(MainShopActivity.this, ProductInfoActivity.class).putExtra("info", current.toJSONString()));
            }else{
                Toast.makeText(MainShopActivity.this, "商品已经下架", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void result(String t, String url) {
        try {
            // Called first, so the pull indicator stops even if parsing below throws.
            scrollView.onRefreshComplete();
            JSONObject jsonObject = JSONObject.parseObject(t);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // Code 1 is handled as success and 0 shows the server message; any other code is
            // ignored.
            if (code == 1 && UrlUtil2.goodindex.equals(url)) {
                if (page == 1) {
                    list = jsonObject.getJSONArray("list");
                } else {
                    // Appends the next page to the rows already shown.
                    list.addAll(jsonObject.getJSONArray("list"));
                }
                // Records the page as shown only after success, so a failed load-more is asked for
                // again on the next pull-up.
                loaded = page;
                mylist.setAdapter(new ProductListAdpter(this, list));
            } else if (code == 0 && UrlUtil2.goodindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil2.goodbanner.equals(url)) {
                iniBanner(jsonObject.getJSONArray("list"));
            } else if (code == 0 && UrlUtil2.goodbanner.equals(url)) {
                Common.showHintDialog(this, msg);
            }

        } catch (Exception e) {
            // Exceptions are only printed, so a malformed response leaves list, loaded and the
            // banner unchanged.
            e.printStackTrace();
        }

    }

    /**
     * The popup's confirm has no effect on this screen.
     */
    @Override
    public void confirm(int code) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without setting a result returns no data, and the school stays as it
        // was.
        if (data == null) {
            return;
        }
        // Only result code 999 with a "json" extra holding "id" and "name" changes the school. The
        // new school's list is requested from page 1, so it replaces the old school's rows.
        if (resultCode == 999) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                schoolcode = jsonObject.getString("id");
                school.setText(jsonObject.getString("name"));
                page = 1;
                loaded = 0;
                getList();
            }
        }
    }

    public void getBanner() {
        // The banner request carries no parameters and does not depend on the chosen school.
        RequestParams params = new RequestParams(UrlUtil2.goodbanner);
        http.post(this, params, this, false);
    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("school_id", schoolcode);
        params.addBodyParameter("ishot", "1");
        params.addBodyParameter("type", "2");
        // The page number is sent as a decimal string.
        params.addBodyParameter("page", page + "");
        http.post(this, params, this, false);
    }
}
