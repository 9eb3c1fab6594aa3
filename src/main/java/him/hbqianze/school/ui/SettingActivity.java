/*
 * Settings screen for push notifications, cache clearing and the help, about, feedback and version
 * pages. onCreate reads the stored push flag into pushOff, where 1 means off and 0 means on, and
 * sets the bell icon to match. A tap on news flips pushOff and the icon first, then setPush posts
 * the new value, and result only shows the server's message. The clear item opens a PopConfirm
 * that calls confirm back, and only an answer of 1 wipes the cache and refreshes the size label.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DataCleanManager;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.PopConfirm;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements PopConfirm.ConfirmBackLister{
    @ViewInject(R.id.btn_news)
    private ImageView btnNews;
    @ViewInject(R.id.data)
    private TextView data;
    /**
     * Built once in onCreate with this activity as both context and callback, so the user's answer
     * arrives in confirm.
     */
    private PopConfirm confirm;
    @ViewInject(R.id.view)
    private View view;

    //标记状态，默认是接受消息
    private int pushOff = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The stored flag is parsed as an integer, and any value other than 1 shows the
        // receiving-messages icon.
        pushOff = Integer.valueOf(ShareUtils.getIspush(this));
        if(pushOff==1){  btnNews.setImageResource(R.drawable.message_off);}
        else {btnNews.setImageResource(R.drawable.message_on);}
        confirm=new PopConfirm(this,this);
        try {
            // The computed size is joined with an M suffix; if computing it throws, the label
            // keeps its layout text.
            data.setText(DataCleanManager.getTotalCacheSize(this)+"M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.help,R.id.about,R.id.feedback,R.id.vision,R.id.news,R.id.clear})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.news:
                // Local state and icon change before the request is sent, so the screen shows the
                // new setting even when the server later reports a failure.
                if(pushOff==0){
                    btnNews.setImageResource(R.drawable.message_off);
                    pushOff = 1;
                }else {
                    btnNews.setImageResource(R.drawable.message_on);
                    pushOff = 0;
                }
                setPush();
                break;
            case R.id.clear:
                confirm.setData("确定清理缓存？","清理缓存");
                confirm.setButton("确定","取消");
                // Anchored on the injected root view and centered with no offset.
                confirm.showAtLocation(view, Gravity.CENTER, 0,0);
                break;
            case R.id.about:
                // The about, help and feedback pages all open CommonWebviewActivity and differ
                // only in the type extra: 1 about, 2 help, 6 feedback.
                startActivity(new Intent(this,CommonWebviewActivity.class).putExtra("type","1"));
            break;
            case R.id.help:
                startActivity(new Intent(this,CommonWebviewActivity.class).putExtra("type","2"));
            break;
            case R.id.feedback:
                startActivity(new Intent(this,CommonWebviewActivity.class).putExtra("type","6"));
            break;
            case R.id.vision:
                startActivity(new Intent(this,VersionActivity.class));
            break;

        }

    }

    /*
    修改推送开关设置
    */
    public void setPush() {
        final RequestParams params = new RequestParams(UrlUtil.ispush);

        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        // ispush is sent as the text of pushOff, 0 or 1, the same encoding read back on start.
        params.addBodyParameter("ispush", pushOff+"");

        http.post(this, params, this, true);

    }
    @Override
    public void result(String str, String method) {

        try {
            JSONObject jsonObject = JSONObject.parseObject(str);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // Codes 1 and 0 both show the server's msg in a dialog. Other codes and replies for
            // other URLs are ignored, and parse errors are only printed.
            if (code == 1 && UrlUtil.ispush.equals(method)) {
                Common.showHintDialog(this, msg);
            } else if (code == 0 && UrlUtil.ispush.equals(method)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirm(int what) {
        // Any answer other than 1 leaves the cache alone. The size is read again after clearing so
        // the label shows what remains.
        if(what==1){
            DataCleanManager.clearAllCache(this);
            try {
                data.setText(DataCleanManager.getTotalCacheSize(this)+"M");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
