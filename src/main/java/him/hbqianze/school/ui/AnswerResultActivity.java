/*
 * Shows a user's quiz score and a paged rank list. init() reads the info extra from the quiz
 * screen, fills avatar, name, grade and rank, and requests the first ranklist page for that quiz
 * id. result() replaces the list on page 1 and appends on later pages, records the page as loaded
 * and rebuilds the adapter. The pull-to-refresh view drives paging in both directions: pulling
 * down restarts at page 1 and pulling up asks for loaded+1.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.AnswerRankListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.CircleImageView;
import him.hbqianze.school.ui.views.MyListView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_answer_result)
public class AnswerResultActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>{
    /**
     * Parsed info extra; its id selects the quiz whose rank list is paged.
     */
    private JSONObject info=new JSONObject();

    @ViewInject(R.id.avater)
    private CircleImageView avater;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.score)
    private TextView score;
    @ViewInject(R.id.rank)
    private TextView rank;

    @ViewInject(R.id.scrollView)
    private PullToRefreshScrollView scrollView;
     /**
      * Page number sent in the next ranklist request, starting at 1.
      */
     private  int page=1;
     // The last page shown; a pull-up asks for the one after it.
     private  int loaded=1;
     /**
      * Rows gathered across all pages received so far.
      */
     private JSONArray list=new JSONArray();

    @ViewInject(R.id.mylist)
    private MyListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // BOTH enables pull-down and pull-up, each routed to the listener methods below.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(this);
        init();
    }
    protected void init(){
        String in=getIntent().getStringExtra("info");
        System.out.println(in+">>>>>>>>");
        // Without the extra nothing is requested and the header stays empty.
        if(!Common.isNull(in)){
            info=JSONObject.parseObject(in);
            GlideUtil.show(this,info.getString("headpic"),avater);
            name.setText(info.getString("nickname"));
            score.setText(info.getString("grade"));
            rank.setText(info.getString("rank"));
            getInfo();

        }
    }
    public void getInfo(){
        RequestParams params=new RequestParams(UrlUtil2.ranklist);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id",info.getString("id"));
        params.addBodyParameter("page",page+"");
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result, String api) {
        try{
            // Called first so the refresh indicator stops even if parsing then throws.
            scrollView.onRefreshComplete();

            JSONObject jsonObject=JSONObject.parseObject(result);
            int c=jsonObject.getIntValue("Code");
            String msg=jsonObject.getString("msg");
            if(c==1 &&UrlUtil2.ranklist.equals(api)){
                // Page 1 replaces and later pages append, e.g. after pages 1 and 2 of 20 rows each
                // the list holds 40 rows and loaded is 2.
                if(page==1){
                    list=jsonObject.getJSONArray("list");
                }else {
                    list.addAll(jsonObject.getJSONArray("list"));
                }
                loaded=page;
                // A new adapter each time, so replaced rows show as well as appended ones.
                myListView.setAdapter(new AnswerRankListAdpter(this,list));
            }else if(c==0 &&UrlUtil2.ranklist.equals(api)){
                Common.showHintDialog(this,msg);
            }



        }catch(Exception e){
            e.printStackTrace();
        }



    }


    @Event(type = View.OnClickListener.class,
            value = {R.id.back,
            })
    private void onclick(View view){
        switch (view.getId()){

            case R.id.back:
                finish();

                break;

        }



    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // init() then refreshes the header from the same intent extra and sends its own page-1
            // request as well.
            page=1;
            // loaded 0 means nothing is shown, so a pull-up before the reply asks for page 1.
            loaded=0;
            list=new JSONArray();
            getInfo();
            init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Counted from the last page shown, so a page that failed to arrive is asked for again.
        page=loaded+1;
        getInfo();
    }
}
