// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): how often to locate and whether to include the address.
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean needAddress;

    /** Milliseconds between results while started; below 1000 the client locates once per start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Whether results carry the city code, city and address. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
