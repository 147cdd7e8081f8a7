package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * Whether the user may start the field trace; when not, message says why.
 */
public class FieldAllowModel implements Serializable {

    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
