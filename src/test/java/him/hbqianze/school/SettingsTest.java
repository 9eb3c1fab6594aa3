/*
 * Covers the signed-in settings area as user 60: the invite QR code and share sheet, the push
 * switch and cache clearing, the update download, the notification list with paging and deletion,
 * the customer-service contact and the HTML info pages. Screens are mostly opened through
 * WalletTest's open() from the screen that links to them, as a user would reach them. Results are
 * checked against server.store(), the started intent or the views. Notification rows are read
 * through WalletTest's rows() and row() on the list's adapter.
 */
package him.hbqianze.school;

import static him.hbqianze.school.WalletTest.adapter;
import static him.hbqianze.school.WalletTest.open;
import static him.hbqianze.school.WalletTest.row;
import static him.hbqianze.school.WalletTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import him.hbqianze.school.server.Store;
import him.hbqianze.school.ui.CommonWebviewActivity;
import him.hbqianze.school.ui.InvationActivity;
import him.hbqianze.school.ui.MainMeActivity;
import him.hbqianze.school.ui.MessageActivity;
import him.hbqianze.school.ui.MyMangerActivity;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.RenwuJinDActivity;
import him.hbqianze.school.ui.SettingActivity;
import him.hbqianze.school.ui.VersionActivity;
import him.hbqianze.school.ui.WelcomeActivity;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Invite, settings, update, notifications, customer service, web pages. */
public class SettingsTest extends AppTestBase {

    @Test
    public void inviteShowsTheQrCodeAndTheShareSheet() throws Exception {
        signIn("60");
        MyMangerActivity manage = Robolectric.buildActivity(MyMangerActivity.class).setup().get();
        InvationActivity invite = open(manage, manage.findViewById(R.id.invation), InvationActivity.class).get();
        // The QR code made for the invite must decode to the invite URL carrying user id 60.
        assertEquals(Store.HOST + "m/share.php?action=invite&user_id=60", qrText(ShareUtils.getShareCode(invite)));

        click(invite.findViewById(R.id.invation));
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        // Choosing a share target dismisses the sheet.
        click(share.getContentView().findViewById(R.id.btn_weixin));
        assertFalse(share.isShowing());
    }

    @Test
    public void pushSwitchIsStoredAndTheCacheIsCleared() throws Exception {
        signIn("60");
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        // 1 << 20 is 1,048,576 bytes, one MiB, so the size shown after clearing reflects the
        // file's removal.
        Files.write(cached.toPath(), new byte[1 << 20]);
        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        SettingActivity settings = open(me, me.findViewById(R.id.setting), SettingActivity.class).get();
        click(settings.findViewById(R.id.news));
        // The switch is saved on the server asynchronously; ispush becomes "1" and the icon turns
        // to message_off.
        waitFor(() -> "1".equals(server.store().user("60").getString("ispush")));
        waitForHint("设置成功");
        ImageView icon = settings.findViewById(R.id.btn_news);
        assertEquals(R.drawable.message_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(settings.findViewById(R.id.clear));
        PopupWindow confirm = popup();
        assertEquals("确定清理缓存？", text(confirm.getContentView(), R.id.state));
        click(confirm.getContentView().findViewById(R.id.ok));
        assertFalse(cached.exists());
        assertEquals("0.00M", text(settings, R.id.data));
    }

    @Test
    public void checkForAnUpdateAndInstallTheDownload() throws Exception {
        signIn("60");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        VersionActivity version = open(settings, settings.findViewById(R.id.vision), VersionActivity.class).get();
        // The latest version arrives from the server, so the label is awaited before tapping
        // update.
        waitFor(() -> "1.1.0".equals(text(version, R.id.versioncode)));
        click(version.findViewById(R.id.update));
        PopupWindow confirm = popup();
        assertEquals("当前版本为1.0，确认升级到1.1.0版本么？", text(confirm.getContentView(), R.id.state));
        assertEquals("马上升级", text(confirm.getContentView(), R.id.refuse));
        // The button with id refuse carries the upgrade label, so tapping it starts the download.
        click(confirm.getContentView().findViewById(R.id.refuse));
        // peek waits without consuming the intent, so getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(version).peekNextStartedActivity() != null);
        Intent install = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // An APK is a ZIP archive, so the downloaded file must begin with "PK".
        assertEquals("PK", new String(apk, 0, 2, StandardCharsets.US_ASCII));
    }

    @Test
    public void notificationsOpenTheTaskTheyName() {
        signIn("60");
        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        MessageActivity inbox = open(me, me.findViewById(R.id.news), MessageActivity.class).get();
        // User 60 has three seeded notifications.
        waitFor(() -> rows(inbox, R.id.pull_refresh_list) == 3);
        assertEquals("提现到账", text(row(inbox, R.id.pull_refresh_list, 0), R.id.title));

        // Row 2 names task 1 and opens its progress screen; row 1 opens another task screen; row
        // 0, a withdrawal notice, opens nothing.
        row(inbox, R.id.pull_refresh_list, 2).performClick();
        Intent progress = shadowOf(inbox).getNextStartedActivity();
        assertEquals(RenwuJinDActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("1", progress.getStringExtra("id"));
        row(inbox, R.id.pull_refresh_list, 1).performClick();
        assertEquals(RenWuCBActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
        row(inbox, R.id.pull_refresh_list, 0).performClick();
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void nextPageOfNotifications() throws Exception {
        signIn("60");
        // Eight copies of message 601 plus the three seeded make 11: the first page shows 10 and a
        // pull-up brings the 11th.
        copies("messages", "601", 8);
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> rows(inbox, R.id.pull_refresh_list) == 10);
        // The adapter is kept to show that the next page is added to it, not put in a new one.
        Object shown = adapter(inbox, R.id.pull_refresh_list);
        // The first pull-up runs under unanswered(), and a second one follows.
        unanswered(() -> inbox.onPullUpToRefresh(null));
        inbox.onPullUpToRefresh(null);
        waitFor(() -> rows(inbox, R.id.pull_refresh_list) == 11);
        assertSame(shown, adapter(inbox, R.id.pull_refresh_list));
    }

    @Test
    public void deleteANotification() {
        signIn("60");
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> rows(inbox, R.id.pull_refresh_list) == 3);
        // Edit mode switches the button label and shows each row's delete control.
        click(inbox.findViewById(R.id.eidt));
        assertEquals("完成", text(inbox, R.id.eidt));
        // Row 0 is message 603; deleting it leaves two messages for user 60 on the server.
        row(inbox, R.id.pull_refresh_list, 0).findViewById(R.id.del).performClick();
        waitFor(() -> rows(inbox, R.id.pull_refresh_list) == 2);
        assertEquals(2, server.store().where("messages", "user_id", "60").size());
        assertNull(server.store().find("messages", "id", "603"));
    }

    @Test
    public void customerServiceShowsTheContactFromConfig() {
        // Cleared first, so the wait shows the welcome screen's config request set it again.
        ShareUtils.contact = null;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> ShareUtils.contact != null);
        signIn("60");
        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        // The profile is awaited before customer service is tapped.
        waitFor(() -> "昵称：钱包君".equals(text(me, R.id.name)));
        click(me.findViewById(R.id.kefu));
        assertEquals(server.store().object("config").getString("contact"), text(popup().getContentView(), R.id.state));
    }

    @Test
    public void infoPagesAreServedAsHtml() throws Exception {
        signIn("60");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CommonWebviewActivity page = open(settings, settings.findViewById(R.id.about), CommonWebviewActivity.class).get();
        String url = shadowOf((WebView) page.findViewById(R.id.myweb)).getLastLoadedUrl();
        // The about page is loaded from UrlUtil.base with action=about.
        assertEquals(UrlUtil.base + "action=about", url);
        assertEquals("关于我们", text(page, R.id.title));
        // The same URL is fetched directly, to check that the server's page holds the about text
        // from the store.
        String html = new String(fetch(url), StandardCharsets.UTF_8);
        assertTrue(html.contains(server.store().object("content").getString("about")));

        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        CommonWebviewActivity ranking = open(me, me.findViewById(R.id.score), CommonWebviewActivity.class).get();
        url = shadowOf((WebView) ranking.findViewById(R.id.myweb)).getLastLoadedUrl();
        // The ranking page shows user 60's 300 coins.
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("我的呗币：300"));
        click(ranking.findViewById(R.id.moreview));
        // More opens a screen with type "5".
        assertEquals("5", shadowOf(ranking).getNextStartedActivity().getStringExtra("type"));
    }
}
