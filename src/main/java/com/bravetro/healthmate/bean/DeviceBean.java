package com.bravetro.healthmate.bean;

/**
 * 本地保存的测量设备：设备号、名称、状态（"1" 默认设备，"0" 其他）。
 */
public class DeviceBean {

    private String id;
    private String name;
    private String status;

    public DeviceBean() {
    }

    public DeviceBean(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
