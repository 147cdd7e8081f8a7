/*
 * Holds three int flags, one each for comment attachments, contacts and pictures.
 */
package com.pelvara.app.oa.crm.model;

public class FollowUpPermission {
    public int isCommentAttach;
    public int isCommentContact;
    public int isCommentPic;
}
