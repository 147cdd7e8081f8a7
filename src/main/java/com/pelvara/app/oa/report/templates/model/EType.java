package com.pelvara.app.oa.report.templates.model;

/**
 * The kinds of report template fields, by their type text.
 */
public enum EType {
    TEXTAREA("textarea"),
    NUMBER("number"),
    AMOUNT("amount"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    SELECT("select"),
    DATE("date"),
    DATETIME("datetime"),
    /** A type this version does not know. */
    UNKNOWN("");

    private final String type;

    EType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The kind of a type text (case ignored); UNKNOWN for null or an unknown text. */
    public static EType map(String type) {
        if (type != null) {
            for (EType eType : values()) {
                if (eType != UNKNOWN && eType.type.equalsIgnoreCase(type)) {
                    return eType;
                }
            }
        }
        return UNKNOWN;
    }
}
