/*
 * Shows the user's own lost or found posts in one pull-to-refresh list, switched by two tabs that
 * set type. getList posts type and page to myrecruitlist. xiajias posts a post's id to
 * recruitdown, and both adapters' row callbacks route into it. result sorts answers by url: list
 * pages fill or extend list, and a successful recruitdown resets paging and reloads page 1. Tab
 * switches and pull-down do the same reset, and pull-up asks for loaded plus one.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.DiuShiListAdpter;
import him.hbqianze.school.ui.adpter.ZhaoLingListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements both adapters' callbacks because either adapter may be on screen, depending on type
 * when page 1 arrived.
 */
@ContentView(R.layout.activity_my_send)
public class MySendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, DiuShiListAdpter.Clickback, ZhaoLingListAdpter.ZhaoLingback {
    @ViewInject(R.id.line_diushi)
    private View diushiline;
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    @ViewInject(R.id.line_zhaolin)
    private View zhaolinline;
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    /**
     * Starts at 2, so the first load asks for state 2. onInit does not change the underlines to
     * match.
     */
    private int type = 2;//1挂失 2 招领
    private JSONArray list = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        // The placeholder is added to the list's parent so setEmptyView can show it when the list
        // is empty.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(view.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.diushi, R.id.zhaolin})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Each tab sets type, swaps the underlines, clears paging and reloads page 1, which
            // also picks the matching adapter.
            case R.id.diushi:
                type = 1;
                zhaolinline.setVisibility(View.GONE);
                diushiline.setVisibility(View.VISIBLE);
                page = 1;
                loaded = 0;
                list = new JSONArray();
                getList();
                break;
            case R.id.zhaolin:
                type = 2;
                zhaolinline.setVisibility(View.VISIBLE);
                diushiline.setVisibility(View.GONE);
                page = 1;
                loaded = 0;
                list = new JSONArray();
                getList();
                break;
        }
    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.myrecruitlist);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("state", "" + type);
        params.addBodyParameter("page", "" + page);
        http.post(this, params, this, true);
    }

    /**
     * The row's "id" is sent as "id". A successful answer reloads the whole list from page 1 so
     * the list reflects the change.
     */
    public void xiajias(JSONObject jsonObject) {
        RequestParams params = new RequestParams(UrlUtil2.recruitdown);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", jsonObject.getString("id") + "");
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url) {
        // Called before parsing, so the spinner stops for any answer.
        mylist.onRefreshComplete();
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            if (code == 1 && UrlUtil2.myrecruitlist.equals(url)) {
                if (page == 1) {
                    // Page 1 replaces the array; later pages are added to the array the current
                    // adapter was given.
                    list = jsonObject.getJSONArray("list");
                } else {
                    list.addAll(jsonObject.getJSONArray("list"));
                }
                loaded = page;
                // Later pages are appended and the adapter is told, so the list keeps its place.
                // Page 1 picks the adapter from type at the moment it arrives. Lost and found rows
                // use different layouts and callbacks.
                if (page != 1) {
                    Common.notifyRows(mylist.getRefreshableView());
                } else if (type == 1) {
                    mylist.setAdapter(new DiuShiListAdpter(this, list, this));
                } else {
                    mylist.setAdapter(new ZhaoLingListAdpter(this, list, this));
                }
            } else if (code == 0 && UrlUtil2.myrecruitlist.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // A successful recruitdown reloads without showing msg. Only a Code 0 answer shows it.
            if ((code == 1 && UrlUtil2.recruitdown.equals(url))) {
                page = 1;
                loaded = 0;
                list = new JSONArray();
                getList();
            } else if (code == 0 && UrlUtil2.recruitdown.equals(url)) {
                Common.showHintDialog(MySendActivity.this, msg);
            }
        } catch (Exception e) {
            // Errors from parsing or absent keys are printed, and the screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        getList();
    }

    @Override
    public void xiajia(JSONObject jsonObject) {
        xiajias(jsonObject);
    }

    @Override
    public void ZhaoLingDel(JSONObject jsonObject) {
        // Found-post removal uses the same recruitdown request as the lost-post callback.
        xiajias(jsonObject);
    }
}
