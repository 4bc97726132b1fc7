/*
 * Mutable alarm row for a grouped, checkable list. It wraps a TDeviceAbnormalEntity with its
 * creation time, a day key for grouping and a checked flag for selection.
 */
package com.lorbeza.com.cn.entity;

/**
 * One alarm row; sortLetters is the day "yyyyMMdd" the rows are grouped by.
 */
public class SortModelAbnormal {
    private String id;
    private String createTime;
    /**
     * The day key is in yyyyMMdd form, so string order equals day order.
     */
    private String sortLetters;
    private TDeviceAbnormalEntity data;
    /**
     * Selection state of the row, false until setmChecked changes it.
     */
    private boolean mChecked;

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public TDeviceAbnormalEntity getData() {
        return data;
    }

    public void setData(TDeviceAbnormalEntity data) {
        this.data = data;
    }

    public boolean getmChecked() {
        return mChecked;
    }

    public void setmChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }
}
