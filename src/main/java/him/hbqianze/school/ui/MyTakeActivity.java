/*
 * A menu screen whose buttons each open one of the user's screens (answers, posts, coupons,
 * favorites, activities), with a back button that closes it.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_my_take)
public class MyTakeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }

    /**
     * Clicks are bound through the Event annotation to these six view ids only.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.answer, R.id.send, R.id.yhql, R.id.collect, R.id.huodong})
    private void onclick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.back:
                finish();
                break;
            case R.id.answer:
                //我的回答
                startActivity(new Intent(this, MyAnswerActivity.class));
                break;
            case R.id.send:
                //我发布的
                startActivity(new Intent(this, MySendActivity.class));

                break;
            case R.id.yhql:
                //我的优惠券
                startActivity(new Intent(this, MyYHQActivity.class));
                break;
            case R.id.collect:
                //我的收藏
                startActivity(new Intent(this, MyCollectActivity.class));
                break;
            case R.id.huodong:
                //我的活动
                startActivity(new Intent(this, MyHuodongActivity.class));
                break;
        }
    }
}
