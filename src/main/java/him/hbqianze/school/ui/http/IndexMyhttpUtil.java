package him.hbqianze.school.ui.http;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * The home screens' HTTP helper. It posts through its own MyhttpUtil, so one instance serves one
 * caller without sharing MyhttpUtil's singleton callback; the reply reaches this class's
 * HttpCallBack as MyhttpUtil hands it on (JSON text and the request url).
 */
public class IndexMyhttpUtil {

    private static IndexMyhttpUtil mHttp;
    private MyhttpUtil http = new MyhttpUtil();

    public static IndexMyhttpUtil getInstance() {
        if (mHttp == null) {
            mHttp = new IndexMyhttpUtil();
        }
        return mHttp;
    }

    public interface HttpCallBack {
        void result(String res, String url);
    }

    public Callback.Cancelable post(final Context ctx, final RequestParams params,
                                    final HttpCallBack call, final boolean isload) {
        return http.post(ctx, params, new MyhttpUtil.HttpCallBack() {
            @Override
            public void result(String res, String url) {
                call.result(res, url);
            }
        }, isload);
    }
}
