// Billing stand-in for the app's Alipay wrapper (the Alipay SDK is not part of this build and
// no payment service is reachable). It always answers unpaid: payV2 reports the payment as
// failed through PayBack.payFail, on the main thread after the call returns, as the SDK's
// result would arrive. It never calls paySucc.
package him.hbqianze.school.ui.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ApliyPay {

    private final Activity activity;
    private final PayBack back;

    public ApliyPay(Activity activity, PayBack back) {
        this.activity = activity;
        this.back = back;
    }

    public void payV2(String orderInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (back != null) {
                    back.payFail();
                }
            }
        });
    }

    public interface PayBack {

        void paySucc();

        void payFail();
    }
}
