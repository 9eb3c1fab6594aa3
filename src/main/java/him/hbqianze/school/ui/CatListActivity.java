/*
 * Picks a task tag or opens a task category, depending on the "type" extra, which defaults to 1.
 * Type 1 loads the tags from the server; tapping one returns its tarid and tarname as JSON to the
 * caller with result code 998. Type 2 shows two fixed categories in one column and opens
 * RenWuListActivity for the tapped one. In both cases the screen finishes after a tap.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.CatListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 任务标签
 */
@ContentView(R.layout.activity_cat_list)
public class CatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.gridview)
    private GridView list;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Backing data for the grid; replaced when the tag list arrives, and the tap handler reads
     * entries from it by the row id.
     */
    private JSONArray lists = new JSONArray();
    private int type;
    /**
     * Compared with each tag's tarid when the list loads, to set that entry's check flag.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        type = getIntent().getIntExtra("type", 1);

        if (type == 1) {
            title.setText("任务标签");
            getList();
        } else if (getIntent().getIntExtra("type", 1) == 2) {
            title.setText("任务分类");
            list.setNumColumns(1);
            lists = new JSONArray();
            JSONObject object;
            object = new JSONObject();
            // Fixed entries with ids "1" and "2", stored as strings like the tarid values read
            // from the server list.
            object.put("tarid", "1");
            object.put("tarname", "普通任务");
            lists.add(object);
            object = new JSONObject();
            object.put("tarid", "2");
            object.put("tarname", "承包任务");
            lists.add(object);


            list.setAdapter(new CatListAdpter(this, lists));

        }
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type != 1) {
            // The tapped entry itself gains type "level" and is sent as the "info" extra.
            JSONObject object = lists.getJSONObject((int) id);
            object.put("type", "level");
            startActivity(new Intent(this, RenWuListActivity.class).putExtra("info", object.toJSONString()));
        } else {
            Intent intent = new Intent(this, SendRenwuActivity.class);
            JSONObject object = new JSONObject();
            object.put("tarid", lists.getJSONObject((int) id).getString("tarid"));
            object.put("tarname", lists.getJSONObject((int) id).getString("tarname"));
            intent.putExtra("json", object.toJSONString());
            // Result code 998 with a "json" extra holding only tarid and tarname, which the
            // calling activity receives when this screen finishes.
            setResult(998, intent);
        }
        // Shared by both branches, so any tap closes the screen.
        finish();

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * The reply arrives in result with path UrlUtil.targetlist.
     */
    public void getList() {
        RequestParams params = new RequestParams(UrlUtil.targetlist);
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String path) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            // The key "Code" is read; an absent key gives 0 and so reaches the failure branch,
            // which shows msg.
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if (code == 1 && UrlUtil.targetlist.equals(path)) {
                //获取标签列表成功

                lists = json.getJSONArray("list");
                // A null or empty list skips the marking but is still handed to a new adapter.
                if (lists != null && lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        JSONObject jo = lists.getJSONObject(i);
                        // The matching entry gets check set to true before the adapter is built,
                        // so the flag is present when the grid is drawn.
                        if (jo.getString("tarid").equals(id)) {
                            jo.put("check", true);
                        }
                    }
                }
                list.setAdapter(new CatListAdpter(this, lists));


            } else if (code == 0 && UrlUtil.targetlist.equals(path)) {
                //获取标签列表失败
                Common.showHintDialog(this, msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
