package com.bravetro.healthmate.bean;

/**
 * 重点人员，字段与疑似超警人员相同。
 */
public class ImportantUserBean extends DoubtUserBean {

    public ImportantUserBean(String sfzh, String name, String lxfs, String jd, String cardno, String address) {
        super(sfzh, name, lxfs, jd, cardno, address);
    }
}
