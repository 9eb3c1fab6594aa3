/*
 * Invitation screen: it loads the user's share-code image into a square view with Glide and opens
 * a share popup at the bottom when the invite button is tapped.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invation)
public class InvationActivity extends BaseActivity {
    @ViewInject(R.id.code)
    private SquareImageView11 code;
    @ViewInject(R.id.views)
    private View views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // ShareUtils.getShareCode gives the image source. It is loaded once, in onCreate.
        GlideUtil.show(this, ShareUtils.getShareCode(this),code);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.invation})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.invation:
                // A new PopShowShare is built on each tap and replaces any earlier one in
                // showShare. This activity is passed as both constructor arguments.
                showShare = new PopShowShare(this, this);
                showShare.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private PopShowShare showShare;

}
