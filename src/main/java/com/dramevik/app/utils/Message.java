package com.dramevik.app.utils;

/** One chat message: who sent it, its text and its time. */
public class Message {

    private final String sender;
    private final String text;
    private final String time;

    public Message(String sender, String text, String time) {
        this.sender = sender;
        this.text = text;
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
