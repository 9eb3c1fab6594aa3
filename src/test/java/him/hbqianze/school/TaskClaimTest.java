/*
 * Tests claiming, sharing and completing ordinary tasks through RenWuCBActivity, and the rules the
 * server applies to claims. Each test signs in a seeded user, opens the detail screen with an id
 * extra and waits for its title, because the screen fills in asynchronously. Actions pass through
 * the popups the screen opens, and each outcome is awaited as a hint, then checked against the
 * store's receives, messages and task rows. fetch sends the same GET or POST a WebView would, so
 * the landing and questionnaire pages the server serves can be checked directly.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.CommonWebviewActivity;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Claiming an ordinary task and sending the proof of its completion. */
public class TaskClaimTest extends TaskTestBase {

    /** The agreement popup, then Task_receive: the claim is in progress. */
    @Test
    public void acceptAnOrdinaryTask() {
        signIn("33");
        RenWuCBActivity detail = open(RenWuCBActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenWuCBActivity.class).putExtra("id", "101"));
        // The claim is tapped only after the title, the button text and the "xieyi" preference
        // have all loaded, since the agreement popup shows that agreement.
        waitFor(() -> "帮取快递".equals(text(detail, R.id.title)) && "领取".equals(text(detail, R.id.gets))
                && !"".equals(SharedPreferencesUtils.getParam(detail, "xieyi", "")));
        assertEquals("未领取", text(detail, R.id.status));
        // a later start: the agreement comes from the preferences, not from this screen's cache
        ShareUtils.xieyi = new JSONObject();

        click(detail, R.id.gets);
        // The agreement popup must show the store's renlingrule text before its OK button is
        // tapped.
        PopupWindow agreement = popup(detail, "confirmXieyi");
        assertEquals(server.store().object("content").getString("renlingrule"),
                ((TextView) inPopup(agreement, R.id.state)).getText().toString());
        inPopup(agreement, R.id.ok).performClick();

        waitForHint("领取成功，请按要求完成任务");
        // After confirming, the store's claim for task 101 by user 33 has status "2", and the
        // screen moves to in progress with the submit button and the sure area visible.
        assertEquals("2", receive("101", "33").getString("status"));
        waitFor(() -> "进行中".equals(text(detail, R.id.status)) && "提交".equals(text(detail, R.id.gets)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sure).getVisibility());
    }

    /**
     * Opens task taskId and returns only once the title matches, so callers can read the fields
     * that the reply fills in.
     */
    private RenWuCBActivity detail(String taskId, String title) {
        RenWuCBActivity detail = open(RenWuCBActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenWuCBActivity.class).putExtra("id", taskId));
        waitFor(() -> title.equals(text(detail, R.id.title)));
        return detail;
    }

    /** The detail shows the task; the share sheet carries the task's landing page, which the server serves. */
    @Test
    public void viewAndShareATask() throws Exception {
        signIn("33");
        RenWuCBActivity detail = detail("103", "图书馆占座");
        // Task 103 as seeded: level, a taken-of-total count of 0/3, a cash reward of 6, and the
        // publisher's name.
        assertEquals("任务级别：机密", text(detail, R.id.level));
        assertEquals("0/3", text(detail, R.id.num));
        assertEquals("现金:6", text(detail, R.id.jiangli));
        assertEquals("任务达人", text(detail, R.id.name));

        click(detail, R.id.share);
        PopupWindow sheet = popup(detail, "share");
        // The share popup keeps its payload in a private field named json; reflection reads the
        // url it would share.
        java.lang.reflect.Field json = sheet.getClass().getDeclaredField("json");
        json.setAccessible(true);
        String link = ((JSONObject) json.get(sheet)).getString("url");
        assertEquals(UrlUtil.base + "action=task&id=103", link);
        // The landing link is UrlUtil.base plus action=task&id=103, and the page the server serves
        // for it names the task's place.
        assertTrue(fetch(link, null).contains("总图书馆三楼"));
        // Tapping a share target closes the sheet.
        inPopup(sheet, R.id.btn_weixin).performClick();
        assertFalse(sheet.isShowing());
    }

    /** Text and a photo picked on the device: Confirm_receive puts the claim under review. */
    @Test
    public void submitProofOfCompletion() throws Exception {
        signIn("31");
        // User 31 already holds claim 201 on task 101 in the seed, so the detail offers submit
        // straight away.
        RenWuCBActivity detail = detail("101", "帮取快递");
        waitFor(() -> "提交".equals(text(detail, R.id.gets)));
        ((TextView) detail.findViewById(R.id.sureinfo)).setText("快递已送到桂园8栋");
        click(detail, R.id.upImage);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        File photo = File.createTempFile("proof", ".png");
        // Four bytes that start a PNG signature are enough here, because the test only checks that
        // one picture is sent with the proof.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The picker started by upImage is answered with the file's Uri, as if a photo had been
        // picked on the device.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        click(detail, R.id.gets);
        waitForHint("提交成功，等待发布者审核");
        // Claim 201 moves to status "3" with the entered text and one picture, and the detail
        // screen finishes.
        JSONObject claim = server.store().find("receives", "id", "201");
        assertEquals("3", claim.getString("status"));
        assertEquals("快递已送到桂园8栋", claim.getString("text"));
        assertEquals(1, claim.getJSONArray("piclist").size());
        assertTrue(detail.isFinishing());
        // User 30, who sees task 101 as its publisher in refreshAndExpiry, receives a message of
        // type "1" about the submission.
        assertEquals("1", server.store().where("messages", "user_id", "30").get(0).getString("type"));
    }

    /** The questionnaire prompt opens the wenjuan page; once it is sent the button is gone. */
    @Test
    public void fillATaskQuestionnaire() throws Exception {
        signIn("31");
        RenWuCBActivity detail = detail("102", "问卷调研");
        waitFor(() -> "问卷".equals(text(detail, R.id.gets)));
        click(detail, R.id.gets);
        inPopup(popup(detail, "confirm"), R.id.ok).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // Agreeing to the questionnaire prompt starts a screen with type "0"; that intent is then
        // opened as CommonWebviewActivity.
        assertEquals("0", started.getStringExtra("type"));

        CommonWebviewActivity page = open(CommonWebviewActivity.class, started);
        String url = shadowOf((WebView) page.findViewById(R.id.myweb)).getLastLoadedUrl();
        // The loaded URL carries the user, task and receive ids, here 31, 102 and 202.
        assertEquals(UrlUtil.base + "action=wenjuan&user_id=31&id=102&receive_id=202", url);
        assertTrue(fetch(url, null).contains("提交问卷"));
        // A POST with the answers, even with answer2 left empty, gets the page that confirms
        // submission.
        assertTrue(fetch(url, "answer1=1-2&answer2=").contains("问卷已提交"));

        RenWuCBActivity again = detail("102", "问卷调研");
        // Once the questionnaire has been sent, a fresh detail for task 102 hides its action
        // button.
        assertEquals(View.GONE, again.findViewById(R.id.gets).getVisibility());
    }

    /** A refresh shows the sent proof photos once; the publisher sees a task past its end as expired. */
    @Test
    public void refreshAndExpiry() {
        signIn("31");
        RenWuCBActivity proof = detail("103", "图书馆占座");
        RecyclerView photos = proof.findViewById(R.id.mRecycle);
        assertEquals(2, photos.getAdapter().getItemCount());
        ((TextView) proof.findViewById(R.id.title)).setText("");
        // The title is cleared so that the wait below proves the refresh reloaded it; the photo
        // count stays 2, so the refresh does not add the pictures a second time.
        proof.onPullDownToRefresh(null);
        waitFor(() -> "图书馆占座".equals(text(proof, R.id.title)));
        assertEquals(2, photos.getAdapter().getItemCount());

        signIn("30");
        // task() returns the store's row for the task, so moving its end time into the past makes
        // the publisher's detail show it as expired.
        task("101").put("task_out_time", "2020-01-01 08:00");
        assertEquals("已过期", text(detail("101", "帮取快递"), R.id.status));
    }

    /**
     * Waits for the claim button, taps it and confirms the agreement; the result is left for the
     * caller to await.
     */
    private static void accept(RenWuCBActivity detail) {
        waitFor(() -> "领取".equals(text(detail, R.id.gets)));
        click(detail, R.id.gets);
        inPopup(popup(detail, "confirmXieyi"), R.id.ok).performClick();
    }

    /** The rules claims rest on: a task is taken once, the member level must fit, proof needs a text. */
    @Test
    public void claimRules() {
        signIn("33");
        RenWuCBActivity first = detail("101", "帮取快递");
        // Both screens are loaded before either one claims, so the second claims using a stale
        // screen.
        RenWuCBActivity stale = detail("101", "帮取快递");
        accept(first);
        waitForHint("领取成功，请按要求完成任务");
        accept(stale);
        waitForHint("您已领取过该任务");
        // The server refuses the second claim, and only one claim row exists for user 33.
        assertEquals(1, server.store().where("receives", "user_id", "33").size());

        // Task 106 is refused for user 33 because the user's member level is too low.
        accept(detail("106", "实验室助手"));
        waitForHint("您的会员等级不足");

        signIn("31");
        RenWuCBActivity proof = detail("101", "帮取快递");
        waitFor(() -> "提交".equals(text(proof, R.id.gets)));
        click(proof, R.id.gets);
        // Submitting with no description is stopped on the screen with a hint, and claim 201 stays
        // at status "2".
        assertEquals("请描述完成情况", hint());
        assertEquals("2", server.store().find("receives", "id", "201").getString("status"));
    }

    /** What the WebView or a browser would load; a form body makes it a POST. */
    static String fetch(String link, String form) throws Exception {
        // The URL connection does a GET unless a form body is given.
        HttpURLConnection http = (HttpURLConnection) new URL(link).openConnection();
        if (form != null) {
            // setDoOutput makes HttpURLConnection send a POST; the body is sent url-encoded as
            // UTF-8.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            // The whole reply is read as UTF-8; a reply with an error status makes getInputStream
            // throw an IOException instead.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
