/*
 * Sends one device command record for the server to store.
 */
package com.lorbeza.com.cn.entity;

/**
 * /command/save.
 */
public class CommandSaveRequestBody extends RequestBody {
    public TDeviceCommandEntity command;
}
