/*
 * Sends HTTP GET and POST requests and file downloads through the xUtils x.http() client, and
 * hands the response text back to the caller. Callers share one instance from getInstance. get and
 * post first check that the network is available, may drive a loading indicator in Common, and
 * report success to an HttpCallBack as a JSON string plus the request URL, so one listener can
 * tell the replies apart. Errors and cancellations are only logged and never reach the callback.
 * Two static helpers build a TLS context that trusts a single certificate from the app assets, and
 * both write to one cached field.
 */
package him.hbqianze.school.ui.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.LG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyhttpUtil {

    private static MyhttpUtil mHttp;
    /**
     * get, post and downloadUpdateFile each overwrite this with the latest listener. The inner
     * callbacks use the listener passed to their own call, not this field.
     */
    private HttpCallBack call;
    /**
     * Created when the singleton is first built, so the no-argument Handler binds to the looper of
     * that thread, which must have one.
     */
    private Handler handler = new Handler();

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static MyhttpUtil getInstance() {
        if (mHttp == null) {
            mHttp = new MyhttpUtil();
        }
        return mHttp;
    }


    /**
     * Both builders share this field: getSSLContext1 returns it when it is already set, while
     * getSSLContext rebuilds it and overwrites it on every call.
     */
    private static SSLContext sSLContext;

    /**
     * Returns the cached context when one exists. Otherwise it builds one whose trust managers
     * accept only chains that end in the bundled certificate. On any of the listed checked
     * exceptions it prints the trace and returns null, leaving the cache empty so a later call
     * tries again.
     */
    private static SSLContext getSSLContext1(Context context) {

        if (sSLContext != null)
            return sSLContext;

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream cerInput = context.getAssets().open("app.dk1850.com.crt");
            Certificate ca = certificateFactory.generateCertificate(cerInput);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty store. Without this step
            // setCertificateEntry throws KeyStoreException because the store is not initialized.
            keyStore.load(null, null);
            // This alias is the only entry in the store, so it is the only CA the trust manager
            // accepts.
            keyStore.setCertificateEntry("trust", ca);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            sSLContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented, and a null random lets
            // the provider choose its default source.
            sSLContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sSLContext;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same trust setup as getSSLContext1 but always rebuilds and replaces the cached
     * field. It closes the asset stream in finally even when parsing fails, and it catches any
     * Exception and returns null.
     */
    private static SSLContext getSSLContext(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getAssets().open("app.dk1850.com.crt");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            sSLContext = SSLContext.getInstance("TLS");
            sSLContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            return sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * res is the body as a JSON string. url is the request URL for get and post, or the literal
     * "download" for downloadUpdateFile.
     */
    public interface HttpCallBack {
        void result(String res, String url);
    }

    /**
     * When the device is offline it shows the no-network notice and returns without making a
     * request or calling back. With isload it first cancels any visible indicator and then shows a
     * new one, so overlapping requests leave only one on screen.
     */
    public void get(final Context ctx, final RequestParams params,
                    final HttpCallBack call, boolean isload) {
        if (!DvAppUtil.isNetworkAvailable(ctx)) {
            Common.showNoNetwork(ctx);
            return;
        } else {
            if (isload) {
                Common.cancelLoading();
                Common.showLoading(ctx);
            }

            this.call = call;
            // Captured once so that the log lines and the callback tag use the same string.
            final String url = params.getUri().toString();

            LG.e(MyhttpUtil.class, "地址" + url);
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cex) {
                    System.out.println("错误信息" + cex.getMessage());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only logged. The loading indicator is cleared by onFinished, which xUtils
                    // runs after success, error or cancel.
                    System.out.println("错误信息" + ex.getMessage());

                }

                @Override
                public void onFinished() {
                    // Runs whatever isload was, so it also clears an indicator shown by another
                    // request.
                    Common.cancelLoading();

                }

                @Override
                public void onSuccess(String json) {
                    Common.cancelLoading();
                    LG.d(MyhttpUtil.class, url + "-" + json);
                    // A null or empty body ends here with no callback, so a caller cannot count on
                    // a reply for every request.
                    if (Common.isNull(json)) {
                    } else {
                        try {
                            LG.d(MyhttpUtil.class, url + "-" + json);
                            LG.d(MyhttpUtil.class, url + "-" + json);
                            // A body that is not a JSON object, such as plain text, throws here;
                            // the catch prints the error and the callback is skipped. On success
                            // the text passed on is re-serialized by fastjson, so its layout may
                            // differ from the raw reply.
                            JSONObject _json = JSONObject.parseObject(json);
                            call.result(_json.toJSONString(),
                                    url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Downloads a file and passes it to DvAppUtil.installApk on success; the caller gets no
     * callback. When offline it shows the notice and returns. Unlike get, it does not cancel an
     * existing indicator before showing a new one.
     */
    public void getFile(final Context ctx, final RequestParams params, boolean isload) {

        if (!DvAppUtil.isNetworkAvailable(ctx)) {
            Common.showNoNetwork(ctx);
            return;
        } else {
            if (isload) {
                Common.showLoading(ctx);
            }
            params.setAutoRename(true);
            LG.d(MyhttpUtil.class, "地址" + params.getUri().toString());
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File result) {
                    DvAppUtil.installApk(ctx, result);
                }

                @Override
                public void onStarted() {
                    System.out.println("开始下载");
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isDownloading) {


                }

                @Override
                public void onWaiting() {
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failure is only printed; onFinished still clears the indicator.
                    System.out.println("提示更新失败");

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    Common.cancelLoading();
                }

            });
        }

    }

    /**
     * Saves url to path only when external storage reports MEDIA_MOUNTED; otherwise it returns
     * with no request and no callback. It makes no network check and shows no indicator. For a
     * file saved as /sdcard/a.apk, the callback gets
     * {"name":"a.apk","code":"1","msg":"a.apk","path":"/sdcard/a.apk"} with the tag "download".
     */
    public void downloadUpdateFile(final String url, final String path, final HttpCallBack call) {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(path);
            this.call = call;
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("ii", "下载失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    Log.i("00", "正在下载中......");
                }

                @Override
                public void onSuccess(File file) {
                    try {
                        JSONObject _json = new JSONObject();
                        _json.put("name", file.getName());
                        // code is the string "1" here, while post's wrapper puts the number 1
                        // under "Code". A listener that reads both must handle both shapes.
                        _json.put("code", "1");
                        _json.put("msg", file.getName());
                        _json.put("path", file.getPath());
                        if (call != null) {
                            call.result(_json.toJSONString(),
                                    "download");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i("00", "取消下载");
                }

                @Override
                public void onFinished() {
                    Log.i("00", "结束下载");
                }

                @Override
                public void onWaiting() {
                    Log.i("00", "等待下载");
                }

                @Override
                public void onStarted() {
                    Log.i("00", "开始下载");
                }

            });

        }

    }

    /**
     * Returns the xUtils Cancelable so the caller can abort the request. When offline it returns
     * null after showing the no-network notice, so check for null before cancelling. It never
     * shows an indicator itself; isload only decides whether onFinished clears one, while success,
     * error and cancel always clear it.
     */
    public Callback.Cancelable post(final Context ctx, final RequestParams params,
                           final HttpCallBack call, final boolean isload) {
        if (!DvAppUtil.isNetworkAvailable(ctx)) {
            Common.showNoNetwork(ctx);
            return null;
        } else {
            this.call = call;

            final String url = params.getUri().toString();

            LG.d(MyhttpUtil.class, "地址" + url);

            return x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Common.cancelLoading();
                    LG.d(MyhttpUtil.class, url + "-" + result);
                    if (Common.isNull(result)) {
                    } else {
                        try {

                            // this endpoint answers with plain text, so it is wrapped into JSON
                            if (url.equals(UrlUtil.chuzhi)) {
                                // Reached only when the URI string equals UrlUtil.chuzhi exactly,
                                // so a reply of ok becomes {"Code":1,"msg":"ok"}. A request to
                                // UrlUtil2.chuzhi, or one with extra query text, takes the JSON
                                // branch instead.
                                JSONObject _json = new JSONObject();
                                _json.put("Code", 1);
                                _json.put("msg", result);
                                if (call != null) {
                                    call.result(
                                            _json.toJSONString(), url);
                                }
                            } else {
                                // Every other reply must be a JSON object. A parse failure is
                                // printed and no callback is made.
                                JSONObject _json = JSONObject
                                        .parseObject(result);
                                if (call != null) {
                                    call.result(
                                            _json.toJSONString(), url);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Common.cancelLoading();
                    LG.d(MyhttpUtil.class, "错误信息" + ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Common.cancelLoading();
                    LG.d(MyhttpUtil.class, "错误信息" + cex.getMessage());
                }

                @Override
                public void onFinished() {
                    if (isload) {
                        Common.cancelLoading();
                    }
                }
            });

        }
    }

}
