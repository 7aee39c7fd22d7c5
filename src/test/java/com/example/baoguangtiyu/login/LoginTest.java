/*
 * Robolectric tests of the sign-in flow. First comes the MAC login on LoginBeforeActivity,
 * including the zxing scan and the agreement dialog. Then the profile on
 * LoginBeforeDetailActivity, the password login with a captcha on LoginActivity, and the
 * activation on RegisterActivity. Each test builds its screen, fills fields through set and fill,
 * and triggers doLoginClick(null) or a click. It then awaits the next started intent or a toast.
 * captcha and reloadCaptcha read the code the stub SchoolServer last issued once the image has
 * loaded, so the test types the right code without having to read the picture.
 */
package com.example.baoguangtiyu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** A ticked agreement and a known band MAC open the profile screen with the student's figures. */
    @Test
    public void macLoginOpensProfile() throws Exception {
        LoginBeforeActivity a = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.read_radio)).setChecked(true);
        ((TextView) a.findViewById(R.id.login_mac_txt)).setText(MAC);
        // The click handler is called directly with a null view; the handler takes no values from
        // the view.
        a.doLoginClick(null);
        // Waits for the started intent; it carries the student's username and height found for
        // this MAC.
        Intent next = waitForStart(a);
        assertEquals(LoginBeforeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20230101", next.getStringExtra("username"));
        assertEquals("172", next.getStringExtra("high"));
        // A successful lookup also saves the MAC in the macToken prefs.
        assertEquals(MAC, prefs("macToken").getString("mac", ""));
    }

    /** Unticked agreement, empty MAC and an unknown MAC give their messages and open nothing. */
    @Test
    public void macLoginMessages() throws Exception {
        LoginBeforeActivity a = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        a.doLoginClick(null);
        // Read right away, with no wait, because the agreement check runs on the click itself. The
        // later messages are awaited.
        assertEquals("请勾选同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.read_radio)).setChecked(true);
        a.doLoginClick(null);
        waitForToast("请输入手环MAC地址");
        set(a, R.id.login_mac_txt, "00:11:22:33:44:55");
        a.doLoginClick(null);
        // A well-formed MAC that no student owns gets the server's message, and nothing is
        // started.
        waitForToast("该手环未绑定学生");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The scan icon starts zxing's scan, whose capture screen opens, and the scan result fills the MAC field. */
    @Test
    public void scanFillsMac() throws Exception {
        LoginBeforeActivity a = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        click(a, R.id.img_saoyisao);
        // The scan icon starts zxing's scan activity for a result, with IntentIntegrator's request
        // code.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, scan.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // Builds the capture screen from the component named in the scan intent, passing that
        // intent, so it opens as zxing would open it.
        Activity capture = Robolectric.buildActivity(
                Class.forName(scan.intent.getComponent().getClassName()).asSubclass(Activity.class), scan.intent).setup().get();
        assertEquals("扫描二维码", text(capture, com.google.zxing.client.android.R.id.zxing_status_view));
        // The capture screen asks for the camera permission when it opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        // Hands a scan result back to the login screen as if the capture had returned MAC, which
        // must land in the MAC field.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, MAC));
        assertEquals(MAC, text(a, R.id.login_mac_txt));
    }

    /** The agreement dialog shows assets/yhxy.txt, 确认 ticks and 不同意 unticks; the register screen shows it too. */
    @Test
    public void agreementDialogTicksBox() throws Exception {
        // Read from the source tree through a relative path, so the test must run from the module
        // directory.
        String yhxy = new String(Files.readAllBytes(Paths.get("src/main/assets/yhxy.txt")), StandardCharsets.UTF_8);
        LoginBeforeActivity a = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        CheckBox box = a.findViewById(R.id.read_radio);
        click(a, R.id.tv_yonghuxieyi);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(yhxy, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        // 确认 both ticks the box and closes the dialog.
        d.findViewById(R.id.tv_confirm).performClick();
        assertTrue(box.isChecked());
        assertFalse(d.isShowing());
        click(a, R.id.tv_yonghuxieyi);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_confirm).performClick();
        assertFalse(box.isChecked());
        // xieyiClick is called with a null view and must show the same agreement text.
        Robolectric.buildActivity(RegisterActivity.class).setup().get().xieyiClick(null);
        assertEquals(yhxy, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    /** The profile is prefilled from the extras; with 女 ticked it is saved with sex 2 and LoginActivity opens with username and password. */
    @Test
    public void profileSavedOpensLogin() throws Exception {
        // All the extras are strings. A sex of "1" ticks the first radio button, as the assertion
        // checks.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginBeforeDetailActivity.class).putExtra("username", "20230101")
                .putExtra("age", "16").putExtra("high", "172").putExtra("weight", "60").putExtra("sex", "1");
        LoginBeforeDetailActivity a = Robolectric.buildActivity(LoginBeforeDetailActivity.class, in).setup().get();
        assertEquals("172", text(a, R.id.login_shenggao_txt));
        assertEquals("60", text(a, R.id.login_tizhong_txt));
        assertEquals("16", text(a, R.id.login_nianling_txt));
        assertTrue(((RadioButton) a.findViewById(R.id.login_xingbie_txt)).isChecked());
        // Switches to the second radio button, 女, which is saved as sex "2".
        click(a, R.id.login_xingbie2_txt);
        set(a, R.id.login_shenggao_txt, "175");
        a.doLoginClick(null);
        Intent next = waitForStart(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20230101", next.getStringExtra("username"));
        assertEquals("123456", next.getStringExtra("password"));
        // Reads the saved student back through the MAC lookup with no token, so the check does not
        // depend on what the screen displays.
        JSONObject st = new JSONObject(HttpUtils.post(Server.PASS_lOGIN_MAC, new JSONObject().put("mac", MAC), null)).getJSONObject("result");
        assertEquals("2", st.getString("sex"));
        assertEquals("175", st.getString("high"));
    }

    /** An empty height, weight or age gives 请输入身高/体重/年龄. */
    @Test
    public void profileEmptyFieldMessages() throws Exception {
        // Built without extras, so every profile field starts empty. The checks run in order:
        // height, then weight, then age.
        LoginBeforeDetailActivity a = Robolectric.buildActivity(LoginBeforeDetailActivity.class).setup().get();
        a.doLoginClick(null);
        waitForToast("请输入身高");
        set(a, R.id.login_shenggao_txt, "170");
        a.doLoginClick(null);
        waitForToast("请输入体重");
        set(a, R.id.login_tizhong_txt, "55");
        a.doLoginClick(null);
        waitForToast("请输入年龄");
    }

    /** The captcha loads and reloads on a tap; user, password and captcha log in, store the login and open Home. */
    @Test
    public void passwordLoginOpensHome() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen loads a captcha on start; waiting for it keeps the reload below from racing
        // that first load.
        captcha(a, R.id.login_code_img);
        String code = reloadCaptcha(a, R.id.login_code_img);
        fill(a, "20230101", "123456", code);
        a.doLoginClick(null);
        assertEquals(HomeActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        SharedPreferences p = prefs("loginToken");
        // A successful login stores the student's id, name, sex, real name and phone, plus both
        // tokens, in loginToken.
        assertEquals("1", p.getString("userId", ""));
        assertEquals("20230101", p.getString("userName", ""));
        assertEquals("1", p.getString("sex", ""));
        assertEquals("张伟", p.getString("realname", ""));
        assertEquals("13800000001", p.getString("phone", ""));
        assertFalse(p.getString("token", "").isEmpty());
        assertFalse(p.getString("reftoken", "").isEmpty());
    }

    /** User name and password come from the extras, or without them from the saved MAC's student. */
    @Test
    public void loginPrefill() throws Exception {
        // Extras take precedence for prefilling the user name and password.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("username", "20230102").putExtra("password", "654321");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        assertEquals("20230102", text(a, R.id.login_m_txt));
        assertEquals("654321", text(a, R.id.login_pass_txt));
        // Without extras, the saved MAC is looked up and the student's credentials are filled in,
        // which is why this one is polled.
        prefs("macToken").edit().putString("mac", MAC).commit();
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("prefill from the MAC", () -> "20230101".equals(text(b, R.id.login_m_txt))
                && "123456".equals(text(b, R.id.login_pass_txt)));
    }

    /** Empty captcha, user name or password give their messages, and the worker threads end. */
    @Test
    public void loginEmptyFieldMessages() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Taken after setup so that only threads started by the clicks are held to account.
        java.util.Set<Thread> before = threads();
        a.doLoginClick(null);
        // The checks run in order: captcha, then user name, then password. So each message appears
        // once the earlier fields are set.
        waitForToast("请输入验证码");
        set(a, R.id.login_code_txt, "ABCD");
        a.doLoginClick(null);
        waitForToast("请输入用户名");
        set(a, R.id.login_m_txt, "20230101");
        a.doLoginClick(null);
        waitForToast("请输入密码");
        assertNoLooperLeft(before);
    }

    /** A wrong captcha and a wrong password give the server's messages, open nothing, and the worker threads end. */
    @Test
    public void loginServerFailures() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captcha(a, R.id.login_code_img);
        // "1111" is not the code the server issued, so the server answers 验证码错误.
        fill(a, "20230101", "123456", "1111");
        java.util.Set<Thread> before = threads();
        a.doLoginClick(null);
        waitForToast("验证码错误");
        // Uses a fresh captcha so that only the wrong password causes the second failure.
        fill(a, "20230101", "000000", reloadCaptcha(a, R.id.login_code_img));
        a.doLoginClick(null);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNoLooperLeft(before);
    }

    /** Back once warns 再按一次退出应用, a second back within 2 s finishes, a later one warns again. */
    @Test
    public void backTwiceExits() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        back(a);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock 3 s on, past the 2 s window, so the next back warns again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(a);
        assertFalse(a.isFinishing());
        // This back comes within the window opened by the previous one, so the activity finishes.
        back(a);
        assertTrue(a.isFinishing());
        // Moves the clock 3 s on again, running anything the back presses posted for that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Activating 20230103 王强 with the captcha opens LoginActivity with 激活成功, and the new password logs in. */
    @Test
    public void activationOpensLogin() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(a, R.id.code_sms, captcha(a, R.id.re_code_img));
        set(a, R.id.stu_code, "20230103");
        set(a, R.id.stu_name, "王强");
        set(a, R.id.u_pass, "abc123");
        set(a, R.id.re_pas, "abc123");
        click(a, R.id.button_re);
        assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        waitForToast("激活成功");
        // Logging in with the new password shows that activation stored it.
        login("20230103", "abc123");
    }

    /** Each empty field of the activation form and differing passwords give their messages, and the worker threads end. */
    @Test
    public void activationMessages() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        java.util.Set<Thread> before = threads();
        // The checks run in order: captcha, student number, name, password, confirmation, then
        // whether the two passwords match.
        click(a, R.id.button_re);
        waitForToast("请输入验证码");
        set(a, R.id.code_sms, "ABCD");
        click(a, R.id.button_re);
        waitForToast("请输入学号");
        set(a, R.id.stu_code, "20230103");
        click(a, R.id.button_re);
        waitForToast("请输入姓名");
        set(a, R.id.stu_name, "王强");
        click(a, R.id.button_re);
        waitForToast("请输入密码");
        set(a, R.id.u_pass, "abc123");
        click(a, R.id.button_re);
        waitForToast("请输入确认密码");
        set(a, R.id.re_pas, "abc124");
        click(a, R.id.button_re);
        waitForToast("两次请输入密码不一致");
        assertNoLooperLeft(before);
    }

    /**
     * Writes s into the TextView with the given id.
     */
    private static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Fills the user name, password and captcha fields of the login screen.
     */
    private static void fill(LoginActivity a, String user, String password, String code) {
        set(a, R.id.login_m_txt, user);
        set(a, R.id.login_pass_txt, password);
        set(a, R.id.login_code_txt, code);
    }

    /**
     * Waits until the ImageView has a drawable, then returns the code the stub server issued last.
     * The wait ensures that code belongs to the image shown.
     */
    private static String captcha(Activity a, int id) throws Exception {
        ImageView img = a.findViewById(id);
        waitUntil("the captcha image", () -> img.getDrawable() != null);
        return SchoolServer.lastCaptcha();
    }

    /**
     * Clears the image first. Otherwise captcha would see the old drawable and return before the
     * reloaded code had been issued.
     */
    private static String reloadCaptcha(Activity a, int id) throws Exception {
        ((ImageView) a.findViewById(id)).setImageDrawable(null);
        click(a, id);
        return captcha(a, id);
    }

    private static void back(Activity a) {
        // Only the key-down is sent; the back handling under test reacts to it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the main-looper work the key press posted, so the toast or the finish can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
