/*
 * Holds one editor document as mapped from JSON, with plain string lists beside their UserMeta
 * lists. shadowCopy gives a copy whose lists can be edited without touching the source, and equals
 * and hashCode compare models by content. equals checks the strings, shareType, creatorInfo and
 * all four lists. hashCode uses only the scalar fields and creatorInfo, and fileId takes part in
 * neither.
 */
package com.pelvara.app.oa.graphite.model;

import android.text.TextUtils;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 该类表示用户图的所有信息
 * <p>
 * shareType表示是否共享给其他人 0:公开
 * 1:私有
 */

@DoNotStrip
@JsonSerializable
public class GraphiteEditorModel implements Serializable, Cloneable {
    private static final long serialVersionUID = -1456008494182745907L;

    public static final int SHARED_TYPE_PUBLIC = 0;
    public static final int SHARED_TYPE_PRIVATE = 1;

    public String name;
    public String tenantId;
    public String createdAt;
    public String updatedAt;
    public String creatorId;
    public List<String> collators;
    public List<String> readableUsers;
    public String type;
    public int shareType;

    /**
     * Copied by shadowCopy but ignored by equals and hashCode, so two models that differ only in
     * fileId are equal.
     */
    public String fileId;

    public UserMeta creatorInfo;
    public List<UserMeta> collatorsInfo;
    public List<UserMeta> readableUsersInfo;


    /**
     * Lists are copied into new ArrayLists, and a null list becomes an empty one. creatorInfo and
     * the UserMeta elements are shared, not duplicated.
     */
    public GraphiteEditorModel shadowCopy() {
        GraphiteEditorModel newtmp = new GraphiteEditorModel();
        newtmp.name = this.name;
        newtmp.tenantId = this.tenantId;
        newtmp.creatorId = this.creatorId;
        newtmp.createdAt = this.createdAt;
        newtmp.updatedAt = this.updatedAt;

        newtmp.collators = new ArrayList<>();
        if (null != this.collators) {
            newtmp.collators.addAll(this.collators);
        }
        // Example: a source with null collators and readableUsers ["u1"] gives a copy with
        // collators [] and its own readableUsers list holding "u1".
        newtmp.readableUsers = new ArrayList<>();
        if (null != this.readableUsers) {
            newtmp.readableUsers.addAll(this.readableUsers);
        }

        newtmp.type = this.type;
        newtmp.shareType = this.shareType;
        newtmp.fileId = this.fileId;

        // creatorInfo is shared by reference, so when equals compares the copy with its source,
        // this field passes on the identity check alone.
        newtmp.creatorInfo = this.creatorInfo;

        newtmp.collatorsInfo = new ArrayList<>();
        if (null != this.collatorsInfo) {
            newtmp.collatorsInfo.addAll(this.collatorsInfo);
        }

        newtmp.readableUsersInfo = new ArrayList<>();
        if (null != this.readableUsersInfo) {
            newtmp.readableUsersInfo.addAll(this.readableUsersInfo);
        }

        return newtmp;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode boxes shareType and maps null entries to 0. The lists are left out, so
        // models that differ only in their lists share a hash, which stays valid because equals
        // still tells them apart.
        return Arrays.hashCode(new Object[]{
                name, tenantId, createdAt, updatedAt, creatorId, type, shareType, creatorInfo
        });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class check instead of instanceof, so an instance of any subclass never equals a
        // GraphiteEditorModel.
        if (obj == null || obj.getClass() != GraphiteEditorModel.class) {
            return false;
        }
        // Strings go through TextUtils.equals, where two nulls count as equal. creatorInfo matches
        // on the same reference, both null included, or on UserMeta.equals, and the four lists go
        // through CollectionUtils.sameElements.
        return TextUtils.equals(this.name, ((GraphiteEditorModel) obj).name)
                && TextUtils.equals(this.tenantId, ((GraphiteEditorModel) obj).tenantId)
                && TextUtils.equals(this.createdAt, ((GraphiteEditorModel) obj).createdAt)
                && TextUtils.equals(this.updatedAt, ((GraphiteEditorModel) obj).updatedAt)
                && TextUtils.equals(this.creatorId, ((GraphiteEditorModel) obj).creatorId)
                && TextUtils.equals(this.type, ((GraphiteEditorModel) obj).type)
                && (creatorInfo == ((GraphiteEditorModel) obj).creatorInfo || (creatorInfo != null && creatorInfo.equals(((GraphiteEditorModel) obj).creatorInfo)))
                && this.shareType == ((GraphiteEditorModel) obj).shareType
                && CollectionUtils.sameElements(this.collators, ((GraphiteEditorModel) obj).collators)
                && CollectionUtils.sameElements(this.readableUsers, ((GraphiteEditorModel) obj).readableUsers)
                && CollectionUtils.sameElements(this.readableUsersInfo, ((GraphiteEditorModel) obj).readableUsersInfo)
                && CollectionUtils.sameElements(this.collatorsInfo, ((GraphiteEditorModel) obj).collatorsInfo);

    }
}
