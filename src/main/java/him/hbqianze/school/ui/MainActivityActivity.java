/*
 * Shows a paged list fetched from UrlUtil2.jijinlist in a pull-to-refresh list that can be pulled
 * both ways. getList posts the current page through the inherited http helper, and result() either
 * builds a new adapter for page 1 or appends rows for later pages. Pull down resets to page 1,
 * while pull up asks for the page after loaded, which moves forward only when a page arrives with
 * Code 1.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.ActiveIndexListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_active_list)
public class MainActivityActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * Page number sent by the next getList call; the two refresh callbacks set it before each
     * request.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    private ActiveIndexListAdpter activeIndexListAdpter;
    /**
     * Holds the rows given to the adapter on page 1; later pages are added to it in place.
     */
    private JSONArray list = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        Log.d("Main", "onCreate: MainActivityActivity");
        onInit();
    }

    protected void onInit() {
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // The empty view is added to the list's parent layout so it is on screen when setEmptyView
        // shows it for an empty list.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // Loads page 1 at once, since page starts at 1.
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test", "onResume: " + this.getLocalClassName());
    }

    @Event(value = {R.id.back, R.id.list}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.list:
                startActivity(new Intent(this, ActiveListActivity.class));
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.jijinlist);
        // Sent as a string field; for example after pages 1 and 2 have loaded, a pull up sends
        // "3".
        params.addBodyParameter("page", "" + page);
        http.post(this, params, this, false);
    }

    /**
     * Page 1 replaces the list and its adapter; later pages are appended and shown by the same
     * adapter, so the list keeps its place. onRefreshComplete runs first so the pull indicator
     * stops even if parsing throws, and such a failure is only logged.
     */
    @Override
    public void result(String json, String url) {
        try {
            mylist.onRefreshComplete();
            JSONObject job = JSONObject.parseObject(json);
            int code = job.getIntValue("Code");
            String msg = job.getString("msg");
            if (code == 1 && UrlUtil2.jijinlist.equals(url)) {
                // A null adapter also takes this branch, so a later page arriving before any
                // page-1 reply still builds the adapter instead of appending.
                if (page == 1 || activeIndexListAdpter == null) {
                    list = job.getJSONArray("list");
                    activeIndexListAdpter = new ActiveIndexListAdpter(this, list);
                    mylist.setAdapter(activeIndexListAdpter);
                } else {
                    // For example 10 rows already shown plus a page of 10 gives 20 rows in the
                    // same adapter, with the scroll place kept.
                    list.addAll(job.getJSONArray("list"));
                    activeIndexListAdpter.notifyDataSetChanged();
                }
                // Code 0, another code or an exception leaves loaded unchanged.
                loaded = page;
            } else if (code == 0 && UrlUtil2.jijinlist.equals(url)) {
                // Code 0 shows the server's msg in a hint dialog; any other code is ignored.
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Setting loaded to 0 means a pull up after a failed refresh asks for page 1 again.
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
}
