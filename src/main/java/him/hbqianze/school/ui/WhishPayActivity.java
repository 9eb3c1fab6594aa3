/*
 * Runs one payment screen for four flows, chosen by the int "type" intent extra (stored in flag):
 * task publishing (1), wish submission (2), and two flows (3 and 4) that both post a buyout
 * request. onCreate parses the "param" extra into jsonObject, and onInit works out the points
 * total (score) and the cash total (moneys) and decides which payment rows to show. Tapping a row
 * calls choosePay, which sets type. Tapping pay calls the submit method for the flag, and result()
 * matches the reply URL and either finishes or passes the "message" field to WxPay or ApliyPay.
 * onResume treats a stored "payCode" of 0 as a completed payment.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.EventBus.ActivityMessage;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.wxpay.WxPay;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class WhishPayActivity extends BaseActivity implements ApliyPay.PayBack {

    /**
     * Shows the amount and the chosen method. Clicks on it go through onclick to the submit method
     * for the current flag.
     */
    @ViewInject(R.id.pay)
    private TextView pay;
    @ViewInject(R.id.money)
    private TextView money;

    /**
     * Payment rows. onclick maps them to type codes: payW to 1, payA to 2, payB to 0 and payY to
     * 3.
     */
    @ViewInject(R.id.payW)
    private View payW;
    @ViewInject(R.id.payA)
    private View payA;
    @ViewInject(R.id.payB)
    private View payB;
    @ViewInject(R.id.payY)
    private View payY;

    /**
     * Selection indicators for the same rows. choosePay sets exactly one of them to the selected
     * drawable.
     */
    @ViewInject(R.id.chooseW)
    private ImageView chooseW;
    @ViewInject(R.id.chooseA)
    private ImageView chooseA;
    @ViewInject(R.id.chooseB)
    private ImageView chooseB;
    @ViewInject(R.id.chooseY)
    private ImageView chooseY;

    //支付方式 0 积分 1微信 2支付宝 3余额
    private int type = 0;
    /**
     * Starts as an empty object, so lookups return null when no "param" extra was given. onCreate
     * replaces it with the parsed extra.
     */
    private JSONObject jsonObject=new JSONObject();
    /**
     * Flow selector from the "type" extra. The values 1 to 4 are handled; any other value leaves
     * the totals at 0 and makes pay do nothing.
     */
    private int flag;
    /**
     * Points total. It is an int, so any fractional score is truncated as it is accumulated.
     */
    private int score;
    private double moneys;

    /**
     * Comma-joined id lists. Only initView (flag 2) builds them, and submitZ reads them.
     */
    private StringBuilder timeid;
    private StringBuilder jiziid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        String param=getIntent().getStringExtra("param");
        if(!Common.isNull(param))
            jsonObject= JSONObject.parseObject(param);
        // Defaults to 2, so a missing extra sends the screen into the wish flow, which needs the
        // "jizis" and "times" arrays.
        flag=getIntent().getIntExtra("type",2);
        onInit();
    }

    protected void onInit() {
        // Buyout flow with cash only: the points row is hidden and type is set to 2. The indicator
        // images are not changed here.
        if (flag == 3) {
            payA.setVisibility(View.VISIBLE);
            payW.setVisibility(View.VISIBLE);
            payY.setVisibility(View.VISIBLE);
            payB.setVisibility(View.GONE);
            type = 2;
            // task_price is read as a string and parsed. For example, "12.5" gives moneys 12.5 and
            // the label "支付12.5元".
            moneys = Double.parseDouble(jsonObject.getString("task_price"));
            pay.setText("支付" + moneys + "元");
        } else if (flag == 2) {
            initView();
        } else if (flag == 1) {
            //jimiduvalue
            JSONObject jimi = jsonObject.getJSONObject("jimiduvalue");
            // When task_reward is 2, the task pays points. For example, task_points 10 ×
            // task_user_number 3 plus renwu.score 5 gives a score of 35.
            if (jsonObject.getInteger("task_reward") == 2) {
                payA.setVisibility(View.GONE);
                payW.setVisibility(View.GONE);
                payY.setVisibility(View.GONE);
                payB.setVisibility(View.VISIBLE);
                score = jsonObject.getInteger("task_points") * jsonObject.getInteger("task_user_number");
                Integer i = jsonObject.getJSONObject("renwu").getInteger("score");
                if (i != null) {
                    score += i;
                }
                String jifen = ShareUtils.getJifen(this);
                // Compares the total with the stored balance from ShareUtils. If the balance is
                // too low, a hint is shown and only the cash rows stay visible; type keeps its
                // value until the user taps a row.
                if (score > Integer.valueOf(jifen)) {
                    Common.showHintDialog(this, "呗币不足请使用其他支付方式");
                    payA.setVisibility(View.VISIBLE);
                    payW.setVisibility(View.VISIBLE);
                    payY.setVisibility(View.VISIBLE);
                    payB.setVisibility(View.GONE);
                }
                pay.setText("支付" + score + "个呗币");
            } else if (jsonObject.getInteger("task_reward") == 1) {
                payB.setVisibility(View.GONE);
                payA.setVisibility(View.VISIBLE);
                payY.setVisibility(View.VISIBLE);
                payW.setVisibility(View.VISIBLE);
                type = 2;
                // For example, task_money 2.5 × task_user_number 4 + money 3 gives 13.0.
                moneys = (jsonObject.getDouble("task_money") * jsonObject.getDouble("task_user_number")) + (jsonObject.getInteger("money"));
                pay.setText("支付宝支付" + moneys + "元");
            }
            // Shows both totals, and the one not set in this branch stays 0, for example
            // "0呗币/￥13.0".
            money.setText(score + "呗币/￥" + moneys);
        }else if(flag==4){
            // Buyout amount. When isyajin is 0, half of buyout_money is added: 20 + 10/2 = 25.0.
            moneys = jsonObject.getInteger("task_buyout_money");
            if (jsonObject.getInteger("isyajin") == 0) {
                moneys = jsonObject.getInteger("task_buyout_money")
                        + (jsonObject.getDoubleValue("buyout_money") / 2);
            }
            score = jsonObject.getInteger("task_buyout_points");
            // If both totals are positive, points is the default (type 0). If only points is
            // positive, only the points row is shown. If only cash is positive, only the cash rows
            // are shown and type is 2. If both are 0, nothing changes.
            if (score > 0 && moneys > 0) {
                money.setText(score + "呗币+￥" + moneys);
                pay.setText("支付" + score + "个呗币");
                type = 0;
            } else if (score > 0) {
                money.setText(score + "呗币");
                pay.setText("支付" + score + "个呗币");
                payA.setVisibility(View.GONE);
                payW.setVisibility(View.GONE);
                payY.setVisibility(View.GONE);
                payB.setVisibility(View.VISIBLE);
                type = 0;
            } else if (moneys > 0) {
                money.setText("￥" + moneys);
                pay.setText("支付宝支付" + moneys + "元");
                payB.setVisibility(View.GONE);
                payA.setVisibility(View.VISIBLE);
                payY.setVisibility(View.VISIBLE);
                payW.setVisibility(View.VISIBLE);
                type = 2;
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reads "payCode" with a default of -1. Only 0 counts as success, so an unset value leaves
        // the screen open.
        int i= (int) SharedPreferencesUtils.getParam(this,"payCode",-1);
        if(i==0){
            Common.showHintDialog(this,"支付成功");
            // Flag 3 simply closes this screen. Every other flow reopens MainActivity and closes
            // the other tracked activities.
            if(flag!=3) {
                startActivity(new Intent(this, MainActivity.class));
                ExitManager.getInstance().exitOther(MainActivity.class);
            }
            finish();
        }
    }

    public void initView(){
        // New builders on each call, so the ids are never appended twice.
        timeid=new StringBuilder();
        jiziid=new StringBuilder();
        int machineSize=jsonObject.getJSONArray("jizis").size();
        JSONArray time=jsonObject.getJSONArray("times");
        JSONArray jizi=jsonObject.getJSONArray("jizis");
        for (int i=0;i<time.size();i++){
            JSONObject o=time.getJSONObject(i);
            // Compound assignment casts back to int after each addition. For example, scores 1.5
            // and 1.5 give (int)1.5 = 1 and then (int)(1 + 1.5) = 2.
            score+=o.getDouble("score");
            moneys+=o.getDouble("money");
            // Puts a comma after every id except the last, so ids 3, 7 and 9 become "3,7,9".
            if(i==(time.size()-1))
                timeid.append(o.getString("id"));
            else
                timeid.append(o.getString("id")+",");

        }
        for(int i=0;i<jizi.size();i++){
            JSONObject o=jizi.getJSONObject(i);
            if(i==(jizi.size()-1))
                jiziid.append(o.getString("id"));
            else
                jiziid.append(o.getString("id")+",");
        }
        // The per-time sums count once for each machine. For example, 5 points and 2.0 yuan with 3
        // jizis give 15 points and 6.0 yuan.
        score=score*machineSize;
        moneys=moneys*machineSize;
        money.setText(score+"呗币/￥"+moneys);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back,
            R.id.pay,
            R.id.payW,
            R.id.payA,
            R.id.payB,
            R.id.payY
    })
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                // Flags 3 and 4 both send the same buyout request.
                if(flag==1)
                    submitR();
                else if(flag==2)
                    submitZ();
                else if(flag==3) {
                    submitMd();
                }else if(flag==4){
                    submitMd();
                }
                break;
            case R.id.payB:
                choosePay(0);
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

    public void choosePay(int position) {
        // Stored so it can be sent as "zftype" and used to pick the branch in result().
        type = position;
        switch (type) {
            case 0:
                chooseB.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                money.setText(score+"呗币");
                pay.setText("呗币支付" + score + "个呗币");
                break;
            case 1:
                chooseW.setImageResource(R.drawable.yixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                money.setText("￥" + moneys);
                pay.setText("微信支付" + moneys + "元");
                break;
            case 2:
                chooseA.setImageResource(R.drawable.yixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.weixuanzhong);
                money.setText("￥" + moneys);
                pay.setText("支付宝支付" + moneys + "元");
                break;
            case 3:
                chooseW.setImageResource(R.drawable.weixuanzhong);
                chooseA.setImageResource(R.drawable.weixuanzhong);
                chooseB.setImageResource(R.drawable.weixuanzhong);
                chooseY.setImageResource(R.drawable.yixuanzhong);
                money.setText("￥" + moneys);
                pay.setText("余额支付" + moneys + "元");
                break;
        }
    }

    /**
     * Relies on jiziid and timeid, which only initView (flag 2) fills.
     */
    public void submitZ() {
        RequestParams requestParams = new RequestParams(UrlUtil.addzhufu);
        requestParams.addBodyParameter("user_id", ShareUtils.getUserId(this));
        requestParams.addBodyParameter("school_id", jsonObject.getString("schoolid"));
        requestParams.addBodyParameter("machineid", jiziid.toString());
        requestParams.addBodyParameter("time", timeid.toString());
        // The picture file is attached only when an image path is present.
        if (!Common.isNull(jsonObject.getString("image")))
            requestParams.addBodyParameter("pic", new File(jsonObject.getString("image")));
        requestParams.addBodyParameter("content", jsonObject.getString("info"));
        requestParams.addBodyParameter("zftype", type + "");
        // Passes this activity as the callback, so the reply comes back through result() with the
        // request URL.
        http.post(this, requestParams, this, true);
    }

    //购买优惠券
    public void submitYHQ() {
        RequestParams params = new RequestParams(UrlUtil2.buycoupon);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("id",jsonObject.getString("cat_id"));
        params.addBodyParameter("num", "1");
        params.addBodyParameter("zftype", type + "");
        http.post(this, params, this, true);
    }

    //买断任务
    public void submitMd(){
        // Sends only the task id and the payment code; the amount shown on screen is not sent.
        RequestParams requestParams=new RequestParams(UrlUtil.BuyoutApp);
        requestParams.addBodyParameter("user_id",ShareUtils.getUserId(this));
        requestParams.addBodyParameter("task_id",jsonObject.getString("task_id"));
        requestParams.addBodyParameter("zftype", type + "");
        http.post(this, requestParams, this, true);
    }

    //任务发布
    public void submitR() {
        RequestParams requestParams = new RequestParams(UrlUtil.addtask);
        requestParams.addBodyParameter("user_id", ShareUtils.getUserId(this));
        requestParams.addBodyParameter("task_name",jsonObject.getString("task_name"));
        requestParams.addBodyParameter("tarid",jsonObject.getString("tarid"));
        requestParams.addBodyParameter("chart_id", jsonObject.getString("chart_id"));
        requestParams.addBodyParameter("phone", jsonObject.getString("phone"));
        requestParams.addBodyParameter("task_out_time", jsonObject.getString("task_out_time"));
        requestParams.addBodyParameter("task_start_time",jsonObject.getString("task_start_time"));
        requestParams.addBodyParameter("task_user_number",jsonObject.getString("task_user_number"));
        requestParams.addBodyParameter("task_addresss", jsonObject.getString("task_addresss"));
        requestParams.addBodyParameter("task_desc",jsonObject.getString("task_desc"));
        requestParams.addBodyParameter("task_reward",jsonObject.getString("task_reward"));
        requestParams.addBodyParameter("task_money", jsonObject.getString("task_money"));
        requestParams.addBodyParameter("task_points", jsonObject.getString("task_points"));
        requestParams.addBodyParameter("rewardtext", jsonObject.getString("rewardtext"));
        requestParams.addBodyParameter("jimidu", jsonObject.getString("jimidu"));
        // The task_user_reward field is filled from the "userlevelcode" key.
        requestParams.addBodyParameter("task_user_reward", jsonObject.getString("userlevelcode"));
        // The photo file is attached only when a path is present.
        if (!Common.isNull(jsonObject.getString("task_photo"))) {
            requestParams.addBodyParameter("task_photo", new File(jsonObject.getString("task_photo")));
        }
        requestParams.addBodyParameter("zftype", type + "");
        http.post(this, requestParams, this, true);
    }

    @Override
    public void result(String result, String url) {
        try {
            // This local object hides the field, so "message" below is read from the server reply.
            JSONObject jsonObject = JSONObject.parseObject(result);
            // getIntValue gives 0 when "Code" is missing, so such a reply falls into the failure
            // branches.
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // Each block checks the URL, so one callback can serve all four endpoints. The blocks
            // are separate ifs and only the one matching the URL runs.
            if (code == 1 && UrlUtil.addzhufu.equals(url)) {
                // Replaces the server message with a fixed review notice for every payment type in
                // the wish flow.
                msg = "提交审核成功，2小时之内完成审核";
                if (type == 0) {
                    Common.showHintDialog(this, msg);
                    finish();
                } else if (type == 1) {
                    // WeChat gets "message" as an object and the screen closes at once. The Alipay
                    // branch passes it as a string and keeps the screen open until paySucc.
                    WxPay wxPay = new WxPay(this);
                    wxPay.pay(jsonObject.getJSONObject("message"));
                    finish();
                } else if (type == 2) {
                    ApliyPay apliyPay=new ApliyPay(this,this);
                    apliyPay.payV2(jsonObject.getString("message"));
                }else if (type == 3) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ActivityMessage("PUBLIC_WISH"));
                    finish();
                }
            } else if (code == 0 && UrlUtil.addzhufu.equals(url)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            if (code == 1 && UrlUtil2.buycoupon.equals(url)) {
                //优惠券兑换
                if (type == 0) {
                    Common.showHintDialog(this, msg);
                    finish();
                } else if (type == 1) {
                    WxPay wxPay = new WxPay(this);
                    wxPay.pay(jsonObject.getJSONObject("message"));
                    finish();
                } else if (type == 2) {
                    ApliyPay apliyPay=new ApliyPay(this,this);
                    apliyPay.payV2(jsonObject.getString("message"));
                }
            } else if (code == 0 && UrlUtil2.buycoupon.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil.addtask.equals(url)) {
                if (type == 0) {
                    Common.showHintDialog(this, msg);
                    startActivity(new Intent(this, MainActivity.class));
                    ExitManager.getInstance().exitOther(MainActivity.class);
                    finish();
                } else if (type == 1 && moneys > 0) {
                    WxPay wxPay = new WxPay(this);
                    wxPay.pay(jsonObject.getJSONObject("message"));

                } else if (type == 2 && moneys > 0) {
                    ApliyPay apliyPay=new ApliyPay(this,this);
                    apliyPay.payV2(jsonObject.getString("message"));
                } else {
                    Common.showHintDialog(this, "发布成功！！");
                    startActivity(new Intent(this, MainActivity.class));
                    ExitManager.getInstance().exitOther(MainActivity.class);
                    finish();
                }
            } else if (code == 0 && UrlUtil.addtask.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // Same handling as task publishing, except that the WeChat branch also closes the
            // screen.
            if(code==1&&UrlUtil.BuyoutApp.equals(url)){
                if (type == 0) {
                    Common.showHintDialog(this, msg);
                    finish();
                } else if (type == 1 && moneys > 0) {
                    WxPay wxPay = new WxPay(this);
                    wxPay.pay(jsonObject.getJSONObject("message"));
                    finish();
                } else if (type == 2 && moneys > 0) {
                    ApliyPay apliyPay=new ApliyPay(this,this);
                    apliyPay.payV2(jsonObject.getString("message"));
                } else {
                    Common.showHintDialog(this, "发布成功！！");
                    startActivity(new Intent(this, MainActivity.class));
                    ExitManager.getInstance().exitOther(MainActivity.class);
                    finish();
                }
            }else if(code==0&&UrlUtil.BuyoutApp.equals(url)){
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by ApliyPay through PayBack after an Alipay payment succeeds.
     */
    @Override
    public void paySucc() {
        Common.showHintDialog(this,"发布成功！");
        finish();
    }

    @Override
    public void payFail() {

    }
}
