package com.lorbeza.com.cn.account;

import android.widget.CheckBox;

import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ForgetPswActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.activity.RegisterActivity;
import com.lorbeza.com.cn.activity.SettingActivity;
import com.lorbeza.com.cn.activity.UpdatePhoneActivity;
import com.lorbeza.com.cn.activity.UpdatePwdActivity;
import com.lorbeza.com.cn.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorbeza.com.cn.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The checks and failure paths of the account screens, each message in turn. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no bus subscriber, request queue or chat socket left by an
        // earlier test can answer in this one.
        Jobs.start();
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing and then clearing the password means the check below sees the button after an
        // edit back to empty, not only as it was first laid out.
        type(login, R.id.password, "x");
        type(login, R.id.password, "");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        // The tap still gets a message even though the button is disabled, so the page's own
        // empty-account check is what answers.
        tap(login, R.id.login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.username, "13800000001");
        tap(login, R.id.login);
        assertEquals("请输入密码", toast());
        assertEquals("账号或密码错误", loginFails(login, "13800000001", "654321"));
        assertEquals("账号或密码错误", loginFails(login, "nobody@example.com", "123456"));
        // After both failed logins, no user is stored.
        assertNull(UserUtils.getUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerShowsEachChecksMessageThenTheServersRefusals() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The address has no dot after the @, and both the send-code and the register buttons
        // refuse it with the same format message.
        type(reg, R.id.et_mobile, "someone@example");      // e-mail accounts in this locale
        tap(reg, R.id.getVerifyCode_rigister);
        assertEquals("格式错误，请重新输入", toast());
        tap(reg, R.id.btnRegist_register);
        assertEquals("格式错误，请重新输入", toast());
        String mail = newEmail();
        type(reg, R.id.et_mobile, mail);
        // Only the code is bad here: five digits are refused, while 123456 passes below.
        type(reg, R.id.et_verify, "12345");
        type(reg, R.id.et_password, "abc123");
        tap(reg, R.id.btnRegist_register);
        assertEquals("验证码格式错误", toast());
        type(reg, R.id.et_verify, "123456");
        // Five characters fail the length check, and abc123 passes it.
        type(reg, R.id.et_password, "abc12");
        tap(reg, R.id.btnRegist_register);
        assertEquals("密码为空或者密码小于6位", toast());
        type(reg, R.id.et_password, "abc123");
        // Every field now passes, so only the unchecked agreement box is left to refuse.
        tap(reg, R.id.btnRegist_register);
        assertEquals("请先阅读并同意用户协议", toast());
        ((CheckBox) reg.findViewById(R.id.cb_activity_register)).setChecked(true);
        assertEquals("验证码错误", tapAndWaitToast(reg, R.id.btnRegist_register));
        type(reg, R.id.et_mobile, "alice@example.com");
        assertEquals("验证码已下发,请注意查收", tapAndWaitToast(reg, R.id.getVerifyCode_rigister));
        type(reg, R.id.et_verify, Jobs.lastCode("alice@example.com"));
        assertEquals("该账号已注册", tapAndWaitToast(reg, R.id.btnRegist_register));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgetPasswordChecksTheAccountOfItsModeThenCodeAndPassword() throws Exception {
        ForgetPswActivity page = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        type(page, R.id.et_verify, "123456");
        type(page, R.id.et_password, "abc123");
        // The code and password are already valid, so only the account's format can answer.
        type(page, R.id.et_mobile, "13800000001");         // e-mail accounts in this locale
        tap(page, R.id.btnRegist_register);
        assertEquals("邮箱格式不正确", toast());
        type(page, R.id.et_mobile, "nobody@example.com");
        // The code 123456 was never sent, yet the unknown account is what gets reported, so the
        // account is judged before the code.
        assertEquals("账号不存在", tapAndWaitToast(page, R.id.btnRegist_register));
        type(page, R.id.et_mobile, "bob@example.com");
        assertEquals("验证码错误", tapAndWaitToast(page, R.id.btnRegist_register));
        type(page, R.id.et_verify, "12345");
        tap(page, R.id.btnRegist_register);
        assertEquals("验证码格式错误", toast());
        type(page, R.id.et_verify, "123456");
        type(page, R.id.et_password, "abc12");
        tap(page, R.id.btnRegist_register);
        assertEquals("密码为空或者密码小于6位", toast());

        // Only activities built after this call take the new qualifiers; page keeps the locale it
        // was created with.
        RuntimeEnvironment.setQualifiers("zh-rCN");          // mobile accounts
        ForgetPswActivity mobilePage = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        type(mobilePage, R.id.et_mobile, "bob@example.com");
        // In mobile mode, an e-mail address fails the number check on the send-code button as well
        // as on the submit button.
        tap(mobilePage, R.id.getVerifyCode_rigister);
        assertEquals("手机号码格式不正确", toast());
        type(mobilePage, R.id.et_verify, "123456");
        type(mobilePage, R.id.et_password, "abc123");
        tap(mobilePage, R.id.btnRegist_register);
        assertEquals("手机号码格式不正确", toast());
        assertFalse(page.isFinishing() || mobilePage.isFinishing());
    }

    @Test
    public void changePasswordChecksEachFieldAndTheOldPassword() throws Exception {
        // Logs in as alice from the start flow and opens Settings from her Home.
        SettingActivity settings = openSettings(Jobs.logIn(start(), "alice@example.com", "123456"));
        tap(settings, R.id.ll_update_pass);
        UpdatePwdActivity page = Jobs.next(settings, UpdatePwdActivity.class);
        // Each row holds the old, new and confirmation values and then the expected message.
        // One-letter passwords still reach the equality and mismatch messages, so length never
        // answers in these rows.
        String[][] cases = {
                {"", "b", "b", "请输入旧密码"},
                {"a", "", "b", "请输入新密码"},
                {"a", "b", "", "请确认新密码"},
                {"a", "a", "a", "新旧密码一样"},
                {"a", "b", "c", "两次输入的新密码不一样"},
        };
        for (String[] c : cases) {
            type(page, R.id.et_old, c[0]);
            type(page, R.id.et_new, c[1]);
            type(page, R.id.et_new_confirm, c[2]);
            tap(page, R.id.tv_send);
            assertEquals(c[3], toast());
        }
        type(page, R.id.et_old, "wrong1");
        type(page, R.id.et_new, "abcdef");
        type(page, R.id.et_new_confirm, "abcdef");
        assertEquals("原密码错误", tapAndWaitToast(page, R.id.tv_send));
        assertFalse(page.isFinishing());
    }

    @Test
    public void changeMobileChecksNumberCodeAndPassword() throws Exception {
        SettingActivity settings = openSettings(Jobs.logIn(start(), "bob@example.com", "123456"));
        tap(settings, R.id.ll_update_mobile);
        UpdatePhoneActivity page = Jobs.next(settings, UpdatePhoneActivity.class);
        // Seven digits are too short to be a mobile number.
        type(page, R.id.et_mobile, "1380000");
        type(page, R.id.et_verify, "123456");
        type(page, R.id.et_password, "123456");
        tap(page, R.id.tv_confirm);
        assertEquals("手机号码格式不正确", toast());
        type(page, R.id.et_mobile, newMobile());
        type(page, R.id.et_verify, "12345");
        tap(page, R.id.tv_confirm);
        assertEquals("验证码格式错误", toast());
        type(page, R.id.et_verify, "123456");
        type(page, R.id.et_password, "12345");
        tap(page, R.id.tv_confirm);
        assertEquals("密码为空或者密码小于6位", toast());
        // None of the refusals opened another activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
