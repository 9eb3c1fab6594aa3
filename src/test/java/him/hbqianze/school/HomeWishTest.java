/*
 * Drives the wish flow end to end under Robolectric against the test server: the blessing form,
 * the chooser screens for screens and time slots, and the pay screen. Each test then reads the
 * stored wish and user back from server.store(). The first test follows the coin path to a
 * finished pay screen. The second checks the form's stop on empty text, a refused coin payment and
 * an Alipay order left unpaid. choose() stands in for the chooser round trip and feeds the
 * chooser's result back into the form, so both choices must be made before submit.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.SendZhuFuActivity;
import him.hbqianze.school.ui.WhishPayActivity;
import him.hbqianze.school.ui.ZhuFuChooseActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeWishTest extends AppTestBase {

    /** Text, picture, two screens and one slot chosen from the server's lists, paid with coins. */
    @Test
    public void blessingPublishedAndPaidWithCoins() throws Exception {
        signIn("3");
        SendZhuFuActivity form = Robolectric.buildActivity(SendZhuFuActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.input)).setText("毕业快乐，前程似锦！");
        // Upload starts a picker for a result; the next started-for-result intent is answered
        // below with a temp file URI, as a gallery would.
        click(form.findViewById(R.id.upload));
        File picture = File.createTempFile("wish", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Rows 0 and 1 of the screen list come back under result code 999; they are stored below
        // as machineid "1,2".
        choose(form, R.id.jizi, 999, 0, 1);
        // Row 1 of the slot list, under result code 888, is stored as time "2".
        choose(form, R.id.time, 888, 1);
        click(form.findViewById(R.id.submit));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(WhishPayActivity.class.getName(), next.getComponent().getClassName());

        // Built from the form's own intent, so the pay screen gets exactly what the form passed
        // on.
        WhishPayActivity pay = Robolectric.buildActivity(WhishPayActivity.class, next).setup().get();
        // slot 2 costs 30 coins / 3.00 yuan, on two screens
        assertEquals("60呗币/￥6.0", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        // payB selects coins and pay submits; a successful payment finishes the screen, which is
        // what the wait below watches for.
        click(pay.findViewById(R.id.payB));
        click(pay.findViewById(R.id.pay));
        waitFor(pay::isFinishing);
        // The newest row of the wishes table is the one this payment wrote.
        JSONObject wish = last();
        assertEquals("毕业快乐，前程似锦！", wish.getString("content"));
        assertEquals("1,2", wish.getString("machineid"));
        assertEquals("2", wish.getString("time"));
        assertEquals("0", wish.getString("state"));
        assertEquals("1", wish.getString("paystate"));
        // pic holds a full URL; removing Store.HOST leaves the key that the store's upload record
        // is found under, so a non-null result shows the picture reached the server.
        assertTrue(server.store().uploaded(wish.getString("pic").substring(him.hbqianze.school.server.Store.HOST.length())) != null);
        // The balance left after the 60-coin charge shown above.
        assertEquals(440, server.store().points(server.store().user("3")));
        assertEquals("提交审核成功，2小时之内完成审核",
                hint());
    }

    /** Empty text is stopped on the form; coins short are refused; Alipay leaves the wish unpaid. */
    @Test
    public void emptyTextShortCoinsAndUnpaidAlipay() throws Exception {
        signIn("8");
        SendZhuFuActivity form = Robolectric.buildActivity(SendZhuFuActivity.class).setup().get();
        // Empty permission and grant arrays: the callback runs with nothing granted.
        form.onRequestPermissionsResult(1, new String[0], new int[0]);
        // confirmed before the machine list has arrived: nothing is chosen
        ZhuFuChooseActivity early = Robolectric.buildActivity(ZhuFuChooseActivity.class,
                new Intent().putExtra("flag", "1").putExtra("id", "2")).create().get();
        click(early.findViewById(R.id.right));
        // The chooser hands back an empty JSON array when nothing is ticked.
        assertEquals("[]", shadowOf(early).getResultIntent().getStringExtra("json"));
        // With no text typed, submit shows the hint and starts no pay screen.
        click(form.findViewById(R.id.submit));
        assertEquals("请输入祝福内容", hint());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The count is kept so the refused coin payment can be shown to add no wish.
        int wishes = server.store().table("wishes").size();
        File picture = File.createTempFile("wish", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // A hand-built param in the shape the pay screen reads with type 2: one screen and one
        // slot at 30 coins, so the coin charge is 30.
        String param = "{\"info\":\"中秋快乐\",\"image\":\"" + picture.getPath() + "\",\"schoolid\":\"2\",\"jizis\":[{\"id\":\"3\",\"number\":\"东九楼大屏\"}],"
                + "\"times\":[{\"id\":\"4\",\"money\":\"3.00\",\"score\":\"30\"}]}";
        WhishPayActivity pay = Robolectric.buildActivity(WhishPayActivity.class,
                new Intent().putExtra("type", 2).putExtra("param", param)).setup().get();
        click(pay.findViewById(R.id.payB));
        click(pay.findViewById(R.id.pay));
        // The reply is asynchronous, so the toast is awaited before it is read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("呗币不足", ShadowToast.getTextOfLatestToast());
        // User 8 still has 5 coins, fewer than the 30 asked, and nothing was taken.
        assertEquals(5, server.store().points(server.store().user("8")));
        assertEquals(wishes, server.store().table("wishes").size());
        assertFalse(pay.isFinishing());

        // payA switches to Alipay: a wish row is written with paystate "0" and the screen stays
        // open.
        click(pay.findViewById(R.id.payA));
        click(pay.findViewById(R.id.pay));
        waitFor(() -> server.store().table("wishes").size() > wishes);
        assertEquals("0", last().getString("paystate"));
        assertFalse(pay.isFinishing());
        // The balance is a double, so it is compared within 0.001.
        assertEquals(0.5, server.store().balance(server.store().user("8")), 0.001);
    }

    /** Opens the chooser from the form, ticks the rows the server listed, and hands the choice back. */
    private void choose(SendZhuFuActivity form, int button, int resultCode, int... rows) {
        click(form.findViewById(button));
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form passes id "1" to the chooser for both lists.
        assertEquals("1", open.getStringExtra("id"));
        ZhuFuChooseActivity chooser = Robolectric.buildActivity(ZhuFuChooseActivity.class, open).setup().get();
        ListView list = chooser.findViewById(R.id.list);
        // The rows arrive from the server asynchronously; tapping before the adapter fills would
        // hit no row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int row : rows) {
            // A fresh row from the adapter carries the click listener that ticks its item.
            list.getAdapter().getView(row, null, list).performClick();
        }
        click(chooser.findViewById(R.id.right));
        // Confirming sets the result code that the form tells the two lists apart by.
        assertEquals(resultCode, shadowOf(chooser).getResultCode());
        // Hands the chooser's result to the form under the intent that opened it, as the system
        // would.
        shadowOf(form).receiveResult(open, resultCode, shadowOf(chooser).getResultIntent());
    }

    /**
     * The wish stored most recently, the last row of the wishes table.
     */
    private JSONObject last() {
        return server.store().table("wishes").getJSONObject(server.store().table("wishes").size() - 1);
    }
}
