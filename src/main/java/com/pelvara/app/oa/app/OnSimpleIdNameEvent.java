/*
 * Bundles a type, id and name, optionally with a leader list, predictWorkload text and creator
 * info, into a value object with public fields. The three-argument constructor leaves those extra
 * fields null.
 */
package com.pelvara.app.oa.app;

import com.lanritor.contact.UserMeta;

import java.util.ArrayList;

public class OnSimpleIdNameEvent {
    public String type;
    public String id;
    public String name;
    public ArrayList<UserMeta> leadersInfo;
    public String predictWorkload;
    public UserMeta createdByIdInfo;

    public OnSimpleIdNameEvent(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public OnSimpleIdNameEvent(String type, String id, String name, ArrayList<UserMeta> leadersInfo,
                               String predictWorkload, UserMeta createdByIdInfo) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.leadersInfo = leadersInfo;
        this.predictWorkload = predictWorkload;
        this.createdByIdInfo = createdByIdInfo;
    }
}
