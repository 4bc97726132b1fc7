package com.lorbeza.com.cn.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ForgetPswActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.activity.RegisterActivity;
import com.lorbeza.com.cn.activity.SettingActivity;
import com.lorbeza.com.cn.activity.SplashActivity;
import com.lorbeza.com.cn.activity.UpdatePhoneActivity;
import com.lorbeza.com.cn.activity.UpdatePwdActivity;
import com.lorbeza.com.cn.activity.UserAgreementActivity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.fragment.CommunityFragment;
import com.lorbeza.com.cn.fragment.HomeFragment;
import com.lorbeza.com.cn.fragment.MineFragment;
import com.lorbeza.com.cn.fragment.PlantsFragment;
import com.lorbeza.com.cn.fragment.WorldFragment;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static com.lorbeza.com.cn.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1-8: each job run from the start command through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application used for the permission checks and the stored preferences below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    @Test
    public void startOpensHomeAsGuestLogsInAgainByItselfEachTabOpensItsPageAndFallsBackToLogin() throws Exception {
        // READ_SMS is not granted before the first start, so the grant seen afterwards comes from
        // the app's own request being answered.
        assertNotEquals(PackageManager.PERMISSION_GRANTED, ContextCompat.checkSelfPermission(app, Manifest.permission.READ_SMS));
        HomeActivity home = (HomeActivity) start();        // first run: asks for the permissions, then Home as a guest
        assertEquals(PackageManager.PERMISSION_GRANTED, ContextCompat.checkSelfPermission(app, Manifest.permission.READ_SMS));
        // The first start also creates this directory on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com_xy_magic").isDirectory());
        assertShown(home, HomeFragment.class);
        assertEquals("未登录", mineNick(home));
        Jobs.logIn(openLogin(home), "13800000001", "123456");
        // The token is kept so that a later automatic login can be told apart by its new value.
        String token = SpUtils.getString(app, "lorbeza_token");

        HomeActivity again = (HomeActivity) start();       // stored user: logs in again by itself
        // A different token shows that a new login was made with the stored account and password.
        assertNotEquals(token, SpUtils.getString(app, "lorbeza_token"));
        assertShown(again, HomeFragment.class);            // each tab opens its page (a guest's community tab asks to log in)
        // tabs[i] should show pages[i]. The loop ends on the main tab, so Home is back on screen
        // afterwards.
        int[] tabs = {R.id.plant, R.id.world, R.id.community, R.id.mine, R.id.main};
        Class<?>[] pages = {PlantsFragment.class, WorldFragment.class, CommunityFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(again, tabs[i]);
            assertTrue(again.findViewById(tabs[i]).isSelected());
            assertShown(again, pages[i]);
        }
        // This is the nickname of 13800000001, who logged in above.
        assertEquals("小艾", mineNick(again));
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);   // asked again, granted: still logs in by itself
        // The token is read again so that the next start's automatic login can be detected.
        token = SpUtils.getString(app, "lorbeza_token");
        assertEquals("小艾", mineNick((HomeActivity) start()));
        assertNotEquals(token, SpUtils.getString(app, "lorbeza_token"));

        UsersVO stale = UserUtils.getUser(app);            // the stored password no longer valid
        stale.setPassword("stale");
        SpUtils.putString(app, "user_info", new Gson().toJson(stale));
        // Splash is built directly so the failing automatic login can be watched. Its answer comes
        // over the network, hence the wait.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Jobs.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Jobs.next(splash, LoginActivity.class);
        assertEquals("登录失效，请重新登录", toast());
        // Splash closes itself after sending the user to Login.
        assertTrue(splash.isFinishing());
    }

    /**
     * Requires exactly one added, unhidden fragment in the container, and that it is the given
     * page with its view on screen.
     */
    private static void assertShown(HomeActivity home, Class<?> page) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.container) {
                assertEquals("one page at a time", null, shown);
                shown = f;
            }
        }
        // If nothing is shown, this comparison with a non-null page fails first, so the next line
        // never dereferences null.
        assertEquals(page, shown == null ? null : shown.getClass());
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void logInFromTheMineTabStoresTheUserAndShowsTheNickname() throws Exception {
        LoginActivity login = openLogin((HomeActivity) start());
        HomeActivity home = Jobs.logIn(login, "bob@example.com", "123456");
        // A successful login closes the login page.
        assertTrue(login.isFinishing());
        assertTrue(UserUtils.isLogin(app));
        // bob logged in with his e-mail address, yet the stored user carries his mobile number.
        assertEquals("13800000002", UserUtils.getUser(app).getMobile());
        assertEquals("小博", mineNick(home));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void verificationCodeRefusesBadFormatsAndStartsTheCountdown() throws Exception {
        // Under zh-rCN, every page here takes mobile numbers.
        HomeActivity home = (HomeActivity) start();
        LoginActivity login = openLogin(home);
        tap(login, R.id.register);
        TextView register = countdown(Jobs.next(login, RegisterActivity.class), R.id.getVerifyCode_rigister);
        // Thirty seconds off a countdown that started at 60 or just under leaves between 21 and
        // 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(secondsLeft(register) <= 30 && secondsLeft(register) > 20);
        // After 61 seconds in all, the countdown has ended and the button offers a retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重试", register.getText().toString());
        assertTrue(register.isEnabled());
        // Login is still open under Register, so the forgotten-password page opens from it as
        // well.
        tap(login, R.id.forget);
        countdown(Jobs.next(login, ForgetPswActivity.class), R.id.getVerifyCode_rigister);
        // The same login page then logs in, and the change-mobile page's send button gets the same
        // check.
        SettingActivity settings = openSettings(Jobs.logIn(login, "13800000003", "123456"));
        tap(settings, R.id.ll_update_mobile);
        countdown(Jobs.next(settings, UpdatePhoneActivity.class), R.id.tv_verify);
    }

    /** Bad format refused; a good one gets a code and the button counts down from 60 s. */
    private static TextView countdown(Activity page, int button) throws Exception {
        TextView send = page.findViewById(button);
        // Ten digits starting with 2 fail the number format check.
        type(page, R.id.et_mobile, "2380000000");
        tap(page, button);
        assertEquals("手机号码格式不正确", toast());
        // A refused number leaves the button usable.
        assertTrue(send.isEnabled());
        String mobile = newMobile();
        type(page, R.id.et_mobile, mobile);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(page, button));
        Jobs.lastCode(mobile);
        assertFalse(send.isEnabled());
        assertTrue(secondsLeft(send) > 55 && secondsLeft(send) <= 60);   // other threads may move the clock a little
        return send;
    }

    private static int secondsLeft(TextView button) {
        // Throws NumberFormatException once the label is no longer a number, such as the retry
        // text, so it is called only while counting.
        return Integer.parseInt(button.getText().toString());
    }

    @Test
    public void registerWithCodeAndAgreementThenTheNewAccountLogsIn() throws Exception {
        LoginActivity login = openLogin((HomeActivity) start());
        tap(login, R.id.register);
        RegisterActivity reg = Jobs.next(login, RegisterActivity.class);
        tap(reg, R.id.tvSer_activity_register);
        // The agreement page is recognised by the texts on its screen.
        assertTrue(texts(Jobs.next(reg, UserAgreementActivity.class).getWindow().getDecorView()).contains("用户协议"));

        String mail = newEmail();                           // this locale (en) takes e-mail accounts
        type(reg, R.id.et_mobile, mail);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(reg, R.id.getVerifyCode_rigister));
        type(reg, R.id.et_verify, Jobs.lastCode(mail));
        type(reg, R.id.et_password, "abc123");
        ((CheckBox) reg.findViewById(R.id.cb_activity_register)).setChecked(true);
        // A successful registration closes the page and leaves Login on top.
        assertEquals("注册成功", tapAndWaitToast(reg, R.id.btnRegist_register));
        assertTrue(reg.isFinishing());
        // The new account's nickname on the Mine tab is its e-mail address.
        assertEquals(mail, mineNick(Jobs.logIn(login, mail, "abc123")));
    }

    @Test
    public void resetAForgottenPasswordForAnEmailAndAMobileAccount() throws Exception {
        String mail = newEmail();
        // The account is made before any page of this test is opened.
        register(mail, "old123");
        LoginActivity login = openLogin((HomeActivity) start());
        reset(login, mail, "new123");
        RuntimeEnvironment.setQualifiers("zh-rCN");          // a locale that takes mobile accounts
        String mobile = newMobile();
        register(mobile, "old123");
        // The login page built under the default locale still opens the reset page after the
        // switch.
        reset(login, mobile, "new456");
        // After the reset, the old password is refused.
        assertEquals("账号或密码错误", loginFails(login, mobile, "old123"));
        SettingActivity settings = openSettings(Jobs.logIn(login, mobile, "new456"));
        tap(settings, R.id.logout);
        // The e-mail account's reset still holds after the mobile account's reset and the locale
        // switch.
        Jobs.logIn(Jobs.next(settings, LoginActivity.class), mail, "new123");
    }

    private static void reset(LoginActivity login, String account, String password) throws Exception {
        tap(login, R.id.forget);
        ForgetPswActivity page = Jobs.next(login, ForgetPswActivity.class);
        type(page, R.id.et_mobile, account);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(page, R.id.getVerifyCode_rigister));
        type(page, R.id.et_verify, Jobs.lastCode(account));
        type(page, R.id.et_password, password);
        assertEquals("修改成功", tapAndWaitToast(page, R.id.btnRegist_register));
        assertTrue(page.isFinishing());
    }

    @Test
    public void changePasswordInSettingsThenTheNewOneLogsInAndTheOldOneDoesNot() throws Exception {
        String mail = newEmail();
        register(mail, "first1");
        SettingActivity settings = openSettings(Jobs.logIn(start(), mail, "first1"));
        tap(settings, R.id.ll_update_pass);
        UpdatePwdActivity page = Jobs.next(settings, UpdatePwdActivity.class);
        type(page, R.id.et_old, "first1");
        type(page, R.id.et_new, "second2");
        type(page, R.id.et_new_confirm, "second2");
        assertEquals("密码修改成功", tapAndWaitToast(page, R.id.tv_send));
        // A successful change closes the page and returns to Settings.
        assertTrue(page.isFinishing());
        tap(settings, R.id.logout);
        LoginActivity login = Jobs.next(settings, LoginActivity.class);
        // The old password is now refused, before the new one is tried.
        assertEquals("账号或密码错误", loginFails(login, mail, "first1"));
        Jobs.logIn(login, mail, "second2");
    }

    @Test
    public void changeTheBoundMobileWithCodeAndPasswordThenTheNewNumberLogsIn() throws Exception {
        String mail = newEmail();
        register(mail, "secret1");
        SettingActivity settings = openSettings(Jobs.logIn(start(), mail, "secret1"));
        tap(settings, R.id.ll_update_mobile);
        UpdatePhoneActivity page = Jobs.next(settings, UpdatePhoneActivity.class);
        String mobile = newMobile();
        type(page, R.id.et_mobile, mobile);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(page, R.id.tv_verify));
        type(page, R.id.et_verify, Jobs.lastCode(mobile));
        type(page, R.id.et_password, "wrong1");
        assertEquals("密码错误", tapAndWaitToast(page, R.id.tv_confirm));   // the server's answer is shown
        // A refused change keeps the page open, so the password can be typed again.
        assertFalse(page.isFinishing());
        type(page, R.id.et_password, "secret1");
        assertEquals("修改成功", tapAndWaitToast(page, R.id.tv_confirm));
        assertTrue(page.isFinishing());
        tap(settings, R.id.logout);
        Jobs.logIn(Jobs.next(settings, LoginActivity.class), mobile, "secret1");
        // The new number logs in to the same account, which is still bound to the e-mail address.
        assertEquals(mail, UserUtils.getUser(app).getEmail());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aMobileAccountThatChangedItsNumberLogsInByItselfOnTheNextStart() throws Exception {
        // Both numbers are new: the first is registered, and the second becomes its bound number.
        String old = newMobile(), mobile = newMobile();
        register(old, "secret1");
        SettingActivity settings = openSettings(Jobs.logIn(start(), old, "secret1"));
        tap(settings, R.id.ll_update_mobile);
        UpdatePhoneActivity page = Jobs.next(settings, UpdatePhoneActivity.class);
        type(page, R.id.et_mobile, mobile);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(page, R.id.tv_verify));
        type(page, R.id.et_verify, Jobs.lastCode(mobile));
        type(page, R.id.et_password, "secret1");
        assertEquals("修改成功", tapAndWaitToast(page, R.id.tv_confirm));
        String token = SpUtils.getString(app, "lorbeza_token");
        // The next start can log in by itself only if the stored user carries the new number. Home
        // is reached, the token changes and the stored mobile is the new one.
        assertEquals(HomeActivity.class, start().getClass());
        assertNotEquals(token, SpUtils.getString(app, "lorbeza_token"));
        assertEquals(mobile, UserUtils.getUser(app).getMobile());
    }

    @Test
    public void logOutEverywhereAndTheNextStartIsAGuest() throws Exception {
        HomeActivity home = Jobs.logIn(start(), "carol@example.com", "123456");
        SettingActivity settings = openSettings(home);
        // For a logged-in user, the logout row is enabled.
        assertTrue(settings.findViewById(R.id.logout).isEnabled());
        tap(settings, R.id.logout);
        Jobs.next(settings, LoginActivity.class);
        // Logging out finishes both Home and Settings, not just the page it was tapped on.
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertFalse(UserUtils.isLogin(app));

        HomeActivity guest = (HomeActivity) start();
        assertEquals("未登录", mineNick(guest));
        SettingActivity again = openSettings(guest);
        assertFalse(again.findViewById(R.id.logout).isEnabled());
        // The guest's logout label is drawn in the text4 colour.
        assertEquals(ContextCompat.getColor(app, R.color.text4), ((TextView) again.findViewById(R.id.tv_log_out)).getCurrentTextColor());
        // For a guest, both change rows show the log-in message and open nothing.
        for (int row : new int[] {R.id.ll_update_pass, R.id.ll_update_mobile}) {
            tap(again, row);
            assertEquals("请先登录", toast());
            assertNull(shadowOf(again).getNextStartedActivity());
        }
        // On a guest's Home, the help button and the head image each open Login.
        tap(guest, R.id.help);
        assertEquals("请先登录", toast());
        Jobs.next(guest, LoginActivity.class);
        tap(guest, R.id.ivHeadImg_fragment_profile);
        Jobs.next(guest, LoginActivity.class);
    }
}
