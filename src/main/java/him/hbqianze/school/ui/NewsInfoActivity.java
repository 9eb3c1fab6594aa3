/*
 * Shows one news item and lets the user like and share it. onInit reads the item passed in the
 * intent, then getinfo asks UrlUtil2.newsinfo for its full record. result puts that record into
 * info, and initView loads the item's page into the WebView. The like button, the share button and
 * the share-finished callback each post with the item's id. Every answer returns through result
 * and is told apart by its request URL. info is the state they share: each request reads its id,
 * and the like toggle reads and rewrites its iscollect.
 */
package him.hbqianze.school.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_info)
public class NewsInfoActivity extends BaseActivity {
    @ViewInject(R.id.icon_like)
    private ImageView icon_like;
    @ViewInject(R.id.like_num)
    private TextView like_num;
    /**
     * Page address for the WebView; initView appends the item id and the user id as further query
     * parameters.
     */
    private String baseurl = "http://www.campus.example/m/share.php?action=campusinfo&id=";
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.content)
    private WebView content;
    private JSONObject info;
    private PopShowShare share;
    @ViewInject(R.id.share)
    private ImageView mShare;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        initWebView();
        onInit();
    }

    private void initWebView() {
        // Color 0 is fully transparent, so the layout behind the page shows through.
        content.setBackgroundColor(0);
        WebSettings websetting = content.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21; ALWAYS_ALLOW lets a secure page load
        // plain-http images and scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }
    }

    protected void onInit() {
        String info = getIntent().getStringExtra("info");
        share = new PopShowShare(this, this);
        // Without an info extra no request is sent and the page stays empty.
        if (!Common.isNull(info)) {
            this.info = JSONObject.parseObject(info);
            // When the passed item carries campusid, that value replaces id, because every request
            // here reads only the id key.
            if(this.info.get("campusid")!=null){
                this.info.put("id",this.info.getString("campusid"));
            }
            getinfo();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.share, R.id.like, R.id.share})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.like:
                like();
                break;
            case R.id.share:
                // Share payload for PopShowShare, set before the popup is shown; the link is built
                // on UrlUtil.base, not on the UrlUtil2 endpoints used for the requests.
                JSONObject share1 = new JSONObject();
                share1.put("title", "校呗新闻");
                share1.put("text", "校呗新闻");
                share1.put("url", UrlUtil.base + "action=sharecampusinfo&id=" + info.getString("id"));
                share1.put("image","http://www.campus.example/logo320.png");
                share.setobj(share1);
                share.showAtLocation(content, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    public void like() {
        RequestParams params = new RequestParams(UrlUtil2.newscollect);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("id"));
        http.post(this, params, this, true);
    }

    public void getinfo() {
        RequestParams params = new RequestParams(UrlUtil2.newsinfo);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("id"));
        http.post(this, params, this, true);
    }


    public void initView() {
        String id = info.getString("id");
        String url = baseurl + id + "&userid=" + ShareUtils.getUserId(this);
        content.loadUrl(url);
        title.setText(info.getString("title"));
    }

    public void share() {
        RequestParams params = new RequestParams(UrlUtil2.newsshare);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", info.getString("id"));
        http.post(this, params, this, true);
    }

    /**
     * ShareSDK's completion callback: once a share finishes, share() reports it to the server.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        share();
    }

    @Override
    public void result(String result, String url) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // A successful share report needs no feedback; only a failure is shown.
            if (code == 1 && UrlUtil2.newsshare.equals(url)) {

            } else if (code == 0 && UrlUtil2.newsshare.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil2.newsinfo.equals(url)) {
                // The server's record replaces the one from the intent, so later like and share
                // requests use its id and iscollect.
                info = jsonObject.getJSONObject("info");
                initView();
            } else if (code == 0 && UrlUtil2.newsinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil2.newscollect.equals(url)) {
                // iscollect is read before the toggle. A value of 1 means the item was liked, so
                // this answer is an unlike: plain icon, white count, and "0" stored. Any other
                // value goes the other way and stores "1". getInteger turns the stored strings
                // back into numbers on the next tap.
                if (info.getInteger("iscollect") == 1) {
                    icon_like.setImageResource(R.drawable.icon_like);
                    info.put("iscollect", "0");
                    like_num.setTextColor(getResources().getColor(R.color.mywhite));
                    // The count comes from the server's collectcount rather than being adjusted
                    // locally.
                    like_num.setText(jsonObject.getString("collectcount"));
                } else {
                    icon_like.setImageResource(R.drawable.icon_like_on);
                    info.put("iscollect", "1");
                    like_num.setTextColor(getResources().getColor(R.color.main));
                    like_num.setText(jsonObject.getString("collectcount"));
                }
            } else if (code == 0 && UrlUtil2.newscollect.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
