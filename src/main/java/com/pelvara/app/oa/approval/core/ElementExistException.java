package com.pelvara.app.oa.approval.core;

/**
 * Thrown when an element is added to a form that already holds an element with the same key.
 */
public class ElementExistException extends Exception {

    private final String key;

    public ElementExistException(String key) {
        super("element already exists: " + key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
