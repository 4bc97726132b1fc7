/*
 * Reads chars 18 to 21 of a device frame as four hex digits counting minutes since midnight and
 * renders them as hour:minute; for example, 01e5 = 485 gives 8:05.
 */
package com.lorbeza.com.cn.util;

import com.lorbeza.com.cn.entity.TDeviceCommandEntity;

public class DeviceTimeParser {
	/**
	 * 设备时间解析，返回-时间
	 * @param commandEntity
	 * @return
	 * @throws Exception
	 */
	public static final String  parse(TDeviceCommandEntity commandEntity) throws Exception{
		//时间
		String timeStr = commandEntity.getContent().substring(18,22);
		Integer time = Integer.parseInt(timeStr,16);
		int hour = time/60;
		int minute = time%60;
		String formatMinuteStr =minute <= 9 ? hour + ":"+String.format("%02x", minute) : hour + ":"+minute;
		return formatMinuteStr;
	}
}
