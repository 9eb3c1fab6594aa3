/*
 * Shows the user's messages as a paged list that can be pulled down to reload or up to load more,
 * with an edit mode and row deletion. Each request is posted with this activity as callback, and
 * result tells list pages from deletions by the request URL. page is the page last asked for and
 * loaded the last one shown. A successful delete reloads from page 1.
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
import him.hbqianze.school.ui.adpter.MessageListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		MessageListAdpter.delListener {
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mylist;
	@ViewInject(R.id.eidt)
	private TextView eidt;
	private MessageListAdpter adpter;
	/**
	 * 1-based page number sent with the next list request.
	 */
	private int page = 1;
	// The last page shown; a load-more asks for the one after it.
	private int loaded = 1;
	private JSONArray list = new JSONArray();
	/**
	 * The adapter takes the edit flag only when built, so switching mode builds a new adapter.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		onInit();
	}

	protected void onInit() {
		// Placeholder added beside the list and shown while it has no rows.
		View view =LayoutInflater.from(this).inflate(R.layout.activity_none_list1, null);
		view.setVisibility(View.VISIBLE);
		((ViewGroup) mylist.getParent()).addView(view);
		mylist.setEmptyView(view);
		adpter = new MessageListAdpter(MessageActivity.this, list, isEdit, this);
		mylist.setAdapter(adpter);
		mylist.setOnRefreshListener(this);
		// BOTH lets a pull down reload and a pull up load the next page.
		mylist.setMode(PullToRefreshBase.Mode.BOTH);
		getList();
	}

	@Event(type = View.OnClickListener.class, value = { R.id.back, R.id.eidt })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.back:
			MessageActivity.this.finish();
			break;
		case R.id.eidt:
			if (isEdit) {
				eidt.setText("编辑");
				isEdit = false;
			} else {
				eidt.setText("完成");
				isEdit = true;
			}
			mylist.setAdapter(new MessageListAdpter(MessageActivity.this, list, isEdit, this));
			break;
		}
	}

	public void getList() {
		// The response comes back through result together with this URL.
		RequestParams params = new RequestParams(UrlUtil.mynews);
		params.addBodyParameter("user_id", ShareUtils.getUserId(this));
		params.addBodyParameter("page", page + "");
		http.post(this, params, this, true);
	}

	@Override
	public void result(String json, String url) {
		try {
			// The refresh indicator is stopped before parsing, so a bad response still ends it.
			mylist.onRefreshComplete();
			JSONObject jsonobject = JSONObject.parseObject(json);
			int code = jsonobject.getIntValue("Code");
			String msg = jsonobject.getString("msg");
			if (code == 1 && UrlUtil.mynews.equals(url)) {

				// Page 1 replaces the list and its adapter. Later pages are appended and the
				// adapter shown is told, so the list keeps its place.
				if (page == 1) {
					list = jsonobject.getJSONArray("list");
					adpter = new MessageListAdpter(MessageActivity.this, list, isEdit, this);
					mylist.setAdapter(adpter);
				} else {
					list.addAll(jsonobject.getJSONArray("list"));
					Common.notifyRows(mylist.getRefreshableView());
				}
				loaded = page;
			} else if (code == 0 && UrlUtil.mynews.equals(url)) {
				Common.showHintDialog(this, msg);
			}

			// A successful delete starts over from page 1 so the removed row disappears.
			if (code == 1 && UrlUtil2.delnews.equals(url)) {
				onPullDownToRefresh(mylist);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// After pages 1 to 3 a pull down asks for page 1 again; loaded 0 means a load-more before
		// it arrives asks for page 1.
		page = 1;
		loaded = 0;
		list = new JSONArray();
		getList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Counted from the last page shown, so a page that failed to arrive is asked for again.
		// Its rows are appended in result.
		page = loaded + 1;
		getList();
	}

	@Override
	public void onDelete(String id) {
		RequestParams params = new RequestParams(UrlUtil2.delnews);
		params.addBodyParameter("id", id);
		params.addBodyParameter("userid", ShareUtils.getUserId(this));
		http.post(this, params, this, true);
	}
}
