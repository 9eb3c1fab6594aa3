/*
 * Searches goods by keyword within one school and shows the results in a pull-to-refresh grid,
 * page by page. The Enter key starts a new search, pull-down reloads it from page 1 and pull-up
 * asks for the next page. All three go through getList, which sends the current keyword, school
 * and page. result() either replaces the grid's data with page 1 or appends a later page, and
 * records in loaded which page last arrived.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.ProductListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshGridView mylist;
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    private JSONArray list = new JSONArray();
    @ViewInject(R.id.key)
    private EditText search;
    private String keyword;
    private String  schoolcode;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The empty view is attached to the grid's parent before it is set, and is then shown
        // while there are no results.
        ViewGroup parent = (ViewGroup) mylist.getParent();
        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.activity_none_list1, null);
        emptyView.setVisibility(View.VISIBLE);
        parent.addView(emptyView);
        mylist.setEmptyView(emptyView);
        mylist.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        onInit();
    }

    protected void onInit() {
        // The school id comes from the "school" extra and is sent with every request as school_id.
        schoolcode = this.getIntent().getStringExtra("school");

        //绑定enter事件
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //回车键事件
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    //清楚界面上已有的数据
                    if (TextUtils.isEmpty(search.getText().toString())) {
                        Common.showHintDialog(SearchActivity.this, "搜索内容不能为空");
                    } else {
                        keyword = search.getText().toString();
                        // A new search resets the list and sets loaded to 0, so if page 1 fails a
                        // pull-up still asks for page 1 (0 + 1).
                        list = new JSONArray();
                        page = 1;
                        loaded = 0;
                        getList();
                    }
                    return true;
                }
                return false;
            }
        });

    }


    @Event(value = {R.id.back, R.id.car}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.car:
                startActivity(new Intent(this, ShopCarActivity.class));
                break;
        }

    }

    public void getList() {
        RequestParams params = new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));//用户id
        params.addBodyParameter("school_id", schoolcode);//学校ID
        params.addBodyParameter("name", keyword);
        params.addBodyParameter("page", page + "");
        // type is always "2" here, and name carries the last keyword entered with Enter.
        params.addBodyParameter("type", "2");
        http.post(this, params, this, true);
    }


    //返回数据
    @Override
    public void result(String result, String url) {
        try {
            // The refresh spinner is stopped before parsing, so it stops even when the answer
            // cannot be read.
            mylist.onRefreshComplete();
            JSONObject data = JSONObject.parseObject(result);
            int Code = data.getIntValue("Code");
            String msg = data.getString("msg");
            if (Code == 1 && UrlUtil2.goodindex.equals(url)) {
                // Page 1 replaces the results and the adapter; later pages are appended to the
                // current list, and the grid keeps its place.
                if (page == 1) {
                    list = data.getJSONArray("list");
                    mylist.setAdapter(new ProductListAdpter(this, list));
                } else {
                    list.addAll(data.getJSONArray("list"));
                    Common.notifyRows(mylist.getRefreshableView());
                }
                // Only a Code 1 answer moves loaded: after page 3 arrives loaded is 3 and the next
                // pull-up asks for 4. A Code 0 answer shows msg and leaves loaded alone.
                loaded = page;
            } else if (Code == 0 && UrlUtil2.goodindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        page = 1;
        loaded = 0;
        list = new JSONArray();
        getList();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-up requests the next page with the same keyword, counted from the last page shown,
        // so a page that failed to arrive is asked for again.
        page = loaded + 1;
        getList();
    }
}
