/*
 * Menu screen that opens the address, message, invitation and password screens, one per button,
 * and closes on back; it keeps no state and loads nothing.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_my_manger)
public class MyMangerActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }

    /**
     * Each listed id maps to one case; the four menu entries start a new screen on top without
     * finishing this one, so returning from them lands back here.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.address,R.id.news,R.id.invation,R.id.updatepwd})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.address:
                startActivity(new Intent(MyMangerActivity.this,MyAddressActivity.class));
                break;
            case R.id.news:
                startActivity(new Intent(MyMangerActivity.this,MessageActivity.class));
                break;
            case R.id.invation:

                startActivity(new Intent(MyMangerActivity.this,InvationActivity.class));
                break;
            case R.id.updatepwd:

                startActivity(new Intent(MyMangerActivity.this,UpdatePwdActivity.class));
                break;
        }
    }
}
