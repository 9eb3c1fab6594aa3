package him.hbqianze.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import him.hbqianze.school.server.AccountApi;
import him.hbqianze.school.server.CampusServer;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the backend replacement in-process on a free port and points the app's HTTP traffic at it
 * through the JVM proxy settings, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected CampusServer server;

    @Before
    public void startServer() {
        // the app's data folder, which a device gives every installed app
        new File(CityDBManager.DB_PATH).mkdirs();
        server = CampusServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the step while the backend takes requests but never answers them. */
    protected void unanswered(Runnable step) throws Exception {
        unanswered(1, step);
    }

    /** As unanswered, for a step that sends that many requests (a pull asks for the list page and the banner). */
    protected void unanswered(int requests, Runnable step) throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            step.run();
            silent.setSoTimeout(10000);
            for (int i = 0; i < requests; i++) {
                silent.accept().close();
            }
            // HttpURLConnection sends a request once more when its connection is closed unanswered.
            silent.setSoTimeout(1000);
            try {
                while (true) {
                    silent.accept().close();
                }
            } catch (SocketTimeoutException noMoreTries) {
            }
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Adds n more rows like the table's row with that id, each with its own id. */
    protected void copies(String table, String id, int n) {
        for (int i = 0; i < n; i++) {
            JSONObject copy = (JSONObject) server.store().find(table, "id", id).clone();
            copy.put("id", server.store().nextId(table));
            server.store().table(table).add(copy);
        }
    }

    /** Caches a seeded user's userInfo as LoginActivity does after a login. */
    protected void signIn(String userId) {
        String info = new AccountApi(server.store()).userInfoOf(server.store().user(userId)).toJSONString();
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "userinfo", info);
    }

    /** A tap; xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before, as a hand can't. */
    protected static void click(View view) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the latest hint (Common.showHintDialog), or null when none has been shown. */
    protected static String hint() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void waitForHint(String message) {
        waitFor(() -> message.equals(hint()));
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** What a GET of the URL returns, through the proxy the app uses. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The text of the QR code image at the URL, read as a scanner would. */
    protected static String qrText(String url) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(fetch(url)));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /** Runs the main looper until the condition holds, so that xUtils replies reach their screens. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Lets delayed main-thread work (splash timers, dialogs) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
