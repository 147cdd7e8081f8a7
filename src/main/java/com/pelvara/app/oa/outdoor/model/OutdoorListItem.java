/*
 * Holds one outdoor-record row and converts it to and from AssociateData. Going out, the whole
 * item is serialized as JSON into meta, next to its id and a title stripped of <em> markers.
 * Coming back, meta is parsed into a new item, and then the id and title from the AssociateData
 * override whatever meta held. The list versions map each element in turn and turn a null list
 * into an empty one.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class OutdoorListItem implements Serializable {

    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_CREATE = 1;
    public static final int LIST_TYPE_RECEIVE = 2;
    public static final int LIST_TYPE_SCOPE = 4;

    private static final long serialVersionUID = -55222346292169077L;
    public long id;
    public long createdById;
    public UserMeta createdByIdInfo;
    public String title;
    public long createdAt;
    public int status;
    public String customer;
    public List<LabelModel> tagList;
    public String place;
    public String startToEnd;
    public int rootStatus;
    public String leaveExceptionDistance;
    public int leaveException;
    public boolean deviceAvailable = true;
    public String outdoorType;//0本地外勤   1全球外勤


    public static AssociateData convertAssociate(OutdoorListItem item) {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(item.id);
        // Requires a non-null title, or this throws NullPointerException. For example,
        // "<em>Site</em> visit" becomes "Site visit", while meta, built from the unchanged item,
        // keeps the tags.
        data.title = item.title.replace("<em>", "").replace("</em>", "");
        data.meta = Convert.toJson(item);
        return data;
    }

    public static OutdoorListItem convertAssociate(AssociateData data) {
        OutdoorListItem item = new OutdoorListItem();
        // A null argument yields a fresh item with id 0 and deviceAvailable true rather than null.
        if (data == null) {
            return item;
        }
        if (data.meta != null) {
            item = Convert.fromJson(data.meta, OutdoorListItem.class);
        }
        // data.id must parse as a decimal long, or parseLong throws NumberFormatException.
        item.id = Long.parseLong(data.id);
        item.title = data.title;
        return item;
    }

    public static List<AssociateData> convertAssociate(List<OutdoorListItem> items) {
        List<AssociateData> list = new ArrayList<>();
        if (items != null) {
            for (OutdoorListItem item : items) {
                list.add(convertAssociate(item));
            }
        }
        return list;
    }

    /**
     * It has a different name because an overload taking List<AssociateData> would erase to the
     * same signature as the list method above.
     */
    public static List<OutdoorListItem> convertAssociate2(List<AssociateData> datas) {
        List<OutdoorListItem> list = new ArrayList<>();
        if (datas != null) {
            for (AssociateData data : datas) {
                list.add(convertAssociate(data));
            }
        }
        return list;
    }

}
