/*
 * Shows a choice screen between two kinds of posting. Back and each posting option all end this
 * activity, so the user does not return here after picking one.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 发布首页
 */
@ContentView(R.layout.activity_fa_bu_index)
public class FaBuIndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(FaBuIndexActivity.this);
    }

    @Event(value = {R.id.back, R.id.layout_diushi, R.id.layout_zhaoling}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                FaBuIndexActivity.this.finish();
                break;
            case R.id.layout_diushi://我要发布丢失信息
                startActivity(new Intent(FaBuIndexActivity.this,ZhaoLingInfoActivity.class));
                break;
            case R.id.layout_zhaoling://我要发布招领信息
                startActivity(new Intent(FaBuIndexActivity.this,ShiWuInfoActivity.class));
                break;
        }
        // This runs after every handled click, including back and both posting options. Once the
        // user makes any choice, this screen never stays on the back stack.
        FaBuIndexActivity.this.finish();
    }

}
