/*
 * Extends BaseFileOperationResponse with a list of folder entries. Each entry holds two nested
 * entities, exist and toMoveOrCopy, which share the same four string fields.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CopyFilesResponseModel extends BaseFileOperationResponse {

    /**
     * This field is null until set, unlike the preset lists in DeleteParameter, and the adapter
     * omits it from JSON while it is null.
     */
    public List<FoldersEntity> folders;

    @JsonSerializable
    public static class FoldersEntity {
        public ToMoveOrCopyEntity toMoveOrCopy;
        public ExistEntity exist;

        @JsonSerializable
        public static class ToMoveOrCopyEntity {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }

        @JsonSerializable
        public static class ExistEntity {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }
    }
}
