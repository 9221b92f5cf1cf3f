package com.lorbedor.test.event;

/**
 * A push notification was opened; content holds its extras.
 */
public class PushClickEvent {
    private final String content;

    public PushClickEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
