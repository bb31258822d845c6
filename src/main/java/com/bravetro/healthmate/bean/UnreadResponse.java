package com.bravetro.healthmate.bean;

import java.util.List;

/**
 * 有未读异常消息的人员列表：Type 与 listdata（卡号、姓名、未读条数）。
 */
public class UnreadResponse {

    private String Type;
    private List<UnreadPeople> listdata;

    public String getType() {
        return Type;
    }

    public List<UnreadPeople> getListdata() {
        return listdata;
    }

    public static class UnreadPeople {

        private String cardNo;
        private String name;
        private String count;

        public String getCardNo() {
            return cardNo;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }
    }
}
