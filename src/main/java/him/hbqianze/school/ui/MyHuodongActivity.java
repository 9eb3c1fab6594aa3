/*
 * Shows the user's activities as a paged list from the myactivity address, with pull-down to
 * reload and pull-up to load more. onInit sets up the empty view and fetches page 1. getList posts
 * the current page, and result either replaces the list or appends to it depending on that page.
 * page and loaded together track what to ask for next, and loaded moves only when a page arrives.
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
import him.hbqianze.school.ui.adpter.MainActivtyListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_huodong)
public class MyHuodongActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;

    /**
     * Page to request next; getList sends it, and result reads it to choose between replacing and
     * appending.
     */
    private int page=1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded=1;
    private MainActivtyListAdpter mainActivtyListAdpter;
    private JSONArray list=new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitManager.getInstance().addActivity(this);
        onInit();
    }
    protected void onInit()
    {
        // The placeholder is attached to the list's parent so setEmptyView can show it while the
        // list has no rows.
        View emp = LayoutInflater.from(MyHuodongActivity.this).inflate(R.layout.activity_none_list1, null);
        emp.setVisibility(View.VISIBLE);
        ((ViewGroup)(mylist.getParent())).addView(emp);
        mylist.setEmptyView(emp);
        mylist.setOnRefreshListener(this);
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();
    }
    @Event(type = View.OnClickListener.class,value = {R.id.back})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

        }
    }
    public void getList()
    {
        RequestParams params=new RequestParams(UrlUtil.myactivity);
        params.addBodyParameter("userid",ShareUtils.getUserId(MyHuodongActivity.this));
        params.addBodyParameter("page", "" + page);
        http.post(MyHuodongActivity.this,params,MyHuodongActivity.this,true);
    }

    @Override
    public void result(String res, String url) {
        try {
            mylist.onRefreshComplete();
            JSONObject jb=JSONObject.parseObject(res);
            int Code=jb.getIntValue("Code");
            String msg=jb.getString("msg");
            if(Code==1&&(UrlUtil.myactivity.equals(url))){
                // Page 1 replaces list and its adapter. Later pages append to it and the same
                // adapter shows them, so the list keeps its place.
                if(page==1||mainActivtyListAdpter==null){
                    list=jb.getJSONArray("list");
                    mainActivtyListAdpter=new MainActivtyListAdpter(MyHuodongActivity.this,list);
                    mylist.setAdapter(mainActivtyListAdpter);
                }
                else{
                    list.addAll(jb.getJSONArray("list"));
                    mainActivtyListAdpter.notifyDataSetChanged();
                }
                // For example, after pages 1 and 2 arrive, loaded is 2 and the next pull-up asks
                // for page 3.
                loaded=page;
            }
            else if(Code==0&&(UrlUtil.myactivity.equals(url))){
                Common.showHintDialog(MyHuodongActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        page=1;
        loaded=0;
        // The array is emptied and loaded set to 0, so a pull-up before the reply asks for page 1
        // again.
        list=new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getList();
    }
}
