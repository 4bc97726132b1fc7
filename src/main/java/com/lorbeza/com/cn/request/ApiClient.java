package com.lorbeza.com.cn.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.entity.AbnormalAllRequestBody;
import com.lorbeza.com.cn.entity.AbnormalSingleRequestBody;
import com.lorbeza.com.cn.entity.AbnormalStatusRequestBody;
import com.lorbeza.com.cn.entity.AcceptAddFriendRequestBody;
import com.lorbeza.com.cn.entity.AppUpdateRequestBody;
import com.lorbeza.com.cn.entity.CommandListRequestBody;
import com.lorbeza.com.cn.entity.CommandSaveRequestBody;
import com.lorbeza.com.cn.entity.CreateGroupChatRequestBody;
import com.lorbeza.com.cn.entity.DeviceConfigRequestBody;
import com.lorbeza.com.cn.entity.DeviceExceptionRequestBody;
import com.lorbeza.com.cn.entity.DeviceListByCityRequestBody;
import com.lorbeza.com.cn.entity.DeviceListRequestBody;
import com.lorbeza.com.cn.entity.DeviceLocationRequestBody;
import com.lorbeza.com.cn.entity.DeviceSaveRequestBody;
import com.lorbeza.com.cn.entity.FeedbackListRequestBody;
import com.lorbeza.com.cn.entity.FeedbackSaveRequestBody;
import com.lorbeza.com.cn.entity.FileUploadRequestBody;
import com.lorbeza.com.cn.entity.FriendListRequestBody;
import com.lorbeza.com.cn.entity.FriendSearchRequestBody;
import com.lorbeza.com.cn.entity.GatewayBindRequestBody;
import com.lorbeza.com.cn.entity.GatewayRequestBody;
import com.lorbeza.com.cn.entity.GatewaySwitchRequestBody;
import com.lorbeza.com.cn.entity.LoginRequestBody;
import com.lorbeza.com.cn.entity.MornitorListRequestBody;
import com.lorbeza.com.cn.entity.PlantInfoRequestBody;
import com.lorbeza.com.cn.entity.PlantListRequestBody;
import com.lorbeza.com.cn.entity.QueryAddFriendRequestBody;
import com.lorbeza.com.cn.entity.RegisterRequestBody;
import com.lorbeza.com.cn.entity.RequestBody;
import com.lorbeza.com.cn.entity.RequestObject;
import com.lorbeza.com.cn.entity.UpdateMobileRequestBody;
import com.lorbeza.com.cn.entity.UpdatePswRequestBody;
import com.lorbeza.com.cn.entity.UpdatePushRequestBody;
import com.lorbeza.com.cn.entity.UserUpdateRequestBody;
import com.lorbeza.com.cn.entity.VerifyCodeRequestBody;
import com.lorbeza.com.cn.entity.WorldPlantsRequestBody;

import java.io.File;
import java.util.Map;

import org.json.JSONException;

public class ApiClient {

    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    public static void login(Context context, LoginRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/login", "v1000", callback);
    }

    /**
     * 注册
     *
     * @param context
     * @param callback
     */
    public static void register(Context context, RegisterRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/register", "v1000", callback);
    }

    /**
     * 忘记密码
     *
     * @param context
     * @param callback
     */
    public static void forgetPassword(Context context, RegisterRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/forget", "v1000", callback);
    }

    /**
     * 验证码校验
     *
     * @param context
     * @param callback
     */
    public static void verifyCode(Context context, VerifyCodeRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/verify", "v1000", callback);
    }

    /**
     * 邮箱注册验证
     *
     * @param context
     * @param callback
     */
    public static void verifyEmail(Context context, VerifyCodeRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/verify/email", "v1000", callback);
    }

    /**
     * 通知列表
     *
     * @param context
     * @param callback
     */
    public static void listNotifications(Context context, ApiCallback callback) {
        send(context, null, "IFAPP0001", "/notify/list", "v1000", callback);
    }

    /**
     * 好友管理-查询用户列表
     *
     * @param context
     * @param callback
     */
    public static void listUsers(Context context, ApiCallback callback) {
        send(context, null, "IFAPP0001", "/user/getUsers", "v1000", callback);
    }

    /**
     * 好友管理-我的好友
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void listFriends(Context context, FriendListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/myFriends", "v1000", callback);
    }

    /**
     * 好友管理-查询用户列表
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void searchFriends(Context context, FriendSearchRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/search", "v1000", callback);
    }

    /**
     * 好友管理-查询朋友
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void queryFriend(Context context, QueryAddFriendRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/queryFriend", "v1000", callback);
    }

    /**
     * 好友管理-接受邀请
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void acceptFriend(Context context, AcceptAddFriendRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/operFriend", "v1000", callback);
    }

    /**
     * 创建群聊
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void createGroupChat(Context context, CreateGroupChatRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/createGroupChat", "v1000", callback);
    }

    /**
     * 修改用户头像
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void uploadFaceBase64(Context context, UserUpdateRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/uploadFaceBase64", "v1000", callback);
    }

    /**
     * 上传文件
     *
     * @param context
     * @param files
     * @param callback
     */
    public static void uploadFile(Context context, Map<String, File> files, FileUploadRequestBody body, ApiCallback callback) {
        sendWithFiles(context, files, body, "IFAPP0001", "/user/uploadFile", "v1000", callback);
    }

    /**
     * 修改密码
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void updatePassword(Context context, UpdatePswRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/pass", "v1000", callback);
    }

    /**
     * 修改邮箱
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void updateMobile(Context context, UpdateMobileRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/mobile", "v1000", callback);
    }

    /**
     * 植物列表
     *
     * @param context
     * @param callback
     */
    public static void listPlants(Context context, PlantListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/plant/list", "v1000", callback);
    }

    /**
     * 植物详情
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void getPlantInfo(Context context, PlantInfoRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/plant/plantId", "v1000", callback);
    }

    /**
     * 植物类型
     *
     * @param context
     * @param callback
     */
    public static void listPlantTypes(Context context, ApiCallback callback) {
        send(context, null, "IFAPP0001", "/type/list", "v1000", callback);
    }

    /**
     * 附近植物列表
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void listNearbyPlants(Context context, WorldPlantsRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/plant/listNearby", "v1000", callback);
    }

    /**
     * 仪器信息列表
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void listDevices(Context context, DeviceListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/list", "v1000", callback);
    }

    /**
     * 首页信息
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void listDevicesByCity(Context context, DeviceListByCityRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/listByCity", "v1000", callback);
    }

    /**
     * 查看网关信息
     *
     * @param context
     * @param callback
     */
    public static void getGateway(Context context, GatewayRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/gateway", "v1000", callback);
    }

    /**
     * 查看终端信息
     *
     * @param context
     * @param callback
     */
    public static void listGateways(Context context, GatewayRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/gateways", "v1000", callback);
    }

    /**
     * 开关设备
     *
     * @param context
     * @param callback
     */
    public static void saveCommand(Context context, CommandSaveRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/command/save", "v1000", callback);
    }

    /**
     * 告警处置
     *
     * @param context
     * @param callback
     */
    public static void listCommands(Context context, CommandListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/command/list", "v1000", callback);
    }

    /**
     * 告警选择
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void bindGateway(Context context, GatewayBindRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/mapping/gateway", "v1000", callback);
    }

    /**
     * 开关设备
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void switchDevice(Context context, GatewaySwitchRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/switch", "v1000", callback);
    }

    /**
     * 保存位置信息
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void saveLocation(Context context, DeviceLocationRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/location/save", "v1000", callback);
    }

    /**
     * 保存终端信息
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void saveDevice(Context context, DeviceSaveRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/save", "v1000", callback);
    }

    /**
     * 设置设备阈值
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void updateDeviceConfig(Context context, DeviceConfigRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/config", "v1000", callback);
    }

    /**
     * 配置网关阈值
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void updateGatewayConfig(Context context, DeviceConfigRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/gatewayConfig", "v1000", callback);
    }

    /**
     * 设备告警
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void getAbnormalSingle(Context context, AbnormalSingleRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/abnormal/single", "v1000", callback);
    }

    /**
     * 设备告警
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void listAbnormalAll(Context context, AbnormalAllRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/abnormal/all", "v1000", callback);
    }

    /**
     * 设备告警
     *
     * @param context
     * @param body
     * @param callback
     */
    public static void listAbnormalStatus(Context context, AbnormalStatusRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/abnormal/status", "v1000", callback);
    }

    /**
     * 用户关注de仪器信息
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void listMonitors(Context context, MornitorListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/mornitor", "v1000", callback);
    }

    /**
     * 仪器异常
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void reportDeviceException(Context context, DeviceExceptionRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/device/exception", "v1000", callback);
    }

    /**
     * 用户反馈
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void saveFeedback(Context context, FeedbackSaveRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/feedback/save", "v1000", callback);
    }

    /**
     * 获取用户的反馈列表
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void listFeedback(Context context, FeedbackListRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/feedback/list", "v1000", callback);
    }

    /**
     * 用户更新推送秘钥
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void updatePush(Context context, UpdatePushRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/user/push", "v1000", callback);
    }

    /**
     * 检查app更新
     *
     * @param context
     * @param callback
     * @param body
     */
    public static void checkAppUpdate(Context context, AppUpdateRequestBody body, ApiCallback callback) {
        send(context, body, "IFAPP0001", "/app/update", "v1000", callback);
    }

    /**
     * 查询天气
     *
     * @param context
     * @param appKey
     * @param city
     * @param location
     * @param callback
     */
    public static void queryWeather(Context context, String appKey, String city, String location, ApiCallback callback) {
        StringBuilder params = new StringBuilder();
        params.append("?appkey=");
        params.append(Uri.encode(appKey));
        if (!TextUtils.isEmpty(city)) {
            params.append("&city=");
            params.append(Uri.encode(city));
        }
        if (!TextUtils.isEmpty(location)) {
            params.append("&location=");
            params.append(Uri.encode(location));
        }
        String url = AppConfig.WEATHER_URL + params.toString();
        fetchUrl(context, url, callback);
    }

    /**
     * 注销
     *
     * @param context
     * @param callback
     */
    public static void logout(Context context, ApiCallback callback) {
        send(context, new RequestBody(), "IFAPP0001", "/user/logout", "v1000", callback);
    }

    /**
     * 使用es模块发送请求（文件上传）
     * @param context
     * @param files
     * @param data
     * @param appCode
     * @param serviceName
     * @param version
     * @param callback
     */
    public static void sendWithFiles(Context context, Map<String, File> files, RequestBody data, String appCode, String serviceName, String version, ApiCallback callback) {
        RequestObject object = new RequestObject(context, appCode, serviceName, version);
        object.data.body = data;
        String url = AppConfig.SERVER_URL + serviceName;
        VolleyRequest.uploadFiles(context, url, files, object, callback);
    }

    /**
     * 使用es模块发送请求
     *
     * @param context
     * @param data
     * @param appCode
     * @param serviceName
     * @param version
     * @param callback
     */
    public static void send(Context context, RequestBody data, String appCode, String serviceName, String version, ApiCallback callback) {
        RequestObject object = new RequestObject(context, appCode, serviceName, version);
        object.data.body = data;
        String url = AppConfig.SERVER_URL + serviceName;
        try {
            VolleyRequest.postJson(context, url, object, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取url内容
     *
     * @param context
     * @param url
     * @param callback
     */
    public static void fetchUrl(Context context, String url, ApiCallback callback) {
        try {
            VolleyRequest.requestExternal(context, url, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求接口回调
     */
    public interface ApiCallback {
        void onSuccess(String data) throws JSONException;

        void onError(VolleyError error);
    }
}
