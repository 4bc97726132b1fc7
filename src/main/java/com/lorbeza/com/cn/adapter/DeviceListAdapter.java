/*
 * Turns a list of device entities into expandable rows that show sensor readings, battery, recent
 * commands and plant image, and that send control commands back to the server. getView inflates a
 * row and hands it to bindView, which fills the widgets from the entity and attaches listeners.
 * The brightness bar, light switch and valve button post messages to the shared handler with a
 * one-second delay. The handler builds a command entity from each message and passes it to
 * sendCommand, which saves it through ApiClient and shows a success or failure toast. The expanded
 * state and the edited light values are written back onto the entity so a rebind shows them again.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AbnormalHistoryActivity;
import com.lorbeza.com.cn.activity.DeviceConfigActivity;
import com.lorbeza.com.cn.activity.StatisticsActivity;
import com.lorbeza.com.cn.entity.CommandSaveRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceCommandEntity;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.DeviceTimeParser;
import com.lorbeza.com.cn.util.ExpandAnimation;
import com.lorbeza.com.cn.util.ImageHelper;
import com.lorbeza.com.cn.util.KeyboardUtil;
import com.lorbeza.com.cn.util.PointIconUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.dialog.DeviceExceptionDialog;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;

public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference; changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<TDeviceEntity> devices = null;
	HashMap<Integer,View> viewCache=new HashMap<>();
	private Context context;
	/**
	 * Pixel height of the expandable bottom panel, read once here; the layout code in bindView
	 * uses it to open or hide the panel.
	 */
	private int itemHeight = 0;

	public DeviceListAdapter(Context context, List<TDeviceEntity> devices) {
		this.devices = devices;
		this.context = context;
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_item_height);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TDeviceEntity entity = devices.get(position);
		convertView=LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
		bindView(new DeviceViewHolder(convertView),entity);

		return convertView;

	}

	/**
	 * Values are written to the widgets before any listener is attached, so setting the switch and
	 * the bar here does not queue a command.
	 */
	public void bindView(final DeviceViewHolder holder, final  TDeviceEntity entity) {

		//环境信息
		//开关
		holder.lightSwitch.setChecked(entity.getSwitchStatus());
		//亮度
		if(entity.getLedLevel() != null) {
			holder.brightnessBar.setProgress(entity.getLedLevel());
		}
		//湿度
		if(!TextUtils.isEmpty(entity.getHumidity())) {
			holder.humidityText.setText(entity.getHumidity());
		}
		//湿度范围
		String humidityRangeStr = "";
		// With minimum "40" and maximum "60" the label reads "(40-60%)"; a missing minimum shows
		// "(0-0%)".
		if(!TextUtils.isEmpty(entity.getMinHumidity())) {
			humidityRangeStr += "(" + entity.getMinHumidity()
					+ "-" + entity.getMaxHumidity() + "%)";
		} else {
			humidityRangeStr += "(0-0%)";
		}
		holder.humidityRangeText.setText(humidityRangeStr);

		//温度
		if(!TextUtils.isEmpty(entity.getTemperature())) {
			try {
				// The raw reading is in tenths of a degree, e.g. "235" shows as 23.5; the range
				// strings are shown unscaled, and a value that fails to parse leaves both texts
				// unset.
				Double temperatureDouble = Double.parseDouble(entity.getTemperature());
				temperatureDouble /= 10;
				holder.temperatureText.setText(temperatureDouble.toString());
				//温度范围
				String temperatureRangeStr = "";
				if(!TextUtils.isEmpty(entity.getMinTemperature())) {
					temperatureRangeStr += "(" + entity.getMinTemperature()
							+ "-" + entity.getMaxTemperature() + "℃)";
				} else {
					temperatureRangeStr += "(0-0℃)";
				}
				holder.temperatureRangeText.setText(temperatureRangeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(!TextUtils.isEmpty(entity.getLastRecordTime())) {
			//时间
			try {
				String timeStr = TimeUtils.formatMonthDayTime(entity.getLastRecordTime());
				// The current year is prefixed because the formatted time carries only month, day
				// and time.
				holder.humidityTimeText.setText(TimeUtils.getCurrentYear() + "-" + timeStr);
				//在线状态
				long timelong = TimeUtils.parseDateTimeMillis(entity.getLastRecordTime());
				// The icon is shown when the last record is at least 86,400,000 ms (one day) old,
				// or when there is no record at all.
				if(System.currentTimeMillis() - timelong >= 24 * 60 * 60 * 1000) {
					holder.onlineStatusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onlineStatusIcon.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.onlineStatusIcon.setVisibility(View.VISIBLE);
		}
		//补光
		if(entity.getLedEnable() != null && entity.getLedEnable() == 0) {
			holder.lightControlIcon.setVisibility(View.VISIBLE);
		} else {
			holder.lightControlIcon.setVisibility(View.INVISIBLE);
		}
		//管理类型
		if(entity.getManage() == 0) {
			holder.manageTypeIcon.setImageResource(R.drawable.type_ai);
		} else if(entity.getManage() == 1) {
			holder.manageTypeIcon.setImageResource(R.drawable.type_dingshi);
		}else {
			holder.manageTypeIcon.setImageResource(R.drawable.type_monitor);
		}
		//底部水座状态
		if(entity.getWaterBaseEnable() != null && entity.getWaterBaseEnable() == 0) {
			holder.waterBaseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.water_base_yes));
		} else {
			holder.waterBaseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.water_base_no));
		}

		//指令
		if(entity.getCommands() != null && entity.getCommands().size() > 0) {
			try {
				TDeviceCommandEntity e= entity.getCommands().get(0);
				String firstTime = DeviceTimeParser.parse(e);
				holder.commandFirstText.setText(firstTime);

				if(entity.getCommands().get(0).getStatus() == 2) {
					PointIconUtils.setPointIcon(context, holder.commandFirstText, R.drawable.ic_point_green);
				} else {
					PointIconUtils.setPointIcon(context, holder.commandFirstText, R.drawable.ic_point_grey);
				}


				if(entity.getCommands().size() > 1) {
					TDeviceCommandEntity e2= entity.getCommands().get(1);
					String secondTime = DeviceTimeParser.parse(e2);
					holder.commandSecondText.setText(secondTime);
					if( entity.getCommands().get(1).getStatus() == 2 ) {
						PointIconUtils.setPointIcon(context, holder.commandSecondText, R.drawable.ic_point_green);
					} else {
						PointIconUtils.setPointIcon(context, holder.commandSecondText, R.drawable.ic_point_grey);
					}
				} else {
					holder.commandSecondText.setText("--");
					PointIconUtils.setPointIcon(context, holder.commandSecondText, R.drawable.ic_point_grey);
				}
				if(entity.getCommands().size() > 2) {
					TDeviceCommandEntity e3= entity.getCommands().get(2);
					String thirdTime = DeviceTimeParser.parse(e3);
					holder.commandThirdText.setText(thirdTime);
					if(entity.getCommands().get(2).getStatus() == 2) {
						PointIconUtils.setPointIcon(context, holder.commandThirdText, R.drawable.ic_point_green);
					} else {
						PointIconUtils.setPointIcon(context, holder.commandThirdText, R.drawable.ic_point_grey);
					}
				} else {
					holder.commandThirdText.setText("--");
					PointIconUtils.setPointIcon(context, holder.commandThirdText, R.drawable.ic_point_grey);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}else {
			holder.commandFirstText.setText("--");
			holder.commandSecondText.setText("--");
			holder.commandThirdText.setText("--");
			PointIconUtils.setPointIcon(context, holder.commandFirstText, R.drawable.ic_point_grey);
			PointIconUtils.setPointIcon(context, holder.commandSecondText, R.drawable.ic_point_grey);
			PointIconUtils.setPointIcon(context, holder.commandThirdText, R.drawable.ic_point_grey);
		}

		//电池状况
		if(!TextUtils.isEmpty(entity.getBatteryQuantity())) {
			// Maps the percentage to the next band at or above it: 15 shows battery_20 and 0 or
			// below shows battery_10. Above 100 no branch matches and no icon is set.
			Integer mBattery = Integer.parseInt(entity.getBatteryQuantity());
			if(mBattery <= 10) {
				holder.batteryIcon.setImageResource(R.drawable.battery_10);
			} else if(mBattery > 10 && mBattery <= 20) {
				holder.batteryIcon.setImageResource(R.drawable.battery_20);
			} else if(mBattery > 20 && mBattery <= 40){
				holder.batteryIcon.setImageResource(R.drawable.battery_40);
			} else if(mBattery > 40 && mBattery <=60) {
				holder.batteryIcon.setImageResource(R.drawable.battery_60);
			} else if(mBattery > 60 && mBattery <= 80) {
				holder.batteryIcon.setImageResource(R.drawable.battery_80);
			} else if(mBattery > 80 && mBattery <= 100) {
				holder.batteryIcon.setImageResource(R.drawable.battery_100);
			}
			holder.batteryText.setText(entity.getBatteryQuantity() + "%");
		}else {
			holder.batteryIcon.setImageResource(R.drawable.battery_10);
			holder.batteryText.setText("--%");
		}

		//别名
		holder.aliasText.setText(entity.getDeviceAlia() == null ? entity.getDeviceName() : entity.getDeviceAlia());

		//连续监控天数
		if(entity.getCreateTime() != null) {
			String daystr = TimeUtils.formatRelativeTimeLocalized(context, TimeUtils.parseDateTimeMillis(entity.getCreateTime()));
			holder.monitorDayText.setText(daystr);
		}
		//植物图片
		if(!TextUtils.isEmpty(entity.getPlantImagePath())) {
			// The image mode is set on the shared ImageHelper instance before each load, so the
			// circle mode also applies to any later loads through it.
			ImageHelper.getInstance().setImageMode(ImageHelper.MODE_CIRCLE);
			ImageHelper.getInstance().loadImage(context.getResources(), AppConfig.IMAGE_URL + entity.getPlantImagePath(),
					holder.plantImage, true, true);
		} else {
			holder.plantImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.round_solid_grey));
		}

		// Restores the panel to the entity's open flag without animating; when closed, the height
		// is 0 and the negative margin pulls the panel fully out of view.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.hideLayout.getLayoutParams();

		if(entity.getOpen()) {
			params.bottomMargin = 0;
			params.height = itemHeight;
		} else {
			params.bottomMargin = -itemHeight;
			params.height = 0;
		}

		//整个设备模块点击事件
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the flag on the entity first lets the animation read the new state, and
				// lets a later rebind keep the panel open or closed.
				entity.setOpen(!entity.getOpen());
				final int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_item_height);
				ExpandAnimation animation = new ExpandAnimation(holder.hideLayout, entity.getOpen(), itemHeight);
				holder.hideLayout.startAnimation(animation);
			}
		});

		//关闭键盘
		holder.valveTimeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still take the touch after the keyboard is
				// hidden.
				KeyboardUtil.hideKeyboard(context, v);
				return false;
			}
		});
		//打开阀门
		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> param = new HashMap<>();
				String timeStr = holder.valveTimeInput.getText().toString();
				if(!TextUtils.isEmpty(timeStr)) {  //入参校验
					// Limits the value to 360; Double is used here, but the next branch uses
					// Integer.parseInt, so an input such as "1.5" passes this check and then fails
					// to parse.
					if(Double.parseDouble(timeStr) > 360) {  //时间太长
						ToastUtils.show(context, "开阀时间太长");
					}else {
						// The entered value is multiplied by ten before it is sent, e.g. 30
						// becomes 300.
						param.put("duration", Integer.parseInt(timeStr) * 10);
						param.put("deviceId", entity.getDeviceId());
						Message msg = Message.obtain();
						msg.what = 1011;
						msg.obj = param;
						// Each press queues its own message; nothing removes an earlier one, so
						// two quick presses send two commands.
						handler.sendMessageDelayed(msg, 1000);
					}
				}
			}
		});

		//亮度进度条
		holder.brightnessBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// Stores the level on the entity so a rebind keeps it, and sends it only while the
				// light switch is on; every change event queues a separate delayed message.
				int brightValue = holder.brightnessBar.getProgress();
				entity.setLedLevel(brightValue);
				//补光开关打开时才下发
				if(holder.lightSwitch.isChecked()) {
					Map<String, Object> param = new HashMap<>();
					param.put("level", brightValue);
					param.put("deviceId", entity.getDeviceId());
					Message msg = Message.obtain();
					msg.what = 1010;
					msg.obj = param;
					handler.sendMessageDelayed(msg, 1000);
				}
			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

			}
		});
		//补光开关
		holder.lightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				// Turning the switch off sends only the device id. Turning it on sends the bar's
				// current level, so the light comes back at the last chosen brightness.
				entity.setSwitchStatus(isChecked);
				if(!isChecked) {  //关闭
					Message msg = Message.obtain();
					msg.what = 1012;
					msg.obj = entity.getDeviceId();
					handler.sendMessageDelayed(msg, 1000);
				} else {
					Map<String, Object> param = new HashMap<>();
					param.put("level", holder.brightnessBar.getProgress());
					param.put("deviceId", entity.getDeviceId());
					Message msg = Message.obtain();
					msg.what = 1010;
					msg.obj = param;
					handler.sendMessageDelayed(msg, 1000);
				}
			}
		});
		//告警信息
		holder.warningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AbnormalHistoryActivity.class);
				intent.putExtra("deviceId", entity.getDeviceId());
				context.startActivity(intent);
			}
		});
		//统计信息
		holder.statisticsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StatisticsActivity.class);
				intent.putExtra("deviceId", entity.getDeviceId());
				context.startActivity(intent);
			}
		});
		//配置
		holder.configText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DeviceConfigActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole entity as a Serializable under "device"; the other two screens
				// receive only the device id.
				bundle.putSerializable("device", entity);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		//异常情况
		holder.exceptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceExceptionDialog dialog = new DeviceExceptionDialog(context, entity);
				dialog.show();
			}
		});
	}

	/**
	 * Looks up every child of one row once, so bindView can set them without further searches.
	 */
	class DeviceViewHolder {

		LinearLayout contentLayout;
		LinearLayout hideLayout;
		ImageView plantImage;
		TextView aliasText;
		TextView humidityText;
		TextView humidityRangeText;
		TextView temperatureText;
		TextView temperatureRangeText;
		TextView commandFirstText;
		TextView commandSecondText;
		TextView commandThirdText;
		TextView confirmButton;
		SwitchButton lightSwitch;
		DiscreteSeekBar brightnessBar;
		EditText valveTimeInput;
		TextView warningText;
		TextView statisticsText;
		TextView configText;
		TextView monitorDayText;
		TextView exceptionText;
		TextView batteryText;
		ImageView lightControlIcon;
		ImageView manageTypeIcon;
		ImageView onlineStatusIcon;
		ImageView waterBaseIcon;
		TextView humidityTimeText;
		ImageView batteryIcon;

		public DeviceViewHolder(View view) {
			contentLayout = (LinearLayout) view.findViewById(R.id.content);
			hideLayout = (LinearLayout) view.findViewById(R.id.hide);
			plantImage = (ImageView) view.findViewById(R.id.image);
			aliasText = (TextView) view.findViewById(R.id.alia);
			humidityText = (TextView) view.findViewById(R.id.tv_humidity);
			humidityRangeText = (TextView) view.findViewById(R.id.tv_humidity_range);
			temperatureText = (TextView) view.findViewById(R.id.tv_temperature);
			temperatureRangeText = (TextView) view.findViewById(R.id.tv_temperature_range);
			commandFirstText = (TextView) view.findViewById(R.id.tv_cm_first);
			commandSecondText = (TextView) view.findViewById(R.id.tv_cm_second);
			commandThirdText = (TextView) view.findViewById(R.id.tv_cm_third);
			confirmButton = (TextView) view.findViewById(R.id.ok);
			lightSwitch = (SwitchButton) view.findViewById(R.id.sb_light);
			brightnessBar = (DiscreteSeekBar) view.findViewById(R.id.brightness);
			valveTimeInput = (EditText) view.findViewById(R.id.et_time_valve);
			warningText = (TextView) view.findViewById(R.id.warning);
			statisticsText = (TextView) view.findViewById(R.id.statistics);
			configText = (TextView) view.findViewById(R.id.config);
			monitorDayText = (TextView) view.findViewById(R.id.monitor_day);
			exceptionText = (TextView) view.findViewById(R.id.exception);
			batteryText = (TextView) view.findViewById(R.id.battery);
			lightControlIcon = (ImageView) view.findViewById(R.id.iv_light_control);
			manageTypeIcon = (ImageView) view.findViewById(R.id.iv_manage_type);
			onlineStatusIcon = (ImageView) view.findViewById(R.id.iv_online_status);
			waterBaseIcon = (ImageView) view.findViewById(R.id.iv_water_base);
			humidityTimeText = (TextView) view.findViewById(R.id.tv_humi_time);
			batteryIcon = (ImageView) view.findViewById(R.id.battery_view);
		}
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the adapter. It reads the logged-in user on each message. 1010 sets brightness, 1011
	 * opens the valve and 1012 turns the light off.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsersVO user = UserUtils.getUser(context);
			switch(msg.what) {
				case 1012 :  //关闭补光
					TDeviceCommandEntity closeCommand = new TDeviceCommandEntity();
					// Code "16" with content "00" turns the light off; the brightness case below
					// uses the same code with an "01" prefix.
					closeCommand.setCode("16");
					closeCommand.setUserId(user.getUserId());
					closeCommand.setDeviceId(msg.obj.toString());
					closeCommand.setContent("00");
					sendCommand(context, closeCommand);
					break;
				case 1010 :  //调节补光亮度
					if(msg.obj != null && msg.obj instanceof Map) {
						Map hashmap = (Map) msg.obj;
						TDeviceCommandEntity lightCommand = new TDeviceCommandEntity();
						lightCommand.setCode("16");
						lightCommand.setUserId(user.getUserId());
						lightCommand.setDeviceId(hashmap.get("deviceId").toString());
						// The level is written as two lowercase hex digits, e.g. level 50 gives
						// content "0132".
						lightCommand.setContent("01" + String.format("%02x", hashmap.get("level")));
						sendCommand(context, lightCommand);
					}
					break;
				case 1011 :  //打开阀门
					if(msg.obj != null && msg.obj instanceof Map) {
						Map openMap = (Map) msg.obj;
						TDeviceCommandEntity openCommand = new TDeviceCommandEntity();
						openCommand.setCode("15");
						openCommand.setUserId(user.getUserId());
						openCommand.setDeviceId(openMap.get("deviceId").toString());
						// The duration is written as four hex digits, e.g. 300 gives "01012c" and
						// the 360 limit (3600) gives "010e10".
						openCommand.setContent("01" + String.format("%04x", openMap.get("duration")));
						sendCommand(context, openCommand);
					}
					break;
			}
		}
	};

	/**
	 * Wraps the command in a save request; a parsed status of 200 shows success, and any other
	 * status or a network error shows failure.
	 */
	private void sendCommand(final Context context, TDeviceCommandEntity entity) {
		CommandSaveRequestBody body = new CommandSaveRequestBody();
		body.command = entity;
		ApiClient.saveCommand(context, body, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				Gson gson = new Gson();
				ResponseObject result = gson.fromJson(response, ResponseObject.class);
				if(result.getStatus() == 200) {
					ToastUtils.show(context, "操作成功");
				} else {
					ToastUtils.show(context, "操作失败");
				}
			}

			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(context, "操作失败");
			}
		});
	}
}
