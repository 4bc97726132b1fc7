/*
 * Sends user feedback text and a chosen category to the server. The send button's handler checks
 * that text was entered and that a stored user exists, then passes the user id, text and current
 * feedbackType to submitFeedback. submitFeedback shows a loading dialog, builds the request body
 * and posts it through ApiClient. Its callback closes the dialog on both success and error, and on
 * status 200 it clears the text and disables the button. The title bar either closes the screen or
 * opens the feedback list.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.FeedbackSaveRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import org.json.JSONException;

/**
 * 反馈
 */
public class AddFeedbackActivity extends BasicActivity {

	private EditText feedbackContent;
	private TextView sendButton;
	private RadioGroup feedbackTypeGroup;
	/**
	 * Category code sent with each submission. It starts as "0", the same value the device option
	 * sets, so a user who never touches the radio group submits "0".
	 */
	private String feedbackType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feedback);
		initViews();
	}

	private void initViews() {
		feedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		sendButton = (TextView) findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = feedbackContent.getText().toString();
				// Only null or zero-length text is rejected, so text made only of spaces is still
				// submitted.
				if (!TextUtils.isEmpty(content)) {
					UsersVO user = UserUtils.getUser(AddFeedbackActivity.this);
					// A null user means nobody is stored as logged in, so nothing is sent.
					if (user != null) {
						submitFeedback(AddFeedbackActivity.this, user.getUserId(), content, feedbackType);
					} else {
						ToastUtils.show(AddFeedbackActivity.this, "请先登录");
					}
				} else {
					ToastUtils.show(AddFeedbackActivity.this, "请输入内容");
				}

			}
		});

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.feedback_title));
		titleBar.setRightText(getResources().getString(R.string.feedback_right_button));
		titleBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFeedbackActivity.this.finish();
			}
		});
		titleBar.setRightIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFeedbackActivity.this, FeedbackListActivity.class);
				startActivity(intent);
			}
		});

		feedbackTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
		feedbackTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_device:
					feedbackType = "0";
					break;

				case R.id.rb_plant:
					feedbackType = "1";
					break;

				case R.id.rb_other:
					feedbackType = "2";
					break;

				// Any other id, such as -1 when the group's selection is cleared, keeps the
				// previous category.
				default:
					break;
				}
			}
		});
	}

	/**
	 * The context is kept by the callback for its toasts, and the loading dialog is tied to it as
	 * well.
	 */
	private void submitFeedback(final Context context, String userId, String content, String type) {
		final Dialog dialog = LoadingDialog.create(context);
		dialog.show();
		FeedbackSaveRequestBody requestBody = new FeedbackSaveRequestBody();
		requestBody.userId = userId;
		requestBody.feedbackContent = content;
		requestBody.type = type;
		ApiClient.saveFeedback(context, requestBody, new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(String response) throws JSONException {
				// The dialog is closed before parsing, so it is already gone if the response body
				// fails to parse.
				dialog.dismiss();
				ResponseObject obj = new Gson().fromJson(response, ResponseObject.class);
				// Any other status shows no message and keeps the typed text, unlike onError.
				if (obj.getStatus() == 200) {
					ToastUtils.show(context, "提交成功");
					feedbackContent.setText("");
					// Once disabled, the button is not re-enabled anywhere in this screen, so
					// later taps do nothing while it stays open.
					sendButton.setEnabled(false);
				}
			}

			@Override
			public void onError(VolleyError error) {
				dialog.dismiss();
				ToastUtils.show(context, "提交失败");
			}
		});

	}

}
