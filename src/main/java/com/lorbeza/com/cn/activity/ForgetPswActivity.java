/*
 * Resets a forgotten password in two server steps: the user asks for a verification code, then
 * submits that code with a new password. AppUtils.useMobileAccount decides whether the contact
 * field is checked and sent as a phone number or an email address. When a code request succeeds,
 * the code button is disabled and a 60-second countdown runs on it, and onDestroy cancels that
 * timer. Local checks run before each request, the password is encrypted through DesEncryptor
 * before sending, and a status of 200 closes the screen.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

public class ForgetPswActivity extends BasicActivity implements View.OnClickListener {

	private EditText mobileEdit;
	private EditText passwordEdit;
	private EditText verifyCodeEdit;
	
	private TextView getCodeButton;
	private TextView registerButton;
	
	/**
	 * Set only after a code request succeeds and stays null otherwise, which is why onDestroy
	 * checks it before cancelling.
	 */
	private CountDownTimer2 countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(this, R.color.white);
		setContentView(R.layout.activity_forget_psw);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.forget_password));
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verify);
		
		registerButton = (TextView) findViewById(R.id.btnRegist_register);
		getCodeButton = (TextView) findViewById(R.id.getVerifyCode_rigister);
		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// Enables the submit button only while the password field holds text. afterTextChanged is
		// the only callback with logic.
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					registerButton.setEnabled(true);
				}else{
					registerButton.setEnabled(false);
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getVerifyCode_rigister:
			String contact = mobileEdit.getText().toString();
			// One input field holds either a phone number or an email, depending on the account
			// mode. Each kind is checked by its own Validator method, and a request is sent only
			// when that check passes.
			if(AppUtils.useMobileAccount(this)){
				if(Validator.checkMobile(contact, this)){
					sendVerifyCode(contact);
				}
			}else{
				if(Validator.checkEmail(this, contact)){
					sendEmailVerifyCode(contact);
				}
			}
			break;
			
		case R.id.btnRegist_register:
			String mobile = mobileEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			String verifyCode = verifyCodeEdit.getText().toString();
			// Picks the phone or email check by account mode, and a failed check stops the
			// submission here.
			if(AppUtils.useMobileAccount(this) ? !Validator.checkMobile(mobile, this) : !Validator.checkEmail(this, mobile)){
				return;
			}
			
			// The code and the password must each be at least 6 characters. For example, a 5-digit
			// code is rejected with a toast before any request is made.
			if(TextUtils.isEmpty(verifyCode) || verifyCode.length() < 6){
				ToastUtils.show(this, "验证码格式错误");
				return;
			}
			
			if(TextUtils.isEmpty(password) || password.length() < 6){
				ToastUtils.show(this, "密码为空或者密码小于6位");
				return;
			}
			
			resetPassword(this, mobile, password, verifyCode);
			break;
			
			case R.id.ivBack_titlebar_layout:
				finish();
			break;
		default:
			break;
		}
	}
	
	private void sendVerifyCode(String mobile){
		final Dialog dialog = LoadingDialog.create(this);
		dialog.show();
		VerifyCodeRequestBody params = new VerifyCodeRequestBody();
		params.mobile = mobile;
		ApiClient.verifyCode(this, params, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				if(responseObject.getStatus() == 200){
					getCodeButton.setEnabled(false);
					// Counts down 60000 ms in 1000 ms steps, and each tick shows the whole seconds
					// left: 42500 ms shows 42. onFinish relabels the button and enables it again
					// so the user can retry.
					countDownTimer = new CountDownTimer2(60000, 1000) {
						
						@Override
						public void onFinish() {
							getCodeButton.setText("重试");
							getCodeButton.setEnabled(true);
						}
						
						@Override
						public void onTick(long millisUntilFinished) {
							getCodeButton.setText("" + millisUntilFinished / 1000);
						}
					};
					countDownTimer.start();
					ToastUtils.show(ForgetPswActivity.this, "验证码已下发,请注意查收");
					
				}else{
					ToastUtils.show(ForgetPswActivity.this, responseObject.getMsg());
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				dialog.dismiss();
				ToastUtils.show(ForgetPswActivity.this, "获取验证码失败");
			}
		});
	}
	
	private void sendEmailVerifyCode(String email){
		final Dialog dialog = LoadingDialog.create(this);
		dialog.show();
		VerifyCodeRequestBody params = new VerifyCodeRequestBody();
		// The email address travels in the request body's mobile field. Only the endpoint differs
		// from sendVerifyCode.
		params.mobile = email;
		ApiClient.verifyEmail(this, params, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				if(responseObject.getStatus() == 200){
					getCodeButton.setEnabled(false);
					countDownTimer = new CountDownTimer2(60000, 1000) {
						
						@Override
						public void onFinish() {
							getCodeButton.setText("重试");
							getCodeButton.setEnabled(true);
						}
						
						@Override
						public void onTick(long millisUntilFinished) {
							getCodeButton.setText("" + millisUntilFinished / 1000);
						}
					};
					countDownTimer.start();
					ToastUtils.show(ForgetPswActivity.this, "验证码已下发,请注意查收");
					
				}else{
					ToastUtils.show(ForgetPswActivity.this, responseObject.getMsg());
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				dialog.dismiss();
				ToastUtils.show(ForgetPswActivity.this, "获取验证码失败");
			}
		});
	}
	
	private void resetPassword(final Context ctx, String mobile, String password, String verifyCode){
		RegisterRequestBody params = new RegisterRequestBody();
		params.mobile = mobile;
		// If encryption throws, the stack trace is printed, the password field is left unset, and
		// the request is still sent.
		try {
			params.password = DesEncryptor.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.verifyCode = verifyCode;
		ApiClient.forgetPassword(this, params, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				// A status of 200 means the reset succeeded and the screen closes. Any other
				// status shows the server's message and keeps the screen open.
				if(200 == responseObject.getStatus()){
					ToastUtils.show(ForgetPswActivity.this, "修改成功");
					finish();
				}else {
					ToastUtils.show(ctx, responseObject.getMsg());
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(ForgetPswActivity.this, "注册失败");
			}
		});
	}
	
	/**
	 * Messages with what equal to 0 carry a code string in obj, which is written into the code
	 * field. All other what values are ignored.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String verifyCode = (String) msg.obj;
				verifyCodeEdit.setText(verifyCode);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching the button once the activity is gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
}
