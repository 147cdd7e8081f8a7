/*
 * Plain holder for the copy or move response: the target to, a hasDuplicate flag kept as text, and
 * a list of per-file pairs of an existing entry and the moved or copied one. The fields are public
 * so the adapters fill them directly.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 复制移动后返回的json数据
 */
@JsonSerializable
public class BaseFileOperationResponse implements Serializable {

    public String to;
    public String hasDuplicate;
    public List<FilesEntity> files;

    @JsonSerializable
    public static class FilesEntity {

        public ExistEntity exist;

        public ToMoveOrCopyEntity toMoveOrCopy;

        @JsonSerializable
        public static class ExistEntity {
            public String name;
            public int length;
            public String createdAt;
        }

        @JsonSerializable
        public static class ToMoveOrCopyEntity {
            public String id;
            public String name;
            public int length;
            public String createdAt;
        }
    }
}
