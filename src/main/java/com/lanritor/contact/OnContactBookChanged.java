/*
 * Keeps one lazily created instance, returned by getInstance; the class has no other state.
 */
package com.lanritor.contact;

public class OnContactBookChanged
{
    private static OnContactBookChanged instance;

    public static OnContactBookChanged getInstance() {
        if (instance == null) {
            instance = new OnContactBookChanged();
        }
        return instance;
    }
}
