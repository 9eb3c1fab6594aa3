/*
 * Paged withdrawal history with pull-to-refresh at both ends of the list. getList posts the
 * current page number. result either replaces the list (page 1) or appends to the shared JSONArray
 * and notifies the rows, then records that page as loaded. Pull-down resets to page 1 and pull-up
 * asks for loaded + 1, so page and loaded together decide what the next request fetches.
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
import him.hbqianze.school.ui.adpter.TiXianListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ti_xian_list)
public class TiXianListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * Page number sent by the next getList call, set by the two refresh handlers.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    /**
     * Rows behind the adapter; every page after the first is appended to this same array.
     */
    private JSONArray list = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(TiXianListActivity.this);
        onInit();
    }

    protected void onInit() {
        // The empty view is added to the list's parent, so it can be shown in the list's place
        // while there are no rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        emptyView.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(emptyView);
        mylist.setEmptyView(emptyView);
        mylist.setOnRefreshListener(this);
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // The request goes out before the empty adapter is set, and a successful page-1 reply
        // later replaces that adapter.
        getList();
        mylist.setAdapter(new TiXianListAdpter(TiXianListActivity.this, null));
    }

    @Event(type = View.OnClickListener.class,value = R.id.back)
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;

        }
    }


    public void getList(){
        RequestParams params = new RequestParams(UrlUtil2.withdrawlist);
        params.addBodyParameter("userid",ShareUtils.getUserId(TiXianListActivity.this));
        params.addBodyParameter("page",page+"");
        http.post(TiXianListActivity.this,params,this,true);
    }

    @Override
    public void result(String result, String url) {
        // The refresh indicator is stopped first, so it stops whether the reply succeeded, failed
        // or could not be parsed.
        mylist.onRefreshComplete();
        JSONObject object;
        try {
            object = JSONObject.parseObject(result);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            if(code == 1 && UrlUtil2.withdrawlist.equals(url)){
                // Page 1 replaces the list and its adapter. Later pages append to it and the
                // adapter is told, so the list keeps its place.
                if(page == 1) {
                    list = object.getJSONArray("list");
                    mylist.setAdapter(new TiXianListAdpter(TiXianListActivity.this,list));
                }else{
                    list.addAll(object.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                loaded = page;
            }else if (code == 0 && UrlUtil2.withdrawlist.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        // With loaded at 0, if this page-1 request fails, the next pull-up asks for page 1 again
        // rather than page 2.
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
