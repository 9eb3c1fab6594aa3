/*
 * Lets the user pick either machines or time slots for a school from a server-supplied list and
 * returns the selection to the caller. The caller's flag extra chooses the mode: "1" loads the
 * machine list, and any other value loads the time list. The same flag later decides which adapter
 * is read and which result code is returned. result builds the matching adapter when its request
 * succeeds, and the right button returns the chosen items as a JSON array string under "json" and
 * closes the screen.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.ZhuFuJiZiListAdpter;
import him.hbqianze.school.ui.adpter.ZhuFuTimeListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhu_fu_choose)
public class ZhuFuChooseActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.list)
    private ListView list;
    /**
     * The caller must pass the flag extra, because onCreate overwrites this default and onInit
     * then calls equals on it.
     */
    private String flag="1";//1:选择机子，其他:选择时间段
    private ZhuFuJiZiListAdpter jiziAdapter;
    private ZhuFuTimeListAdpter timeAdapter;
    private String schoolId;
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        flag=getIntent().getStringExtra("flag");
        // The school id from the caller is sent as school_id with whichever list request onInit
        // makes.
        schoolId=getIntent().getStringExtra("id");//学校id
        onInit();
    }
    protected void onInit(){
        if (flag.equals("1")){
            title.setText("选择机子");
            jizi();
        }else {
            title.setText("选择时间段");
            time();
        }

    }
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.right})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.right:
                Intent intent;
                JSONArray a=new JSONArray();
                if (flag.equals("1")){
                    // Reads the selection from the adapter that matches flag. That adapter is set
                    // only after its list request succeeds; until then nothing is chosen.
                    a=jiziAdapter==null?null:jiziAdapter.getList();
                    if (a!=null&&!a.isEmpty()){
                        // Result code 999 marks a machine selection; with no selection, 999 is
                        // still returned with an empty array "[]".
                        intent=new Intent().putExtra("json",a.toJSONString());
                        setResult(999,intent);
                    }else {
                        intent=new Intent().putExtra("json",new JSONArray().toJSONString());
                        setResult(999,intent);
                    }
                }else {
                    a=timeAdapter==null?null:timeAdapter.getList();
                    if (a!=null&&!a.isEmpty()){
                        intent=new Intent().putExtra("json",a.toJSONString());
                        // Result code 888 marks a time-slot selection, again sending "[]" when
                        // nothing was chosen.
                        setResult(888,intent);
                    }else {
                        intent=new Intent().putExtra("json",new JSONArray().toJSONString());
                        setResult(888,intent);
                    }
                }
                finish();
                break;
            case R.id.back:
                // Back closes without calling setResult, so the caller receives the default
                // cancelled result and no json.
                finish();
                break;
        }
    }
    //选择机子
    public void jizi(){
        RequestParams requestParams=new RequestParams(UrlUtil.jizilist);
        requestParams.addBodyParameter("school_id",schoolId);
        http.post(this,requestParams,this,true);
    }
    //选择时间
    public void time(){
        RequestParams requestParams=new RequestParams(UrlUtil.time);
        requestParams.addBodyParameter("school_id",schoolId);
        http.post(this,requestParams,this,true);
    }
    @Override
    public void result (String ret,String url){
        try {
            JSONObject response=JSONObject.parseObject(ret);
            int c=response.getIntValue("Code");
            String hint=response.getString("msg");
            // Replies are routed by URL, so each request only updates its own adapter. Code 0
            // shows the server's msg, other codes are ignored, and parse errors are only printed.
            if (c==1&&UrlUtil.jizilist.equals(url)){
                jiziAdapter=new ZhuFuJiZiListAdpter(this,response.getJSONArray("list"));
                list.setAdapter(jiziAdapter);
            }else if (c==0&&UrlUtil.jizilist.equals(url)){
                Common.showHintDialog(this,hint);
            }
            if (c==1&&UrlUtil.time.equals(url)){
                timeAdapter=new ZhuFuTimeListAdpter(this,response.getJSONArray("list"));
                list.setAdapter(timeAdapter);
            }else if (c==0&&UrlUtil.time.equals(url)){
                Common.showHintDialog(this,hint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
