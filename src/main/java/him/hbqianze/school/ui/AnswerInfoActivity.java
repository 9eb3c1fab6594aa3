/*
 * Shows one quiz's details and rank list and decides whether the user may start it. Each onResume
 * posts an answerinfo request for the current user; result() stores the returned info object and
 * initview() fills the header, the rank list and the submit button from it. Share builds a link
 * from info's id, and submit opens a confirm popup whose tag 1 starts AnswerListActivity with info
 * passed as a JSON string. Until the first successful response info is null, so share and
 * confirm() both return without acting.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.AnswerRankListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.PopConfirm;
import him.hbqianze.school.ui.views.SquareImageView21;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_answer_info2)
public class AnswerInfoActivity extends BaseActivity implements PopConfirm.ConfirmBackLister{
    @ViewInject(R.id.back)
    private LinearLayout mBack;
    @ViewInject(R.id.image)
    private SquareImageView21 imageView21;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.submit)
    private TextView submit;
    private PopShowShare share;
    /**
     * Quiz details from the latest successful answerinfo reply; null until then and replaced on
     * each refresh.
     */
    private JSONObject info;
    private PopConfirm confirm;
    @ViewInject(R.id.view)
    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // Both popups are created once and reused for every tap; PopConfirm reports its buttons
        // back through confirm(int).
        share=new PopShowShare(this,this);
        confirm = new PopConfirm(this,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so isanswer is read again after the user comes
        // back from the quiz and the submit button follows it.
        getInfo();
    }
    /**
     * Called from result() right after info is assigned; every view here is refilled from that one
     * object, and the rank adapter is rebuilt each time.
     */
    public void initview(){
        GlideUtil.show(this, info.getString("image"),imageView21);
        time.setText("截至时间："+info.getString("out_time"));
        title.setText(info.getString("title"));
        desc.setText("奖励说明："+info.getString("reward"));
        num.setText("参与人数："+info.getString("number"));
        myListView.setAdapter(new AnswerRankListAdpter(this,info.getJSONArray("ranklist")));
        // When isanswer is 1 the submit button is hidden so the quiz cannot be entered; any other
        // value shows it again.
        if( info.getInteger("isanswer")==1){
            submit.setVisibility(View.GONE);
        }else{
            submit.setVisibility(View.VISIBLE);
        }

    }
    @Event(type = View.OnClickListener.class,
            value = {R.id.share, R.id.submit,
                    R.id.back})
    private void onclick(final View view){
        switch (view.getId()){
            case R.id.share:
                // info stays null until the first answerinfo response arrives.
                if(info==null){
                    break;
                }
                JSONObject object=new JSONObject();
                object.put("title","校呗分享");
                System.out.println(info.toJSONString()+"       ??????????");

                // The link appends the quiz id and the current user id to UrlUtil.base, e.g. id 7
                // and user 12 give base + "action=answer&id=7&userid=12".
                object.put("url", UrlUtil.base+"action=answer&id="+info.getString("id")+"&userid="+ShareUtils.getUserId(this));
                object.put("text",info.getString("title"));
                object.put("image",info.getString("images"));
                share.setobj(object);
                // this.view, the injected layout view, anchors the popup; the method parameter of
                // the same name is the tapped button.
                share.showAtLocation(this.view, Gravity.BOTTOM,0,0);
                break;
            case R.id.back:

                finish();
                break;
            case R.id.submit:
               // Starting is not immediate: the warning popup must be confirmed, and confirm(1)
               // opens the quiz.
               confirm.setData("开始答题后要在规定时间内完成答题，退出后将不可再次答题","提示");
               confirm.setButton("确定","取消");
               confirm.showAtLocation(this.view,Gravity.CENTER,0,0);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onclick(mBack);
    }
    /**
     * Only the user id is sent; the reply comes back to result() with api equal to
     * UrlUtil2.answerinfo.
     */
    public void getInfo(){
        RequestParams params=new RequestParams(UrlUtil2.answerinfo);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result, String api) {
        try{
            JSONObject jsonObject=JSONObject.parseObject(result);
            int c=jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");
            // Code 1 for answerinfo is success; code 0 shows the server msg; other codes or apis
            // are ignored. A parse error is only printed and leaves info as it was.
            if(c==1&&UrlUtil2.answerinfo.equals(api)) {
                info=jsonObject.getJSONObject("info");
                initview();
            }else if(c==0&&UrlUtil2.answerinfo.equals(api)){
                Common.showHintDialog(this,msg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void confirm(int tag) {
        // The popup can be shown before info loads; a tap then does nothing and the popup stays
        // open.
        if(info==null){
            return;
        }
        // Tag 1 is the confirm button; the quiz screen gets the whole info object as the "info"
        // extra. Any other tag only closes the popup.
        if(tag==1){
            startActivity(new Intent(this,AnswerListActivity.class).putExtra("info",info.toJSONString()));
        }
        confirm.close();

    }
}
