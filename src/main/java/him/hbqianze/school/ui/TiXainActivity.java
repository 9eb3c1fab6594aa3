/*
 * Withdrawal form: the user enters a WeChat and/or Alipay account and an amount, sees a fee
 * estimate as they type, and submits the request to the server. The balance from ShareUtils.getYue
 * is shown on open, filled in by the get-all button, and used as the upper limit in submit. The
 * activity is its own TextWatcher on the amount field, which keeps the get-all button and the fee
 * line in step with the input. result handles only the withdraw response and closes the screen on
 * success.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.text.DecimalFormat;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ti_xain)
public class TiXainActivity extends BaseActivity implements TextWatcher{

    @ViewInject(R.id.views)
    private View views;
    @ViewInject(R.id.wenxin)
    private EditText wenxin;
    @ViewInject(R.id.zhifubai)
    private EditText zhifubai;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.msg)
    private TextView msg;
    @ViewInject(R.id.get_all)
    private TextView getAll;
    @ViewInject(R.id.shouxufei)
    private TextView shouxufei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(TiXainActivity.this);
        // mutate() gives this view its own copy of the drawable, so the alpha of 20 (out of 255)
        // does not change other views that share the same background.
        views.getBackground().mutate().setAlpha(20);
        msg.setText("本次可提现"+ShareUtils.getYue(this)+"元");
        // The watcher is attached after the balance line is set, and typing then replaces that
        // line with the fee estimate.
        money.addTextChangedListener(this);
    }


    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.submit,R.id.list,R.id.get_all})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.get_all:
                // Fills in the whole stored balance as the amount, which submit then checks
                // against the same balance.
                money.setText(ShareUtils.getYue(this));
                getAll.setVisibility(View.INVISIBLE);
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.list:
                startActivity(new Intent(this,TiXianListActivity.class).putExtra("type",1));
                break;
        }
    }


    public void submit(){
        String wxnumber = wenxin.getText().toString();
        String zfbnumber = zhifubai.getText().toString();
        String moneyStr = money.getText().toString();
        // Only one account is required; an empty field is still sent, as an empty string.
        if(Common.isNull(wxnumber) && Common.isNull(zfbnumber)){
            Common.showHintDialog(this,"请至少填写一个提现账号");
            return;
        }
        // A lone "." would make Double.parseDouble throw, so it is treated as no amount.
        if(Common.isNull(moneyStr) || ".".equals(moneyStr)){
            Common.showHintDialog(this,"请填写提现金额");
            return;
        }
        // Both sides are compared as doubles, so 100.5 against a balance of "100" is rejected,
        // while 100 or 99.99 passes.
        if(Double.parseDouble(moneyStr)>Double.parseDouble(ShareUtils.getYue(this))){
            Common.showHintDialog(this,"提现金额不能大于当前余额");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil2.withdraw);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("wxnumber",wxnumber);
        params.addBodyParameter("zfbnumber",zfbnumber);
        params.addBodyParameter("money",moneyStr);
        http.post(this,params,this,true);
    }

    @Override
    public void result(String result, String url) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(result);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            // The URL is checked as well as the code, so a reply to any other request through this
            // callback is ignored; on success the server's msg is shown and the screen closes.
            if(code == 1 && UrlUtil2.withdraw.equals(url)){
                Common.showHintDialog(this,msg);
                finish();
            }else if (code == 0 && UrlUtil2.withdraw.equals(url)) {
                Common.showHintDialog(this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The get-all button shows only while the field is empty, because any typed amount makes
        // it unnecessary.
        if(s!=null && ! TextUtils.isEmpty(s)){
            getAll.setVisibility(View.INVISIBLE);
        }else{
            getAll.setVisibility(View.VISIBLE);
        }
        // The fee is 1% of the amount, formatted to two decimals, so typing 250 shows 2.50. An
        // empty field or a lone "." skips parsing and shows the fixed rate line instead.
        if(s!=null && ! TextUtils.isEmpty(s) && !".".contentEquals(s)){
            double m = Double.parseDouble(s.toString());
            DecimalFormat df = new DecimalFormat("#.00");
            String mm = df.format(m*0.01);
            msg.setText("额外扣除手续费"+mm+"元(费率 1.00%)");
        }else{
            msg.setText("手续费率 0.1%");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
