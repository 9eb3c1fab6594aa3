/*
 * Pays for buying out a task with points, money or both. init works out the points (score) and the
 * money due (moneys) from the task JSON in the "param" extra and picks a default pay type.
 * choosePay lets the user switch between balance, WeChat and Alipay. submitMd sends the chosen
 * type, and result either finishes at once or hands the server's message to the WeChat or Alipay
 * wrapper. Alipay success arrives through paySucc, and onResume also treats a stored payCode of 0
 * as success.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.EventBus.ActivityMessage;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.wxpay.WxPay;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class MixPayActivity extends BaseActivity implements ApliyPay.PayBack{
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.pay)
    private TextView pay;
    @ViewInject(R.id.payW)
    private View payW;
    @ViewInject(R.id.payA)
    private View payA;
    @ViewInject(R.id.payY)
    private View payY;
    @ViewInject(R.id.chooseW)
    private ImageView chooseW;
    @ViewInject(R.id.chooseA)
    private ImageView chooseA;
    @ViewInject(R.id.chooseY)
    private ImageView chooseY;
    @ViewInject(R.id.payB)
    private View payB;
    @ViewInject(R.id.chooseB)
    private ImageView chooseB;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Pay type sent as zftype: 0 whenever points are due, 1 WeChat, 2 Alipay, 3 balance. It keeps
     * the initial 3 when init finds neither points nor money due.
     */
    private int type = 3;
    private double moneys,score;
    /**
     * Screen-flow flag from the "type" extra, defaulting to 2; only a value of 3 keeps onResume
     * from returning to MainActivity.
     */
    private int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        String param = getIntent().getStringExtra("param");
        // With no param, jsonObject stays empty, and init then fails when it unboxes the missing
        // integers.
        if (!Common.isNull(param)){
            jsonObject  = JSONObject.parseObject(param);
        }
        flag= getIntent().getIntExtra("type",2);
        init();
        // The points and balance rows both start marked as selected, whatever type init chose.
        chooseB.setImageResource(R.drawable.yixuanzhong);
        chooseY.setImageResource(R.drawable.yixuanzhong);
    }

    protected void init(){
        // task_buyout_money is read as an Integer, so this base amount is always a whole number.
        moneys= jsonObject.getInteger("task_buyout_money");
        if (jsonObject.getInteger("isyajin")==0){
            // When isyajin is 0, half of buyout_money is added on top; for example,
            // task_buyout_money 10 and buyout_money 5 give 10 + 2.5 = 12.5.
            moneys=jsonObject.getInteger("task_buyout_money")+jsonObject.getDoubleValue("buyout_money")/2;
        }
        score = jsonObject.getInteger("task_buyout_points");
        // Points take priority: any score above 0 gives type 0, with the money shown beside it
        // when moneys is also positive. If neither is positive, no text is set and the pay rows
        // keep their layout visibility.
        if (score>0&&moneys>0){
            money.setText(score+"呗币+￥"+moneys);
            pay.setText("呗币支付"+score+"呗币 余额支付 ￥"+moneys);
            type=0;
        }else if (score>0){
            money.setText(score+"呗币");
            pay.setText("支付"+score+"个呗币");
            payA.setVisibility(View.GONE);payW.setVisibility(View.GONE);payY.setVisibility(View.GONE);payB.setVisibility(View.VISIBLE);
            type=0;
        }else if (moneys>0){
            money.setText("￥"+moneys);
            pay.setText("支付宝支付"+moneys+"元");
            payB.setVisibility(View.GONE);
            payA.setVisibility(View.VISIBLE);payY.setVisibility(View.VISIBLE);payW.setVisibility(View.VISIBLE);
            type=2;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored payCode of exactly 0 counts as success; the default -1 and any other value
        // do nothing.
        int payCode = (int)SharedPreferencesUtils.getParam(this,"payCode",-1);
        if (payCode==0){
            Common.showHintDialog(this,"支付成功");
            // With flag 3 the screen only closes; any other flag opens MainActivity and closes the
            // other screens tracked by ExitManager.
            if (flag!=3){
                startActivity(new Intent(this,MainActivity.class));
                ExitManager.getInstance().exitOther(MainActivity.class);
            }
            finish();
        }

    }

    @Event(
            value = {R.id.back,R.id.pay,R.id.payY,R.id.payW,R.id.payA,R.id.payB},
            type = View.OnClickListener.class
    )
    private void onclick(View view){
        // payB is listed in @Event but has no case here, so a tap on it changes nothing.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                submitMd();
                break;
            case R.id.payY:
                choosePay(3);
                break;
            case R.id.payW:
                choosePay(1);
                break;
            case R.id.payA:
                choosePay(2);
                break;
        }
    }

    /**
     * Stores the new type and marks its row; a value other than 1, 2 or 3 only changes the field.
     * The label puts points first and money second. For example, type 1 with score 20 and moneys
     * 12.5 gives "呗币支付 20.0呗币  微信支付 ￥12.5", because score is a double and the money part starts
     * with its own space.
     */
    public void choosePay(int type){
        this.type=type;
        switch (type){
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                String temp1 = "",temp2 = "";
                if (moneys>0){
                    temp1 = " 微信支付 ￥"+moneys;
                }
                if (score>0){
                    temp2 = "呗币支付 "+score+"呗币";
                }
                pay.setText(temp2+" "+temp1);
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                String temp3 = "",temp4 = "";
                if (moneys>0){
                    temp3 = " 支付宝支付 ￥"+moneys;
                }
                if (score>0){
                    temp4 = "呗币支付 "+score+"呗币";
                }
                pay.setText(temp4+" "+temp3);
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                String temp5 = "",temp6= "";
                if (moneys>0){
                    temp6 = "余额支付 ￥"+moneys;
                }
                if (score>0){
                    temp5 = "呗币支付 "+score+"呗币";
                }
                pay.setText(temp5+" "+temp6);
                break;
        }
    }

    public void submitMd(){
        RequestParams params = new RequestParams(UrlUtil.BuyoutApp);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("task_id", jsonObject.getString("task_id"));
        // zftype is the current type sent as text, so type 2 becomes "2".
        params.addBodyParameter("zftype", type+"");
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result,String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if (code==1&&UrlUtil.BuyoutApp.equals(url)){
                if (type==0){
                    Common.showHintDialog(this,msg);
                    finish();
                }else if (type==1&&moneys>0){
                    WxPay wx = new WxPay(this);
                    wx.pay(json.getJSONObject("message"));
                }else if (type==2&&moneys>0){
                    ApliyPay apliyPay = new ApliyPay(this,this);
                    apliyPay.payV2(json.getString("message"));
                }else {
                    Common.showHintDialog(this,"发布成功！！");
                    startActivity(new Intent(this,MainActivity.class));
                    ExitManager.getInstance().exitOther(MainActivity.class);
                    finish();
                }
                EventBus.getDefault().post(new ActivityMessage("RWDetail"));
            }else if (code==0&&UrlUtil.BuyoutApp.equals(url)){
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop ends the activity whenever another screen fully covers it, so it
        // is never resumed after that.
        finish();
    }

    @Override
    public void paySucc() {
        Common.showHintDialog(this,"发布成功！");
        finish();
    }

    @Override
    public void payFail() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
