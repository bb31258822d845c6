/*
 * Holds a login reply: Type, the user name and Msg, each a plain string stored and returned
 * unchanged by its getter and setter.
 */
package com.bravetro.healthmate.bean;

public class LoginResponse {

    private String Type;
    private String UserName;
    private String Msg;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

}
