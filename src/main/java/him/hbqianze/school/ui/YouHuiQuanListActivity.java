/*
 * Shows the current user's coupons for the stored school in a pull-to-refresh list, fetched one
 * page at a time. onInit wires the empty view, both refresh directions and an adapter, then
 * requests page 1. result parses each reply and rebuilds the adapter over the accumulated
 * JSONArray. Pull-down resets page and list before calling getList, while pull-up only advances
 * page, so page and list together decide whether a reply replaces or extends what is shown.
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
import him.hbqianze.school.ui.adpter.YouHuiQuanListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_you_hui_quan_list)
public class YouHuiQuanListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>  {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    /**
     * Page number sent with the next request; when it is 1, a successful reply replaces the list
     * instead of appending to it.
     */
    private int page=1;
    private JSONArray list=new JSONArray();
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }
    protected void onInit(){
        // The empty view is added to the list's own parent, so it sits beside the list and is
        // shown while the adapter has no rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        emptyView.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(emptyView);
        mylist.setEmptyView(emptyView);
        mylist.setOnRefreshListener(this);
        // BOTH enables pull-down (start again from page 1) and pull-up (load the next page).
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        YouHuiQuanListAdpter adpter=new YouHuiQuanListAdpter(this,list);
        mylist.setAdapter(adpter);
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

    //优惠券列表接口
    public void getList() {
        RequestParams requestParams = new RequestParams(UrlUtil2.couponlist);
        requestParams.addBodyParameter("userid", ShareUtils.getUserId(this));
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("school_id", ShareUtils.getShoolID(this,true));
        http.post(this,requestParams,this,true);
    }
    @Override
    public void result (String ret,String url){
        try {
            // Stops the refresh indicator first, so it ends even when the reply is an error or
            // fails to parse.
            mylist.onRefreshComplete();
            JSONObject response=JSONObject.parseObject(ret);
            int c=response.getIntValue("Code");
            String hint=response.getString("msg");
            // Code 1 from the coupon URL means success, and Code 0 shows the server's msg in a
            // dialog. Other codes or URLs are ignored, and any exception while parsing is only
            // printed.
            if (c==1&&UrlUtil2.couponlist.equals(url)){
                // Page 1 takes the returned array as the whole list; later pages are appended,
                // e.g. after pages 1, 2 and 3 the list holds their rows in that order.
                if (page==1){
                    list=response.getJSONArray("list");
                }else {
                    list.addAll(response.getJSONArray("list"));
                }
                // A fresh adapter is set on each success because list may now be a different array
                // object from the one the previous adapter was given.
                YouHuiQuanListAdpter adpter=new YouHuiQuanListAdpter(this,list);
                mylist.setAdapter(adpter);
            }else if (c==0&&UrlUtil2.couponlist.equals(url)){
                Common.showHintDialog(this,hint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        list=new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page+= 1;
        getList();
    }
}
