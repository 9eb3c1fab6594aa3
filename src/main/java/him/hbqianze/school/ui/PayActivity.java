/*
 * Shows a payment screen for one of four flows picked by the intent's "type" extra, then pays the
 * order through the server. onCreate parses the "param" JSON extra into jsonObject. init(), or
 * initView() for flow 2, then works out the coin total score and the cash total moneys and shows
 * the payment rows that apply. Tapping a row calls choosePay(), which sets type (sent as zftype)
 * and refreshes the labels; tapping pay posts the flow's request. result() handles the reply by
 * url and either finishes or hands the returned order to WxPay or ApliyPay, whose callback lands
 * in paySucc(). onResume() closes the screen once a stored payCode of 0 is found.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.alipay.ApliyPay;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.wxpay.WxPay;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements ApliyPay.PayBack {

	@ViewInject(R.id.pay)
	private TextView pay;
	@ViewInject(R.id.money)
	private TextView money;
	/**
	 * Comma-joined ids from the "times" array, e.g. "7,8". Built only by initView() and sent only
	 * by submitZ().
	 */
	private StringBuilder timeid;
	/**
	 * Comma-joined ids from the "jizis" array, built and used the same way as timeid.
	 */
	private StringBuilder jiziid;
	/**
	 * Coin (呗币) total due.
	 */
	private double score;
	/**
	 * Cash total due, in yuan.
	 */
	private double moneys;
	/**
	 * Payment method sent as zftype. onclick maps 0 to coins (payB), 1 to WeChat (payW), 2 to
	 * Alipay (payA) and 3 to balance (payY). init() presets 2 when only cash rows are shown.
	 */
	private int type = 0;
	/**
	 * Flow selector: 1 publishes a task, 2 pays a blessing, 3 and 4 are buyouts.
	 */
	private int flag;
	@ViewInject(R.id.payB)
	private View payB;
	@ViewInject(R.id.payA)
	private View payA;
	@ViewInject(R.id.payY)
	private View payY;
	@ViewInject(R.id.payW)
	private View payW;
	@ViewInject(R.id.chooseA)
	private ImageView chooseA;
	@ViewInject(R.id.chooseB)
	private ImageView chooseB;
	@ViewInject(R.id.chooseW)
	private ImageView chooseW;
	@ViewInject(R.id.chooseY)
	private ImageView chooseY;
	/**
	 * Starts as an empty object, so when no param arrives the getters return null for every key.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * Set true only in flow 4, when both coins and cash are due.
	 */
	private boolean isMixPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with ExitManager. The success paths later call
		// exitOther(MainActivity.class) after starting MainActivity.
		ExitManager.getInstance().addActivity(this);
		String params = getIntent().getStringExtra("param");
		if (!Common.isNull(params)) {
			jsonObject = JSONObject.parseObject(params);
		}
		// Falls back to 2, the blessing flow, when the extra is absent.
		flag = getIntent().getIntExtra("type", 2);
		init();
		chooseB.setImageResource(R.drawable.yixuanzhong);
	}

	/**
	 * Sets score, moneys, type and the visible payment rows for the current flag. A flag outside 1
	 * to 4 leaves them all at their defaults.
	 */
	protected void init() {
		switch (flag) {
			case 3:
				payA.setVisibility(View.VISIBLE);
				payW.setVisibility(View.VISIBLE);
				payY.setVisibility(View.VISIBLE);
				payB.setVisibility(View.GONE);
				// Flow 3 is cash only, so Alipay is preselected. task_price is read as a string
				// and parsed, e.g. "12.5" gives 12.5.
				type = 2;
				moneys = Double.parseDouble(jsonObject.getString("task_price"));
				pay.setText("支付" + moneys + "元");
				break;

			case 2:
				initView();
				break;
			case 1:
				jsonObject.getJSONObject("jimiduvalue");
				// task_reward 2 charges the reward in coins and 1 charges it in cash.
				if (jsonObject.getInteger("task_reward") == 2) {
					payA.setVisibility(View.GONE);
					payW.setVisibility(View.GONE);
					payY.setVisibility(View.GONE);
					payB.setVisibility(View.VISIBLE);
					// Coins due are points per person times number of people plus renwu.score when
					// present, e.g. 10 × 3 + 5 = 35.
					score = jsonObject.getInteger("task_points") * jsonObject.getInteger("task_user_number");
					Integer integer= jsonObject.getJSONObject("renwu").getInteger("score");
					if (integer!=null) {
						score=score+integer;
					}
					String coinNumber = ShareUtils.getJifen(PayActivity.this);
					// Compares the total with the coin balance held by ShareUtils. When the
					// balance is short, a hint appears and the cash rows replace the coin row.
					if (score > Double.valueOf(coinNumber)) {
						Common.showHintDialog(PayActivity.this, "呗币不足请使用其他支付方式");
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
					// Cash cost is money per person times number of people plus renwu.money, e.g.
					// 2.5 × 4 + 3 = 13.0. choosePay() repeats this formula for types 1 to 3.
					moneys =jsonObject.getDouble("task_money") * jsonObject.getDouble("task_user_number")+ jsonObject.getJSONObject("renwu").getDouble("money");
					pay.setText("支付宝支付" + moneys + "元");
				}
				// Reached for both reward kinds, so one of the two figures stays 0.0.
				money.setText(score + "呗币/￥" + moneys);

				break;
			case 4:
				// The buyout price may carry half of buyout_money when isyajin is 0, e.g. 20 + 30
				// / 2 = 35.0. getDoubleValue gives 0 when buyout_money is missing.
				moneys = jsonObject.getInteger("task_buyout_money");
				if (jsonObject.getInteger("isyajin") == 0) {
					moneys +=  jsonObject.getDoubleValue("buyout_money")/2;
				}
				score = jsonObject.getInteger("task_buyout_points");
				// Three cases: coins and cash together (mixed), coins only, or cash only. With
				// both zero, nothing here changes.
				if (score > 0 && moneys > 0) {
					money.setText(score + "呗币+￥" + moneys);
					pay.setText("支付" + score + "个呗币 +￥" + moneys);
					type = 0;
					isMixPay = true;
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
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// payCode reads -1 when it was never stored, and only 0 counts as a finished payment.
		int param = (int) SharedPreferencesUtils.getParam(this, "payCode", -1);
		if (param == 0) {
			Common.showHintDialog(this, "支付成功");
			// Flow 3 just returns to its caller; the other flows reset the task stack to
			// MainActivity.
			if (flag!=3) {
				startActivity(new Intent(this, MainActivity.class));
				ExitManager.getInstance().exitOther(MainActivity.class);
			}
			finish();
		}
	}

	/**
	 * Sums score and money over every "times" entry and multiplies by the machine count. For
	 * example, entries (1, 0.5) and (2, 1.0) with 3 machines give 9.0 coins and ￥4.5.
	 */
	public void initView() {
		jiziid = new StringBuilder();
		timeid = new StringBuilder();
		int machineSize = jsonObject.getJSONArray("jizis").size();
		JSONArray times = jsonObject.getJSONArray("times");
		JSONArray jizis = jsonObject.getJSONArray("jizis");
		for (int i = 0; i < times.size(); i++) {
			// This local shadows the jsonObject field inside the loop.
			JSONObject jsonObject = times.getJSONObject(i);
			score += jsonObject.getDouble("score");
			moneys += jsonObject.getDouble("money");
			// The last id gets no trailing comma, so the joined string has no empty element.
			if (i == times.size() - 1) {
				timeid.append(jsonObject.getString("id"));
			} else {
				timeid.append(jsonObject.getString("id") + ",");
			}
		}
		for (int i = 0; i < jizis.size(); i++) {
			JSONObject jsonObject = jizis.getJSONObject(i);
			if (i == jizis.size() - 1) {
				jiziid.append(jsonObject.getString("id"));
			} else {
				jiziid.append(jsonObject.getString("id") + ",");
			}
		}
		// The per-slot totals are charged once for each machine in jizis.
		score *= machineSize;
		moneys *= machineSize;
		money.setText(score + "呗币/￥" + moneys);
	}

	@Event(type = View.OnClickListener.class, value = {R.id.back, R.id.pay, R.id.payB, R.id.payW, R.id.payA, R.id.payY})
	private void onclick(View v) {
		switch (v.getId()) {
			case R.id.payA:
				choosePay(2);
				break;
			case R.id.payW:
				choosePay(1);
				break;
			case R.id.payY:
				choosePay(3);
				break;
			case R.id.back:
				this.finish();
				break;
			case R.id.payB:
				choosePay(0);
				break;
			case R.id.pay:
				// The pay button sends the request that matches the flow; flows 3 and 4 both buy
				// out through submitMd().
				if (flag == 1)
					submitR();
				else if (flag == 2) {
					submitZ();
				} else if (flag == 3) {
					submitMd();
				}else if (flag == 4) {
					submitMd();
				}
				break;
		}
	}

	/**
	 * In the publish flow (flag 1), switching to a cash method recomputes moneys from the task
	 * fields and renwu.money, replacing the total set in init(). The other flows keep that total.
	 */
	public void choosePay(int type) {
		// The chosen method is stored first, so the next submit sends it as zftype.
		this.type = type;
		switch (type) {
			case 0:
				chooseB.setImageResource(R.drawable.yixuanzhong);
				chooseA.setImageResource(R.drawable.weixuanzhong);
				chooseW.setImageResource(R.drawable.weixuanzhong);
				chooseY.setImageResource(R.drawable.weixuanzhong);
				money.setText(score + "呗币");
				pay.setText("呗币支付" + score + "个呗币");
				break;
			case 1:
				chooseW.setImageResource(R.drawable.yixuanzhong);
				chooseA.setImageResource(R.drawable.weixuanzhong);
				chooseB.setImageResource(R.drawable.weixuanzhong);
				chooseY.setImageResource(R.drawable.weixuanzhong);
				if (flag == 1) {
					// Same formula as init(): money per person times number of people plus
					// renwu.money.
					Double postage = jsonObject.getJSONObject("renwu").getDouble("money");
					moneys = jsonObject.getDouble("task_money") * jsonObject.getDouble("task_user_number")+postage;
				}
				money.setText("￥" + moneys);
				pay.setText("微信支付" + moneys + "元");
				break;
			case 2:
				chooseA.setImageResource(R.drawable.yixuanzhong);
				chooseB.setImageResource(R.drawable.weixuanzhong);
				chooseW.setImageResource(R.drawable.weixuanzhong);
				chooseY.setImageResource(R.drawable.weixuanzhong);
				if (flag == 1) {
					Double postages = jsonObject.getJSONObject("renwu").getDouble("money");
					moneys = jsonObject.getDouble("task_money") * jsonObject.getDouble("task_user_number")+postages;
				}
				money.setText("￥" + moneys);
				pay.setText("支付宝支付" + moneys + "元");
				break;
			case 3:
				chooseW.setImageResource(R.drawable.weixuanzhong);
				chooseA.setImageResource(R.drawable.weixuanzhong);
				chooseB.setImageResource(R.drawable.weixuanzhong);
				chooseY.setImageResource(R.drawable.yixuanzhong);
				if (flag == 1) {
					Double postageq = jsonObject.getJSONObject("renwu").getDouble("money");
					moneys = jsonObject.getDouble("task_money") * jsonObject.getDouble("task_user_number") + postageq;
				}
				money.setText("￥" + moneys);
				pay.setText("余额支付" + moneys + "元");
				break;
		}

	}

	//祝福支付
	public void submitZ() {
		// Posts the blessing order. result() recognises the reply by comparing its url with
		// UrlUtil.addzhufu.
		RequestParams rp = new RequestParams(UrlUtil.addzhufu);
		rp.addBodyParameter("user_id", ShareUtils.getUserId(this));
		rp.addBodyParameter("school_id", jsonObject.getString("schoolid"));
		rp.addBodyParameter("machineid", jiziid.toString());
		rp.addBodyParameter("time", timeid.toString());
		// The picture is attached as a file only when an image path was given.
		if (!Common.isNull(jsonObject.getString("image"))) {
			rp.addBodyParameter("pic", new File(jsonObject.getString("image")));
		}
		rp.addBodyParameter("content", jsonObject.getString("info"));
		rp.addBodyParameter("zftype", type + "");
		http.post(this, rp, this, true);
	}

	//优惠券支付
	public void submitYHQ() {
		// Buys one coupon of category cat_id with the current payment method.
		RequestParams rp = new RequestParams(UrlUtil2.buycoupon);
		rp.addBodyParameter("user_id", ShareUtils.getUserId(this));
		rp.addBodyParameter("id", jsonObject.getString("cat_id"));
		rp.addBodyParameter("num", 1 + "");
		rp.addBodyParameter("zftype", type + "");
		http.post(this, rp, this, true);
	}

	//买断支付
	public void submitMd() {
		// Buyout request carries only the user, the task and the payment method; the price is not
		// sent.
		RequestParams rp = new RequestParams(UrlUtil.BuyoutApp);
		rp.addBodyParameter("user_id", ShareUtils.getUserId(this));
		rp.addBodyParameter("task_id", jsonObject.getString("task_id"));
		rp.addBodyParameter("zftype", type + "");
		http.post(this, rp, this, true);
	}

	//发布任务
	public void submitR() {
		RequestParams rp = new RequestParams(UrlUtil.addtask);
		rp.addBodyParameter("user_id", ShareUtils.getUserId(this));
		rp.addBodyParameter("task_name", jsonObject.getString("task_name"));
		rp.addBodyParameter("tarid", jsonObject.getString("tarid"));
		rp.addBodyParameter("chart_id", jsonObject.getString("chart_id"));
		rp.addBodyParameter("phone", jsonObject.getString("phone"));
		rp.addBodyParameter("task_out_time", jsonObject.getString("task_out_time"));
		rp.addBodyParameter("task_start_time", jsonObject.getString("task_start_time"));
		rp.addBodyParameter("task_user_number", jsonObject.getString("task_user_number"));
		rp.addBodyParameter("task_addresss", jsonObject.getString("task_addresss"));
		rp.addBodyParameter("task_desc", jsonObject.getString("task_desc"));
		rp.addBodyParameter("task_reward", jsonObject.getString("task_reward"));
		rp.addBodyParameter("task_money", jsonObject.getString("task_money"));
		rp.addBodyParameter("task_points", jsonObject.getString("task_points"));
		rp.addBodyParameter("rewardtext", jsonObject.getString("rewardtext"));
		rp.addBodyParameter("jimidu", jsonObject.getString("jimidu"));
		// school_id is sent only when the task is not open to all schools.
		if (!jsonObject.getBoolean("canall")) {
			rp.addBodyParameter("school_id", ShareUtils.getShoolID(this, true));
		}
		rp.addBodyParameter("task_user_reward", jsonObject.getString("task_user_reward"));
		// The photo file is attached only when a path is present.
		if (!Common.isNull(jsonObject.getString("task_photo"))) {
			rp.addBodyParameter("task_photo", new File(jsonObject.getString("task_photo")));
		}
		rp.addBodyParameter("zftype", type + "");
		http.post(this, rp, this, true);
	}

	@Override
	public void result(String result, String url) {
		try {
			// This local shadows the field. A reply without "Code" reads as 0 and takes that
			// endpoint's failure branch, which shows msg.
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("Code");
			String msg = jsonObject.getString("msg");
			// Each block checks url as well as code, so only the block for the endpoint that
			// replied acts.
			if (code == 1 && UrlUtil.addzhufu.equals(url)) {
				if (type == 0) {
					Common.showHintDialog(this, msg);
					startActivity(new Intent(this, MainActivity.class));
					ExitManager.getInstance().exitOther(MainActivity.class);
					finish();
				} else if (type == 1) {
					// WeChat gets the order as the "message" object. The screen stays open, so the
					// payCode check in onResume decides what happens when the user returns.
					WxPay wxPay = new WxPay(this);
					wxPay.pay(jsonObject.getJSONObject("message"));
				} else if (type == 2) {
					// Alipay gets "message" as a string, and this activity is passed as PayBack so
					// the outcome arrives in paySucc() or payFail().
					ApliyPay apliyPay = new ApliyPay(this, this);
					apliyPay.payV2(jsonObject.getString("message"));
				}
			} else if (code == 0 && UrlUtil.addzhufu.equals(url)) {
				Common.showHintDialog(this, msg);
			}
			if (code == 1 && UrlUtil2.buycoupon.equals(url)) {
				if (type == 0) {
					Common.showHintDialog(this, msg);
					finish();
				} else if (type == 1) {
					WxPay wxPay = new WxPay(this);
					wxPay.pay(jsonObject.getJSONObject("message"));
				} else if (type == 2) {
					ApliyPay apliyPay = new ApliyPay(this, this);
					apliyPay.payV2(jsonObject.getString("message"));
				}
			} else if (code == 0 && UrlUtil2.buycoupon.equals(url)) {
				Common.showHintDialog(this, msg);
			}
			if (code == 1 && UrlUtil.addtask.equals(url)) {
				// On success the server's msg is replaced by a fixed under-review notice.
				msg = "提交审核成功，2小时之内完成审核";
				if (type == 0) {
					Common.showHintDialog(this, msg);
					startActivity(new Intent(this, MainActivity.class));
					ExitManager.getInstance().exitOther(MainActivity.class);
					finish();
				} else if (type == 1 && moneys > 0) {
					WxPay wxPay = new WxPay(this);
					wxPay.pay(jsonObject.getJSONObject("message"));
					// Finishes right after launching WeChat, so the onResume check never runs for
					// this flow.
					finish();
				} else if (type == 2 && moneys > 0) {
					ApliyPay apliyPay = new ApliyPay(this, this);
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
			if (code == 1 && UrlUtil.BuyoutApp.equals(url)) {
				if (type == 0) {
					Common.showHintDialog(this, msg);
					finish();
				} else if (type == 1 && moneys > 0) {
					WxPay wxPay = new WxPay(this);
					wxPay.pay(jsonObject.getJSONObject("message"));
					finish();
				} else if (type == 2 && moneys > 0) {
					ApliyPay apliyPay = new ApliyPay(this, this);
					apliyPay.payV2(jsonObject.getString("message"));
				} else {
					Common.showHintDialog(this, "发布成功！！");
					startActivity(new Intent(this, MainActivity.class));
					ExitManager.getInstance().exitOther(MainActivity.class);
					finish();
				}
			} else if (code == 0 && UrlUtil.BuyoutApp.equals(url)) {
				Common.showHintDialog(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void payFail() {

	}

	@Override
	public void paySucc() {
		// Called by ApliyPay once Alipay reports success; it shows a hint and closes the screen.
		Common.showHintDialog(this, "发布成功！");
		finish();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
