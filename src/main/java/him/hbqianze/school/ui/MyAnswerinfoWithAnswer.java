/*
 * Steps through the questions of one finished answer session, one question at a time. onCreate
 * posts the id from the intent to the lookanswer address and binds the views. The reply reaches
 * result, which keeps the question array, puts the answer time on screen and shows the question at
 * index current. The previous and next buttons move current within the array and redraw through
 * initTermInfo, while a failed or empty reply hides all three buttons and puts the server message
 * in the title.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.TermInfoAdapter;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.ShareUtils;

import org.xutils.http.RequestParams;

public class MyAnswerinfoWithAnswer extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTop;
    private TextView mTime;
    private TextView mNum;
    private TextView mTitle;

    private Button mGoback;

    private Button mFinish;
    private Button mNext;
    private LinearLayout mView;
    /**
     * Index of the question shown; onClick keeps it between 0 and list.size()-1.
     */
    private int current = 0;
    private LinearLayout mBack;
    /**
     * Null until a reply with a non-null info object arrives; initTermInfo and the next button
     * both check for that.
     */
    private JSONArray list;
    private ListView mTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list_with_answer);
        getAnswerInfo(getIntent().getStringExtra("id"));
        initView();
    }


    private void getAnswerInfo(String id) {
        RequestParams params = new RequestParams(UrlUtil2.lookanswer);
        params.addBodyParameter("userid", ShareUtils.getUserId(MyAnswerinfoWithAnswer.this));
        params.addBodyParameter("id", id);
        http.post(MyAnswerinfoWithAnswer.this, params, MyAnswerinfoWithAnswer.this, true);
    }

    private void initView() {

        mBack = (LinearLayout) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTop = (RelativeLayout) findViewById(R.id.top);
        mTime = (TextView) findViewById(R.id.time);
        mNum = (TextView) findViewById(R.id.num);
        mTitle = (TextView) findViewById(R.id.title);//题目
        mTerm = (ListView) findViewById(R.id.term);//选项


        mGoback = (Button) findViewById(R.id.goback);
        mGoback.setOnClickListener(this);
        mNext = (Button) findViewById(R.id.next);
        mNext.setOnClickListener(this);
        mView = (LinearLayout) findViewById(R.id.view);
        // Placeholder title until the first question replaces it, or the server message on
        // failure.
        mTitle.setText("答题详情");


        mFinish = (Button) findViewById(R.id.finish);
        mFinish.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.goback:
                current--;
                // Clamped at zero, so pressing it on the first question leaves current at 0 and
                // redraws the same question.
                if (current < 0) {
                    current = 0;

                }
                initTermInfo(list);

                break;
            case R.id.next:
                // next clamps at list.size()-1. For example, with 5 questions current stays at 4
                // after the last one. Before a reply with questions it does nothing.
                if (list == null || list.isEmpty()) {
                    break;
                }
                current++;
                if (current == list.size()) {
                    current = list.size() - 1;
                }
                initTermInfo(list);

                break;
            case R.id.finish:

                finish();
                break;

            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    public void result(String res, String url) {

        JSONObject jb = JSONObject.parseObject(res);
        String msg = jb.getString("msg");
        int Code = jb.getIntValue("Code");
        if (Code == 1 && url.equals(UrlUtil2.lookanswer)) {
            JSONObject info = jb.getJSONObject("info");
            if (info != null) {
                // The questions come from the top-level list field, beside info, not from inside
                // it.
                list = jb.getJSONArray("list");
                initAnswerInfo(info, list);
                initTermInfo(list);

            } else {
                // The same three buttons are hidden on both failure paths, so a failed screen
                // offers only the back control.
                mGoback.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mTitle.setText(msg);
                Toast.makeText(MyAnswerinfoWithAnswer.this, msg, Toast.LENGTH_SHORT).show();
            }

        } else {
            mGoback.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
            mFinish.setVisibility(View.GONE);
            mTitle.setText(msg);
            Toast.makeText(MyAnswerinfoWithAnswer.this, msg, Toast.LENGTH_SHORT).show();
        }


    }

    private void initTermInfo(JSONArray list) {
        // A new adapter is built on every step and receives current along with the item. The shown
        // number is one-based, so index 0 displays "1. ". Without questions the placeholder stays.
        if (list == null || list.isEmpty()) {
            return;
        }
        // current is within range here because onClick clamps it to the array bounds.
        JSONObject item = list.getJSONObject(current);


        mTitle.setText((current + 1) + ". " + item.getString("content"));

        mTerm.setAdapter(new TermInfoAdapter(this, item, current));
    }


    /**
     * Only the datitime value reaches the screen, written into mTime.
     */
    private void initAnswerInfo(JSONObject info, JSONArray list) {
        String time = info.getString("datitime");
        info.getString("datibranch");
        info.getString("mingci ");
        mTime.setText(time);

    }
}
