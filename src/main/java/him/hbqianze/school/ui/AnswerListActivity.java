/*
 * Runs a timed quiz one question at a time and submits the chosen options. onInit parses the info
 * extra and posts answerlist for its id; result() stores the question list and time limit, and
 * init() starts the countdown and shows question 0. next and goback move the index current, and
 * change() rebuilds the option adapter for that question in a mode chosen by its type. On the last
 * question next calls answer(), which gathers every checked option from list and posts it with the
 * seconds spent; a successful reply opens AnswerResultActivity and closes this screen. Back, from
 * the button or the key, only asks to confirm, and confirming submits.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.AnswerTermListAdpter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.PopConfirm;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_answer_list)
public class AnswerListActivity extends BaseActivity implements AnswerTermListAdpter.CheckBack, PopConfirm.ConfirmBackLister{
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.term)
    private ListView term;
    @ViewInject(R.id.next)
    private Button next;
    @ViewInject(R.id.goback)
    private Button goback;
    @ViewInject(R.id.time)
    private CountdownView countdownView;
    /**
     * Questions from answerlist, each with id, content, type and an itemlist of options. answer()
     * reads each option's check flag straight from these objects, and fastjson's getJSONArray
     * hands back the stored array, so the itemlist given to the adapter is the same instance.
     */
    private JSONArray list = new JSONArray();
    private JSONArray termlist = new JSONArray();
    private AnswerTermListAdpter answerTermListAdpter;
    private PopConfirm confirm;

    private JSONObject infos = new JSONObject();
    /**
     * Index into list of the question on screen; the next and goback checks keep it within
     * 0..list.size()-1.
     */
    private int current = 0;
    /**
     * Set true by checkBack; nothing in this class sets it back to false.
     */
    private boolean checked = false;
    /**
     * Filled by checkBack and attached as itemlist to the info sent on to the result screen.
     */
    private JSONObject result = new JSONObject();
    private HashMap resultMap = new HashMap();

    private JSONObject finalResult;
    private String finalResultString;

    private JSONObject currentItemListInfo;

    /**
     * Time limit in minutes from the answerlist reply; used both to start the countdown and to
     * work out the seconds spent.
     */
    private int time;
    @ViewInject(R.id.view)
    private LinearLayout view;
    @ViewInject(R.id.back)
    private LinearLayout mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    /**
     * The adapter is first built on the empty termlist; without an info extra no request is sent
     * and the screen stays empty.
     */
    protected void onInit() {
        answerTermListAdpter = new AnswerTermListAdpter(this, termlist, this,true);
        confirm = new PopConfirm(this,this);
        String in = getIntent().getStringExtra("info");
        if (!Common.isNull(in)) {
            infos= JSONObject.parseObject(in);
            getList();
        }
    }
    private void initCountdownView(int time){
        // Minutes to milliseconds, e.g. 15 gives 15*60*1000 = 900000. The product is int
        // arithmetic before widening, so it stays exact only up to 35791 minutes.
        long millis=time*60*1000;
        countdownView.start(millis);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.next, R.id.goback})
    private void onclick(View view) {
        switch (view.getId()) {

            case R.id.next:
                // next is refused until an option has been picked.
                if (!checked) {
                    Common.showHintDialog(this, "请先答题！");
                    break;
                }
                // On the last question the same button submits instead of advancing.
                if (current == (list.size() -1)) {
                    answer();


                } else {
                    current++;
                        change();

                    // Relabels the button on reaching the last question; change() sets it back
                    // when current moves off it.
                    if (current == (list.size() -1)) {
                        next.setText("提交");
                    }
                }
                break;
            case R.id.goback:
                // At the first question goback only shows a hint.
                if (current == 0) {
                    Common.showHintDialog(this, "没有上一题了");
                    return;
                }
                current--;

                change();
                break;
            case R.id.back:
                // Back never leaves directly; confirm(1) submits and then closes.
                confirm.setButton("确定","取消");
                confirm.setData("退出后不可再次作答，是否要退出","提示");
                confirm.showAtLocation(this.view,Gravity.CENTER,0,0);
                break;
        }
    }
    /**
     * Used after current moves; a new adapter is built because each question has its own option
     * array.
     */
    public void change() {
        if(current!=(list.size() -1)){
            next.setText("下一题");
        }
         currentItemListInfo = list.getJSONObject(current);
        title.setText((current+1) + ". " + currentItemListInfo.getString("content"));
        termlist = currentItemListInfo.getJSONArray("itemlist");
        // Type "1" passes true and every other value false; init() instead passes false only for
        // "2".
        if(list.getJSONObject(current).getString("type").equals("1")){
            answerTermListAdpter = new AnswerTermListAdpter(this, termlist, this,true);
        }else {
            answerTermListAdpter = new AnswerTermListAdpter(this, termlist, this,false);
        }

        term.setAdapter(answerTermListAdpter);
    }

    public void getList() {
        RequestParams requestParams = new RequestParams(UrlUtil2.answerlist);
        requestParams.addBodyParameter("id",infos.getString("id"));
        http.post(this, requestParams, this, true);
    }

    /**
     * Builds one entry per question, answered or not: its id plus itemid, the checked option ids
     * joined by commas. E.g. options 5 and 8 checked give "5,8"; none checked gives an empty
     * string.
     */
    public void answer() {
        JSONArray yourChoice=new JSONArray();
        for(int i=0;i<list.size();i++){
            JSONObject currentItem=list.getJSONObject(i);
            String answer="";
            JSONObject currentSubmitItem=new JSONObject();
            StringBuilder stringBuilder=new StringBuilder();
            for(JSONObject jsonObject:currentItem.getJSONArray("itemlist").toJavaList(JSONObject.class)){
                if(jsonObject.getBooleanValue("check")){
                    stringBuilder.append(jsonObject.getString("id")+",");
                }
            }
            currentSubmitItem.put("id",currentItem.getString("id"));
            answer=stringBuilder.toString();
            // The trailing comma is stripped only when present, so an empty answer stays empty.
            if(answer.endsWith(",")){
                answer=answer.substring(0,answer.length()-1);
            }
            currentSubmitItem.put("itemid",answer);
            yourChoice.add(currentSubmitItem);
        }
        // Remaining time is folded into seconds: 0 h 3 min 20 s left of a 10-minute limit gives
        // 600 - 200 = 400 seconds spent, sent as datitime.
        int hourLeft=countdownView.getHour();
        int minuteLeft=countdownView.getMinute();
        int secondLeft=countdownView.getSecond();
        int allSecondLeft=minuteLeft*60+hourLeft*60*60+secondLeft;
        int allSecond=time*60;
        int allSecondCost=allSecond-allSecondLeft;


        RequestParams requestParams = new RequestParams(UrlUtil2.answer);
        requestParams.addBodyParameter("id",infos.getString("id"));
        requestParams.addBodyParameter("userid", ShareUtils.getUserId(this));
        requestParams.addBodyParameter("answerlist",yourChoice.toJSONString());
        requestParams.addBodyParameter("datitime",allSecondCost+"");
        http.post(this, requestParams, this, true);


    }

    /**
     * Runs once per answerlist reply with current still 0; it also shows the question count.
     */
    public void init(int time) {
        initCountdownView(time);
         currentItemListInfo = list.getJSONObject(current);
        System.out.println(currentItemListInfo+">>>>>>>>>  init:   json");
        num.setText("共" + list.size() + "题");
        title.setText((current + 1) + ". " + currentItemListInfo.getString("content"));

        termlist = currentItemListInfo.getJSONArray("itemlist");
        System.out.println(termlist.toJSONString()+">>>>>>>>  init:termlist");
        if(currentItemListInfo.getString("type").equals("2")){
            answerTermListAdpter = new AnswerTermListAdpter(this, termlist, this,false);
        }else {
            answerTermListAdpter = new AnswerTermListAdpter(this, termlist, this,true);
        }
        term.setAdapter(answerTermListAdpter);
    }

    @Override
    public void result(String result, String api) {
        try {

            JSONObject jsonObject = JSONObject.parseObject(result);
            int c = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // list and time are stored before init(), which reads both.
            if (c == 1 && UrlUtil2.answerlist.equals(api)) {
                list = jsonObject.getJSONArray("list");
                this.time=jsonObject.getIntValue("time");
                init(time);
            } else if (c == 0 && UrlUtil2.answerlist.equals(api)) {
                Common.showHintDialog(this, msg);
            }
            // On a successful answer the server's info gets the quiz id from infos and the
            // checkBack data, then the result screen opens and this one finishes.
            if(c == 1 && UrlUtil2.answer.equals(api)){
                JSONObject info=jsonObject.getJSONObject("info");
                    System.out.println(info.toJSONString()+">>>>>>>>>>>>>>>>>>");
                    info.put("id",infos.getString("id"));
                    info.put("itemlist",this.result);
                    startActivity(new Intent(this,AnswerResultActivity.class).putExtra("info",info.toJSONString()));
                    finish();


            }else if(c == 0 && UrlUtil2.answer.equals(api)){
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkBack(JSONArray list) {
        checked = true;
        System.out.println(current+">>>>>>>>");
        System.out.println(list.toJSONString()+">>>>>>  checkback list");
        resultMap.put("id", currentItemListInfo.getString("id"));
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getBooleanValue("check")) {
               resultMap.put("itemid",list.getJSONObject(i).getString("id"));
            }


        }
        System.out.println(resultMap.toString()+">>>>>>>>>>>  resultMap");


        // The first call stores the first option object of the list under itemlist; later calls
        // only build finalResultString from it and the new list's first option.
        if(result.keySet().size()==0){
            result.put("itemlist",list.get(0));
        }else{
            finalResultString=result.getString("itemlist")+",".concat(list.getString(0));
            System.out.println(finalResultString+">>>>>>>>>>>>   finalString");


        }



    }

    @Override
    public void confirm(int tag) {
        // Tag 1 posts the answer request and closes the screen at once; other tags leave the popup
        // as it is.
        if(tag==1){
            answer();
            finish();

        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    // Acts once per press, on the first ACTION_DOWN only, not on repeats or the up
                    // event. The key is consumed, so only the confirm popup can close the screen.
                    if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
                        onclick(mBack);
                    }
                    return true;
            }
        // All keys other than back keep their normal handling.
        return super.dispatchKeyEvent(event);
    }
}
