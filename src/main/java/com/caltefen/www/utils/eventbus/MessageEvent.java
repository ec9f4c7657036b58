/*
 * Immutable EventBus payload that pairs a message code with its content; only the code has a
 * getter.
 */
package com.caltefen.www.utils.eventbus;

/**
 * An EventBus message: a code from MessageType and its content.
 */
public class MessageEvent {

    private final String message;
    private final String content;

    public MessageEvent(String message, String content) {
        this.message = message;
        this.content = content;
    }

    public String getMessage() {
        return message;
    }
}
