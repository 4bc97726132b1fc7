/*
 * Lets the user change the account's mobile number in two steps: first request a verification code
 * for the typed number, then submit the number, code and password. sendVerifyCode starts a
 * 60-second countdown on the send button when the server answers 200, and onDestroy cancels that
 * timer. updatePhone sends the DES-encrypted password together with the userId from the intent. On
 * success it writes the new mobile into the cached user JSON and closes the screen.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UpdateMobileRequestBody;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.entity.VerifyCodeRequestBody;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.CountDownTimer2;
import com.lorbeza.com.cn.util.DesEncryptor;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.Validator;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import org.json.JSONException;

/**
 * 修改手机
 */
public class UpdatePhoneActivity extends BasicActivity {
    private EditText phoneInput, codeInput, passwordInput;
    private TextView sendCodeButton, confirmButton;
    private String userId;
    /**
     * Assigned only after a successful code request and null before that, which is why onDestroy
     * checks it.
     */
    private CountDownTimer2 countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_update_phone);

        // Taken from the "userId" extra and sent unchanged in updatePhone.
        userId = getIntent().getStringExtra("userId");

        initViews();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so its tick callbacks are not left running against the
        // button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        phoneInput = findViewById(R.id.et_mobile);
        codeInput = findViewById(R.id.et_verify);
        passwordInput = findViewById(R.id.et_password);
        sendCodeButton = findViewById(R.id.tv_verify);
        confirmButton = findViewById(R.id.tv_confirm);

        titleBar.setTitle(getResources().getString(R.string.mobile_update));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneInput.getText().toString();
                // The code request is sent only when Validator.checkMobile accepts the number.
                if (Validator.checkMobile(mobile, UpdatePhoneActivity.this)) {
                    sendVerifyCode(UpdatePhoneActivity.this, mobile);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneInput.getText().toString();
                String verifyCode = codeInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Checks run in order: mobile, then a code of at least 6 characters, then a
                // password of at least 6. The first failure stops the submission.
                if (Validator.checkMobile(mobile, UpdatePhoneActivity.this)) {
                    if (TextUtils.isEmpty(verifyCode) || verifyCode.length() < 6) {
                        ToastUtils.show(UpdatePhoneActivity.this, "验证码格式错误");
                    } else {
                        if (TextUtils.isEmpty(password) || password.length() < 6) {
                            ToastUtils.show(UpdatePhoneActivity.this, "密码为空或者密码小于6位");
                        } else {
                            // updatePhone declares Exception because DesEncryptor.encrypt runs
                            // before the request; if encryption throws, the error is printed and
                            // nothing is sent.
                            try {
                                updatePhone(UpdatePhoneActivity.this, userId, mobile, verifyCode, password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled whenever the mobile field has text and disabled when
                // the field is cleared.
                if (!TextUtils.isEmpty(s.toString())) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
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
                // Confirm depends only on the password field; the mobile and code fields are
                // checked on click instead.
                if (!TextUtils.isEmpty(s.toString())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode(final Context context, String mobile) {
        // The dialog is dismissed in both callbacks below.
        final Dialog dialog = LoadingDialog.create(this);
        dialog.show();

        VerifyCodeRequestBody requestBody = new VerifyCodeRequestBody();
        requestBody.mobile = mobile;
        ApiClient.verifyCode(this, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);

                if (responseObject.getStatus() == 200) {
                    sendCodeButton.setEnabled(false);
                    // Counts 60000 ms in 1000 ms steps, and the button shows the whole seconds
                    // left, so 59000 ms remaining shows "59". On finish the button reads "重试" and
                    // is enabled again.
                    countDownTimer = new CountDownTimer2(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendCodeButton.setText((millisUntilFinished / 1000) + "");
                        }

                        @Override
                        public void onFinish() {
                            sendCodeButton.setText("重试");
                            sendCodeButton.setEnabled(true);
                        }
                    }.start();
                    ToastUtils.show(context, "验证码已下发,请注意查收");
                } else {
                    // A non-200 status shows the server's message and leaves the button as it was.
                    ToastUtils.show(context, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtils.show(context, "获取验证码失败");
            }
        });
    }

    /**
     * 修改手机号
     */
    private void updatePhone(final Context context, String userId, String mobile, String verifyCode, String password) throws Exception {
        UpdateMobileRequestBody updateMobileRequestBody = new UpdateMobileRequestBody();
        updateMobileRequestBody.userId = userId;
        updateMobileRequestBody.mobile = mobile;
        updateMobileRequestBody.verifyCode = verifyCode;
        // Only the password is encrypted; userId, mobile and code go out as typed.
        updateMobileRequestBody.pass = DesEncryptor.encrypt(password);

        ApiClient.updateMobile(context, updateMobileRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (200 == responseObject.getStatus()) {
                    // The cached user from UserUtils gets the new mobile and is saved again as
                    // JSON under "user_info". mobile is the captured parameter, which Java allows
                    // because it is effectively final.
                    UsersVO user = UserUtils.getUser(context);
                    user.setMobile(mobile);
                    SpUtils.putString(context, "user_info", gson.toJson(user));
                    ToastUtils.show(context, "修改成功");
                    finish();
                } else {
                    ToastUtils.show(context, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // No loading dialog is shown for this request, so a failure shows only this toast.
                ToastUtils.show(context, "修改失败");
            }
        });
    }
}
