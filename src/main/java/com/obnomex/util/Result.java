/*
 * Holds one request's body, HTTP status, success flag and any error. Status starts at 0 and
 * success at true, so isOk, and its aliases succeeded and isValid, hold only once a status of
 * exactly 200 is set and nothing marked a failure; a 204 or 301 is not ok.
 */
package com.obnomex.util;

public class Result<T> {


    protected T body;
    protected int statusCode = 0;
    protected boolean success = true;
    protected Throwable error;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public boolean isOk() {
        return statusCode == 200 && success;
    }


    public T getBody() {
        return body;
    }

    public T getValue() {
        return body;
    }

    public boolean succeeded() {
        return isOk();
    }

    public boolean isValid() {
        return isOk();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Throwable getError() {
        return error;
    }

}
