// Billing stand-in for the app's WeChat Pay wrapper (the WeChat SDK is not part of this build and
// no payment service is reachable). It always answers unpaid: pay() records the attempt as
// failed by storing "payCode" = -1, the value the pay screens read as not paid, and calls
// nothing that could store 0 (paid).
package him.hbqianze.school.ui.wxpay;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

public class WxPay {

    private final Context context;

    public WxPay(Context context) {
        this.context = context;
    }

    public void pay(JSONObject params) {
        SharedPreferencesUtils.setParam(context, "payCode", -1);
    }
}
