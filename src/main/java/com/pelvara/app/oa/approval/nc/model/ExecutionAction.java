/*
 * Named action with string parameters; the name reads as "" when unset, and getParams lazily
 * creates and keeps an empty map so callers can put entries directly.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.HashMap;
import java.util.Map;

public class ExecutionAction {
    private String name;
    private Map<String, String> params;

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
