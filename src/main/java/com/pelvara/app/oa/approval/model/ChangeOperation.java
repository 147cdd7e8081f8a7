/*
 * Holds one change entry, with its option id, name and content, an untyped data value, file lists
 * and the operator, behind getters and setters. The image and attachment setters copy into lists
 * that the object creates and owns, while every other setter stores the given value as is.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeOperation implements Serializable {

    public int getRowno() {
        return rowno;
    }

    /**
     * No method in this class assigns rowno, so getRowno returns 0 unless the field is filled when
     * the object is deserialized.
     */
    private int rowno;
    private String changeOptionId;
    /**
     * changeData is typed as Object, so callers must know what kind of value was stored and cast
     * it.
     */
    private Object changeData;
    private String changeOptionName;
    private String changeOptionContent;
    private List<CommonFileModel> images;
    private List<CommonFileModel> attachments;
    private String operator;//操作人ID

    public String getOperator() {
        return operator;
    }

    public String getChangeOptionId() {
        return changeOptionId;
    }

    public Object getChangeData() {
        return changeData;
    }

    public String getChangeOptionName() {
        return changeOptionName;
    }

    public String getChangeOptionContent() {
        return changeOptionContent;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setChangeOptionId(String changeOptionId) {
        this.changeOptionId = changeOptionId;
    }

    public void setChangeData(Object changeData) {
        this.changeData = changeData;
    }

    public void setChangeOptionName(String changeOptionName) {
        this.changeOptionName = changeOptionName;
    }

    public void setChangeOptionContent(String changeOptionContent) {
        this.changeOptionContent = changeOptionContent;
    }

    /**
     * The list is created on first use, then cleared and refilled, so later changes to the
     * caller's list do not reach it. The argument must not be null, because ArrayList.addAll(null)
     * throws. It must also not be the list that getImages returns, since clear would empty it
     * before the copy.
     */
    public void setImages(List<CommonFileModel> images) {
        if(this.images == null){
            this.images = new ArrayList<>();
        }

        this.images.clear();
        this.images.addAll(images);
    }

    /**
     * Same copy rule as setImages: the argument must not be null and must not be the list returned
     * by getAttachments.
     */
    public void setAttachments(List<CommonFileModel> attachments) {
        if(this.attachments == null){
            this.attachments = new ArrayList<>();
        }
        this.attachments.clear();
        this.attachments.addAll(attachments);
    }
}
