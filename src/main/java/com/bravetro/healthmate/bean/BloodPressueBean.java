/*
 * Holds one page of blood pressure readings: Type and Msg carry the reply's outer fields, and
 * PageData wraps the paging counters and the list of readings in ListData. The nesting mirrors the
 * PageData and ListData layout that AllFragment reads by hand for users. PageData and ListData are
 * inner, not static, classes, so code outside the bean can only create them through an existing
 * BloodPressueBean instance.
 */
package com.bravetro.healthmate.bean;

import java.util.List;

/**
 * 血压实体
 */

public class BloodPressueBean {

    private String Type;
    private String Msg;
    private PageData PageData;

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getType() {
        return Type;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getMsg() {
        return Msg;
    }

    public void setPageData(PageData PageData) {
        this.PageData = PageData;
    }

    public PageData getPageData() {
        return PageData;
    }

    public class PageData {

        /**
         * recordcount is the total number of records, while pagesize and page describe the slice
         * held in ListData; nothing here checks that they agree with the list's size.
         */
        private int recordcount;
        private int pagesize;
        private int page;
        private List<ListData> ListData;

        public void setListData(List<ListData> ListData) {
            this.ListData = ListData;
        }

        public List<ListData> getListData() {
            return ListData;
        }

        public void setRecordcount(int recordcount) {
            this.recordcount = recordcount;
        }

        public int getRecordcount() {
            return recordcount;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }

    public class ListData {

        /**
         * ID is a long here, while the blood sugar record uses an int.
         */
        private long ID;
        private String CardNo;
        /**
         * HighLevel, LowLevel and HeartRate are kept as strings, so any numeric comparison must
         * parse them first.
         */
        private String HighLevel;
        private String LowLevel;
        private String HeartRate;
        private String RptTime;

        /**
         * Starts as "-" so a reading whose status was never set shows a dash rather than null.
         */
        private String status = "-";

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setID(long ID) {
            this.ID = ID;
        }

        public long getID() {
            return ID;
        }

        public void setCardNo(String CardNo) {
            this.CardNo = CardNo;
        }

        public String getCardNo() {
            return CardNo;
        }

        public void setHighLevel(String HighLevel) {
            this.HighLevel = HighLevel;
        }

        public String getHighLevel() {
            return HighLevel;
        }

        public void setLowLevel(String LowLevel) {
            this.LowLevel = LowLevel;
        }

        public String getLowLevel() {
            return LowLevel;
        }

        public void setHeartRate(String HeartRate) {
            this.HeartRate = HeartRate;
        }

        public String getHeartRate() {
            return HeartRate;
        }

        public void setRptTime(String RptTime) {
            this.RptTime = RptTime;
        }

        public String getRptTime() {
            return RptTime;
        }
    }
}
