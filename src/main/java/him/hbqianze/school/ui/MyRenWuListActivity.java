/*
 * Lists tasks chosen by the "flag" extra in a pull-to-refresh list that loads more pages on
 * pull-up. getList posts the user id, flag and page to mytaskcan with this activity as the
 * callback. result then fills or extends list and records the page in loaded. Pull-down resets
 * page to 1 and loaded to 0 and reloads; pull-up asks for loaded plus one.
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
import him.hbqianze.school.ui.adpter.MyRenwuListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_ren_wu_list)
public class MyRenWuListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private int flag = 1;//1接受  2 请别人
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
        // Defaults to -1 when the extra is absent, and that value is then sent as "state" and
        // passed to the adapter unchanged.
        flag = getIntent().getIntExtra("flag", -1);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH allows pull-down to reload and pull-up to fetch the next page.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();
    }

    public void getList() {
        // This endpoint takes the key "user_id", where the order and post lists send "userid".
        RequestParams params = new RequestParams(UrlUtil.mytaskcan);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("state", "" + flag);
        params.addBodyParameter("page", "" + page);
        http.post(this, params, this, true);
    }

    @Event(type = View.OnClickListener.class, value = R.id.back)
    private void onclick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void result(String result, String url) {
        try {
            // Placed first in the try, so the spinner stops before any parse error can skip it.
            mylist.onRefreshComplete();
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            if (code == 1 && UrlUtil.mytaskcan.equals(url)) {
                // page 1 replaces the list with "tasklist" and builds the adapter with the flag;
                // later pages are appended and the adapter is told, so the list keeps its place.
                if (page == 1) {
                    list = jsonObject.getJSONArray("tasklist");
                    mylist.setAdapter(new MyRenwuListAdpter(this,list,flag));
                } else {
                    list.addAll(jsonObject.getJSONArray("tasklist"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Recorded only when Code is 1. A Code 0 answer shows msg and leaves loaded as it
                // was.
                loaded = page;
                mylist.setVisibility(View.VISIBLE);
            } else if (code == 0 && UrlUtil.mytaskcan.equals(url)) {
                Common.showHintDialog(MyRenWuListActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Drops the old rows and restarts paging, so the next answer counts as page 1 and rebuilds
        // the adapter with the current flag.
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
