/*
 * Pages through the reviews of the product whose id arrives in the "id" extra, posting goodseva
 * with that id and a page number. There is no adapter until the first reply; result then sets a
 * Praise2ListAdpter for page 1 or appends later pages, and keeps the title count in step.
 * Pull-down starts again at page 1, and pull-up asks for the page after the last loaded one.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.Praise2ListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_praise_list)
public class ProductPraiseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private int page=1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded=1;
    /**
     * Taken once from the intent in onCreate and sent with every page request.
     */
    private String goodsid;
    private JSONArray list=new JSONArray();
    @ViewInject(R.id.title)
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        goodsid=this.getIntent().getStringExtra("id");
        // Added next to the list in its parent and set as its empty view, so it shows while there
        // are no reviews.
        View view= LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) (mylist.getParent())).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH enables pulling from the top and the bottom, which call the two refresh methods
        // below.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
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
        RequestParams params= new RequestParams(UrlUtil2.goodseva);
        params.addBodyParameter("goodsid",goodsid);
        params.addBodyParameter("page",page+"");
        http.post(this,params,this,true);
    }

    @Override
    public void result(String result, String action) {
        try {
            // Stops the refresh indicator before anything else, so it ends even when parsing
            // fails.
            mylist.onRefreshComplete();
            JSONObject object = JSONObject.parseObject(result);
            int cod = object.getIntValue("Code");
            String msg = object.getString("msg");
            if (cod == 1&& UrlUtil2.goodseva.equals(action)) {
                // Page 1 replaces the list and its adapter; later pages are appended in place.
                if (page == 1) {
                    list=object.getJSONArray("list");
                    mylist.setAdapter(new Praise2ListAdpter(this,list));
                }else {
                    list.addAll(object.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Only successful pages advance loaded. Example: with loaded at 2 and page 3
                // failing, the next pull-up requests 3 again.
                loaded=page;
                // The count is the number of reviews loaded so far. If pages of 10 and 7 rows have
                // arrived, the title shows 17.
                title.setText("评价列表("+list.size()+")");
            }else if (cod == 0 && UrlUtil2.goodseva.equals(action)) {
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        // With loaded at 0, a pull-up sent before the page 1 reply arrives also asks for page 1.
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
