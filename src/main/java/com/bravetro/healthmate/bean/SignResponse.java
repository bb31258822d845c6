package com.bravetro.healthmate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 签约人员列表的返回：Type、人数 count 与人员 listdata。
 */
public class SignResponse {

    private String Type;
    private String count;
    private List<SignPeople> listdata;

    public String getType() {
        return Type;
    }

    public String getCount() {
        return count;
    }

    public List<SignPeople> getListdata() {
        return listdata;
    }

    /**
     * 一个签约人员与其最近一次测量（time、收缩压、舒张压、脉搏，dateDiff 距今天数）。
     */
    public static class SignPeople implements Serializable {

        private String name;
        private String cardNo;
        private String phone;
        private String address;
        private String city;
        private String serialTag;
        private String remark;
        private String time;
        private String highLevel;
        private String lowLevel;
        private String heartRate;
        private String dateDiff;

        public String getName() {
            return name;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getSerialTag() {
            return serialTag;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getHighLevel() {
            return highLevel;
        }

        public String getLowLevel() {
            return lowLevel;
        }

        public String getHeartRate() {
            return heartRate;
        }

        public String getDateDiff() {
            return dateDiff;
        }
    }
}
