package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * The server's plain yes/no answer to a change: result is true when it was done.
 */
public class RequestResultModel implements Serializable {

    public boolean result;
}
