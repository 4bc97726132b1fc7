/*
 * Signs a user in with a mobile number and password, and links to the register, forgotten-password
 * and back actions. The login button is enabled only while the password field has text. A click
 * checks both fields and then calls login, which shows a loading dialog and sends the request
 * through ApiClient. On a 200 status the returned user is saved to SpUtils under "user_info" with
 * the "login" flag set to true, an event is posted, HomeActivity is started and this screen
 * finishes. Any other status shows the server's message, and a network error shows a generic
 * server error.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.entity.LoginRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.DesEncryptor;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import org.json.JSONException;

public class LoginActivity extends BasicActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView forgetButton;
    private TextView registerButton;
    private ImageView wechatLoginIcon;
    private ImageView weiboLoginIcon;
    private ImageView qqLoginIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.green);
        setContentView(R.layout.activity_login);
        initViews();
    }


    @Override
    protected void onResume() {
        // Sets the shared AppConfig.logEnabled flag to false each time this screen returns to the
        // front, before the base class's onResume runs.
        AppConfig.logEnabled = false;
        super.onResume();
    }

    private void initViews() {

        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (TextView) findViewById(R.id.login);
        forgetButton = (TextView) findViewById(R.id.forget);
        registerButton = (TextView) findViewById(R.id.register);
        wechatLoginIcon = (ImageView) findViewById(R.id.login_wechat);
        weiboLoginIcon = (ImageView) findViewById(R.id.login_weibo);
        qqLoginIcon = (ImageView) findViewById(R.id.login_qq);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

        // The WeChat, Weibo and QQ icons do not sign in; each one only shows the coming_soon
        // toast.
        wechatLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.coming_soon));
            }
        });

        weiboLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.coming_soon));
            }
        });

        qqLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.coming_soon));
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forget = new Intent(LoginActivity.this, ForgetPswActivity.class);
                startActivity(forget);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The enabled state follows the password field alone, so the username can still be
                // empty while the button is enabled.
                if(!TextUtils.isEmpty(s.toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked again on click because the enabled state ignores the
                // username. The username is checked first, so with both empty only the
                // mobile-number hint is shown.
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if(TextUtils.isEmpty(username)) {
                    ToastUtils.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.register_mobile_hint));
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    ToastUtils.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.password_input_hint));
                    return;
                }
                login(LoginActivity.this, username, password);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one login request; the outcome arrives in the ApiCallback, not as a return value. The
     * loading dialog created here is dismissed in both the success callback and the error
     * callback, so every finished request closes it.
     */
    private void login(final Context context, final String username, final String password) {
        final Dialog dialog = LoadingDialog.create(context);
        dialog.show();
        LoginRequestBody body = new LoginRequestBody();
        // The username text is sent as the request's mobile field.
        body.mobile =username;
        try {
            // The password is sent only after it passes through DesEncryptor.encrypt. If
            // encryption throws, the stack trace is printed and the request is still sent.
            body.password = DesEncryptor.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.login(context, body, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String s) throws JSONException {
                        // The dialog is dismissed before parsing, so it closes whichever branch
                        // follows.
                        dialog.dismiss();
                        Gson gson = new Gson();
                        //service层返回对象
                        ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);
                        // Only status 200 counts as a successful login; any other status falls
                        // through to the server's own message.
                        if(responseObject.getStatus() == 200) {
                            //用户信息
                            UsersVO user = gson.fromJson(gson.toJson(responseObject.getData()), UsersVO.class);
                            try {
                                // The saved user holds the encrypted form of the password that was
                                // typed, made with the same call used for the request.
                                user.setPassword(DesEncryptor.encrypt(password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Writes the serialized user under "user_info" and sets the "login"
                            // flag. Other screens read "user_info" back, for example
                            // NewFriendActivity.
                            SpUtils.putString(context, "user_info", gson.toJson(user));
                            SpUtils.putBoolean(context, "login", true);
                            // The event is posted before HomeActivity starts, so subscribers hear
                            // about the login first.
                            EventBusHelper.post(new EventMessage(100331));
                            Intent home = new Intent(context, HomeActivity.class);
                            startActivity(home);
                            // Finishing removes this screen from the back stack, so pressing back
                            // from HomeActivity does not return here.
                            LoginActivity.this.finish();
                        } else {
                            //service层返回错误信息
                            ToastUtils.show(context, responseObject.getMsg());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialog.dismiss();
                        error.printStackTrace();
                        // Network failures show the generic server_error text rather than details
                        // from the VolleyError.
                        ToastUtils.show(context, LoginActivity.this.getResources().getString(R.string.server_error));
                    }
        });
    }

}
