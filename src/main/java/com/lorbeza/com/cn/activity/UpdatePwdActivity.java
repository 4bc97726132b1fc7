/*
 * Lets the signed-in user change the password. The submit button is enabled while the confirm
 * field has text, and the click handler validates the three fields. updatePassword then sends the
 * old and new passwords with the cached user's id. On a 200 status the screen closes; any other
 * status shows the server's message.
 */
package com.lorbeza.com.cn.activity;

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
import com.lorbeza.com.cn.entity.UpdatePswRequestBody;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;

import org.json.JSONException;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BasicActivity {

    private EditText oldPassInput, newPassInput, confirmPassInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_update_psw);

        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.password_setting));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPassInput = findViewById(R.id.et_old);
        newPassInput = findViewById(R.id.et_new);
        confirmPassInput = findViewById(R.id.et_new_confirm);
        submitButton = findViewById(R.id.tv_send);

        // Only the confirm field drives the button's enabled state; the other two fields are
        // checked for emptiness on click.
        confirmPassInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPass = oldPassInput.getText().toString();
                String newPass = newPassInput.getText().toString();
                String confirmPass = confirmPassInput.getText().toString();

                // Checks run in order and stop at the first failure: each field is non-empty, new
                // differs from old, and confirm equals new. If old and new are both "abc123", the
                // same-password toast shows before confirm is compared.
                if (TextUtils.isEmpty(oldPass)) {
                    ToastUtils.show(UpdatePwdActivity.this, "请输入旧密码");
                } else if (TextUtils.isEmpty(newPass)) {
                    ToastUtils.show(UpdatePwdActivity.this, "请输入新密码");
                } else if (TextUtils.isEmpty(confirmPass)) {
                    ToastUtils.show(UpdatePwdActivity.this, "请确认新密码");
                } else if (oldPass.equals(newPass)) {
                    ToastUtils.show(UpdatePwdActivity.this, "新旧密码一样");
                } else if (!newPass.equals(confirmPass)) {
                    ToastUtils.show(UpdatePwdActivity.this, "两次输入的新密码不一样");
                } else {
                    // The user id comes from the cached user. When UserUtils returns null, nothing
                    // is sent and no message is shown.
                    UsersVO user = UserUtils.getUser(UpdatePwdActivity.this);
                    if (user != null) {
                        updatePassword(UpdatePwdActivity.this, user.getUserId(), newPass, oldPass);
                    }
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void updatePassword(final Context context, String userId, String newPass, String oldPass) {
        // The passwords go into the body as typed; this method has no encryption step.
        UpdatePswRequestBody updatePswRequestBody = new UpdatePswRequestBody();
        updatePswRequestBody.newPass = newPass;
        updatePswRequestBody.oldPass = oldPass;
        updatePswRequestBody.userId = userId;

        // No loading dialog is shown here. finish() closes this activity only after a 200 status,
        // and an error keeps it open with a toast.
        ApiClient.updatePassword(context, updatePswRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    ToastUtils.show(context, "密码修改成功");
                    finish();
                } else {
                    ToastUtils.show(context, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "密码修改失败");
            }
        });
    }
}
