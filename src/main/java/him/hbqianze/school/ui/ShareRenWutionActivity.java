/*
 * Shows one task's share card. The id extra from the launching intent drives a single taskinfo
 * request in onCreate, and result fills in the task number, the task name and the mycode image.
 * The invation button opens a share popup at the bottom of the screen, and back closes the screen.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SquareImageView11;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 分享任务界面
 */
@ContentView(R.layout.activity_renwu_code)
public class ShareRenWutionActivity extends BaseActivity {
    @ViewInject(R.id.code)
    private SquareImageView11 code;
    @ViewInject(R.id.views)
    private View views;
    @ViewInject(R.id.renucode)
    private TextView taskcode;
    @ViewInject(R.id.renwuname)
    private TextView taskname;
    private PopShowShare showShare;
    private String taskid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        taskid = getIntent().getStringExtra("id");
        onInit();
    }
    protected void onInit() {
        getInfo();
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.invation})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.invation:
                // A new popup is built on every tap, with this activity passed as both arguments
                // and the tapped view as its anchor.
                showShare = new PopShowShare(this,this);
                showShare.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }
    /**
     * 得到任务详情
     */
    public void getInfo() {
        final RequestParams params = new RequestParams(UrlUtil.taskinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("task_id",taskid );
        // The reply comes back through result, where method is compared with UrlUtil.taskinfo to
        // pick out this request.
        http.post(this, params, this, true);
    }
    @Override
    public void result(String str, String method) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(str);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // On code 1 the info object supplies task_num and task_name, shown after their Chinese
            // labels, and mycode, which GlideUtil loads into the square image view. Code 0 shows
            // msg instead, and any other code does nothing.
            if (code == 1 && (UrlUtil.taskinfo).equals(method)) {
                JSONObject object = jsonObject.getJSONObject("info");
                taskcode.setText("任务编号："+object.getString("task_num"));
                taskname.setText("任务名称："+object.getString("task_name"));
                GlideUtil.show(this,object.getString("mycode"),this.code);
            } else if (code == 0 && (UrlUtil.taskinfo).equals(method)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            // A missing info object or a malformed reply ends here with only a printed stack
            // trace, and the labels stay as laid out.
            e.printStackTrace();
        }
    }
}
