/*
 * Carries one request outcome from HttpInstance: a success flag and an untyped result, which
 * HttpInstance always fills with a String.
 */
package com.bravetro.healthmate.service;

/**
 * 一次请求的结果：success 为 true 时 result 是返回的正文，否则是失败说明。
 */
public class ResultBean {

    private boolean success;
    private Object result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
