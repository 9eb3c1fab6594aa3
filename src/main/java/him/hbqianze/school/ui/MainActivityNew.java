/*
 * Hosts the same five tabs, tags, click handlers and exit dialog as MainActivity, but gates the
 * second tab locally: onClick2 reads the stored user state from ShareUtils and opens
 * UserIdentifyActivity, shows a hint dialog or switches tabs, with no network call. currentTag
 * here is a static of this class, separate from MainActivity's. Each resume first forces the
 * TabHost to index and then replays currentTag through setTab. result() parses Code and msg from a
 * reply.
 */
package him.hbqianze.school.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.IndexMyhttpUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivityNew extends TabActivity implements IndexMyhttpUtil.HttpCallBack {
    /**
     * Static and shared by every instance of this class, independent of MainActivity.currentTag;
     * it must equal a tab spec tag for setTab to act.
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
     * Returned by getTab; each onCreate overwrites it with that instance's TabHost.
     */
    private static TabHost tabHost;

    public IndexMyhttpUtil http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // Fills the view fields and binds the @Event handlers; every handler dereferences those
        // fields, so this must come before any setTab.
        x.view().inject(this);
        if (Build.VERSION.SDK_INT > 19) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main));
        }
        tabHost = getTabHost();
        tabHost.setup();
        // Tags here must match the strings setTab and the handlers pass to setCurrentTabByTag.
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
     * Builds a receiver for the "badge" action that logs and reads the "badge" extra into a local,
     * and stores it in broadcastReceiver.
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
        // A school ID of "0" sends the user to UpdateUserInfoActivity and leaves the tabs as they
        // were.
        if (ShareUtils.getShoolID(this, true).equals("0")) {
            Common.showHintDialog(this, "请先完善用户信息");
            startActivity(new Intent(this, UpdateUserInfoActivity.class));
        } else {
            // Switching to index first means that when setTab then declines to switch, as onClick2
            // does for states "0" and "1", the index content shows; the icons keep whatever the
            // last handler set.
            tabHost.setCurrentTabByTag("index");
            setTab();
        }
    }

    /**
     * Dispatches on currentTag with a null view, so handlers must not use their argument; a null
     * or unknown tag changes nothing.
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
     * The selected item shows its icon and hides its label, the other four the reverse; tag
     * "second" uses the found views, "three" the msg views and "found" the shop views.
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
        // The state is read from ShareUtils on each call: "0" opens UserIdentifyActivity, "1"
        // shows a hint dialog, and any other value, such as "2", switches to the second tab. In
        // the first two cases currentTag and the TabHost stay as they were.
        if (ShareUtils.getUserState(this).equals("0")) {
            startActivity(new Intent(this, UserIdentifyActivity.class));
            return;
        } else if (ShareUtils.getUserState(this).equals("1")) {
            Common.showHintDialog(this, "认证审核中");
        } else {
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
            // Checking for repeat count 0 keeps a held back key from stacking dialogs. The back key
            // does not go on to super, so only the dialog's OK closes.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityNew.this);
                builder.setTitle(getResources().getString(R.string.friendship_tips));
                builder.setMessage(getResources().getString(R.string.confirm_loginout));
                builder.setPositiveButton(getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks ExitManager to exit, finishes this activity, then System.exit(0)
                        // ends the process.
                        ExitManager.getInstance().exit();
                        MainActivityNew.this.finish();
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
        // Every back event, up or repeated, returns true without reaching super; only the first
        // down opens the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }


    @Override
    public void result(String json, String url) {
        JSONObject job = JSONObject.parseObject(json);
        int code = job.getIntValue("Code");
        String msg = job.getString("msg");
    }

}
