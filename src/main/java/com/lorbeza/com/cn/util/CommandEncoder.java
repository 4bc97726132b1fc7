package com.lorbeza.com.cn.util;

public class CommandEncoder {
	/**
	 * 命令构造-标识
	 *
	 * @param flag
	 * @return
	 */
	public static String buildFlagCommand(String id,boolean flag){
		String msgId= id;
		String flagStr="00";
		if(flag){
			flagStr="01";
		}
		String body = msgId + flagStr;
		String length = "64647202" + body + "3b";
		String lengthStr = String.format("%02x", (length.length()/2)-1);
		length = "6464" + lengthStr + "7202" + body + "3b";
		return length;
	}

	/**
	 * 命令构造-名称
	 * @param name
	 * @return
	 */
	public static String buildPairCommand(String uId,String name){
		byte[] nameBytes= uId.getBytes();
		byte[] nameBytes2= name.getBytes();
		String length="64649203"+ HexUtil.toHexString(nameBytes)+"2C"+HexUtil.toHexString(nameBytes2)+ "3b";
		String lengthStr = String.format("%02x", (length.length()/2)-1);
		length = "6464" + lengthStr + "9203" + HexUtil.toHexString(nameBytes)+"2C"+HexUtil.toHexString(nameBytes2)+ "3b";
		return length;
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
		String length="64649204"+ location+ String.format("%02x", zoom)+ "3b";
		String lengthStr = String.format("%02x", (length.length()/2)-1);
		length = "6464" + lengthStr + "9204" + location+ String.format("%02x", zoom)+ "3b";
		return length;
	}


	/**
	 * 命令构造-监测开关
	 * @param enable
	 * @return
	 */
	public static String buildSwitchCommand(boolean enable){
		String length="6464";
		String isOnStr="00";
		if(enable){
			isOnStr="01";
		}
		length +="9206"+isOnStr+"3b";
		String lengthStr = String.format("%02x", (length.length()/2)-1);
		length ="6464"+lengthStr+"9206"+isOnStr+"3b";
		return length;
	}

}
