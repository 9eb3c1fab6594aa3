/*
 * Lists the user's saved items on two tabs, goods (type 1) and campus news (type 2), paged from
 * the server and editable in place. Each tab click, resume or pull-down resets page to 1 and posts
 * goods or news. result installs a new adapter for page 1 and appends later pages to the same
 * array. The del button toggles an edit flag that the adapters receive when they are built. Their
 * delete callbacks post collectdelete for the active type, after which the current tab reloads
 * from page 1.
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
import him.hbqianze.school.ui.adpter.LikeNewsListAdpter;
import him.hbqianze.school.ui.adpter.LikeProductListAdpter;
import him.hbqianze.school.ui.adpter.MainNewsListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, MainNewsListAdpter.Shareback, LikeProductListAdpter.LikeProductBack,LikeNewsListAdpter.LikeNewsBack {
   /**
    * The two underline views are always set as a pair, one visible and one gone, to mark which tab
    * is active.
    */
   @ViewInject(R.id.line_zhaolin)
   private View zhaolin;
    @ViewInject(R.id.line_diushi)
    private View duishi;

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private LikeProductListAdpter likeProductListAdpter;
    private LikeNewsListAdpter likeNewsListAdpter;
    /**
     * Page to request next; goods and news send it, and result reads it to choose between
     * replacing and appending.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    private int type=1;  //1为招领失物，2为校园新闻
    @ViewInject(R.id.del)
    private TextView del;
    /**
     * Edit mode flag; the adapters take it at construction, so changing it means building new
     * ones.
     */
    private  boolean dels=false;
    private JSONArray news=new JSONArray();
    private JSONArray pros=new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        // The empty placeholder is added to the list's parent so setEmptyView can show it in place
        // of the list when there are no rows.
        View emp = LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.activity_none_list1, null);
        emp.setVisibility(View.VISIBLE);
        ((ViewGroup) (mylist.getParent())).addView(emp);
        mylist.setEmptyView(emp);
        mylist.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up load-more, which arrive in the two refresh
        // callbacks.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        likeNewsListAdpter=new LikeNewsListAdpter(MyCollectActivity.this,news,dels,this);

        likeProductListAdpter=new LikeProductListAdpter(MyCollectActivity.this,pros,dels,this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground shows the goods tab again from page 1.
        type=1;
        page=1;
        // loaded 0 means nothing is shown yet, so a pull-up before the reply computes page 0+1 and
        // asks for page 1.
        loaded=0;
        goods();
        zhaolin.setVisibility(View.VISIBLE);
        duishi.setVisibility(View.GONE);
    }
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.zhaolin,R.id.diushi,R.id.del})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.zhaolin:
                type=1;
                page=1;
                loaded=0;
                pros=new JSONArray();
                // Switching tabs clears the array and restarts paging; the page-1 reply then
                // replaces this adapter with a new one over the fresh data.
                mylist.setAdapter(likeProductListAdpter);
                zhaolin.setVisibility(View.VISIBLE);
                duishi.setVisibility(View.GONE);
                goods();
                break;
            case R.id.diushi:
                type=2;
                page=1;
                loaded=0;
                news=new JSONArray();
                zhaolin.setVisibility(View.GONE);
                duishi.setVisibility(View.VISIBLE);
                mylist.setAdapter(likeNewsListAdpter);
                news();
                break;
            case R.id.del:

                // Toggles between edit and normal, so pressing twice restores dels to false and
                // the original label.
                if (!dels){
                    del.setText("取消");
                    dels=true;
                }else{
                    del.setText("编辑");
                    dels=false;
                }
                // Only the adapter for the visible tab is rebuilt, over its current array, so
                // loaded rows stay in view with the new flag.
                if(type==1){
                    likeProductListAdpter=new LikeProductListAdpter(MyCollectActivity.this,pros,dels,this);
                    mylist.setAdapter(likeProductListAdpter);
                }else{
                    likeNewsListAdpter=new LikeNewsListAdpter(MyCollectActivity.this,news,dels,this);
                    mylist.setAdapter(likeNewsListAdpter);
                }
                break;
        }
    }

    public  void goods(){
        RequestParams requestParams=new RequestParams(UrlUtil2.goodscollect);
        requestParams.addBodyParameter("userid",ShareUtils.getUserId(MyCollectActivity.this));
        requestParams.addBodyParameter("page", "" + page);
        http.post(MyCollectActivity.this,requestParams,MyCollectActivity.this,true);
    }
    public  void collectdelete(JSONObject obj){
        RequestParams requestParams=new RequestParams(UrlUtil2.collectdelete);
        requestParams.addBodyParameter("userid",ShareUtils.getUserId(MyCollectActivity.this));
        requestParams.addBodyParameter("id",""+obj.getString("id"));
        // type tells the server which collection the id belongs to, so a delete targets the tab
        // being shown.
        requestParams.addBodyParameter("type",""+type);
        http.post(MyCollectActivity.this,requestParams,MyCollectActivity.this,true);
    }
    public void news(){
        RequestParams requestParams=new RequestParams(UrlUtil2.campuscollect);
        requestParams.addBodyParameter("userid",ShareUtils.getUserId(MyCollectActivity.this));
        requestParams.addBodyParameter("page", "" + page);
        http.post(MyCollectActivity.this,requestParams,MyCollectActivity.this,true);
    }
    @Override
    public void result(String result, String url) {
        // Called before parsing so the pull indicator stops even when the reply fails or is not
        // JSON.
        mylist.onRefreshComplete();   //刷新完成
        try {
            JSONObject jb = JSONObject.parseObject(result);
            int Code = jb.getIntValue("Code"); //错误标识，1表示成功
            String msg = jb.getString("msg");      //错误信息




            if(Code==1 && UrlUtil2.goodscollect.equals(url)){ //招领页面详情
                // Page 1 replaces the array and its adapter, and later pages append to it in place,
                // so the list keeps its place. For example, after two pull-ups pros holds pages 1, 2
                // and 3 in order.
                if (page == 1) {
                    pros = jb.getJSONArray("list");
                    mylist.setAdapter(new LikeProductListAdpter(MyCollectActivity.this, pros,dels,this));
                } else {
                    pros.addAll(jb.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                loaded = page;
            } else  if (Code == 0 && UrlUtil2.goodscollect.equals(url)) {
                Common.showHintDialog(MyCollectActivity.this, msg);
            }

            if(Code==1 && UrlUtil2.campuscollect.equals(url)){ //失物页面详情
                Common.showHintDialog(MyCollectActivity.this, msg);
                if (page == 1) {
                    news = jb.getJSONArray("list");
                    mylist.setAdapter(new LikeNewsListAdpter(MyCollectActivity.this, news,dels,this));
                } else {
                    news.addAll(jb.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                loaded = page;

            } else  if (Code == 0 && UrlUtil2.campuscollect.equals(url)) {
                Common.showHintDialog(MyCollectActivity.this, msg);
            }

            if(Code==1 && UrlUtil2.newsindex.equals(url)){ //新闻
                if (page == 1) {
                    news = jb.getJSONArray("list");
                    mylist.setAdapter(new LikeNewsListAdpter(MyCollectActivity.this, news,dels,this));
                } else {
                    news.addAll(jb.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                loaded = page;
            } else  if (Code == 0 && UrlUtil2.newsindex.equals(url)) {
                Common.showHintDialog(MyCollectActivity.this, msg);
            }
            if(Code==1 && UrlUtil2.collectdelete.equals(url)){ //删除收藏后刷新当前列表
                // Paging restarts and the array is emptied, so the reload's page-1 reply replaces
                // the list instead of appending to it.
                page=1;
                loaded=0;
                if(type==1){
                    pros=new JSONArray();
                    goods();
                }
                else{
                    news=new JSONArray();
                    news();
                }
            } else  if (Code == 0 && UrlUtil2.collectdelete.equals(url)) {
                Common.showHintDialog(MyCollectActivity.this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        page = 1; //请求数据初始化为1
        loaded = 0;
        // Only the active tab is reloaded; the other tab's array keeps its rows until that tab is
        // chosen.
        if(type==1) {
            pros = new JSONArray();
            goods();
        } else{
            news=new JSONArray();
            news();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again; the
        // next reply is appended to the loaded rows.
        page = loaded + 1;
        if(type==1) {
            goods();
        } else{
            news();
        }
    }

    @Override
    public void share(JSONObject obj) {

    }

    @Override
    public void like(JSONObject obj) {

    }

    @Override
    public void del(JSONObject obj) {
        // Both delete callbacks share one request; the type field, not the callback, picks the
        // collection.
        collectdelete(obj);
    }
    @Override
    public void delNews(JSONObject obj) {
        collectdelete(obj);
    }
}
