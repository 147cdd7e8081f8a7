package com.pelvara.app.oa.app;

/**
 * Posted on EventBus when the server refused a sent message; uuid names the local message that failed.
 */
public class OnMsgError {
    public String uuid;
}
