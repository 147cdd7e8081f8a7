/*
 * Declares empty nested holder classes, one per resource kind such as string, id and drawable;
 * none defines any constant.
 */
package com.lanritor.contact;

public final class R2 {
    public static final class array {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class string {
    }
}
