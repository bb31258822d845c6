/*
 * Holds one page of blood sugar readings with the same outer shape as the blood pressure bean:
 * Type and Msg at the top, then PageData with paging counters and a ListData list of readings. The
 * inner classes are not static, so a PageData or ListData can only be built through an enclosing
 * BloodSugarBean.
 */
package com.bravetro.healthmate.bean;

import java.util.List;

/**
 * 血糖实体
 */

public class BloodSugarBean {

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
         * As in the blood pressure bean, recordcount is the total and pagesize and page describe
         * this slice; all three are stored as given.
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
         * ID is an int here, unlike the long used for blood pressure records.
         */
        private int ID;
        private String CardNo;
        /**
         * The reading is held as a string and must be parsed before any numeric use.
         */
        private String Bloodsugar;
        private String RptTime;
        /**
         * Unlike the blood pressure record, status has no default, so it is null until set.
         */
        private String status;
        private String BloodState;
        /**
         * This Type belongs to each reading and is separate from the outer bean's Type field of
         * the same name.
         */
        private String Type;

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getID() {
            return ID;
        }

        public void setCardNo(String CardNo) {
            this.CardNo = CardNo;
        }

        public String getCardNo() {
            return CardNo;
        }

        public void setBloodsugar(String Bloodsugar) {
            this.Bloodsugar = Bloodsugar;
        }

        public String getBloodsugar() {
            return Bloodsugar;
        }

        public void setRptTime(String RptTime) {
            this.RptTime = RptTime;
        }

        public String getRptTime() {
            return RptTime;
        }

        public String getBloodState() {
            return BloodState;
        }

        public void setBloodState(String bloodState) {
            BloodState = bloodState;
        }
    }
}
