/*
 * Builds hex-string device frames: 6464, a length byte, a two-byte command code, a body and a
 * trailing 3b. Each builder first assembles the frame without the length byte. That draft's byte
 * count minus one is the final count from the length byte through 3b.
 */
package com.lorbeza.com.cn.util;

public class CommandEncoder {
	/**
	 * 命令构造-标识
	 *
	 * @param flag
	 * @return
	 */
	public static String buildFlagCommand(String id,boolean flag){
		String flagStr="00";
		if(flag){
			flagStr="01";
		}
		String body = id + flagStr;
		String command = "64647202" + body + "3b";
		String lengthStr = String.format("%02x", (command.length()/2)-1);
		command = "6464" + lengthStr + "7202" + body + "3b";
		return command;
	}

	/**
	 * 命令构造-名称
	 * @param name
	 * @return
	 */
	public static String buildPairCommand(String uId,String name){
		byte[] uIdBytes= uId.getBytes();
		byte[] nameBytes= name.getBytes();
		// uId and name become hex of their default-charset bytes, separated by the byte 2C.
		String command="64649203"+ HexUtil.toHexString(uIdBytes)+"2C"+HexUtil.toHexString(nameBytes)+ "3b";
		String lengthStr = String.format("%02x", (command.length()/2)-1);
		command = "6464" + lengthStr + "9203" + HexUtil.toHexString(uIdBytes)+"2C"+HexUtil.toHexString(nameBytes)+ "3b";
		return command;
	}

	/**
	 * 命令构造-地址
	 * @param loc
	 * @param zoom
	 * @return
	 */
	public static String buildAddressCommand(String loc,int zoom){
		String[] locationArr=loc.split("\\.");
		String location="";
		if(locationArr!=null){
			for (String s:locationArr) {
				location=location+String.format("%02x", Integer.parseInt(s));
			}
		}
		String command="64649204"+ location+ String.format("%02x", zoom)+ "3b";
		String lengthStr = String.format("%02x", (command.length()/2)-1);
		command = "6464" + lengthStr + "9204" + location+ String.format("%02x", zoom)+ "3b";
		return command;
	}


	/**
	 * 命令构造-监测开关
	 * @param enable
	 * @return
	 */
	public static String buildSwitchCommand(boolean enable){
		String command="6464";
		String isOnStr="00";
		if(enable){
			isOnStr="01";
		}
		command +="9206"+isOnStr+"3b";
		// Example: enable gives the draft 64649206013b, six bytes, so the length is 05 and the
		// frame is 6464059206013b.
		String lengthStr = String.format("%02x", (command.length()/2)-1);
		command ="6464"+lengthStr+"9206"+isOnStr+"3b";
		return command;
	}

}
