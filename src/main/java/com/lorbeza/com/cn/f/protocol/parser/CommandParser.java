/*
 * Splits a gateway frame, given as hex text, into a head, a body and a tail, and passes selected
 * body content to listener callbacks according to the body's category and code. parse takes the
 * first six characters as the head, the last two as the tail and the rest as the body. parseBody
 * reads a two-character category and code. For categories 61, 62 and 71 it first fills a device
 * entity on the command, and the later branches read it from there. The one shared instance keeps
 * a single DeviceListener and a single GatewayListener, and every handler skips its callback while
 * the relevant listener is null. Set the listeners before parsing if callbacks are expected.
 */
package com.lorbeza.com.cn.f.protocol.parser;

import android.text.TextUtils;

import com.lorbeza.com.cn.entity.CommandBodyEntity;
import com.lorbeza.com.cn.entity.CommandDeviceEntity;
import com.lorbeza.com.cn.entity.CommandEntity;
import com.lorbeza.com.cn.entity.CommandHeadEntity;
import com.lorbeza.com.cn.message.GatewayMessageType;
import com.lorbeza.com.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CommandParser {

    private static final String        TAG             = CommandParser.class
                                                               .getSimpleName();
    /**
     * Created eagerly and returned by getInstance. The private constructor keeps other classes
     * from making further instances, so both listener slots are shared by every caller.
     */
    static CommandParser               INSTANCE        = new CommandParser();

    /**
     * Both stay null until their setter is called. Each handler checks for null and then skips the
     * callback, so frames parsed earlier raise no events.
     */
    private GatewayListener gatewayListener;
    private DeviceListener  deviceListener;

    private CommandParser() {
    }

    public static CommandParser getInstance() {
        return INSTANCE;
    }

    /**
     * Slices by fixed offsets: a frame of length n gives the head [0,6), the body [6,n-2) and the
     * tail [n-2,n). Listener callbacks fire inside parseBody, before the body is set on the
     * command. Any exception is printed and swallowed, such as a frame shorter than eight
     * characters, a non-hex length or a short device section. The command is still returned in
     * that case.
     */
    public CommandEntity parse(String commandStr) {
        CommandEntity command = null;
        try {
            command = new CommandEntity();
            // 解析帧头
            CommandHeadEntity head = parseHead(commandStr.substring(0, 6));
            command.setHead(head);
            // 解析帧体
            CommandBodyEntity body = parseBody(commandStr.substring(6,
                    commandStr.length() - 2), command);
            command.setBody(body);
            // 解析帧尾
            String tail = commandStr.substring(commandStr.length() - 2);
            command.setTail(tail);

            Logger.debug(TAG, command.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Can be a partly filled entity when parsing failed part way, so callers cannot treat a
        // non-null result as a complete frame.
        return command;
    }

    /**
     * 解析帧头.
     */
    public CommandHeadEntity parseHead(String commandHead) {
        // The first four characters are the direction and everything after them is the length,
        // read as hexadecimal. For example, "AABB0C" gives direction "AABB" and length 12. A
        // non-hex length throws NumberFormatException, which parse catches.
        CommandHeadEntity head = new CommandHeadEntity();
        head.setDirection(commandHead.substring(0, 4));
        head.setLength(Long.parseLong(commandHead.substring(4), 16));
        return head;
    }

    /**
     * 解析帧体.
     */
    public CommandBodyEntity parseBody(String commandBody, CommandEntity command) {
        // Body layout: two characters of category, two of code, then data. The device entity is
        // parsed from the whole body, category and code included, so its 16-character MAC starts
        // at offset 4. It must be parsed before the 71 and 62 branches, because they read it back
        // from the command.
        CommandBodyEntity body = new CommandBodyEntity();
        String categoryStr = commandBody.substring(0, 2);
        String codeStr = commandBody.substring(2, 4);
        // For device categories this data still starts with the 16-character MAC. This is why
        // handleGatewayReply skips 16 characters, while the 71 branch uses the device entity's
        // data, which begins after the MAC.
        String dataStr = commandBody.substring(4);
        // 先提取设备命令
        if (categoryStr.equals("61") || categoryStr.equals("62") || categoryStr.equals("71")) {
            CommandDeviceEntity deviceEntity = parseDeviceCommand(commandBody);
            command.setDeviceCommandEntity(deviceEntity);
        }
        if (categoryStr.equals("71")) {
            handleDeviceReply(command.getDeviceCommandEntity().getMac(), codeStr, command.getDeviceCommandEntity().getData());
        } else if (categoryStr.equals("81")) {
            parseMacList(codeStr, dataStr);
        } else if (categoryStr.equals("62")) {
            // Passes the raw body data, which still begins with the MAC, along with the MAC taken
            // from the device entity.
            handleGatewayReply(command.getDeviceCommandEntity().getMac(),
                    codeStr, dataStr);
        } else if (categoryStr.equals("82")) {
            handleGatewayCommand(codeStr, dataStr);
        }

        // Set regardless of which branch ran. A category with no matching message type becomes
        // COMMAND_UNDEFINED.
        body.setCategory(resolveCategory(categoryStr));
        body.setCode(codeStr);
        body.setData(dataStr);

        return body;
    }

    /**
     * 解析Mac集合.
     */
    public List<String> parseMacList(String code, String data) {
        // Only code 06 yields MACs; any other code returns an empty list. The two-character count
        // is parsed as decimal, not hex, so "10" means ten entries. For example, data "02"
        // followed by 32 characters gives two MACs: characters 0–15 and 16–31 of the rest. Data
        // shorter than count × 16 throws. The listener is called only when at least one MAC was
        // read.
        List<String> macs = new ArrayList<String>();
        if (code.equals("06")) {
            String numStr = data.substring(0, 2);
            String macStr = data.substring(2);
            int num = Integer.parseInt(numStr);
            // 每个MAC占16个字符
            for (int i = 0; i < num; i++) {
                macs.add(macStr.substring(i * 16, i * 16 + 16));
            }
            if (macs.size() > 0 && deviceListener != null) {
                deviceListener.onMacList(macs);
            }
        }
        return macs;
    }

    public void handleDeviceReply(String mac, String codeStr, String dataStr) {
        if (codeStr.equals("06")) {
        }
    }

    /**
     * For codes 03 and 04 the data itself is not passed on: listeners receive "01" when data is
     * non-empty and "00" when it is empty. Codes 05 and 06 split the data the same way, two status
     * characters followed by the MAC. The two listeners take these in opposite order:
     * onDeviceResult gets (mac, status) and onGatewayResult gets (status, mac). Data shorter than
     * two characters throws in those branches.
     */
    public void handleGatewayCommand(String codeStr, String dataStr) {
        if (codeStr.equals("03")) {
            if (gatewayListener != null) {
                if (!TextUtils.isEmpty(dataStr)) {// 内容不为空
                    gatewayListener.onStatusReport("01");
                } else {
                    gatewayListener.onStatusReport("00");
                }
            }
        } else if (codeStr.equals("04")) {
            if (gatewayListener != null) {
                if (!TextUtils.isEmpty(dataStr)) {// 内容不为空
                    gatewayListener.onAlarmReport("01");
                } else {
                    gatewayListener.onAlarmReport("00");
                }
            }
        } else if (codeStr.equals("05")) {
            String macStatus = dataStr.substring(0, 2);
            String mac = dataStr.substring(2);
            if (deviceListener != null) {
                deviceListener.onDeviceResult(mac, macStatus);
            }
        } else if (codeStr.equals("06"))  {
            String macStatus = dataStr.substring(0, 2);
            String mac = dataStr.substring(2);
            if (gatewayListener != null) {
                gatewayListener.onGatewayResult(macStatus, mac);
            }
        }
    }

    public void handleGatewayReply(String mac, String codeStr, String dataStr) {
        if (codeStr.equals("02")) {
            // Skips the leading 16-character MAC, which arrives separately as mac, so only the
            // text after it reaches the listener as the result.
            String reason = dataStr.substring(16);
            if (deviceListener != null) {
                deviceListener.onDeviceResult(mac, reason);
            }
        } else if (codeStr.equals("03")) {
        }
    }

    /**
     * Compares the category against each message type's code in a fixed order, and the first match
     * wins. When nothing matches it returns COMMAND_UNDEFINED; a null category throws.
     */
    public GatewayMessageType resolveCategory(String category) {
        return category.equals(GatewayMessageType.DEVICE_UP
                .getCode()) ? GatewayMessageType.DEVICE_UP :
                category.equals(GatewayMessageType.DEVICE_UP_RESPONSE.getCode()) ? GatewayMessageType.DEVICE_UP_RESPONSE :
                        category.equals(GatewayMessageType.DEVICE_COMMAND_UP.getCode()) ? GatewayMessageType.DEVICE_COMMAND_UP :
                                category.equals(GatewayMessageType.DEVICE_COMMAND_DOWN
                                        .getCode()) ? GatewayMessageType.DEVICE_COMMAND_DOWN :
                                        category.equals(GatewayMessageType.GATEWAY_UP
                                                .getCode()) ? GatewayMessageType.GATEWAY_UP :
                                                category.equals(GatewayMessageType.GATEWAY_UP_RESPONSE
                                                        .getCode()) ? GatewayMessageType.GATEWAY_UP_RESPONSE :
                                                        category
                                                                .equals(GatewayMessageType.GATEWAY_COMMAND_UP.getCode()) ? GatewayMessageType.GATEWAY_COMMAND_UP :
                                                                category.equals(GatewayMessageType.GATEWAY_COMMAND_DOWN
                                                                        .getCode()) ? GatewayMessageType.GATEWAY_COMMAND_DOWN :
                                                                        GatewayMessageType.COMMAND_UNDEFINED;
    }

    /**
     * Layout: category [0,2), code [2,4), MAC [4,20), data [20,end). For example, "6102" followed
     * by a 16-character MAC and then "01" gives data "01". Null or empty input returns null.
     * Non-empty input shorter than 20 characters throws StringIndexOutOfBoundsException.
     */
    public CommandDeviceEntity parseDeviceCommand(String dataDevice) {
        CommandDeviceEntity deviceEntity = null;
        if (!TextUtils.isEmpty(dataDevice)) {
            deviceEntity = new CommandDeviceEntity();
            String category = dataDevice.substring(0, 2);
            String code = dataDevice.substring(2, 4);
            String mac = dataDevice.substring(4, 20);
            String data = dataDevice.substring(20);
            deviceEntity.setCategory(resolveCategory(category));
            deviceEntity.setCode(code);
            deviceEntity.setMac(mac);
            deviceEntity.setData(data);

            Logger.debug(TAG, deviceEntity.toString());
        }
        return deviceEntity;
    }

    /**
     * onMacList receives the MACs of a category 81, code 06 body. onDeviceResult receives a MAC
     * together with either a two-character status (category 82, code 05) or the reason text
     * (category 62, code 02).
     */
    public interface DeviceListener {
        public void onMacList(List<String> macs);

        public void onDeviceResult(String mac, String result);
    }

    /**
     * onGatewayResult takes the status first, then the MAC. onStatusReport and onAlarmReport
     * receive only "01" or "00", depending on whether the frame carried data.
     */
    public interface GatewayListener {
        public void onGatewayResult(String status, String mac);

        public void onStatusReport(String status);

        public void onAlarmReport(String status);
    }

    /**
     * Replaces the single listener instead of adding one. Passing null turns these callbacks off.
     */
    public void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    public void setGatewayListener(GatewayListener listener) {
        this.gatewayListener = listener;
    }
}
