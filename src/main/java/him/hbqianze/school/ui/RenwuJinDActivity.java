package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.RenwuJinDuListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.PopRenwuRefuse;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the progress list for one task. Each row can be approved or refused, and a refusal first
 * opens a popup to collect the reason.
 */
@ContentView(R.layout.activity_renwu_jin_d)
public class RenwuJinDActivity extends BaseActivity implements  PullToRefreshBase.OnRefreshListener2<ListView>, RenwuJinDuListAdpter.ClickState, PopRenwuRefuse.PopRWRefuseBack{
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    private JSONArray list = new JSONArray();
    private PopRenwuRefuse popRenwuRefuse;
    private String taskId = "1";
    private JSONObject json = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        init();
    }

    protected void init(){
        popRenwuRefuse = new PopRenwuRefuse(this,this);
        // The "id" extra replaces the default taskId and is sent as task_id. If the extra is
        // missing, ""+taskId sends the text "null".
        taskId = getIntent().getStringExtra("id");
        // The empty view is added to the list's own parent so that setEmptyView can show it when
        // there are no rows. This needs the parent to be a ViewGroup.
        ViewGroup parent = (ViewGroup) mylist.getParent();
        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.activity_none_list1, null);
        emptyView.setVisibility(View.VISIBLE);
        parent.addView(emptyView);
        mylist.setEmptyView(emptyView);
        mylist.setOnRefreshListener(this);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);

        getList();
    }

    public void getList(){
        RequestParams params = new RequestParams(UrlUtil.mytaskuser);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));//用户id
        params.addBodyParameter("task_id",""+taskId);//任务ID
        params.addBodyParameter("page",""+page);
        http.post(this, params, this,false);
    }

    /**
     *  0 同意  1拒绝
     * @param ids
     * @param istype
     * @param nosh 拒绝理由
     */
    public void pushTask(String ids,String istype,String nosh){
        RequestParams params = new RequestParams(UrlUtil.querenwanc);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));//用户id
        params.addBodyParameter("id",""+ids);
        params.addBodyParameter("istype",""+istype);
        params.addBodyParameter("noshenhe",""+nosh);
        http.post(this, params, this,false);
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void result(String result, String url) {
        try {
            // Stops the refresh spinner first, so it stops even when parsing fails or Code is not
            // 1.
            mylist.onRefreshComplete();
            JSONObject data = JSONObject.parseObject(result);
            int Code = data.getIntValue("Code");
            String msg = data.getString("msg");
            if (Code==1&& UrlUtil.mytaskuser.equals(url)){
                // Page 1 replaces the list and its adapter; later pages append to it and the
                // adapter is told, so the list keeps its place.
                if (page==1){
                    list = data.getJSONArray("list");
                    mylist.setAdapter(new RenwuJinDuListAdpter(this,list,this));
                }else {
                    list.addAll(data.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                loaded = page;
                mylist.setVisibility(View.VISIBLE);
            }else if (Code==0&& UrlUtil.mytaskuser.equals(url)){
                Common.showHintDialog(this,msg);
            }

            // After an approve or refuse succeeds, the list is requested again from its first
            // page so the row shows its new state.
            if (Code==1&& UrlUtil.querenwanc.equals(url)){
                Common.showHintDialog(this,msg);
                page = 1;
                getList();
            }else if (Code==0&& UrlUtil.querenwanc.equals(url)){
                Common.showHintDialog(this,msg);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void ok(JSONObject json) {
        // istype "0" means approve and is sent with an empty reason.
        pushTask(json.getString("receive_id"),"0","");
    }

    @Override
    public void cancle(JSONObject json) {
         // Keeps the row so that renwuRefuseBac can read its receive_id once the popup returns.
         this.json = json;
        popRenwuRefuse.showAtLocation(mylist, Gravity.CENTER, 0, 0);
    }

    @Override
    public void renwuRefuseBac(int type, String reason) {
        // istype "1" means refuse. type is not used.
        pushTask(json.getString("receive_id"),"1",reason);
    }
    //下拉
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to the first page; result() then replaces the list instead of appending.
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
    }
    //上拉
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        getList();
    }
}
