package com.bravetro.healthmate.bean;

/**
 * 绑定设备查询/解绑的返回：Type 与绑定的设备号 deviceno。
 */
public class BindDeviceResponse {

    private String Type;
    private String deviceno;

    public String getType() {
        return Type;
    }

    public String getDeviceno() {
        return deviceno;
    }
}
