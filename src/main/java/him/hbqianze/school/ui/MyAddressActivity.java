/*
 * Lists the user's saved addresses and returns the one the user picks. getList posts the user id
 * to the address endpoint. result then replaces the whole list and sets a fresh AddressListAdpter,
 * which reports a tap through onAddressSelected. The list reloads on start, on every resume and on
 * pull-down, and it has no paging.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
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
import him.hbqianze.school.ui.adpter.AddressListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_address)
public class MyAddressActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AddressListAdpter.selectAddressListener {

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView mylist;
    private int page=1;
    private JSONArray list =  new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit(){
        // An empty-state view is inflated and added to the list's parent, then registered so the
        // list shows it while it has no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list1,null);
        view.setVisibility(View.VISIBLE);
        ((ViewGroup)mylist.getParent()).addView(view);
        mylist.setEmptyView(view);
        mylist.setOnRefreshListener(this);
        // Pull-down only; the whole list arrives in one reply, so a pull-up has nothing to load.
        mylist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getList();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate as well, and again on return from AddAddressActivity, so a
        // newly added address appears.
        getList();
    }

    @Event(
            value = {R.id.back,R.id.more,R.id.view},
            type = View.OnClickListener.class
    )
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.more:
                startActivity(new Intent(this, AddAddressActivity.class));
                break;
        }
    }

    public void getList(){
        RequestParams params = new RequestParams(UrlUtil2.address);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result,String url) {
        // Stops the refresh spinner first, so it ends even on a failed or unparsable reply.
        mylist.onRefreshComplete();
        try {
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if (code==1&&UrlUtil2.address.equals(url)){
                list = json.getJSONArray("list");
                // A new adapter is built for each reply, and this activity is set as its listener
                // for address taps.
                AddressListAdpter addressListAdpter = new AddressListAdpter(this,list);
                addressListAdpter.setListener(this);
                mylist.setAdapter(addressListAdpter);
            }else if (code==0&&UrlUtil2.address.equals(url)){
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onAddressSelected(JSONObject object) {
        Intent intent = new Intent();
        intent.putExtra("addressInfo", object.toJSONString());
        setResult(235, intent);
        finish();
    }
}
