/*
 * Offers a fixed choice of two task kinds, built locally rather than fetched, in a one-column
 * grid. Tapping a row opens SendRenwuActivity with the row's tarid as the "type" extra.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.CatListAdpter;
import him.hbqianze.school.ui.views.MyGridView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cat_list)
public class SendCatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.gridview)
    private MyGridView list;
    private JSONArray lists = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        title.setText("任务分类");
        list.setNumColumns(1);
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        json.put("tarid", "1");
        json.put("tarname", "普通任务");
        array.add(json);
        JSONObject json2 = new JSONObject();
        json2.put("tarid", "2");
        json2.put("tarname", "承包任务");
        array.add(json2);
        // lists keeps the same two entries as the adapter so onItemClick can find the tapped one.
        lists = array;
        list.setAdapter(new CatListAdpter(this, array));
        list.setOnItemClickListener(this);

    }

    //添加事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is turned into an index into lists, so the second row (id 1) sends type "2".
        // This holds while the adapter's ids match positions.
        JSONObject json = lists.getJSONObject(Integer.valueOf("" + id));
        startActivity(new Intent(this, SendRenwuActivity.class).putExtra("type", json.getString("tarid")));
    }

    @Event(value = R.id.back, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }

}
