package com.example.baoguangtiyu.model;

/**
 * One reading of a detail list: value (and the low value for blood pressure), time and status.
 */
public class TiwenModel {

    private String num;
    private String lowNum;
    private String times;
    private String status;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getLowNum() {
        return lowNum;
    }

    public void setLowNum(String lowNum) {
        this.lowNum = lowNum;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
