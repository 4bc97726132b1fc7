/*
 * Gateway or end-device record passed between screens as a Serializable. It holds identity (ids,
 * MACs, types), settings (LED, water, Wi-Fi, timing), the linked plant, location, counters,
 * current readings with their limits, and the device's command list. Most values come from the
 * server and have getters only. The client can edit the name, MACs, types, enable flags, LED level
 * and switch state through setters. Boxed numbers read null when absent, so any unboxing needs a
 * null check first.
 */
package com.lorbeza.com.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A gateway or end device. Flags use 0 for on (ledEnable, waterBaseEnable); humidity and
 * temperature readings are strings, temperature in tenths of a degree. open is list-row state only.
 */
public class TDeviceEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This identifies the device and has no setter, unlike deviceName.
     */
    private String deviceId;
    private String deviceName;
    private String deviceAlia;
    private String mac;
    private String macBluetooth;
    /**
     * Type codes are boxed; compare them with equals, since == on Integer compares references
     * outside the small cached range.
     */
    private Integer mainType;
    private Integer subType;
    /**
     * 0 means on, so test with equals(0); a null value is neither on nor off.
     */
    private Integer ledEnable;
    private Integer waterEnable;
    private Integer wifiEnable;
    private Integer powerType;
    private Integer soil;
    private Integer manage;
    private Double aiParam;
    /**
     * The LED schedule bounds are kept as strings; compare them only after parsing.
     */
    private String ledStartTime;
    private String ledEndTime;
    private String timingStartTime;
    private Integer timingDuration;
    private String plantId;
    private String plantImagePath;
    private String createTime;
    private String lat;
    private String lon;
    /**
     * Counters are boxed, so a missing count is null rather than 0; unbox them with care.
     */
    private Integer nodeCount;
    private Integer abnormalCounts;
    private Integer offlineCount;
    private String humidity;
    private String minHumidity;
    private String maxHumidity;
    /**
     * Temperature is in tenths of a degree, e.g. "235" divided by 10 is 23.5 degrees; parse the
     * string first.
     */
    private String temperature;
    private String minTemperature;
    private String maxTemperature;
    private String lastRecordTime;
    /**
     * Battery level is a string; parse it before any numeric use.
     */
    private String batteryQuantity;
    /**
     * This uses the same 0-means-on rule as ledEnable.
     */
    private Integer waterBaseEnable;
    /**
     * This is a primitive boolean, so it stays false until setSwitchStatus or parsed data sets it.
     */
    private boolean switchStatus;
    private Integer ledLevel;
    /**
     * Null unless filled, so check it before iterating.
     */
    private List<TDeviceCommandEntity> commands;
    /**
     * The field is not transient, so it is still serialized along with the rest of the entity.
     */
    private boolean open;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAlia() {
        return deviceAlia;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMacBluetooth() {
        return macBluetooth;
    }

    public void setMacBluetooth(String macBluetooth) {
        this.macBluetooth = macBluetooth;
    }

    public Integer getMainType() {
        return mainType;
    }

    public void setMainType(Integer mainType) {
        this.mainType = mainType;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Integer getLedEnable() {
        return ledEnable;
    }

    public void setLedEnable(Integer ledEnable) {
        this.ledEnable = ledEnable;
    }

    public Integer getWaterEnable() {
        return waterEnable;
    }

    public void setWaterEnable(Integer waterEnable) {
        this.waterEnable = waterEnable;
    }

    public Integer getWifiEnable() {
        return wifiEnable;
    }

    public void setWifiEnable(Integer wifiEnable) {
        this.wifiEnable = wifiEnable;
    }

    public Integer getPowerType() {
        return powerType;
    }

    public Integer getSoil() {
        return soil;
    }

    public Integer getManage() {
        return manage;
    }

    public Double getAiParam() {
        return aiParam;
    }

    public String getLedStartTime() {
        return ledStartTime;
    }

    public String getLedEndTime() {
        return ledEndTime;
    }

    public String getTimingStartTime() {
        return timingStartTime;
    }

    public Integer getTimingDuration() {
        return timingDuration;
    }

    public String getPlantId() {
        return plantId;
    }

    public String getPlantImagePath() {
        return plantImagePath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public Integer getNodeCount() {
        return nodeCount;
    }

    public Integer getAbnormalCounts() {
        return abnormalCounts;
    }

    public Integer getOfflineCount() {
        return offlineCount;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getMinHumidity() {
        return minHumidity;
    }

    public String getMaxHumidity() {
        return maxHumidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getLastRecordTime() {
        return lastRecordTime;
    }

    public String getBatteryQuantity() {
        return batteryQuantity;
    }

    public Integer getWaterBaseEnable() {
        return waterBaseEnable;
    }

    public boolean getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public Integer getLedLevel() {
        return ledLevel;
    }

    public void setLedLevel(Integer ledLevel) {
        this.ledLevel = ledLevel;
    }

    public List<TDeviceCommandEntity> getCommands() {
        return commands;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
