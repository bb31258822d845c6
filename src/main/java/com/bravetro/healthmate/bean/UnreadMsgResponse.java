package com.bravetro.healthmate.bean;

import java.util.List;

/**
 * 一个人的异常测量消息：Type 与 listdata；read 为空表示未读。
 */
public class UnreadMsgResponse {

    private String Type;
    private List<UnreadMsg> listdata;

    public String getType() {
        return Type;
    }

    public List<UnreadMsg> getListdata() {
        return listdata;
    }

    public static class UnreadMsg {

        private String id;
        private String time;
        private String name;
        private String highLevel;
        private String lowLevel;
        private String heartRate;
        private String read;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getName() {
            return name;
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

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }
    }
}
