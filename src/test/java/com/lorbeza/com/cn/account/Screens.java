package com.lorbeza.com.cn.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.activity.RegisterActivity;
import com.lorbeza.com.cn.activity.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: typing, tapping, the Mine tab, refused logins and registering through the screens. */
final class Screens {

    private static int seq;

    private Screens() {
    }

    /** A mobile number / e-mail address no one has registered yet in this JVM's stand-in. */
    static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100_000_000L);
    }

    static String newEmail() {
        return "u" + System.nanoTime() + (seq++) + "@example.com";
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps, then waits for the toast the server's answer brings; returns its text. */
    static String tapAndWaitToast(Activity a, int id) throws Exception {
        ShadowToast.reset();
        tap(a, id);
        Jobs.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a screen shows (title bar included). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Runs the start command and follows it (waiting for the automatic login) to the screen it opens. */
    static Activity start() throws Exception {
        Activity a = AppStart.launch();
        if (a.getClass().getSimpleName().equals("SplashActivity")) {
            Jobs.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent next = shadowOf(a).peekNextStartedActivity();
            return Jobs.next(a, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
        }
        return a;
    }

    /** Shows the Mine tab and returns the nickname it shows. */
    static String mineNick(HomeActivity home) {
        tap(home, R.id.mine);
        return text(home, R.id.tv_nick);
    }

    /** Mine tab, avatar: the login screen (as a guest). */
    static LoginActivity openLogin(HomeActivity home) {
        mineNick(home);
        tap(home, R.id.ivHeadImg_fragment_profile);
        return Jobs.next(home, LoginActivity.class);
    }

    /** Mine tab, account and security: the settings screen. */
    static SettingActivity openSettings(HomeActivity home) {
        mineNick(home);
        tap(home, R.id.security);
        return Jobs.next(home, SettingActivity.class);
    }

    /** A login the server refuses: returns the message shown; no screen opens. */
    static String loginFails(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.username, account);
        type(login, R.id.password, password);
        String shown = tapAndWaitToast(login, R.id.login);
        assertNull(shadowOf(login).getNextStartedActivity());
        return shown;
    }

    /** Registers an account on the register screen (the locale decides mobile or e-mail). */
    static void register(String account, String password) throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_mobile, account);
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(reg, R.id.getVerifyCode_rigister));
        type(reg, R.id.et_verify, Jobs.lastCode(account));
        type(reg, R.id.et_password, password);
        ((CheckBox) reg.findViewById(R.id.cb_activity_register)).setChecked(true);
        assertEquals("注册成功", tapAndWaitToast(reg, R.id.btnRegist_register));
    }
}
