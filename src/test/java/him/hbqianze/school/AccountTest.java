/*
 * Robolectric tests of the account screens, run against the test server that the tests read back
 * through server.store(). Each test opens real activities and types into their fields. It then
 * checks the next activity started, the hint shown, the user record in the store and the user JSON
 * cached in shared preferences. The helpers open activities through setup, wait for a started
 * screen, and wait for the SMS code a screen keeps in a field. The rules tests also post straight
 * through MyhttpUtil, showing that the server itself checks codes as well as the screens.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.BindphoneActivity;
import him.hbqianze.school.ui.ChooseSchoolActivity;
import him.hbqianze.school.ui.ForgetPwdActivity;
import him.hbqianze.school.ui.ForgetSetPwdActivity;
import him.hbqianze.school.ui.LoginActivity;
import him.hbqianze.school.ui.MainActivity;
import him.hbqianze.school.ui.MainMeActivity;
import him.hbqianze.school.ui.MyMangerActivity;
import him.hbqianze.school.ui.RegisterActivity;
import him.hbqianze.school.ui.RegisterSetPwdActivity;
import him.hbqianze.school.ui.SendApplyActivity;
import him.hbqianze.school.ui.UpdatePwdActivity;
import him.hbqianze.school.ui.UpdateUserInfoActivity;
import him.hbqianze.school.ui.UserIdentifyActivity;
import him.hbqianze.school.ui.VerdityPwdActivity;
import him.hbqianze.school.ui.ViewPageActivity;
import him.hbqianze.school.ui.http.MyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.PickerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;

public class AccountTest extends AppTestBase {

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to visible. So its views exist
        // and its on-open requests have started before the test types anything.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Without a supplied intent, the activity gets a plain explicit intent to its own class
        // with no extras.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next activity the screen started, waiting for it; asserts its class. */
    private static Intent waitForStart(Activity from, Class<?> expected) {
        // A one-element array lets the lambda store the intent it finds, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll sees the next start.
        // Waiting ends at the first activity the screen starts.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Comparing class names makes a wrong destination fail the test at once instead of timing
        // out.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The SMS code the screen received (what the user reads from the message). */
    private static String smsCode(Activity screen, String field) {
        // Waits until the screen's SMS request has filled the named field, then reads that field
        // by reflection.
        waitFor(() -> ReflectionHelpers.getField(screen, field) != null);
        return ReflectionHelpers.getField(screen, field);
    }

    /**
     * Builds the reply a picker would send: a temp file with a few fixed bytes, given as the data
     * Uri of a result intent.
     */
    private static Intent picked() throws Exception {
        File photo = File.createTempFile("pick", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        return new Intent().setData(Uri.fromFile(photo));
    }

    /** Opens the major picker (filled from zhuanye) and confirms that major. */
    private static void pickMajor(Activity profile, String major) {
        // Same one-element array pattern, so the lambda can keep the picker view it finds.
        PickerView[] wheel = new PickerView[1];
        waitFor(() -> {
            // Each poll clicks again, reopening the popup until the wheel has items. getSelect is
            // null while the wheel's list is empty, meaning the majors have not arrived yet.
            click(profile, R.id.zhuanyeV);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            wheel[0] = pop == null ? null : (PickerView) pop.getContentView().findViewById(R.id.type1);
            return wheel[0] != null && wheel[0].getSelect() != null;
        });
        // setSelected by text leaves the selection as it was if the major is not in the list. The
        // value confirmed would then be whichever item was showing.
        wheel[0].setSelected(major);
        // The OK button in the same popup confirms the wheel's selection.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
    }

    private JSONObject cached() {
        // The signed-in user is cached as a JSON string under userinfo. With an empty value,
        // parseObject returns null, so a missing login fails the caller's getString.
        return JSONObject.parseObject(String.valueOf(SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "userinfo", "")));
    }

    private JSONObject user(String id) {
        return server.store().user(id);
    }

    // ---- one test per flow ----

    /** WeChat sign-in has no platform here: its error shows; the phone is then bound on Bindphone / VerdityPwd. */
    @Test
    public void thirdPartyLoginThenBindPhone() {
        // The failure hint from the third-party button is the expected outcome here. The same
        // screen then logs in by phone.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_weixin);
        waitForHint("信息获取失败");
        // the loading dialog behind the hint closes by the back key, and the phone login goes on
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof AlertDialog)).findFirst().get();
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        // User 3 logs in with the phone from the store and the password 123456.
        type(login, R.id.phone, user("3").getString("mobile_phone"));
        type(login, R.id.pwd, "123456");
        click(login, R.id.btn_login);
        waitForStart(login, ViewPageActivity.class); // a first run's guide comes before the tabs
        assertEquals("3", cached().getString("user_id"));

        JSONObject passed = new JSONObject();
        passed.put("wxcode", "wx_new_11");
        passed.put("username", "微信用户");
        passed.put("headpic", "/sdcard/avater.png");
        // The bind screen gets the third-party profile as a JSON string in the user extra. wxcode
        // becomes the account's weicha_id and username its nickname, as the asserts below check.
        Intent bindIntent = new Intent(login, BindphoneActivity.class).putExtra("user", passed.toJSONString());

        // a new phone: existphone says free, the SMS code comes, the account is made and linked
        BindphoneActivity bind = open(BindphoneActivity.class, bindIntent);
        type(bind, R.id.input_phone, "13900000011");
        click(bind, R.id.btn_check);
        // The code typed is the one the screen stored in num after btn_check, so the SMS request
        // must have finished before submit.
        type(bind, R.id.input_check, smsCode(bind, "num"));
        click(bind, R.id.btn_submit);
        waitForStart(bind, MainActivity.class);
        JSONObject made = server.store().find("users", "mobile_phone", "13900000011");
        assertEquals("wx_new_11", made.getString("weicha_id"));
        assertEquals("微信用户", made.getString("nickname"));
        // The newly made account is also the one now cached as signed in.
        assertEquals(made.getString("user_id"), cached().getString("user_id"));

        // a registered phone: VerdityPwd checks that account's password and links it
        passed.put("wxcode", "wx_new_12");
        BindphoneActivity bind2 = open(BindphoneActivity.class, new Intent(login, BindphoneActivity.class).putExtra("user", passed.toJSONString()));
        type(bind2, R.id.input_phone, "13800000001");
        click(bind2, R.id.btn_check);
        // A phone already in the store leads to VerdityPwd with the hint below, instead of an SMS
        // code.
        Intent verify = waitForStart(bind2, VerdityPwdActivity.class);
        assertEquals("手机号已注册请验证登录密码", hint());
        VerdityPwdActivity verdity = open(VerdityPwdActivity.class, verify);
        type(verdity, R.id.opwd, "123456");
        click(verdity, R.id.submit);
        waitForStart(verdity, MainActivity.class); // the guide was seen at the first login
        // The existing account 1 is linked, not a new one made, and it becomes the cached user.
        assertEquals("wx_new_12", user("1").getString("weicha_id"));
        assertEquals("1", cached().getString("user_id"));
    }

    /** Register: existphone, the SMS code sent on open, register. */
    @Test
    public void registerWithSmsCode() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_rigister);
        // The register screen is opened with the very intent the login screen started.
        RegisterActivity register = open(RegisterActivity.class, waitForStart(login, RegisterActivity.class));
        type(register, R.id.phone, "13900000012");
        click(register, R.id.next);
        Intent next = waitForStart(register, RegisterSetPwdActivity.class);
        // The phone typed on the first step reaches the second step as the phone extra.
        assertEquals("13900000012", next.getStringExtra("phone"));

        RegisterSetPwdActivity setPwd = open(RegisterSetPwdActivity.class, next);
        // RegisterSetPwd asks for the code itself when it opens and keeps it in nums.
        type(setPwd, R.id.num, smsCode(setPwd, "nums"));
        type(setPwd, R.id.pwd, "abc123");
        click(setPwd, R.id.submit);
        waitForStart(setPwd, MainActivity.class);
        JSONObject made = server.store().find("users", "mobile_phone", "13900000012");
        // The new account's power is 0 and the cached school_id is 0.
        assertEquals("0", made.getString("power"));
        assertEquals("0", cached().getString("school_id"));
        assertEquals(made.getString("user_id"), cached().getString("user_id"));
    }

    /** Forgotten password: getpwdsms on open, getpwd; the new password then logs in. */
    @Test
    public void resetForgottenPasswordThenLogIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_forget);
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, waitForStart(login, ForgetPwdActivity.class));
        type(forget, R.id.phone, "13800000002");
        click(forget, R.id.next);
        // The forgot screen hands the phone on to ForgetSetPwd, which requests its own code on
        // open.
        ForgetSetPwdActivity setPwd = open(ForgetSetPwdActivity.class, waitForStart(forget, ForgetSetPwdActivity.class));
        type(setPwd, R.id.num, smsCode(setPwd, "nums"));
        type(setPwd, R.id.pwd, "newpwd1");
        click(setPwd, R.id.submit);
        // After the reset, the screen returns to login, where the new password is tried on the
        // same account.
        LoginActivity again = open(LoginActivity.class, waitForStart(setPwd, LoginActivity.class));

        type(again, R.id.phone, "13800000002");
        type(again, R.id.pwd, "newpwd1");
        click(again, R.id.btn_login);
        waitForStart(again, ViewPageActivity.class);
        // User 2, whose phone was reset, is the one now cached as signed in.
        assertEquals("2", cached().getString("user_id"));
    }

    /** Log out from the Me tab; the back key asks before quitting (OK would end the JVM, so Cancel is pressed). */
    @Test
    public void logOutAndQuitDialogs() {
        signIn("1");
        MainMeActivity me = open(MainMeActivity.class);
        // Waits until the Me tab has loaded the profile, so the screen is fully set up before
        // logging out.
        waitFor(() -> text(me, R.id.name).equals("昵称：小明"));
        click(me, R.id.loginout);
        waitForStart(me, LoginActivity.class);
        // Logging out stores an empty userinfo. The x default shows the key still holds an empty
        // value and was not removed.
        assertEquals("", SharedPreferencesUtils.getParam(me, "userinfo", "x"));

        LoginActivity login = open(LoginActivity.class);
        // A full back press is a down event followed by an up event.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(quit).getMessage().toString());
        // Cancel only dismisses the dialog, so the activity must stay open.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(login.isFinishing());

        // the profile screen asks the same while no school is chosen
        signIn("7");
        UpdateUserInfoActivity profile = open(UpdateUserInfoActivity.class);
        // Clears dialogs left from the login screen so the check below sees only the dialog this
        // screen opens.
        ShadowAlertDialog.reset();
        click(profile, R.id.back);
        assertEquals("确定要退出吗？", hint());
        // Here the back key, like the back button above, must not close the screen.
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(profile.isFinishing());
    }

    /** Edit the profile from the Me tab: picked avatar, nickname, major from the picker. */
    @Test
    public void editProfile() throws Exception {
        signIn("1");
        MainMeActivity me = open(MainMeActivity.class);
        click(me, R.id.editor);
        UpdateUserInfoActivity profile = open(UpdateUserInfoActivity.class, waitForStart(me, UpdateUserInfoActivity.class));
        // Edits start only after the loaded profile is shown in the fields.
        waitFor(() -> text(profile, R.id.nick).equals("小明") && text(profile, R.id.zhuanye).equals("计算机科学与技术"));

        click(profile, R.id.avater);
        // The avatar click starts a picker; the test answers that picker's intent with the temp
        // photo.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, picked());
        type(profile, R.id.nick, "明明");
        pickMajor(profile, "软件工程");
        click(profile, R.id.save);

        // Saving is asynchronous, so the test waits until the store shows zhuanye_id 2, the picked
        // major. It then checks the fields sent with it.
        waitFor(() -> "2".equals(user("1").getString("zhuanye_id")));
        assertEquals("明明", user("1").getString("nickname"));
        // The uploaded avatar is stored as a path under /upload/.
        assertTrue(user("1").getString("headimgurl").contains("/upload/"));
        // The real name was not edited, so it must survive the save unchanged.
        assertEquals("张明", user("1").getString("name"));
        // The profile screen closes itself after a successful save.
        waitFor(profile::isFinishing);
    }

    /** Pick a school in ChooseSchoolActivity; it comes back to the profile, which saves it. */
    @Test
    public void switchSchool() {
        signIn("1");
        UpdateUserInfoActivity profile = open(UpdateUserInfoActivity.class);
        waitFor(() -> text(profile, R.id.school).equals("武汉大学"));
        click(profile, R.id.schoolV);
        // The chooser is started for a result, so its intent is taken from the for-result record,
        // ready to be answered later.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChooseSchoolActivity choose = open(ChooseSchoolActivity.class, chooser);
        ListView list = choose.findViewById(R.id.listview);
        // The full list shows nine schools; the search below narrows it to the two that match.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);

        EditText search = choose.findViewById(R.id.search);
        search.setText("华中");
        // The search runs on an Enter key-up event sent to the field, not on each text change.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicking row 1 picks that school; the chooser finishes with result code 999 and the
        // school as JSON under json.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(999, shadowOf(choose).getResultCode());
        Intent back = shadowOf(choose).getResultIntent();
        assertEquals("3", JSONObject.parseObject(back.getStringExtra("json")).getString("id"));

        // Passing the result back by hand plays the return to the waiting profile screen, which
        // shows the new school before saving.
        shadowOf(profile).receiveResult(chooser, 999, back);
        assertEquals("华中师范大学", text(profile, R.id.school));
        click(profile, R.id.save);
        waitFor(() -> "3".equals(user("1").getString("school_id")));
    }

    /** Student identity: photo from the picker, authen; the account waits for review. */
    @Test
    public void verifyStudentIdentity() throws Exception {
        signIn("1");
        // Storage permission is granted before the upload click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserIdentifyActivity identify = open(UserIdentifyActivity.class);
        click(identify, R.id.upload);
        Intent[] chooser = new Intent[1];
        // Same one-element array pattern, holding the chooser intent the upload click starts.
        waitFor(() -> (chooser[0] = shadowOf(identify).getNextStartedActivity()) != null);
        shadowOf(identify).receiveResult(chooser[0], Activity.RESULT_OK, picked());
        click(identify, R.id.submit);

        waitForHint("提交成功，请等待审核");
        // After the submission, power is 1 in the store and 1 in the state ShareUtils keeps on the
        // device.
        assertEquals("1", user("1").getString("power"));
        assertTrue(user("1").getString("card_pic").contains("/upload/"));
        assertEquals("1", ShareUtils.getUserState(identify));
        assertTrue(identify.isFinishing());

        // a verified student is refused, and the screen says so
        signIn("3");
        UserIdentifyActivity again = open(UserIdentifyActivity.class);
        click(again, R.id.upload);
        waitFor(() -> (chooser[0] = shadowOf(again).getNextStartedActivity()) != null);
        shadowOf(again).receiveResult(chooser[0], Activity.RESULT_OK, picked());
        click(again, R.id.submit);
        waitForHint("您已通过学生认证");
        assertFalse(again.isFinishing());
    }

    /** Apply to publish tasks: a verified student's application waits for review. */
    @Test
    public void applyToPublish() {
        // A verified student, user 3, applies; an unverified one is refused in
        // refusalsAndEmptyFields.
        signIn("3");
        SendApplyActivity apply = open(SendApplyActivity.class);
        type(apply, R.id.input, "我想发布跑腿任务");
        click(apply, R.id.submit);
        waitForHint("申请已提交，请等待审核");
        // A pending application sets power to 3, and the reason typed is stored with it.
        assertEquals("3", user("3").getString("power"));
        assertEquals("我想发布跑腿任务", user("3").getString("apply_reason"));
        assertTrue(apply.isFinishing());
    }

    /** Change the password from Me → 管理 → 修改密码; the new one then logs in. */
    @Test
    public void changePassword() {
        signIn("1");
        MainMeActivity me = open(MainMeActivity.class);
        click(me, R.id.manger);
        MyMangerActivity manger = open(MyMangerActivity.class, waitForStart(me, MyMangerActivity.class));
        click(manger, R.id.updatepwd);
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class, waitForStart(manger, UpdatePwdActivity.class));
        type(pwd, R.id.opwd, "123456");
        type(pwd, R.id.npwd, "abc1234");
        click(pwd, R.id.submit);
        waitForHint("修改密码成功");
        assertTrue(pwd.isFinishing());

        // The old password is no longer used; the new one must open the app through the usual
        // guide.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone, "13800000001");
        type(login, R.id.pwd, "abc1234");
        click(login, R.id.btn_login);
        waitForStart(login, ViewPageActivity.class);
    }

    // ---- rules and error paths ----

    /** Registration needs a code the server sent to that phone and a phone not yet registered. */
    @Test
    public void registrationRules() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.phone, "13800000003");
        click(register, R.id.next);
        // A registered phone sends the register screen back to Login with the hint, and no
        // set-password screen starts.
        waitForStart(register, LoginActivity.class);
        assertEquals("手机号已注册请验证登录密码", hint());

        // a registered phone gets no code
        RegisterSetPwdActivity taken = open(RegisterSetPwdActivity.class,
                new Intent(register, RegisterSetPwdActivity.class).putExtra("phone", "13800000003"));
        waitForHint("该手机号已注册");
        // nums stays null because no code was handed to the screen for a taken phone.
        assertNull(ReflectionHelpers.getField(taken, "nums"));

        // a wrong code is refused on the screen
        RegisterSetPwdActivity setPwd = open(RegisterSetPwdActivity.class,
                new Intent(register, RegisterSetPwdActivity.class).putExtra("phone", "13900000013"));
        String code = smsCode(setPwd, "nums");
        // Picks a code that surely differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(setPwd, R.id.num, code.equals("000000") ? "111111" : "000000");
        type(setPwd, R.id.pwd, "abc123");
        click(setPwd, R.id.submit);
        assertEquals("请输入正确的验证码", hint());
        // The screen refuses the wrong code itself, so no account reaches the store.
        assertNull(server.store().find("users", "mobile_phone", "13900000013"));

        // the server itself registers only a phone it sent a code to
        RequestParams params = new RequestParams(UrlUtil.register);
        params.addBodyParameter("mobile_phone", "13900000014");
        params.addBodyParameter("password", "abc123");
        // No code was requested for this phone, so the server has none to match and refuses.
        assertEquals("验证码已失效，请重新获取", post(params).getString("msg"));
        assertNull(server.store().find("users", "mobile_phone", "13900000014"));

        // and only with the code it sent: register, a forgotten password, a new phone bound
        params = new RequestParams(UrlUtil.register);
        params.addBodyParameter("password", "abc123");
        // Each call requests a real code for the phone, then submits the form with a different
        // one.
        refusedWithWrongCode(UrlUtil.sms, "13900000015", params);
        assertNull(server.store().find("users", "mobile_phone", "13900000015"));
        // The stored password is kept so the test can show the refused reset left it as it was.
        String before = user("2").getString("password");
        params = new RequestParams(UrlUtil.getpwd);
        params.addBodyParameter("password", "abc123");
        refusedWithWrongCode(UrlUtil.getpwdsms, "13800000002", params);
        assertEquals(before, user("2").getString("password"));
        RequestParams bind = new RequestParams(UrlUtil.boundphone);
        bind.addBodyParameter("weicha_id", "wx_new_16");
        refusedWithWrongCode(UrlUtil.sms, "13900000016", bind);
        assertNull(server.store().find("users", "weicha_id", "wx_new_16"));
    }

    /** Asks for a code for the phone, then sends the form with another code: the server refuses it. */
    private void refusedWithWrongCode(String smsUrl, String phone, RequestParams form) {
        RequestParams sms = new RequestParams(smsUrl);
        sms.addBodyParameter("phone", phone);
        // The server's reply to the code request carries the code under mobile_code.
        String sent = post(sms).getString("mobile_code");
        form.addBodyParameter("mobile_phone", phone);
        // The same pick as above guarantees the code sent in the form never equals the real one.
        form.addBodyParameter("mobile_code", sent.equals("000000") ? "111111" : "000000");
        assertEquals("验证码已失效，请重新获取", post(form).getString("msg"));
    }

    /** Wrong old password and empty fields; refusals of apply and useredit reach the screen. */
    @Test
    public void refusalsAndEmptyFields() throws Exception {
        signIn("1");
        String before = user("1").getString("password");
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class);
        type(pwd, R.id.opwd, "wrong12");
        type(pwd, R.id.npwd, "abc1234");
        click(pwd, R.id.submit);
        waitForHint("原密码错误");
        // The wrong old password leaves the stored password unchanged and the screen open.
        assertEquals(before, user("1").getString("password"));
        assertFalse(pwd.isFinishing());

        SendApplyActivity apply = open(SendApplyActivity.class);
        click(apply, R.id.submit);
        // An empty reason is rejected on the screen before any request is made.
        assertEquals("请输入申请理由", hint());
        type(apply, R.id.input, "想发任务");
        click(apply, R.id.submit);
        waitForHint("请先完成学生认证");
        // User 1 is unverified, so the server refuses the application and power stays 0.
        assertEquals("0", user("1").getString("power"));

        // the screen is made anew while the chooser is open: the photo that comes back then is dropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UserIdentifyActivity> identifying = Robolectric.buildActivity(UserIdentifyActivity.class).setup();
        click(identifying.get(), R.id.upload);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(identifying.get()).getNextStartedActivity()) != null);
        // recreate destroys and rebuilds the activity while the chooser is open, so the photo is
        // delivered to a fresh instance. As asserted, submit still asks for a photo.
        UserIdentifyActivity identify = identifying.recreate().get();
        shadowOf(identify).receiveResult(chooser[0], Activity.RESULT_OK, picked());
        click(identify, R.id.submit);
        assertEquals("请上传清晰的学生证照片", hint());

        // the major picked is gone from the store by the time the profile is saved
        UpdateUserInfoActivity profile = open(UpdateUserInfoActivity.class);
        waitFor(() -> text(profile, R.id.nick).equals("小明"));
        pickMajor(profile, "英语");
        // Removing the major with cat_id 8 after it was picked makes the server refuse the save.
        // zhuanye_id keeps its old value 1.
        server.store().table("majors").remove(server.store().find("majors", "cat_id", "8"));
        click(profile, R.id.save);
        waitForHint("专业不存在");
        assertEquals("1", user("1").getString("zhuanye_id"));
        assertFalse(profile.isFinishing());
    }

    /**
     * Sends a request through the app's own HTTP helper and returns its parsed reply. Replies
     * whose URL differs from this request's are ignored, since other screens' requests may still
     * be in flight.
     */
    private JSONObject post(RequestParams params) {
        List<String> replies = new ArrayList<>();
        String url = params.getUri();
        MyhttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), params, (json, replyUrl) -> {
            if (url.equals(replyUrl)) {
                replies.add(json);
            }
        }, false);
        waitFor(() -> !replies.isEmpty());
        // Only the first matching reply is parsed.
        return JSONObject.parseObject(replies.get(0));
    }
}
