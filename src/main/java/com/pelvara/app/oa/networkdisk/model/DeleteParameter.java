/*
 * Carries a parent id and two lists, folder ids and IdMeta file entries, which are serialized by
 * DeleteParameterTypeAdapter.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class DeleteParameter {
    public String parentId;
    public List<String> folderIds = new ArrayList<>();
    public List<IdMeta> files = new ArrayList<>();
}
