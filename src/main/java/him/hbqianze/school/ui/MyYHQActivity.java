/*
 * Shows the current user's records from UrlUtil.myyhqlist in a list that loads more in both pull
 * directions. onInit sets up an empty view and this activity as the refresh listener, then fetches
 * page 1. Each fetch goes through getList with the current page. The answer comes back to result,
 * which replaces the rows for page 1 and appends them for later pages. The fields page, loaded and
 * list are shared by these steps: pull-down resets all three, and pull-up works out page from
 * loaded.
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
import him.hbqianze.school.ui.adpter.YHQListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_yhq)
public class MyYHQActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * Page number sent by the next getList call; result also reads it to choose between replacing
     * and appending rows.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    /**
     * Rows shown in the list; pull-down resets it, and the server's array replaces it when page 1
     * arrives.
     */
    private JSONArray list = new JSONArray();

    protected void onInit() {
        // The placeholder is added to the list's parent first so it is in the view tree;
        // setEmptyView then shows it only while the adapter has no rows.
        View nonelist = LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        nonelist.setVisibility(View.VISIBLE);
        ((ViewGroup)mylist.getParent()).addView(nonelist);
        mylist.setEmptyView(nonelist);
        mylist.setOnRefreshListener(this);
        // BOTH turns on pull-down and pull-up, which call the two refresh callbacks below.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();
    }
    @Event(type = View.OnClickListener.class, value = R.id.back)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    public void getList() {
        RequestParams params = new RequestParams(UrlUtil.myyhqlist);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("page",""+page);
        http.post(this, params, this,true);
    }


    @Override
    public void result(String result, String method) {
        try {
            // Stopped before parsing, so the refresh spinner ends even when the body fails to
            // parse or reports an error.
            mylist.onRefreshComplete();
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // The method check drops answers meant for other URLs.
            if (code == 1 && UrlUtil.myyhqlist.equals(method)) {
                if (page == 1) {
                    list = jsonObject.getJSONArray("list");
                    mylist.setAdapter(new YHQListAdpter(this, list));
                } else {
                    // Later pages extend the same array the adapter was built on, so no new
                    // adapter is needed.
                    list.addAll(jsonObject.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Set only after a successful page: page 3 arriving sets loaded to 3, so the next
                // pull-up asks for 4.
                loaded = page;
            } else if (code == 0 && UrlUtil.myyhqlist.equals(method)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        // With loaded at 0, a pull-up before page 1 arrives asks for page 0 + 1 = 1 again instead
        // of page 2.
        loaded=0;
        list = new JSONArray();
        getList();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getList();
    }
}
