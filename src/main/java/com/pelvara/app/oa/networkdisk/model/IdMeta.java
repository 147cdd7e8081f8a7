/*
 * Id payload holding a file id and an editable flag. from copies the id and takes editable only
 * from a NetDiskFileModel, otherwise false.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class IdMeta {
    String id;
    boolean editable;

    public static IdMeta from(CommonFileModel fileModel) {
        IdMeta idMeta = new IdMeta();
        idMeta.id = fileModel.id;
        idMeta.editable = fileModel instanceof NetDiskFileModel && ((NetDiskFileModel) fileModel).editable;
        return idMeta;
    }

}
