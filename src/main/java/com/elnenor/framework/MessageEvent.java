/*
 * Event holding one integer code; further constructor arguments are discarded.
 */
package com.elnenor.framework;

public class MessageEvent {
    private int code;

    public MessageEvent(int code, Object... args) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
