package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * The server's answer to stopping the field trace: result is true when the trace was closed.
 */
public class ODFieldStopResponseModel implements Serializable {

    public boolean result;
}
