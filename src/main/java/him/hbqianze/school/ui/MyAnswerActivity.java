/*
 * Shows the user's answers in a paged, pull-to-refresh list. getList posts the user id and the
 * current page to the myanswer endpoint. result either replaces the list (page 1) or appends to
 * it, then sets a new AnswerListAdpter over the whole list. page holds the page being requested
 * and loaded holds the last page that arrived. onResume and pull-down reset to page 1, and pull-up
 * asks for loaded + 1.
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
import him.hbqianze.school.ui.adpter.AnswerListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_answer)
public class MyAnswerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * The page sent with the next request; result reads it again to choose between replacing the
     * list and appending to it.
     */
    private int page=1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded=1;
    private JSONArray list =  new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    /**
     * Sets up the empty-state view and both pull directions; the first request comes from
     * onResume, not from here.
     */
    protected void onInit(){
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup)mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from page 1, which replaces the list.
        page=1;
        getList();
    }

    @Event(
            value = {R.id.back},
            type = View.OnClickListener.class
    )
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    public void getList(){
        RequestParams params = new RequestParams(UrlUtil2.myanswer);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("page", page+"");
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result,String url) {
        // Ends the pull spinner before parsing, so it stops on any reply.
        mylist.onRefreshComplete();
        try {
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if (code==1&&UrlUtil2.myanswer.equals(url)){
                // page 1 replaces the list and any other page appends to it, judged by page at the
                // moment the reply arrives.
                if (page==1){
                    list = json.getJSONArray("list");
                }else {
                    list.addAll(json.getJSONArray("list"));
                }
                // loaded advances only on a Code 1 reply, so a failed page leaves it unchanged.
                loaded=page;
                // A new adapter is set on each reply, over every row collected so far.
                mylist.setAdapter(new AnswerListAdpter(this,list));
            }else if (code==0&&UrlUtil2.myanswer.equals(url)){
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page and list are reset before the request, so a failed refresh leaves the old
        // adapter over an emptied list field, and the next load-more asks for page 1 again.
        page=1;
        loaded=0;
        list =  new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getList();
    }
}
