/*
 * A plain bean of three strings (device id, open id and platform name), each null until its setter
 * runs; it has no behavior of its own.
 */
package com.ixraro.isdk.account.entity;

/**
 * 绑定/解绑上报信息
 */
public class BindEntity {
    private String deviceId;
    private String openOid;
    private String platform;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOpenOid() {
        return openOid;
    }

    public void setOpenOid(String openOid) {
        this.openOid = openOid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
