/*
 * Two-choice category picker that opens RenWuListActivity filtered by the chosen category. Each
 * tab builds an info object with tarid, tarname and type "cat", and passes it as the string extra
 * "info". RenWuListActivity parses it, shows tarname, and sends tarid as leixing.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_renwu_cat)
public class RencatActivity extends BaseActivity {
    @ViewInject(R.id.tab1)
    private View tab1;
    @ViewInject(R.id.tab2)
    private View tab2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }

    @Event(value = {R.id.tab1, R.id.tab2,R.id.back}, type = View.OnClickListener.class)
    private void onclick(View v) {
        // A new object per click; type "cat" also makes the list's category bar lead back here.
        JSONObject jsonObject1 = new JSONObject();
        switch (v.getId()) {
            case R.id.tab1:
                jsonObject1.put("tarid", "1");//普通任务
                jsonObject1.put("tarname", "普通任务");
                jsonObject1.put("type", "cat");
                startActivity(new Intent(this, RenWuListActivity.class).putExtra("info", jsonObject1.toJSONString()));
                // Finished after starting the list, so back from the list skips this picker.
                finish();
                break;
            case R.id.tab2:
                jsonObject1.put("tarid", "2");//承包任务
                jsonObject1.put("tarname", "承包任务");
                jsonObject1.put("type", "cat");
                startActivity(new Intent(this, RenWuListActivity.class).putExtra("info", jsonObject1.toJSONString()));
                finish();
                break;
            case R.id.back:
                // Back only closes the picker, with nothing opened.
                finish();
                break;
        }
    }


}
