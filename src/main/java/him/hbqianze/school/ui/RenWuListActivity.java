/*
 * Shows a paged task list inside a pull-to-refresh scroll view, filtered by an optional "info"
 * extra, a search keyword and the selected tab. getList posts page, user, school, keyword, tab id
 * and, when info is set, its tarid. result replaces the list on page 1 and appends on later pages.
 * It then rebuilds the adapter and sets the list height to the sum of its item heights, so the
 * whole list shows inside the scroll view. Tabs are built when the jimidu reply arrives, headed by
 * a local "全部" entry with id "0". Selecting a tab stores its id and reloads from page 1. page is
 * the page requested; loaded is the last page received.
 */
package him.hbqianze.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.AllRenwuListAdpter;
import him.hbqianze.school.ui.adpter.CommonAdapter;
import him.hbqianze.school.ui.adpter.ViewHolder;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.SpacesItemDecoration;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ren_wu_list)
public class RenWuListActivity extends BaseActivity implements CommonAdapter.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>, TabLayout.OnTabSelectedListener {
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.scrollView)
    private PullToRefreshScrollView scrollView;
    /**
     * The page in flight; result reads it to decide between replacing and appending.
     */
    private int page = 1;
    // The last page shown; a load-more asks for the one after it.
    private int loaded = 1;
    @ViewInject(R.id.renwus)
    private RecyclerView catlistV;
    @ViewInject(R.id.title)
    private TextView title;
    private CommonAdapter commonAdapter;
    @ViewInject(R.id.cat)
    private LinearLayout cat;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.key)
    private EditText search;
    private String keyword;

    /**
     * Holds every task received since the last reset to page 1.
     */
    private JSONArray list = new JSONArray();
    private String catcode;
    private AllRenwuListAdpter adpter;
    /**
     * Backs the horizontal strip's adapter; onClick sets its "check" flags by position.
     */
    private JSONArray catlist = new JSONArray();
    /**
     * "0" is also the id of the leading tab, so loads made before the tabs exist use that value.
     */
    private String tabid = "0";
    /**
     * Stays an empty object when no extra is given, so getList's size check sends no tarid or
     * leixing.
     */
    private JSONObject info = new JSONObject();
    @ViewInject(R.id.tab)
    private TabLayout tab;
    private JSONArray tablist = new JSONArray();
    private String school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        scrollView.setOnRefreshListener(this);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // The school id is read once here and sent with every list request.
        school = ShareUtils.getShoolID(this,true);
        onInit();
    }

    protected void onInit() {
        String extra = getIntent().getStringExtra("info");
        // With an extra, the title is hidden and the category bar shows the tarname it carries.
        if (!Common.isNull(extra)) {
            info = JSONObject.parseObject(extra);
            title.setVisibility(View.GONE);
            cat.setVisibility(View.VISIBLE);
            name.setText(info.getString("tarname"));
        } else {
            title.setVisibility(View.VISIBLE);
            cat.setVisibility(View.GONE);
        }
        View emptyView = LayoutInflater.from(this)
                .inflate(R.layout.activity_none_list1, null);
        emptyView.setVisibility(View.VISIBLE);
        ((ViewGroup) myListView.getParent()).addView(emptyView);
        myListView.setEmptyView(emptyView);
        search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {// 这里必须要做个判断不然会执行两次
                        if (TextUtils.isEmpty(search.getText().toString())) {
                            Common.showHintDialog(RenWuListActivity.this, "搜索内容不能为空");
                        } else {
                            keyword = search.getText().toString();
                            // A new search starts over: page 1, with loaded 0. If that request
                            // fails, a pull-up then asks for page 1 again.
                            list = new JSONArray();
                            page = 1;
                            loaded = 0;
                            getList();
                        }
                        // Only ACTION_UP of Enter is consumed; the ACTION_DOWN falls through and
                        // returns false.
                        return true;
                    }
                }
                return false;
            }
        });
        // The adapter is set up before any request, and the tab list and task list are both
        // requested at once. Their replies may arrive in either order.
        initdate();
        getJinmiList();
        getList();
    }
    //初始化RecycleView
    public void initdate() {
        // convert picks the on or off background from each entry's "check" flag.
        commonAdapter = new CommonAdapter(this, R.layout.adpter_level_list, catlist) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                TextView name = (TextView) holder.getView(R.id.name);
                if (jsonObject.getBooleanValue("check")) {
                    name.setBackgroundResource(R.drawable.jingmi_bg_on);
                } else {
                    name.setBackgroundResource(R.drawable.jingmi_bg_off);
                }
                name.setText(jsonObject.getString("name"));

            }

        };

        commonAdapter.setOnItemClickListener(this);
        commonAdapter.setHasStableIds(true);
        catlistV.setAdapter(commonAdapter);
        // One row laid out horizontally, giving a single strip that scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.HORIZONTAL);
        catlistV.setLayoutManager(staggeredGridLayoutManager);
        catlistV.addItemDecoration(new SpacesItemDecoration(10));


    }

    //查询成功之后调用的renwu任务
    public void initrenwu(JSONArray data) {
        // Replaces the array both here and in the adapter, so onClick's positions index the same
        // data the strip shows.
        catlist = data;
        commonAdapter.setMdatas(catlist);
        commonAdapter.notifyDataSetChanged();

    }

    @Event(value = {R.id.back, R.id.cat}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeKeyBoard();
                finish();
                break;
            case R.id.cat:
                // Type "1" or "cat" goes to RencatActivity with type 2, and anything else to
                // CatListActivity2 with type 1. This screen finishes either way.
                if (info.getString("type").equals("1") | info.getString("type").equals("cat")) {
                    startActivity(new Intent(this, RencatActivity.class).putExtra("type", 2));
                    finish();
                } else {
                    startActivity(new Intent(this, CatListActivity2.class).putExtra("type", 1));
                    finish();
                }
                break;
        }
    }

    private void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // getCurrentFocus can be null when no view has focus; the keyboard is only hidden when one
        // does.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    //查询列表
    public void getList() {
        RequestParams requestParams = new RequestParams(UrlUtil2.tasklist);
        requestParams.addBodyParameter("user_id", ShareUtils.getUserId(this));
        requestParams.addBodyParameter("page", page + "");
        if (info != null && info.size() != 0) {
            // With type "cat" the tarid is sent as leixing, otherwise as tarid. RencatActivity's
            // first tab, for example, produces leixing=1.
            if (info.getString("type").equals("cat")) {
                requestParams.addBodyParameter("leixing", info.getString("tarid") + "");
            } else {
                requestParams.addBodyParameter("tarid", info.getString("tarid") + "");
            }

        }
        requestParams.addBodyParameter("school_id",school);
        // keyword is null until a search has been submitted.
        requestParams.addBodyParameter("task_name", keyword);
        // tabid changes only through onTabSelected.
        requestParams.addBodyParameter("jimidu", tabid);
        http.post(this, requestParams, this, true);
    }

    //查询密级列表
    public void getJinmiList() {
        RequestParams requestParams = new RequestParams(UrlUtil2.jimidu);
        http.post(this, requestParams, this, true);
    }

    @Override
    public void result(String json, String url) {

        try {
            // Called first for every reply, including jimidu and failures, so the refresh
            // indicator stops even if parsing then throws.
            scrollView.onRefreshComplete();
            JSONObject jsonObject = JSONObject.parseObject(json);
            int codes = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");

            //请求返回的数据
            if (codes == 1 && UrlUtil2.tasklist.equals(url)) {
                // Example: with loaded 2, a pull-up requests page 3; its tasks are appended here
                // and loaded becomes 3.
                if (page == 1) {
                    list = jsonObject.getJSONArray("tasklist");
                } else {
                    list.addAll(jsonObject.getJSONArray("tasklist"));
                }
                loaded = page;
                // A new adapter is set on each reply, then setHeight resizes the list to fit
                // everything received.
                adpter = new AllRenwuListAdpter(this, list);
                myListView.setAdapter(adpter);
                setHeight();
            } else if (codes == 0 && UrlUtil2.tasklist.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (codes == 1 && UrlUtil2.jimidu.equals(url)) {
                // The local entry with id "0" goes first, so tab positions line up with tablist
                // indices from the server list onward.
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("id","0");
                map.put("name","全部");
                tablist.add(map);
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                tablist.addAll(jsonArray);
                initTab(tablist);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry becomes a tab whose custom view reuses the strip's item layout.
     */
    private void initTab(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            TabLayout.Tab tab1 = tab.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.adpter_level_list, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(data.getJSONObject(i).getString("name"));
            tab1.setCustomView(view);
            tab.addTab(tab1);
        }
        tab.addOnTabSelectedListener(this);
        // TabLayout marks the first tab added to an empty layout as selected before this listener
        // is attached. That tab's highlight is therefore set by hand here.
        tab.getTabAt(0).select();
        TextView name = (TextView) tab.getTabAt(0).getCustomView().findViewById(R.id.name);
        name.setBackgroundResource(R.drawable.jingmi_bg_on);
    }

    // 按所有条目的高度设置列表高度，使其在ScrollView中完整显示
    public void setHeight() {
        int totalHeight = 0;
        // getView with a null convertView inflates every item. measure(0, 0) takes natural sizes,
        // so three 120px rows give 360px.
        for (int i = 0, len = adpter.getCount(); i < len; i++) {
            View listItem = adpter.getView(i, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        myListView.setLayoutParams(params);
    }

    @Override
    public void onClick(int position) {
        catcode = catlist.getJSONObject(position).getString("id");
        // Only the tapped entry ends up with check true; every other entry is set false.
        for (int i = 0; i < catlist.size(); i++) {

            JSONObject jsonObject = catlist.getJSONObject(i);
            if (i == position) {
                jsonObject.put("check", true);
            } else {
                jsonObject.put("check", false);
            }
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        page = 1;
        // loaded 0 means that if this reload fails, a pull-up asks for page 1 again.
        loaded = 0;
        list = new JSONArray();
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page = loaded + 1;
        // The request uses the current keyword, tabid and info.
        getList();
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TextView name = (TextView) tab.getCustomView().findViewById(R.id.name);
        name.setBackgroundResource(R.drawable.jingmi_bg_on);
        // The tab's position is used as an index into tablist, which relies on the tabs being
        // added in tablist order.
        tabid = tablist.getJSONObject(tab.getPosition()).getString("id");
        // Reuses the pull-down reset, so a tab change reloads from page 1 and keeps keyword and
        // info.
        onPullDownToRefresh(scrollView);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView name = (TextView) tab.getCustomView().findViewById(R.id.name);
        // Puts the tab just left back to the off background.
        name.setBackgroundResource(R.drawable.jingmi_bg_off);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
