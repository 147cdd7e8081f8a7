/*
 * Holds a name and value string pair in public, mutable fields.
 */
package com.pelvara.lib.sdk.utils;

class Property {
    public String name;
    public String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
