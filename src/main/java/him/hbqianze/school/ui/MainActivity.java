/*
 * Hosts the app's bottom tab bar: onCreate registers five tabs on a TabHost, each backed by its
 * own activity, and each item click handler swaps icon and label visibility across the five items
 * and then switches the TabHost to its tag. The static currentTag carries the selected tab between
 * calls, and setTab replays it on every resume and whenever a "bababa" broadcast names a page. The
 * "second" tab is gated: its click only posts a user-info request, and result() decides from the
 * returned power value whether to switch tabs, open another screen or show a toast. The back key
 * is held back to ask before exiting.
 */
package him.hbqianze.school.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.IndexMyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends TabActivity implements IndexMyhttpUtil.HttpCallBack {
    /**
     * Static, so the selection outlives this instance and is read again on each resume; it must
     * equal one of the five tab spec tags, or setTab does nothing.
     */
    public static String currentTag = "index";
    private BroadcastReceiver broadcastReceiver;

    @ViewInject(R.id.index_icon)
    private ImageView indexIcon;
    @ViewInject(R.id.index_desc)
    private TextView indexDesc;


    @ViewInject(R.id.found_icon)
    private ImageView foundIcon;
    @ViewInject(R.id.found_desc)
    private TextView foundDesc;


    @ViewInject(R.id.msg_icon)
    private ImageView msgIcon;
    @ViewInject(R.id.msg_desc)
    private TextView msgDesc;


    @ViewInject(R.id.me_icon)
    private ImageView meIcon;
    @ViewInject(R.id.me_desc)
    private TextView meDesc;


    @ViewInject(R.id.shop_icon)
    private ImageView shopIcon;
    @ViewInject(R.id.shop_desc)
    private TextView shopDesc;


    public List<Activity> subs = new ArrayList<>();

    /**
     * Static so getTab can return it without an instance; each onCreate overwrites it with that
     * instance's TabHost.
     */
    private static TabHost tabHost;

    /**
     * Set from IndexMyhttpUtil.getInstance() in onCreate; checkUserState posts through it, so it
     * must be assigned before any click or resume reaches onClick2.
     */
    public IndexMyhttpUtil http;

    private mRecever recever;

    /**
     * The power string from the latest successful user-info reply; result() overwrites it each
     * time.
     */
    private String userState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http = IndexMyhttpUtil.getInstance();
        ExitManager.getInstance().addActivity(this);
        // Fills the @ViewInject fields and binds the @Event click handlers; every handler
        // dereferences those view fields, so this must run before the first setTab.
        x.view().inject(this);
        // Status bar tinting is applied only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main));
        }
        // The tags given to these tab specs are the same strings setTab and the handlers pass to
        // setCurrentTabByTag; renaming one side alone makes that tab unreachable.
        tabHost = getTabHost();
        tabHost.setup();
        tabHost.addTab(tabHost
                .newTabSpec("index")
                .setIndicator("index")
                .setContent(
                        new Intent(this, MainIndexActivity.class)));

        tabHost.addTab(tabHost
                .newTabSpec("second")
                .setIndicator("second")
                .setContent(
                        new Intent(this, MainRenwuActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("three")
                .setIndicator("three")
                .setContent(
                        new Intent(this, MainActivityActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("found")
                .setIndicator("found")
                .setContent(
                        new Intent(this, MainShopActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("me")
                .setIndicator("me")
                .setContent(
                        new Intent(this, MainMeActivity.class)));

    }

    /**
     * Builds a receiver that reacts only to the "badge" action, logging and reading the "badge"
     * extra into a local; it is assigned to broadcastReceiver.
     */
    private void RegistBrodCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("badge")) {
                    Log.d("MainActivity", "收到广播");
                    String msg = intent.getExtras().getString("badge");
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("back test", "onResume: " + this.getLocalClassName());


        // A school ID of "0" sends the user to UpdateUserInfoActivity instead of restoring the
        // tab, so setTab is skipped on this resume and runs on a later one.
        if (ShareUtils.getShoolID(this, true).equals("0")) {
            Common.showHintDialog(this, "请先完善用户信息");
            startActivity(new Intent(this, UpdateUserInfoActivity.class));
        } else {
            // Replays currentTag, so coming back from any screen reselects the last tab; when
            // currentTag is "second" this goes through onClick2 and posts a fresh user-info
            // request on every resume.
            setTab();
        }

        // register the tab-switch receiver only once; it is unregistered in onDestroy
        if (recever == null) {
            recever = new mRecever();
            IntentFilter filter = new IntentFilter();
            filter.addAction("bababa");
            registerReceiver(recever, filter);
        }
    }


    /**
     * The reply comes back to result() on this activity, which checks the url so only the userinfo
     * reply is acted on.
     */
    private void checkUserState() {
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(this, params, this, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(recever);
    }

    /**
     * Calls the matching click handler with a null view, so the handlers must not use their View
     * argument; a null or unknown tag leaves the tabs unchanged. For "second" the switch is not
     * immediate but waits on the user-info reply.
     */
    public void setTab() {
        if ("index".equals(currentTag)) {
            onClick1(null);
        } else if ("second".equals(currentTag)) {
            onClick2(null);
        } else if ("three".equals(currentTag)) {
            onClick3(null);
        } else if ("found".equals(currentTag)) {
            onClick4(null);
        } else if ("me".equals(currentTag)) {
            onClick5(null);
        }
    }

    /**
     * Each handler marks its item by showing its icon and hiding its label, and does the reverse
     * for the other four. The pairing is not by name: tag "second" uses the found views, "three"
     * the msg views and "found" the shop views.
     */
    @Event(value = {R.id.item1}, type = View.OnClickListener.class)
    private void onClick1(View v) {
        currentTag = "index";
        indexIcon.setVisibility(View.VISIBLE);
        indexDesc.setVisibility(View.GONE);

        foundIcon.setVisibility(View.GONE);
        foundDesc.setVisibility(View.VISIBLE);

        msgIcon.setVisibility(View.GONE);
        msgDesc.setVisibility(View.VISIBLE);

        meIcon.setVisibility(View.GONE);
        meDesc.setVisibility(View.VISIBLE);

        shopIcon.setVisibility(View.GONE);
        shopDesc.setVisibility(View.VISIBLE);

        tabHost.setCurrentTabByTag(currentTag);
    }

    @Event(value = {R.id.item2}, type = View.OnClickListener.class)
    private void onClick2(View v) {
        // Changes no views or tab here; the switch happens later in secondTab, reached from
        // result() only when the reply has Code 1 and a power other than "0" to "3".
        checkUserState();
    }

    @Event(value = {R.id.item3}, type = View.OnClickListener.class)
    private void onClick3(View v) {
        currentTag = "three";
        indexIcon.setVisibility(View.GONE);
        indexDesc.setVisibility(View.VISIBLE);

        foundIcon.setVisibility(View.GONE);
        foundDesc.setVisibility(View.VISIBLE);

        msgIcon.setVisibility(View.VISIBLE);
        msgDesc.setVisibility(View.GONE);

        meIcon.setVisibility(View.GONE);
        meDesc.setVisibility(View.VISIBLE);

        shopIcon.setVisibility(View.GONE);
        shopDesc.setVisibility(View.VISIBLE);

        tabHost.setCurrentTabByTag(currentTag);
    }

    @Event(value = {R.id.item4}, type = View.OnClickListener.class)
    private void onClick4(View v) {
        currentTag = "found";
        indexIcon.setVisibility(View.GONE);
        indexDesc.setVisibility(View.VISIBLE);

        foundIcon.setVisibility(View.GONE);
        foundDesc.setVisibility(View.VISIBLE);

        msgIcon.setVisibility(View.GONE);
        msgDesc.setVisibility(View.VISIBLE);

        meIcon.setVisibility(View.GONE);
        meDesc.setVisibility(View.VISIBLE);

        shopIcon.setVisibility(View.VISIBLE);
        shopDesc.setVisibility(View.GONE);

        tabHost.setCurrentTabByTag(currentTag);
    }

    @Event(value = {R.id.item5}, type = View.OnClickListener.class)
    private void onClick5(View v) {
        currentTag = "me";
        indexIcon.setVisibility(View.GONE);
        indexDesc.setVisibility(View.VISIBLE);

        foundIcon.setVisibility(View.GONE);
        foundDesc.setVisibility(View.VISIBLE);

        msgIcon.setVisibility(View.GONE);
        msgDesc.setVisibility(View.VISIBLE);

        meIcon.setVisibility(View.VISIBLE);
        meDesc.setVisibility(View.GONE);

        shopIcon.setVisibility(View.GONE);
        shopDesc.setVisibility(View.VISIBLE);

        tabHost.setCurrentTabByTag(currentTag);
    }

    public void setBtn(TextView v, int color, int drawable) {
        v.setTextColor(getResources().getColor(color));
    }


    /**
     * Returns the static TabHost, or null before any instance has run onCreate.
     */
    public static TabHost getTab() {
        return tabHost;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Checking for repeat count 0 keeps a held back key from opening one dialog per
            // repeat. The back key is not passed on to super, so only the dialog's OK closes.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle(getResources().getString(R.string.friendship_tips));
                builder.setMessage(getResources().getString(R.string.confirm_loginout));
                builder.setPositiveButton(getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks ExitManager to exit, finishes this activity, then System.exit(0)
                        // ends the whole process.
                        ExitManager.getInstance().exit();
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.confirm_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                builder.show();

            }
        }
        // Up and repeated back events are consumed too, even though only the first down opens the
        // dialog; every other key goes to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }


    @Override
    public void result(String json, String url) {
        // The reply is read as a JSON object with an integer Code and a msg string; only Code 1
        // from the userinfo URL leads to any action.
        JSONObject job = JSONObject.parseObject(json);
        int code = job.getIntValue("Code");
        String msg = job.getString("msg");
        if (code == 1 && url.equals(UrlUtil.userinfo)) {
            // power "0" opens UserIdentifyActivity, "2" opens SendApplyActivity, "1" and "3" show
            // a toast, and any other value switches tabs; for example Code 1 with power "4" runs
            // secondTab.
            userState = job.getJSONObject("userInfo").getString("power");
            if (userState.equals("0")) {
                startActivity(new Intent(MainActivity.this, UserIdentifyActivity.class));
            } else if (userState.equals("2")) {
                startActivity(new Intent(MainActivity.this, SendApplyActivity.class));
            } else if (userState.equals("1")) {
                Toast.makeText(MainActivity.this, "认证申请中", Toast.LENGTH_SHORT).show();
            } else if (userState.equals("3")) {
                Toast.makeText(MainActivity.this, "发布者审核中", Toast.LENGTH_SHORT).show();
            } else {
                secondTab();
            }
        }
    }

    /**
     * Uses the same visibility pattern as the click handlers, with the found views marking tag
     * "second"; result() is its only caller.
     */
    private void secondTab() {
        currentTag = "second";
        indexIcon.setVisibility(View.GONE);
        indexDesc.setVisibility(View.VISIBLE);

        foundIcon.setVisibility(View.VISIBLE);
        foundDesc.setVisibility(View.GONE);

        msgIcon.setVisibility(View.GONE);
        msgDesc.setVisibility(View.VISIBLE);

        meIcon.setVisibility(View.GONE);
        meDesc.setVisibility(View.VISIBLE);

        shopIcon.setVisibility(View.GONE);
        shopDesc.setVisibility(View.VISIBLE);
        tabHost.setCurrentTabByTag(currentTag);

    }


    /**
     * Lets other components pick a tab by sending the "bababa" action with a "page" extra holding
     * a tab tag; the tag is stored in the shared static and applied through setTab, so page "me"
     * runs onClick5.
     */
    public class mRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bababa")) {
                currentTag = intent.getStringExtra("page");
                setTab();
            }
        }
    }
}
