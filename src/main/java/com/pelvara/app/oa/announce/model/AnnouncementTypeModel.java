/*
 * Serializable holder for an announcement type's id, name and status, with plain getters and
 * setters; equality and hashing look only at the id.
 */
package com.pelvara.app.oa.announce.model;

import java.io.Serializable;

/**
 * 公告类型 model
 */
public class AnnouncementTypeModel implements Serializable {
    private String annTypeId;// 公告类型ID
    private String annTypeName;// 公告类型名称
    private String status;// 公告类型状态

    public String getAnnTypeId() {
        return annTypeId;
    }

    public void setAnnTypeId(String annTypeId) {
        this.annTypeId = annTypeId;
    }

    public String getAnnTypeName() {
        return annTypeName;
    }

    public void setAnnTypeName(String annTypeName) {
        this.annTypeName = annTypeName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AnnouncementTypeModel that = (AnnouncementTypeModel) o;

        // Name and status are ignored, so two instances with id "3" are equal even if their names
        // differ, and two null ids compare equal.
        return annTypeId != null ? annTypeId.equals(that.annTypeId) : that.annTypeId == null;

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null id hashes to 0, so equal objects share a hash and
        // HashSet and HashMap lookups agree with equals.
        return annTypeId != null ? annTypeId.hashCode() : 0;
    }
}
