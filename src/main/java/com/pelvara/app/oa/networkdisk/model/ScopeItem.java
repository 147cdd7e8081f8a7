package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Someone a recent file was sent to or came from: the id and kind ("1" a colleague, else a group
 * or department) and the name to show where the contact is not known.
 */
@JsonSerializable
public class ScopeItem implements Serializable {
    public String scopeId;
    public String scopeType;
    public String scopeName;
}
