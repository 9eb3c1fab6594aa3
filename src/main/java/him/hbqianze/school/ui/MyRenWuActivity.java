/*
 * A menu screen whose two buttons open MyRenWuListActivity with flag 2 or flag 1 as an extra, and
 * whose back button closes it.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_ren_wu)
public class MyRenWuActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    private  int flag=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }
    @Event(type=View.OnClickListener.class,value ={R.id.take,R.id.back,R.id.send})
    private void onclick(View view){
        int resId=view.getId();
        switch (resId){
            case R.id.back:
                finish();
                break;
            case R.id.send:
                //我发送的
                 startActivity(new Intent(this, MyRenWuListActivity.class).putExtra("flag",2));
                break;
            case  R.id.take:
                //我接受
                startActivity(new Intent(this, MyRenWuListActivity.class).putExtra("flag",1));
                break;
        }
    }
    public void  Common(){

    }
    @Override
    public void result(String result, String url) {
        try{
            JSONObject jsonObject= JSONObject.parseObject(result);
            int code=jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
