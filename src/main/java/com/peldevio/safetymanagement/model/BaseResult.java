package com.peldevio.safetymanagement.model;

/**
 * Envelope of every server reply: code 0 is success, 2 an invalid token; count is the total of a
 * paged list.
 */
public class BaseResult<T> {

    private int code;
    private String message;
    private int count;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
