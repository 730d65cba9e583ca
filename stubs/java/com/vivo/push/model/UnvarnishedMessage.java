/*
 * Stand-in for the Vivo push SDK's pass-through message, which no registry here serves: the
 * message's content.
 */
package com.vivo.push.model;

public class UnvarnishedMessage {

    private final String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
