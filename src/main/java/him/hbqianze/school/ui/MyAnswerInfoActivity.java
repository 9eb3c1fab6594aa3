/*
 * Shows one answer contest for the current user. The screen starts from a JSON object passed as
 * the "info" extra, asks the server for the full record by its id, and fills the views from the
 * reply. onInit parses the extra and calls getInfo. The reply comes back through result, which
 * swaps info for the server's "info" object before initview draws it. The detail button opens
 * MyAnswerinfoWithAnswer for the same id, and the share button hands a title, text, link and image
 * to the share popup.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import him.hbqianze.school.ui.views.SquareImageView21;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_answer_info)
public class MyAnswerInfoActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private SquareImageView21 imageView21;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.rank)
    private TextView rank;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.mylist)
    private MyListView myListView;
    @ViewInject(R.id.view)
    private View view;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.detail)
    private TextView detail;

    /**
     * Starts as the parsed "info" extra and is replaced by the server's copy on a successful
     * reply, so later clicks read the server's fields; it stays null when Common.isNull reports
     * the extra as empty.
     */
    private JSONObject info;
    private PopShowShare share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit()
    {
        String in=getIntent().getStringExtra("info");
        share=new PopShowShare(MyAnswerInfoActivity.this,this);
        if(!Common.isNull(in))
        {
            info=JSONObject.parseObject(in);
            getInfo();
        }
    }
   /**
    * Called only from result after info has been replaced; each text view gets a fixed label plus
    * one field, and the rank list adapter gets the ranklist array.
    */
   public void initview()
   {
       GlideUtil.show(MyAnswerInfoActivity.this, info.getString("image"),imageView21);
       time.setText("活动时间："+info.getString("out_time"));
       title.setText(info.getString("title"));
       desc.setText("奖励说明："+info.getString("reward"));
       rank.setText(info.getString("myrank"));

       num.setText("参与人数："+info.getString("number"));
       myListView.setAdapter(new AnswerRankListAdpter(MyAnswerInfoActivity.this, info.getJSONArray("ranklist")));
   }
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.detail,R.id.share})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.detail:
                startActivity(new Intent(MyAnswerInfoActivity.this,MyAnswerinfoWithAnswer.class).putExtra("id",info.getString("id")));
                break;
            case R.id.share:
                JSONObject obj=new JSONObject();
                obj.put("title",info.getString("title"));
                obj.put("text","快来和我一起比赛吧");
                // The link joins UrlUtil.base with the contest id and the user id; for id 7 and
                // user 3 it ends in action=answer&id=7&userid=3.
                obj.put("url",UrlUtil.base+"action=answer&id="+info.getString("id")+"&userid="+ShareUtils.getUserId(MyAnswerInfoActivity.this));
                obj.put("image",info.getString("image"));
                share.setobj(obj);
                // The popup is anchored to the injected view and placed at the bottom edge with no
                // offset.
                share.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    public void getInfo()
    {
        RequestParams params=new RequestParams(UrlUtil2.myanswerinfo);
        params.addBodyParameter("userid",ShareUtils.getUserId(MyAnswerInfoActivity.this));
        params.addBodyParameter("id",info.getString("id"));
        // The reply is delivered to result together with this URL, which is how result tells it
        // apart from other requests.
        http.post(MyAnswerInfoActivity.this,params,MyAnswerInfoActivity.this,true);
    }

    @Override
    public void result(String res, String url) {
        try {
            JSONObject jb=JSONObject.parseObject(res);
            int Code=jb.getIntValue("Code");
            String msg=jb.getString("msg");
            // Code 1 with this URL redraws and Code 0 shows msg in a dialog; any other code,
            // another URL, or a parse error leaves the screen unchanged.
            if(Code==1&&(UrlUtil2.myanswerinfo.equals(url))){
                info=jb.getJSONObject("info");
               initview();
            }
            else if(Code==0&&(UrlUtil2.myanswerinfo.equals(url))){
                Common.showHintDialog(MyAnswerInfoActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
