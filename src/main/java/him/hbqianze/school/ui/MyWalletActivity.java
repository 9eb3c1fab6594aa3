/*
 * Shows the wallet balance and a paged income or expense list inside a pull-to-refresh scroll
 * view. getList posts page and type to mymoney. getUserInfo runs on every resume and posts to
 * userinfo to refresh the saved user data and the balance text. result tells the answers apart by
 * url and keeps page, loaded and list in step, like the other list screens. The tabs and pull-down
 * reset paging and reload page 1, and pull-up asks for loaded plus one.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.MyWalletListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.MyListView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.yues)
    private TextView yue;
    @ViewInject(R.id.views)
    private View views;
    @ViewInject(R.id.line_zhichu)
    private View zhichu;
    @ViewInject(R.id.line_shouru)
    private View shouru;
    @ViewInject(R.id.scrollView)
    private PullToRefreshScrollView scrollView;

    /**
     * 0 selects the income tab and 1 the expense tab. It is set from the "type" extra and by the
     * tabs, and sent as "state".
     */
    private int type;//0收入，1支出
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    private JSONArray list = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        // BOTH lets pull-down reload and pull-up fetch the next page.
        scrollView.setOnRefreshListener(this);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) myListView.getParent()).addView(view);
        myListView.setEmptyView(view);
        // Any value other than 1 shows the income underline, including the 0 read when the extra
        // is absent.
        type = getIntent().getIntExtra("type", 0);
        // mutate gives this view its own drawable, so the alpha of 50 out of 255, about 20%
        // opaque, does not change other views sharing that background.
        views.getBackground().mutate().setAlpha(50);
        if (type == 1) {
            zhichu.setVisibility(View.VISIBLE);
            shouru.setVisibility(View.GONE);
        } else {
            zhichu.setVisibility(View.GONE);
            shouru.setVisibility(View.VISIBLE);
        }
        // Shows the stored balance at once. The userinfo request from onResume replaces it when
        // its answer comes.
        yue.setText(ShareUtils.getYue(this));
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, so the balance is refreshed after the
        // withdrawal screen closes.
        getUserInfo();
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(MyWalletActivity.this, params, MyWalletActivity.this, true);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.zhichu, R.id.shouru, R.id.views})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zhichu:
                type = 1;
                zhichu.setVisibility(View.VISIBLE);
                shouru.setVisibility(View.GONE);
                page = 1;
                loaded = 0;
                list = new JSONArray();
                getList();
                break;
            case R.id.shouru:
                zhichu.setVisibility(View.GONE);
                shouru.setVisibility(View.VISIBLE);
                type = 0;
                page = 1;
                loaded = 0;
                list = new JSONArray();
                getList();
                break;
            case R.id.views:

                // The translucent area opens TiXainActivity.
                startActivity(new Intent(this, TiXainActivity.class));

                break;
        }
    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.mymoney);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("state", "" + type);
        http.post(MyWalletActivity.this, params, MyWalletActivity.this, true);
    }

    @Override
    public void result(String result, String url) {
        try {
            // Stops the spinner for every answer, inside the try so a failure here is also caught.
            scrollView.onRefreshComplete();
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            if (code == 1 && UrlUtil2.mymoney.equals(url)) {
                if (page == 1) {
                    list = jsonObject.getJSONArray("list");
                } else {
                    list.addAll(jsonObject.getJSONArray("list"));
                }
                loaded = page;
                // A new adapter over the whole accumulated list is set after every successful
                // page, rather than notifying the existing one.
                myListView.setAdapter(new MyWalletListAdpter(this, list, type));
            } else if (code == 0 && UrlUtil2.mymoney.equals(url)) {
                Common.showHintDialog(MyWalletActivity.this, msg);
            }
            if (code == 1 && UrlUtil.userinfo.equals(url)) {
                // The "userInfo" object is saved under "userinfo" before the balance is read back
                // with ShareUtils.getYue.
                SharedPreferencesUtils.setParam(this, "userinfo", jsonObject.getJSONObject("userInfo").toJSONString());
                yue.setText(ShareUtils.getYue(this));
            } else if (code == 0 && UrlUtil.userinfo.equals(url)) {
                Common.showHintDialog(MyWalletActivity.this, msg);
            } else if (code == 2 && UrlUtil.userinfo.equals(url)) {
                Toast.makeText(this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
