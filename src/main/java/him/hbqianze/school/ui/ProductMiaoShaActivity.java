/*
 * Lists goods from goodindex with type "3" in a pull-to-refresh list, one page per request. onInit
 * installs an empty-state view and a placeholder ProductListAdpter, then requests page 1. result
 * swaps in a MiaoShaListAdpter for page 1 or appends later pages to the shared list, and marks the
 * page as loaded. Pull-down restarts from page 1, and pull-up continues from the last loaded page.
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
import him.hbqianze.school.ui.adpter.MiaoShaListAdpter;
import him.hbqianze.school.ui.adpter.ProductListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_miao_sha)
public class ProductMiaoShaActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * The page in flight; result checks it to decide whether to replace or append.
     */
    private int page=1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded=1;
    private JSONArray list=new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit(){
        // Added beside the list in its parent and set as the empty view, so it shows while there
        // are no rows.
        View view= LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) (mylist.getParent())).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH lets the list be pulled from either end; each direction calls one of the two
        // refresh callbacks below.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // A different adapter class than the one result installs; it only covers the time before
        // the first reply.
        mylist.setAdapter(new ProductListAdpter(this,list));
        getList();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getList(){
        RequestParams params= new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("school_id",ShareUtils.getShoolID(this,true));
        params.addBodyParameter("type","3");
        params.addBodyParameter("page",page+"");
        http.post(this,params,this,true);
    }

    @Override
    public void result(String result, String action) {
        try {
            // Done before parsing, so the pull indicator is released even when the reply cannot be
            // used.
            mylist.onRefreshComplete();
            JSONObject object = JSONObject.parseObject(result);
            int cod = object.getIntValue("Code");
            String msg = object.getString("msg");
            if (cod == 1&& UrlUtil2.goodindex.equals(action)) {
                // The first page replaces the list and its adapter, and every further page is
                // appended to it in place, so the list keeps its place.
                if (page == 1) {
                    list=object.getJSONArray("list");
                    mylist.setAdapter(new MiaoShaListAdpter(this,list));
                }else {
                    list.addAll(object.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Failures leave loaded alone. For example, with loaded at 3 and page 4 failing,
                // the next pull-up requests 4 again.
                loaded=page;
            }else if (cod == 0 && UrlUtil2.goodindex.equals(action)) {
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        // Zeroing loaded means a pull-up before the page 1 reply also asks for page 1.
        loaded=0;
        list=new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getList();
    }



}
