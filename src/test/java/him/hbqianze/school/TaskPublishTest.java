/*
 * Robolectric tests for publishing tasks: SendRenwuActivity collects the form through its popups,
 * PayActivity takes the fee, and the fake server's store is then checked for the new task and the
 * payer's points or money. popup() reads a popup from a screen field and waits until it shows, and
 * type and pick fill its EditTexts and PickerViews. payIntent builds the JSON param extra
 * PayActivity reads, so publishingRules can start a payment without filling the form. Results of
 * child screens, the tag chosen in CatListActivity and the photo taken, are fed back with
 * receiveResult, since Robolectric does not return them by itself.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.CatListActivity;
import him.hbqianze.school.ui.MainActivity;
import him.hbqianze.school.ui.PayActivity;
import him.hbqianze.school.ui.RenwuMenuActivity;
import him.hbqianze.school.ui.SendRenwuActivity;
import him.hbqianze.school.ui.views.PickerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Publishing a task and paying its fee, and the rules publishing rests on. */
public class TaskPublishTest extends TaskTestBase {

    /**
     * A small temp file with a .png name, used as the taken photo; the publish test later finds it
     * among the uploads.
     */
    private static File photo() throws Exception {
        File photo = File.createTempFile("task", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        return photo;
    }

    /**
     * Takes either a popup or an activity so one helper fills fields in both; any other object
     * fails the Activity cast.
     */
    private static void type(Object popupOrScreen, int id, String text) {
        View view = popupOrScreen instanceof PopupWindow ? inPopup((PopupWindow) popupOrScreen, id)
                : ((Activity) popupOrScreen).findViewById(id);
        ((EditText) view).setText(text);
    }

    /**
     * setSelected takes the displayed item text, so each string must match one of the picker's
     * entries exactly.
     */
    private static void pick(PopupWindow window, int picker, String item) {
        ((PickerView) inPopup(window, picker)).setSelected(item);
    }

    /** The whole form, the tag from CatListActivity, then PayActivity pays in coins. */
    @Test
    public void publishATaskAndPay() throws Exception {
        signIn("30");
        RenwuMenuActivity menu = open(RenwuMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenwuMenuActivity.class));
        // Waits for the menu's user check to finish; for user 30, a publisher, shenqing ends up
        // hidden.
        waitFor(() -> menu.findViewById(R.id.shenqing).getVisibility() == View.GONE);
        click(menu, R.id.send);
        SendRenwuActivity form = open(SendRenwuActivity.class, shadowOf(menu).getNextStartedActivity());
        // both level lists (jimidu, userlevel) have arrived: MyhttpUtil hands a reply to the screen that posted last
        waitFor(() -> ReflectionHelpers.<JSONArray>getField(form, "renwulevel").size() == 3
                && ReflectionHelpers.<JSONArray>getField(form, "userlevel").size() == 3);
        type(form, R.id.title, "帮忙搬宿舍");
        type(form, R.id.phone, "13800000030");
        type(form, R.id.num, "2");

        click(form, R.id.tag);
        Intent tagRequest = shadowOf(form).getNextStartedActivity();
        CatListActivity tags = open(CatListActivity.class, tagRequest);
        GridView grid = tags.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.performItemClick(null, 0, 0);
        // The tag result is handed back by hand; grid position 0 is the tag then shown as the
        // form's tag text.
        shadowOf(form).receiveResult(tagRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("跑腿", text(form, R.id.tag));

        click(form, R.id.jiangli);
        PopupWindow prize = popup(form, "prize");
        // tab1L picks the coin reward, set to 10; the confirmation later applies a 10% fee, 10 - 1
        // = 9.0, which is stored as task_points 9.
        inPopup(prize, R.id.tab1L).performClick();
        type(prize, R.id.title, "10");
        inPopup(prize, R.id.submit).performClick();

        click(form, R.id.state);
        PopupWindow ask = popup(form, "ask");
        type(ask, R.id.tab1L_input, "桂园8栋");
        type(ask, R.id.tab2L_input, "周六上午帮忙搬行李");
        inPopup(ask, R.id.submit).performClick();

        click(form, R.id.end);
        PopupWindow end = popup(form, "times");
        // The year is next year so the deadline stays in the future whenever the test runs; only
        // month, day and time are checked afterwards.
        pick(end, R.id.type, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "年");
        pick(end, R.id.type1, "12月");
        pick(end, R.id.type2, "28日");
        pick(end, R.id.type3, "18时");
        pick(end, R.id.type4, "30分");
        inPopup(end, R.id.ok).performClick();

        click(form, R.id.level);
        PopupWindow level = popup(form, "selectTypePopWindow");
        // The userlevel click reuses the popup object fetched for the level, so both choices go
        // through selectTypePopWindow.
        pick(level, R.id.type1, "普通 10 1");
        inPopup(level, R.id.ok).performClick();
        click(form, R.id.userlevel);
        pick(level, R.id.type1, "普通会员");
        inPopup(level, R.id.ok).performClick();

        click(form, R.id.take);
        // The camera intent's result is faked with a file URI to the temp photo.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));

        click(form, R.id.submit);
        PopupWindow confirm = popup(form, "confirm");
        assertEquals(" 呗币类任务收取10%的手续费,任务奖励为 9.0呗币", ((TextView) inPopup(confirm, R.id.state)).getText().toString());
        inPopup(confirm, R.id.ok).performClick();
        PayActivity pay = open(PayActivity.class, shadowOf(form).getNextStartedActivity());
        // The payment screen asks 30.0 coins; user 30's points afterwards read 970, that is 30
        // taken.
        assertEquals("支付30.0个呗币", text(pay, R.id.pay));
        click(pay, R.id.pay);

        // The task is then stored with state_id 0, awaiting review.
        waitForHint("提交审核成功，2小时之内完成审核");
        assertEquals(970, server.store().points(server.store().user("30")));
        JSONObject task = server.store().find("tasks", "task_name", "帮忙搬宿舍");
        assertEquals("0", task.getString("state_id"));
        assertEquals("9", task.getString("task_points"));
        assertEquals("1", task.getString("school_id"));
        assertEquals("桂园8栋", task.getString("task_addresss"));
        assertTrue(task.getString("task_out_time").endsWith("-12-28 18:30"));
        // task_photo holds a full URL; stripping the store's base URL leaves the key under which
        // the upload was saved.
        assertTrue(server.store().uploaded(task.getString("task_photo").substring(server.store().url("").length())) != null);
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** What SendRenwuActivity hands PayActivity for a task with this reward. */
    private Intent payIntent(int reward, String amount) throws Exception {
        // Mirrors the param extra for a publish payment: reward 2 means coins and fills
        // task_points, any other value fills task_money.
        JSONObject task = new JSONObject();
        task.put("task_name", "打印资料");
        task.put("phone", "13800000034");
        task.put("task_user_number", "2");
        task.put("task_reward", reward);
        task.put(reward == 2 ? "task_points" : "task_money", amount);
        task.put("task_addresss", "图书馆");
        task.put("task_desc", "帮忙打印");
        task.put("tarid", "1");
        task.put("task_start_time", "2026-01-01 08:00");
        task.put("task_out_time", "2030-01-01 08:00");
        task.put("jimidu", "1");
        // renwu carries the whole jimidu row 1 from the store.
        task.put("renwu", server.store().find("jimidu", "id", "1"));
        task.put("task_user_reward", "1");
        task.put("canall", false);
        // Each call writes a fresh temp photo.
        task.put("task_photo", photo().getPath());
        return new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("type", 1).putExtra("param", task.toJSONString());
    }

    /** The rules: no empty title, only publishers publish, coins must cover the fee, WeChat stays unpaid. */
    @Test
    public void publishingRules() throws Exception {
        signIn("31");
        RenwuMenuActivity menu = open(RenwuMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenwuMenuActivity.class));
        // User 31 is not a publisher, so send is hidden; PayActivity opened directly still answers
        // the pay click with the not-a-publisher hint.
        waitFor(() -> menu.findViewById(R.id.send).getVisibility() == View.GONE);
        PayActivity student = open(PayActivity.class, payIntent(2, "5"));
        click(student, R.id.pay);
        waitForHint("您还不是任务发布者，请先申请");

        signIn("34");
        SendRenwuActivity form = open(SendRenwuActivity.class, new Intent(RuntimeEnvironment.getApplication(), SendRenwuActivity.class));
        click(form, R.id.submit);
        // Submitting an empty form stops at the title check.
        assertEquals("请输入任务标题", hint());

        PayActivity poor = open(PayActivity.class, payIntent(2, "5"));
        // User 34's coins do not cover this payment: the hint appears on opening, before any
        // click, and the pay click stores no task.
        assertEquals("呗币不足请使用其他支付方式", hint());
        click(poor, R.id.pay);
        waitForHint("呗币不足");
        assertNull(server.store().find("tasks", "task_name", "打印资料"));

        PayActivity wechat = open(PayActivity.class, payIntent(1, "5"));
        // payW switches to WeChat; with reward 1 the task is stored, but paid is 0, the one
        // payment row is unpaid and user 34's money stays 0.00.
        click(wechat, R.id.payW);
        click(wechat, R.id.pay);
        waitFor(() -> server.store().find("tasks", "task_name", "打印资料") != null);
        assertEquals("0", server.store().find("tasks", "task_name", "打印资料").getString("paid"));
        assertEquals("unpaid", server.store().table("payments").getJSONObject(0).getString("status"));
        assertEquals("0.00", server.store().user("34").getString("user_money"));
    }

    /** Editing a cash task: a permission result before any pick, the reward kept as cash, its decimals shown. */
    @Test
    public void editACashTask() throws Exception {
        signIn("30");
        JSONObject info = JSONObject.parseObject("{\"task_name\":\"帮取快递\",\"phone\":\"13800000030\",\"task_user_number\":\"2\","
                + "\"task_money\":\"9.5\",\"task_addresss\":\"桂园8栋\",\"task_desc\":\"送到宿舍\",\"tarid\":\"1\",\"tarname\":\"跑腿\","
                + "\"task_start_time\":\"2030-01-01 08:00\",\"task_out_time\":\"2030-01-02 08:00\"}");
        SendRenwuActivity form = open(SendRenwuActivity.class, new Intent(RuntimeEnvironment.getApplication(), SendRenwuActivity.class)
                .putExtra("isFrom", true).putExtra("info", info.toJSONString()));
        // An empty permission result with request code 1 arrives before any photo is picked, and
        // the screen must carry on.
        form.onRequestPermissionsResult(1, new String[0], new int[0]);
        click(form, R.id.jiangli);
        // Submitting the prize popup unchanged keeps the cash reward 9.5 from the info extra.
        inPopup(popup(form, "prize"), R.id.submit).performClick();
        assertEquals("现金：9.5", text(form, R.id.jiangli));

        click(form, R.id.take);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        click(form, R.id.submit);
        // For a cash task the confirmation shows the reward in yuan with its decimal and no coin
        // fee text.
        assertEquals("任务奖励：￥9.5", ((TextView) inPopup(popup(form, "confirm"), R.id.state)).getText().toString());
    }
}
