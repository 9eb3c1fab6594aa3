/*
 * Shows one of several server pages in a WebView, chosen by the string extra "type" and, for type
 * 0, by the extra "id". onCreate enables JavaScript and routes page alerts and confirms to the
 * app's hint dialog. It then maps the type to a title and a URL under UrlUtil.base and loads that
 * URL. MyWebViewClient shows a loading dialog while a page loads and keeps every link inside the
 * view, and the back key steps through WebView history before leaving. For types 4 and 8, a text
 * link opens another instance of this activity with a related type.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通用的webview
 */
@ContentView(R.layout.activity_common_webview)
public class CommonWebviewActivity extends BaseActivity {

    @ViewInject(R.id.myweb)
    private WebView webview;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.moreview)
    private TextView moreview;
    @ViewInject(R.id.more)
    private ImageView more;
    /**
     * The defaults are overwritten in onCreate by the intent extras. The "type" extra is required
     * and must be a decimal integer, because Integer.parseInt throws on null or non-numeric text.
     */
    private String url, type = "1", id = "1";
    /**
     * Non-null only while a page is loading; onPageStarted and onPageFinished use it as the flag
     * for whether the dialog is showing.
     */
    private ZLoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        webview.getSettings().setJavaScriptEnabled(true); //设置webview支持javascript脚本
        webview.getSettings().setBlockNetworkImage(false);// 设置自动加载图片
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS打开新窗口
        webview.getSettings().setSupportMultipleWindows(true);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Common.showHintDialog(CommonWebviewActivity.this, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Common.showHintDialog(CommonWebviewActivity.this, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                result.confirm();// 点击确定按钮
                return super.onJsPrompt(view, url, message, message, result);
            }
        });
        // The type selects the title and the URL. UrlUtil.base is joined directly to the query
        // text; for example, type 3 gives base + "action=mylevel&user_id=" + the stored user id.
        // For type 0, the id extra itself is appended. Types outside 0 to 9 leave url unset.
        switch (Integer.parseInt(type)) {
            case 0:
                url = UrlUtil.base + id;
                title.setText("答题问卷");
                break;
            // 关于
            case 1:
                url = UrlUtil.base + "action=about";
                title.setText("关于我们");
                break;
            // 帮助中心
            case 2:
                title.setText("帮助中心");
                url = UrlUtil.base + "action=help";
                // Only the help page shows the more icon, which opens MessageActivity.
                more.setVisibility(View.VISIBLE);
                break;
            // 我的会员等级
            case 3:
                title.setText("我的会员等级");
                url = UrlUtil.base + "action=mylevel&user_id=" + ShareUtils.getUserId(CommonWebviewActivity.this);
                break;
            case 4:
                title.setText("我的呗币");
                url = UrlUtil.base + "action=rankinglist&user_id=" + ShareUtils.getUserId(CommonWebviewActivity.this);
                moreview.setText("呗币记录");
                moreview.setVisibility(View.VISIBLE);
                break;
            case 5:
                title.setText("呗币记录");
                url = UrlUtil.base + "action=myscore&user_id=" + ShareUtils.getUserId(CommonWebviewActivity.this);
                break;
            case 6:
                title.setText("意见反馈");
                url = UrlUtil.base + "action=advice&user_id=" + ShareUtils.getUserId(CommonWebviewActivity.this);
                break;
            case 7:
                title.setText("版本介绍");
                url = UrlUtil.base + "action=banben";
                break;
            case 8:
                title.setText("我的任务等级");
                url = UrlUtil.base + "action=mytasklevel&user_id=" + ShareUtils.getUserId(CommonWebviewActivity.this);
                moreview.setText("我的呗币");
                moreview.setVisibility(View.VISIBLE);
                break;
            case 9:
                title.setText("注册协议");
                url = UrlUtil.base + "action=register";
                break;
        }
        webview.loadUrl(url);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.more, R.id.moreview})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.moreview:
                // The text link chains pages: type 8 (task level) opens type 4 (coins), and type 4
                // opens type 5 (coin records). Other types never show the link. These intents set
                // no "id", which only type 0 reads.
                if (Integer.parseInt(type) == 8)
                    startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "4"));
                else if (Integer.parseInt(type) == 4)
                    startActivity(new Intent(this, CommonWebviewActivity.class).putExtra("type", "5"));
                break;

        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        super.onComplete(platform, i, hashMap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. Only when there is no earlier page does the key
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page start while the dialog is already showing, such as a redirect, does not open
            // a second one. The WebView stays disabled until loading ends.
            if (progressDialog == null) {
                progressDialog = new ZLoadingDialog(CommonWebviewActivity.this);
                progressDialog.setLoadingBuilder(Z_TYPE.STAR_LOADING).setLoadingColor(getResources().getColor(R.color.main)).setHintText("Loading...").setHintTextSize(14).setHintTextColor(Color.GRAY).setDurationTime(0.5).show();
                webview.setEnabled(false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismisses the dialog and clears the field so that the next page start can show a new
            // one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                webview.setEnabled(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//跳转进页面内部加载
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
