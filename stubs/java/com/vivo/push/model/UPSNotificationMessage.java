/*
 * Stand-in for the Vivo push SDK's notification message, which no registry here serves: the
 * notification's title and content.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {

    private final String title;
    private final String content;

    public UPSNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
