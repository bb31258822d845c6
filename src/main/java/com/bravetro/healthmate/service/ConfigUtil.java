/*
 * Holds the addresses and request paths that the app's network code uses; the host part is read
 * once from a system property when the class loads, and the longer URLs are joined from it as the
 * static fields initialize.
 */
package com.bravetro.healthmate.service;

public class ConfigUtil {

    /**
     * Address setting: every address that the app calls is read here, from the system property
     * "healthmate." + name, with the fixed address as its default.
     */
    public static String setting(String name, String fixed) {
        return System.getProperty("healthmate." + name, fixed);
    }

    /**
     * The value gets an http scheme but no port or trailing slash, so callers append ":port/..."
     * themselves.
     */
    public static final String base = "http://" + setting("host", "203.0.113.10");

    public final static String IP = "http://service.example:19017/";

    public final static String URL_USER_REGISTER = "BAction/CheckPhoneNumber";

    public final static String URL_SEND_AUTHCODE = "BAction/SendVerificationCode";

    public final static String URL_CHECK_LOGIN_NAME = "BAction/CheckLoginName";

    public final static String URL_RESET_PWD = "BAction/ChangePassword";

    /**
     * These paths start without a slash and are not final, so code elsewhere can swap them at
     * runtime.
     */
    public static String loginUrl = "BAction/WapLogin";

    public static String addBindUserUrl = "BAction/WapAddUser";

    public static String deleteBindUserUrl = "BAction/WapDelUser";

    public static String infoBindUserUrl = "BAction/WapUserInfo";

    public static String queryBindUserUrl = "BAction/WapUserList";

    public static String updateUserInfoUrl = "BAction/WapEditUser";

    public static String updateUserPassowrdUrl = "BAction/WapEditPsw";

    public static String addBloodPressureUrl = "BAction/WapAddData";

    public static String queryBloodPressureUrl = "BAction/WapGetData";

    public static String deleteBloodPressureUrl = "BAction/WapDelXueya";

    public static String addBloodSugarUrl = "BAction/WapAddBlood";

    public static String queryBloodSugarUrl = "BAction/WapGetBloodData";

    public static String deleteBloodSugarUrl = "BAction/WapDelXueya";

    public static String queryUserInfoUrl = "BAction/WapGetUserInfo";

    public static String queryMessageUrl = "BAction/WapGetNews";

    public static String scanUrl = "http://service.example:6806/";

    public static String baseUrl = "http://portal.example/";

    /**
     * Static fields initialize in textual order, so base must stay above this line; moved below,
     * hostUrl and its dependants would be built from null. They are built once, so a later change
     * to hostUrl does not reach mateUrl and the others below.
     */
    public static String hostUrl = base + ":19017";

    public static String getCardNumUrl = base + ":8802/getcardno";

    public static String getDoubtUrl = base + ":8802/doubtersListByAccount";

    public static String getImportantUrl = base + ":8802/specialListByAccount";

    /**
     * The OCR address can be redirected with the healthmate.ocr property, which is read once at
     * load.
     */
    public static String getIdCardUrl = setting("ocr", "https://aip.baidubce.com/rest/2.0/ocr/v1/idcard");

    public static String userID = "YOUR_USER_ID";
    public static String password = "YOUR_PASSWORD";

    public static String mateUrl = hostUrl + "/BAction/UserInfoLevelDListTest";

    public static String sendNoticeUrl = hostUrl + "/BAction/PushMessageToUser";

    public static String getPressureRecordUrl = hostUrl + "/BAction/UserBloodPressureList";

    public static final String port_19017 = ":19017";
}
