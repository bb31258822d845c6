/*
 * Describes one managed user as AllFragment builds it from each ListData entry and shows it in its
 * list. The fields are public, and that adapter reads them directly instead of calling the
 * getters. Implementing Serializable lets an instance be placed in a Bundle or Intent extra.
 */
package com.bravetro.healthmate.bean;

import java.io.Serializable;

public class MateUserBean implements Serializable {

    public String corpName;

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    /**
     * Sets only cardNo; id stays 0 and every other field stays null.
     */
    public MateUserBean(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Sets card number, name and phone; the rest stay null and id stays 0.
     */
    public MateUserBean(String cardNo, String name, String phone) {
        this.cardNo = cardNo;
        this.name = name;
        this.phone = phone;
    }

    /**
     * Argument order matches the call in AllFragment.parseData; swapping two of the string
     * arguments would silently put values into the wrong fields.
     */
    public MateUserBean(int id, String serialTag, String cardNo, String name, String idCard, String sex, String phone, String address, String corpName, String binddevice) {
        this.id = id;
        SerialTag = serialTag;
        this.cardNo = cardNo;
        this.name = name;
        this.idCard = idCard;
        this.sex = sex;
        this.phone = phone;
        this.address = address;
        this.corpName = corpName;
        this.binddevice = binddevice;
    }

    public String binddevice;

    public MateUserBean() {
    }

    public String getBinddevice() {
        return binddevice;
    }

    public void setBinddevice(String binddevice) {
        this.binddevice = binddevice;
    }

    public int id;
    /**
     * AllFragment shows SerialTag as the row number when it is non-empty, and shows the
     * bound-device icon when it starts with "A".
     */
    public String SerialTag;
    public String cardNo;
    public String name;
    public String idCard;
    /**
     * AllFragment reads sex equal to "1" as the built-record flag, both for its count and for each
     * row's icon.
     */
    public String sex;
    public String phone;
    public String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialTag() {
        return SerialTag;
    }

    public void setSerialTag(String serialTag) {
        SerialTag = serialTag;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
