package com.peldevio.safetymanagement.model;

/**
 * A session's content: type 1 is titles split by "|", type 2 lines of "title:body".
 */
public class TrainContentResult {

    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
