package com.peldevio.safetymanagement.model;

/**
 * One row of a session's content, cut from TrainContentResult.
 */
public class TrainContent {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
