/*
 * Lists goods from the goodindex endpoint with type 1 in a pull-to-refresh grid, one page at a
 * time. getList posts the current page with the user and school ids. result puts page 1 into a new
 * adapter or appends later pages, then records the page in loaded. Pulling down starts over from
 * page 1 and pulling up asks for loaded + 1, so a failed request leaves loaded where it was and
 * the same page is asked for next time.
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

@ContentView(R.layout.activity_te_quan_product)
public class TeQuanProductActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>{
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshGridView mylist;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Page number sent by the next getList call.
     */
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
        LayoutInflater inflater = LayoutInflater.from(this);
        // Empty-state layout that the grid shows while it has no items.
        View none = inflater.inflate(R.layout.activity_none_list1, null);
        none.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(none);
        mylist.setEmptyView(none);
        mylist.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up loading, which reach the two
        // OnRefreshListener2 methods below.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // ProductListAdpter only fills the grid until page 1 arrives; result then swaps in
        // Product1ListAdpter.
        mylist.setAdapter(new ProductListAdpter(this,list));
        getList();
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * type is fixed at 1 for this screen; the reply comes back to result, which matches it by
     * UrlUtil2.goodindex.
     */
    public void getList(){
        RequestParams params = new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("school_id", ShareUtils.getShoolID(this,true));
        params.addBodyParameter("type", "1");
        params.addBodyParameter("page", page+"");
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url1) {
        try{
            // Stops the refresh indicator before parsing, so it stops even when the reply fails to
            // parse or reports an error.
            mylist.onRefreshComplete();
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if(code == 1 && UrlUtil2.goodindex.equals(url1)){
                // Page 1 replaces the list and its adapter. Later pages append to it and the
                // adapter is told, so the grid keeps its place.
                if(page == 1){
                    list = json.getJSONArray("list");
                    mylist.setAdapter(new Product1ListAdpter(this,list));
                }else {
                    list.addAll(json.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Only a successful reply moves loaded; on code 0 or an exception it keeps the
                // last page shown.
                loaded = page;
            }else if(code == 0 && UrlUtil2.goodindex.equals(url1)){
                Common.showHintDialog(this, msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // loaded goes to 0 so that, if the page 1 reply fails, a pull-up asks for page 1 again.
        // The grid keeps its old adapter until that reply arrives.
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        // For example, after pages 1 and 2 have arrived, loaded is 2 and this asks for 3; if that
        // reply fails, the next pull asks for 3 again.
        getList();
    }
}
