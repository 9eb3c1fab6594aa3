/*
 * Shows a pull-to-refresh grid of goods, loaded page by page from goodindex with type "2". onInit
 * sets an empty-state view and a placeholder adapter, then loads page 1. result replaces the list
 * and adapter for page 1, appends for later pages, and records which page arrived. Pulling down
 * starts again at page 1, and pulling up asks for the page after the last one loaded. page, loaded
 * and list are the state these calls share.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.Product1ListAdpter;
import him.hbqianze.school.ui.adpter.ProductListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_list)
public class ProductListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>{
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshGridView mylist;
    /**
     * The page being requested; result reads it to choose between replacing and appending.
     */
    private int page=1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded=1;
    private JSONArray list=new JSONArray();
    @ViewInject(R.id.title)
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit(){
        // The empty view is added to the grid's parent and registered with setEmptyView, so the
        // grid shows it while the adapter has no rows.
        View view= LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) (mylist.getParent())).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // Placeholder over the empty list; the first successful page 1 reply replaces it with a
        // Product1ListAdpter.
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
        params.addBodyParameter("type","2");
        params.addBodyParameter("page",page+"");
        http.post(this,params,this,true);
    }

    @Override
    public void result(String result, String action) {
        try {
            // Runs before parsing, so the refresh indicator stops on every reply, even a failed or
            // malformed one.
            mylist.onRefreshComplete();
            JSONObject object = JSONObject.parseObject(result);
            int cod = object.getIntValue("Code");
            String msg = object.getString("msg");
            if (cod == 1&& UrlUtil2.goodindex.equals(action)) {
                // Page 1 replaces the list and its adapter; later pages are appended to what is
                // already loaded, and the grid keeps its place.
                if (page == 1) {
                    list=object.getJSONArray("list");
                    mylist.setAdapter(new Product1ListAdpter(this,list));
                }else {
                    list.addAll(object.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Only a successful reply moves loaded. Example: after pages 1 and 2, loaded is 2;
                // if page 3 fails, it stays 2 and the next pull-up asks for 3 again.
                loaded=page;
            }else if (cod == 0 && UrlUtil2.goodindex.equals(action)) {
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Page 1 makes result replace the adapter. loaded is zeroed so that a pull-up sent before
        // this reply arrives asks for page 1.
        page=1;
        loaded=0;
        list=new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getList();
    }
}
