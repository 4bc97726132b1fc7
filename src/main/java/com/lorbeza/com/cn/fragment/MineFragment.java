/*
 * Builds the profile tab: it inflates the layout, makes the fragment itself the click listener of
 * nine views, and fills the avatar and nickname from the logged-in user. onClick dispatches by
 * view id. Most targets open a screen directly, but the avatar and the feedback row first send a
 * logged-out user to login. setUserInfo runs both when the view is created and on every resume, so
 * changes made on screens launched from here show up on return.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AddFeedbackActivity;
import com.lorbeza.com.cn.activity.ContactUsActivity;
import com.lorbeza.com.cn.activity.InstructionsActivity;
import com.lorbeza.com.cn.activity.MessageListActivity;
import com.lorbeza.com.cn.activity.SettingActivity;
import com.lorbeza.com.cn.activity.UserdetailActivity;
import com.lorbeza.com.cn.activity.WattingActivity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.RoundImageView;

public class MineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Row containers found in onCreateView; each one routes its clicks to onClick, which tells
	 * them apart by view id.
	 */
	private LinearLayout llSecurity;
	private LinearLayout llAction;
	private LinearLayout llDevice;
	private LinearLayout llHelp;
	private LinearLayout llMessageCenter;
	private LinearLayout llContact;
	private LinearLayout llInstructions;
	private LinearLayout llHistory;


	/**
	 * Avatar and nickname views whose content setUserInfo writes; the avatar is also a click
	 * target.
	 */
	private RoundImageView ivHead;
	private TextView tvNick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates through an inflater built from the host activity instead of the one passed in;
		// attachToRoot is false because the framework adds the returned view to container itself.
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View mView = layoutInflater.inflate(R.layout.fragment_mine, container, false);
		llSecurity = (LinearLayout) mView.findViewById(R.id.security);
		llAction = (LinearLayout) mView.findViewById(R.id.dynamics);
		llDevice = (LinearLayout) mView.findViewById(R.id.device);
		llHelp = (LinearLayout) mView.findViewById(R.id.help);
		llMessageCenter = (LinearLayout) mView.findViewById(R.id.message_center);
		llContact = (LinearLayout) mView.findViewById(R.id.contact_us);
		llInstructions = (LinearLayout) mView.findViewById(R.id.instructions);
		llHistory = (LinearLayout) mView.findViewById(R.id.history);
		ivHead = (RoundImageView) mView.findViewById(R.id.ivHeadImg_fragment_profile);
		tvNick = (TextView) mView.findViewById(R.id.tv_nick);

		llSecurity.setOnClickListener(this);
		llAction.setOnClickListener(this);
		llDevice.setOnClickListener(this);
		llHelp.setOnClickListener(this);
		llInstructions.setOnClickListener(this);
		llContact.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		llHistory.setOnClickListener(this);
		llMessageCenter.setOnClickListener(this);
		// Must come after every findViewById above, since it writes tvNick and ivHead.
		setUserInfo();
		return mView;
	}

	/**
	 * Views are written only when logged in and the field is non-empty. An empty nickname or
	 * avatar path leaves that view's current content as it is; logged out, both show the defaults.
	 */
	private void setUserInfo() {
		if (UserUtils.isLogin(getActivity())) {
			UsersVO user = UserUtils.getUser(getActivity());
			if (user != null) {
				if (!TextUtils.isEmpty(user.getNickname())) {
					tvNick.setText(user.getNickname());
				}
				if (!TextUtils.isEmpty(user.getHeadPortrait())) {
					// The image URL is AppConfig.FILE_URL with the stored path appended, e.g. path
					// "a.jpg" gives FILE_URL + "a.jpg"; ImageLoader loads it asynchronously into
					// ivHead.
					ImageLoader.getInstance().displayImage(AppConfig.FILE_URL + user.getHeadPortrait(), ivHead);
				}
			}
		} else {
			tvNick.setText("未登录");
			ivHead.setImageResource(R.drawable.bg_head_default);
		}
	}

	/**
	 * Shared target of the device, history and dynamics rows; starts WattingActivity through the
	 * host activity.
	 */
	public void jumpToWatting(){
		Intent intent = new Intent(getActivity(),WattingActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ivHeadImg_fragment_profile:  // 点击头像
				// A logged-out tap on the avatar goes straight to login with no toast, unlike the
				// feedback row below.
				if (!UserUtils.isLogin(getActivity())) {
					UserUtils.toLogin(getActivity());
				} else {
					Intent intent = new Intent(getActivity(), UserdetailActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.device:           // 我的设备
				jumpToWatting();

				break;
			case R.id.message_center:   // 消息通知
				startActivity(new Intent(getActivity(), MessageListActivity.class));
				break;
			case R.id.help:              // 帮助与反馈
				if (!UserUtils.isLogin(getActivity())) {
					ToastUtils.show(getActivity(), "请先登录");
					UserUtils.toLogin(getActivity());
				} else {
					startActivity(new Intent(getActivity(), AddFeedbackActivity.class));
				}
				break;
			case R.id.security:          // 帐号与安全
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.instructions: // 使用说明
				startActivity(new Intent(getActivity(), InstructionsActivity.class));
				break;
			case R.id.contact_us:       // 联系我们
				startActivity(new Intent(getActivity(), ContactUsActivity.class));
				break;
			case R.id.history:      //浇水历史
				jumpToWatting();
				break;
			case R.id.dynamics:      // 植物动态
				jumpToWatting();
				break;
		}
	}

	@Override
	public void onResume() {
		// Refreshes the header before the superclass resume, so a login or profile edit made on
		// another screen appears when this tab comes back.
		setUserInfo();
		super.onResume();
	}
}
