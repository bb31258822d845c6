package com.bravetro.healthmate.bean;

import java.io.Serializable;

/**
 * 疑似超警人员：身份证号、姓名、联系方式、建档标志（"1" 已建档）、卡号、地址。
 */
public class DoubtUserBean implements Serializable {

    private String sfzh;
    private String name;
    private String lxfs;
    private String jd;
    private String cardno;
    private String address;

    public DoubtUserBean(String sfzh, String name, String lxfs, String jd, String cardno, String address) {
        this.sfzh = sfzh;
        this.name = name;
        this.lxfs = lxfs;
        this.jd = jd;
        this.cardno = cardno;
        this.address = address;
    }

    public String getSfzh() {
        return sfzh;
    }

    public String getName() {
        return name;
    }

    public String getLxfs() {
        return lxfs;
    }

    public String getJd() {
        return jd;
    }

    public String getCardno() {
        return cardno;
    }

    public String getAddress() {
        return address;
    }
}
