/*
 * Describes one editor document: text fields, collator and readable-user id lists, a type, a
 * shareType, a fileId and the matching UserMeta details. shadowCopy produces a copy whose lists
 * can be edited independently. equals and hashCode compare by field value, but fileId takes part
 * in neither, so two models that differ only in fileId count as equal.
 */
package com.pelvara.app.oa.editor.model;

import android.text.TextUtils;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DoNotStrip
@JsonSerializable
public class EditorModel implements Serializable, Cloneable {

    /**
     * A shareType value; since 0 is also an int field's default, an unset or absent shareType
     * reads as public.
     */
    public static final int SHARED_TYPE_PUBLIC = 0;
    public static final int SHARED_TYPE_PRIVATE = 1;
    private static final long serialVersionUID = -1456008494182745907L;

    public String name;
    public String tenantId;
    public String createdAt;
    public String updatedAt;
    public String creatorId;
    public List<String> collators;
    public List<String> readableUsers;
    public String type;
    public int shareType;
    public String fileId;

    // 对象信息补充说明
    public UserMeta creatorInfo;
    public List<UserMeta> collatorsInfo;
    public List<UserMeta> readableUsersInfo;

    /**
     * Each list is copied into a fresh ArrayList, empty when the source is null, so list edits on
     * the copy don't reach this model. UserMeta entries and creatorInfo are shared, not copied.
     */
    public EditorModel shadowCopy() {
        EditorModel model = new EditorModel();
        model.name = this.name;
        model.tenantId = this.tenantId;
        model.creatorId = this.creatorId;
        model.createdAt = this.createdAt;
        model.updatedAt = this.updatedAt;
        model.collators = new ArrayList<>();
        if (collators != null) {
            model.collators.addAll(this.collators);
        }
        model.readableUsers = new ArrayList<>();
        if (readableUsers != null) {
            model.readableUsers.addAll(this.readableUsers);
        }
        model.type = this.type;
        model.shareType = this.shareType;
        model.fileId = this.fileId;
        model.creatorInfo = this.creatorInfo;
        model.collatorsInfo = new ArrayList<>();
        if (collatorsInfo != null) {
            model.collatorsInfo.addAll(this.collatorsInfo);
        }
        model.readableUsersInfo = new ArrayList<>();
        if (readableUsersInfo != null) {
            model.readableUsersInfo.addAll(this.readableUsersInfo);
        }
        return model;
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, leaving out the lists and fileId, so equal
        // models always get equal hashes. Arrays.hashCode accepts null entries, and shareType is
        // boxed into the array.
        return Arrays.hashCode(new Object[]{name, tenantId, createdAt, updatedAt, creatorId, type, shareType, creatorInfo});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass never equals an EditorModel.
        if (obj == null || obj.getClass() != EditorModel.class) {
            return false;
        }
        EditorModel model = (EditorModel) obj;
        // TextUtils.equals treats two nulls as equal, and creatorInfo follows the same null rule
        // before falling back to UserMeta.equals.
        return TextUtils.equals(name, model.name)
                && TextUtils.equals(tenantId, model.tenantId)
                && TextUtils.equals(createdAt, model.createdAt)
                && TextUtils.equals(updatedAt, model.updatedAt)
                && TextUtils.equals(creatorId, model.creatorId)
                && TextUtils.equals(type, model.type)
                && (creatorInfo == model.creatorInfo || (creatorInfo != null && creatorInfo.equals(model.creatorInfo)))
                && shareType == model.shareType
                && CollectionUtils.sameElements(collators, model.collators)
                && CollectionUtils.sameElements(readableUsers, model.readableUsers)
                && CollectionUtils.sameElements(readableUsersInfo, model.readableUsersInfo)
                && CollectionUtils.sameElements(collatorsInfo, model.collatorsInfo);
    }
}
