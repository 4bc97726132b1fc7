/*
 * Lets the user set an alias for a gateway device passed in the intent under "tDeviceEntity". The
 * finish button checks the alias and the device, then sends a config request holding the device
 * id, the alias and the stored user's id. On status 200 it posts an EventBus event of type 100331
 * through EventBusHelper and closes the screen. Any other status, or a network error, shows a
 * failure toast and keeps the screen open.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.DeviceConfigRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;

import org.json.JSONException;

public class GatewayUpdateActivity extends BasicActivity {
	private static final String TAG = GatewayUpdateActivity.class.getSimpleName();
	private EditText nameEdit;
	private TextView finishButton;
	
	private TDeviceEntity device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(this, R.color.white);
		setContentView(R.layout.activity_gateway_update);
		// Read once here, and null when the intent lacks the extra, which submit checks before
		// sending.
		device = (TDeviceEntity) getIntent().getSerializableExtra("tDeviceEntity");
		initViews();
	}

	private void initViews(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle("中控配置");
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameEdit = (EditText) findViewById(R.id.et_name);
		finishButton = (TextView) findViewById(R.id.tv_finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	private void submit(){
		String name = nameEdit.getText().toString();
		// The alias is checked before the device, so when both are missing the user sees the alias
		// prompt first.
		if(TextUtils.isEmpty(name)){
			ToastUtils.show(this, "请输入别名");
			return;
		}
		if(device == null){
			ToastUtils.show(this, "未获取到设备数据");
			return;
		}
		
		DeviceConfigRequestBody params = new DeviceConfigRequestBody();
		params.deviceId = device.getDeviceId();
		params.deviceAlia = name;
		params.userId = UserUtils.getUser(this).getUserId();
		configDevice(this, params);
	}
	
	private void configDevice(final Context ctx, DeviceConfigRequestBody params){
		ApiClient.updateGatewayConfig(ctx, params, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) throws JSONException {
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				if(responseObject.getStatus() == 200){
					ToastUtils.show(ctx, "配置成功");
					Logger.log(TAG, "@@@@@ device config success @@@@@");
					// The event carries only its type, 100331, and any subscriber can react to the
					// change before this screen finishes.
					EventBusHelper.post(new EventMessage(100331));
					finish();
				}else{
					ToastUtils.show(ctx, "配置失败");
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(ctx, "配置失败");
				Logger.log(TAG, "@@@@@ device config fail @@@@@");
			}
		});
	}
}
