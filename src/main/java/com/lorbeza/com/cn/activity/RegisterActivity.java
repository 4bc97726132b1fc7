/*
 * Registers a new account identified by either a mobile number or an email address, as
 * AppUtils.usesMobileNumber decides. The same input field holds both kinds. The verify-code button
 * validates it and calls requestVerifyCode or requestEmailVerifyCode; on success, each starts a
 * 60-second countdown that blocks repeated requests. The register button checks the account, code,
 * password and agreement in that order. registerAccount then sends the DES-encrypted password and
 * returns the account details to the caller through setResult.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.RegisterRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.VerifyCodeRequestBody;
import com.lorbeza.com.cn.util.AppUtils;
import com.lorbeza.com.cn.util.CountDownTimer2;
import com.lorbeza.com.cn.util.DesEncryptor;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.Validator;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

public class RegisterActivity extends BasicActivity implements View.OnClickListener {
    private EditText mobileEdit;
    private TextView verifyCodeButton;
    private EditText verifyEdit;
    private EditText passwordEdit;
    private TextView registerButton;
    private CheckBox agreementCheck;
    private TextView agreementText;
    /**
     * Set by whichever verify-code request succeeded last and cancelled in onDestroy; null until
     * the first success.
     */
    private CountDownTimer2 countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_register);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        verifyEdit = (EditText) findViewById(R.id.et_verify);
        agreementCheck = (CheckBox) findViewById(R.id.cb_activity_register);
        agreementText = (TextView) findViewById(R.id.tvSer_activity_register);
        registerButton = (TextView) findViewById(R.id.btnRegist_register);
        agreementText.setOnClickListener(this);
        verifyCodeButton = (TextView) findViewById(R.id.getVerifyCode_rigister);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findViewById(R.id.register_login).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // The register button is enabled only while the password box holds text; the length and
        // other checks wait until the button is tapped.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so its ticks no longer write to this activity's button after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getVerifyCode_rigister:
                String mobileNumber = mobileEdit.getText().toString();
                // The account field holds a mobile number or an email address, depending on this
                // setting, and the matching validator and endpoint are used.
                if (AppUtils.usesMobileNumber(RegisterActivity.this)) {
                    if (Validator.checkMobile(mobileNumber, RegisterActivity.this)) {
                        requestVerifyCode(mobileNumber);
                    }
                } else {
                    if (Validator.checkEmail(RegisterActivity.this, mobileNumber)) {
                        requestEmailVerifyCode(mobileNumber);
                    } else {
                        // Only the email branch shows this toast here; the mobile branch shows no
                        // toast of its own when checkMobile fails.
                        ToastUtils.show(RegisterActivity.this, R.string.format_checks);
                    }
                }
                break;
            case R.id.btnRegist_register:
                String mobile = mobileEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String verifyCode = verifyEdit.getText().toString();
                // pass stays false when the mobile check fails, so nothing further happens; an
                // invalid email instead breaks out with a format toast.
                boolean pass = false;
                if (AppUtils.usesMobileNumber(RegisterActivity.this)) {
                    pass = Validator.checkMobile(mobile, RegisterActivity.this);
                } else {
                    if (Validator.checkEmail(RegisterActivity.this, mobile)) {
                        pass = true;
                    } else {
                        ToastUtils.show(RegisterActivity.this, R.string.format_checks);
                        break;
                    }
                }
                if (pass) {
                    // The code and the password both need at least six characters. A code of
                    // "12345" stops here with verify_error before the password is checked.
                    if (TextUtils.isEmpty(verifyCode) || verifyCode.length() < 6) {
                        ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.verify_error));
                        return;
                    }
                    if (TextUtils.isEmpty(password) || password.length() < 6) {
                        ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.password_error));
                        return;
                    } else if (!agreementCheck.isChecked()) {
                        ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.agreement_error));
                        return;
                    }
                    // The account value is sent as entered, whether it is a number or an email
                    // address.
                    registerAccount(RegisterActivity.this, mobile, password, verifyCode);
                }
                break;
            case R.id.tvSer_activity_register:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.register_login:
                finish();
                break;
            default:
                break;
        }
    }

    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    // 获取验证码
    private void requestVerifyCode(String number) {
        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        Dialog dialog = LoadingDialog.create(RegisterActivity.this);
        dialog.show();
        VerifyCodeRequestBody body = new VerifyCodeRequestBody();
        body.mobile = number;
        ApiClient.verifyCode(this, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String res) {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(res, ResponseObject.class);
                // Only status 200 starts the countdown; any other status shows the server's
                // message and leaves the button enabled.
                if (200 == responseObject.getStatus()) {
                    verifyCodeButton.setEnabled(false);
                    // Runs for sixty seconds with one-second ticks, and each tick shows the whole
                    // seconds left; 45000 ms remaining displays "45".
                    countDownTimer = new CountDownTimer2(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            verifyCodeButton.setText(millisUntilFinished / 1000 + "");
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends, the button shows the retry text again and
                            // accepts a new request.
                            verifyCodeButton.setText(getResources().getString(R.string.retry));
                            verifyCodeButton.setEnabled(true);
                        }

                    }.start();
                    ToastUtils.show(RegisterActivity.this, "验证码已下发,请注意查收");
                } else {
                    ToastUtils.show(RegisterActivity.this, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtils.show(RegisterActivity.this, "获取验证码失败");
            }
        });
    }

    // 获取验证码（非手机号账号）
    private void requestEmailVerifyCode(String number) {
        // Follows the same flow as requestVerifyCode, but calls ApiClient.verifyEmail instead of
        // the mobile endpoint.
        Dialog dialog = LoadingDialog.create(RegisterActivity.this);
        dialog.show();
        VerifyCodeRequestBody body = new VerifyCodeRequestBody();
        // The email address travels in the mobile field of the same request body type.
        body.mobile = number;
        ApiClient.verifyEmail(this, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String res) {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(res, ResponseObject.class);
                if (200 == responseObject.getStatus()) {
                    verifyCodeButton.setEnabled(false);
                    countDownTimer = new CountDownTimer2(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            verifyCodeButton.setText(millisUntilFinished / 1000 + "");
                        }

                        @Override
                        public void onFinish() {
                            verifyCodeButton.setText(getResources().getString(R.string.retry));
                            verifyCodeButton.setEnabled(true);
                        }

                    }.start();
                    ToastUtils.show(RegisterActivity.this, "验证码已下发,请注意查收");
                } else {
                    ToastUtils.show(RegisterActivity.this, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtils.show(RegisterActivity.this, "获取验证码失败");
            }
        });
    }

    // 注册账号
    private void registerAccount(Context context, String number, String password, String code) {
        // Unlike the code requests, this request shows no loading dialog.
        RegisterRequestBody body = new RegisterRequestBody();
        body.mobile = number;
        try {
            // If encryption throws, the exception is only printed, and the request still goes out
            // with body.password left unset by this method.
            body.password = DesEncryptor.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        body.verifyCode = code;
        ApiClient.register(this, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String res) {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(res, ResponseObject.class);
                // On success, the caller gets result code 20 with the entered account under
                // "phoneNum" and the unencrypted password under "psw".
                if (200 == responseObject.getStatus()) {
                    ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.register_success));
                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", number);
                    intent.putExtra("psw", password);
                    setResult(20, intent);
                    finish();
                } else {
                    // A rejection from the server shows the server's own message through the
                    // passed-in context.
                    ToastUtils.show(context, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure shows the generic register_fail string.
                ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.register_fail));
            }
        });
    }
}
