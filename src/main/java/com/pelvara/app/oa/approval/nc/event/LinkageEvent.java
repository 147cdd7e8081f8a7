/*
 * Event carrying a key, value, extra object and enabled flag, all set at construction, plus a
 * label that is the only field with a setter.
 */
package com.pelvara.app.oa.approval.nc.event;

public class LinkageEvent {
    private boolean enabled;
    private String key;
    private String value;
    private String label;
    private Object extra;

    public LinkageEvent() {
    }

    public LinkageEvent(String key, String value, Object extra, boolean enabled) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.enabled = enabled;
    }

    /**
     * Value and label come back as an empty string instead of null, so callers can compare or
     * display them without null checks.
     */
    public String getValue() {
        return value != null ? value : "";
    }

    public String getLabel() {
        return label != null ? label: "";
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
