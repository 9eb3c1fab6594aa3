/*
 * Shows a paged news list with pull-to-refresh in both directions and lets the user share or
 * collect an item. Page requests post page and userid to newsindex, and result either replaces or
 * extends the list field held by the adapter. The adapter reports share and like taps through the
 * Shareback callbacks, which store the tapped item in info. The newsshare and newscollect requests
 * read their id from info, and their replies overwrite the counts on every list entry with that
 * id. A share is posted only after the share popup reports completion.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.MainNewsListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_news)
public class MainNewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, MainNewsListAdpter.Shareback {

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private MainNewsListAdpter mainNewsListAdpter;
    /**
     * Page number sent with the next newsindex request; 1 means refresh from the start.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    /**
     * Same array the adapter is given, so edits to its entries show after notifyDataSetChanged.
     */
    private JSONArray list = new JSONArray();
    /**
     * Item last tapped for share or like; its "id" links the follow-up request and its reply to
     * list entries.
     */
    private JSONObject info = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main", "onCreate: MainNewsActivity");
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test", "onResume: " + this.getLocalClassName());
    }

    protected void onInit() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(view);
        // The placeholder is added to the list's parent first, because the empty view has to be in
        // the layout to be shown when the list has no rows.
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH turns on pull-down (refresh) and pull-up (load more).
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.newsindex);
        // Page is sent as a string form field next to the user id.
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        http.post(this, params, this, true);
    }

    public void share() {
        RequestParams params = new RequestParams(UrlUtil2.newsshare);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("id"));
        http.post(this, params, this, true);
    }

    public void like() {
        RequestParams params = new RequestParams(UrlUtil2.newscollect);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("id"));
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url) {
        try {
            // Called before parsing, so the refresh spinner stops for every reply, including
            // share, collect, error and unparsable ones.
            mylist.onRefreshComplete();
            JSONObject obj = JSONObject.parseObject(result);
            int code = obj.getIntValue("Code");
            String msg = obj.getString("msg");
            if (code == 1 && UrlUtil2.newsindex.equals(url)) {

                // Page 1 replaces the list and gets a new adapter. Later pages are appended to the
                // list the adapter holds, so the reading position stays.
                if (page == 1) {
                    list = obj.getJSONArray("list");
                } else {
                    list.addAll(obj.getJSONArray("list"));
                }
                // A null adapter is also rebuilt, covering a later page that arrives before any
                // adapter exists.
                if (page == 1 || mainNewsListAdpter == null) {
                    mainNewsListAdpter = new MainNewsListAdpter(this, list, this);
                    mylist.setAdapter(mainNewsListAdpter);
                } else {
                    mainNewsListAdpter.notifyDataSetChanged();
                }
                // After pages 1 and 2 arrive loaded is 2; if page 3 then returns Code 0 or
                // unparsable text, loaded stays 2 and the next pull-up asks for page 3 again.
                loaded = page;
            } else if (code == 0 && UrlUtil2.newsindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }


            if (code == 1 && UrlUtil2.newsshare.equals(url)) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject itemOBj = list.getJSONObject(i);
                    // Ids are compared as ints, so "7" and 7 match; every entry with the id is
                    // updated, not just the first.
                    if (itemOBj.getIntValue("id") == info.getIntValue("id")) {
                        itemOBj.put("sharecount", obj.getString("sharecount"));
                    }
                }
                // Needs an adapter, which exists once a page has loaded.
                mainNewsListAdpter.notifyDataSetChanged();
            } else if (code == 0 && UrlUtil2.newsshare.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            if (code == 1 && UrlUtil2.newscollect.equals(url)) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject itemOBj = list.getJSONObject(i);
                    if (itemOBj.getIntValue("id") == info.getIntValue("id")) {
                        // Both the new count and the collected flag come from the reply, so the
                        // server's state replaces the local one.
                        itemOBj.put("collectcount", obj.getString("collectcount"));
                        itemOBj.put("iscollect", obj.getString("iscollect"));
                    }
                }
                mainNewsListAdpter.notifyDataSetChanged();
            } else if (code == 0 && UrlUtil2.newscollect.equals(url)) {
                Common.showHintDialog(this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting loaded to 0 means a failed refresh followed by a pull-up asks for page 1
        // again.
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
    public void share(JSONObject info) {
        PopShowShare share = new PopShowShare(this, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Runs only on successful completion; error and cancel post nothing.
                MainNewsActivity.this.share();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        JSONObject obj = new JSONObject();
        obj.put("title", "校呗新闻");
        obj.put("text", "校呗新闻");
        // The shared link is the base URL plus the sharecampusinfo action and this item's id.
        obj.put("url", UrlUtil.base + "action=sharecampusinfo&id=" + info.getString("id"));
        obj.put("image", "http://www.campus-app.example/logo320.png");
        share.setobj(obj);
        share.showAtLocation(mylist, Gravity.CENTER, 0, 0);
        // Set before the user can finish sharing, so the share() request reads this item's id.
        this.info = info;
    }

    @Override
    public void like(JSONObject info) {
        // Stored first because like() reads the id from info.
        this.info = info;
        this.like();
    }
}
