package com.haibin.calendarviewproject;

/**
 * One row of the sports list: the text shown.
 */
public class Article {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
