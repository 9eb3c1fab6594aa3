/*
 * Shows the user's orders in a pull-to-refresh list split into three tabs, and lets a row confirm
 * receipt, delete, or open the review and after-sale screens. Every network call goes through
 * http.post with this activity as the callback, so all answers land in result, which tells them
 * apart by their url. The fields state, page, loaded and list are shared by the tab handler, both
 * pull handlers and result. A reset sets page to 1, loaded to 0 and a fresh list, and result
 * either rebuilds the adapter on page 1 or appends on later pages.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.OrderListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Also the adapter's OrderBack listener, so its submit, del, comment and shouhou callbacks arrive
 * here with the row's JSON object.
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, OrderListAdpter.OrderBack {

    @ViewInject(R.id.mylist)
    private PullToRefreshListView mylist;
    @ViewInject(R.id.line_tag1)
    private View tag1;
    @ViewInject(R.id.line_tag2)
    private View tag2;
    @ViewInject(R.id.line_tag3)
    private View tag3;

    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    /**
     * Tab selected, 1 to 3. It is sent as the "state" parameter and handed to each new
     * OrderListAdpter.
     */
    private int state = 1;
    /**
     * Rows on screen. The array is replaced on page 1 and grown in place on later pages.
     */
    private JSONArray list = new JSONArray();
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onInit();
}

    protected void onInit() {
        ExitManager.getInstance().addActivity(this);
        // The placeholder is added to the list's parent so it is in the layout before setEmptyView
        // shows it for an empty list.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup) mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        getList();

    }
    /**
     * Each tab sets state, shows only its own underline, clears paging and loads page 1 of that
     * state.
     */
    @Event(type=View.OnClickListener.class,value ={R.id.back,R.id.tag1,R.id.tag2,R.id.tag3})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tag1:
                state=1;
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.GONE);
                page=1;
                loaded=0;
                list=new JSONArray();
                getList();
                break;
            case R.id.tag2:
                state=2;
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.VISIBLE);
                tag3.setVisibility(View.GONE);
                page=1;
                loaded=0;
                list=new JSONArray();
                getList();
                break;
            case R.id.tag3:
                state=3;
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.VISIBLE);
                page=1;
                loaded=0;
                list=new JSONArray();
                getList();
                break;
        }
    }
    public  void  getList(){
        RequestParams params=new RequestParams(UrlUtil2.myorder);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("state",state+"");
        params.addBodyParameter("page",page+"");
        http.post(MyOrderActivity.this,params,MyOrderActivity.this,true);
    }
    public  void delOrder(JSONObject jsonObject){
        RequestParams params=new RequestParams(UrlUtil2.orderdel);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("orderid",jsonObject.getString("id"));
        http.post(MyOrderActivity.this,params,MyOrderActivity.this,true);
    }
    public  void shouhuo(JSONObject jsonObject){
        RequestParams params=new RequestParams(UrlUtil2.confirm);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("orderid",jsonObject.getString("id"));
        http.post(MyOrderActivity.this,params,MyOrderActivity.this,true);
    }
    @Override
    public void result(String result, String url) {
        // Called before parsing, so the refresh spinner stops for every answer, even one that
        // fails to parse.
        mylist.onRefreshComplete();
        try{
            JSONObject jsonObject= JSONObject.parseObject(result);
            int code=jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");
            if(code==1&&UrlUtil2.myorder.equals(url)){
                if(page==1){
                    list=jsonObject.getJSONArray("list");
                    // A new adapter is built on page 1 so that the current state reaches it.
                    mylist.setAdapter(new OrderListAdpter(this,list,state,this));
                }else{
                    // Later pages go into the same array the adapter was given, and
                    // Common.notifyRows then redraws the rows.
                    list.addAll(jsonObject.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Set only on success: after page 2 arrives, loaded is 2, so the next pull-up asks
                // for page 3.
                loaded=page;
            }else if(code==0&&UrlUtil2.myorder.equals(url)){
                Common.showHintDialog(MyOrderActivity.this,msg);
            }
            // A successful confirm or delete shows the server message and reloads from page 1, so
            // the changed order appears in its new state.
            if((code==1&&(UrlUtil2.confirm.equals(url)||UrlUtil2.orderdel.equals(url)))){
                Common.showHintDialog(MyOrderActivity.this,msg);
                page=1;
                loaded=0;
                list=new JSONArray();
                getList();
            }else if(code==0&&(UrlUtil2.confirm.equals(url)||UrlUtil2.orderdel.equals(url))){
                Common.showHintDialog(MyOrderActivity.this,msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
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

    @Override
    public void submit(JSONObject jsonObject) {
        shouhuo(jsonObject);
    }

    @Override
    public void del(JSONObject jsonObject) {
        delOrder(jsonObject);
    }

    @Override
    public void comment(JSONObject jsonObject) {
        // The row's "id" is copied to "orderid" before the whole row is sent as the "info" extra.
        // This also changes the row object held in list.
        jsonObject.put("orderid",jsonObject.getString("id"));
        startActivity(new Intent(this, OrderPraiseActivity.class).putExtra("info", jsonObject.toJSONString()));
    }

    @Override
    public void shouhou(JSONObject jsonObject) {
        jsonObject.put("orderid",jsonObject.getString("id"));
        startActivity(new Intent(this, OrderApplySaleActivity.class).putExtra("info", jsonObject.toJSONString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Resets and reloads page 1 whenever the screen comes back, so changes made in the review or
     * after-sale screens show. On first start this is a second page-1 request after the one from
     * onInit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onPullDownToRefresh(mylist);
    }
}
