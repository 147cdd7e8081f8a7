package com.pelvara.app.oa.approval.core;

/**
 * Thrown when a form is asked for an element by a key it does not hold.
 */
public class ElementNotExistException extends Exception {

    private final String key;

    public ElementNotExistException(String key) {
        super("no element with key: " + key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
