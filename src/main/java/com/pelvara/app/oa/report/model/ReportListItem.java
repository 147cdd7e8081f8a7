/*
 * Serializable report list row, identified only by its id. equals and hashCode both use the id
 * alone, and toAssociate converts the row to AssociateData with id and type as strings.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ReportListItem implements Serializable {

    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_CREATE = 1; //管理
    public static final int LIST_TYPE_RECIEVE = 2; //收到的
    public static final int LIST_TYPE_SCOPE = 4; //抄送的
    private static final long serialVersionUID = 3402390344584685616L;
    public long id;
    public String title;
    public long type;
    public long createdAt;
    public long createdById;
    public UserMeta createdByIdInfo;
    public ArrayList<CommonFileModel> newAttachments;
    public String content;
    public String templateName;
    public List<LabelModel> tagList;

    /**
     * Two rows with the same id are equal whatever their other fields are.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof ReportListItem))return false;
        return ((ReportListItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves. For id 4294967297,
        // 4294967297 ^ 1 is 4294967296, which truncates to 0.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Only id, type and title carry over; numbers become their decimal strings.
     */
    public AssociateData toAssociate() {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(id);
        data.type = String.valueOf(type);
        data.title = title;
        return data;
    }
}
