/*
 * Holds a full mail as the detail view needs it: body, sender, recipient, copy and blind-copy
 * lists, send time and attachment data, all filled once by formJson. Names and addresses arrive as
 * separate JSON arrays and are stored as parallel string arrays, which getToContacts,
 * getCcContacts and getBccContacts pair up into PersonalContact objects. Attachment ids, names,
 * urls and sizes are also kept as separate arrays read by the same index. Equality and hashing use
 * emailIdentity alone.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.app.oa.mail.util.Utils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class EmailDetailInfo implements Serializable {
    private String emailIdentity;
    private String subject;
    private String mailContent;
    private String fromName;
    private String fromAddr;
    /**
     * Parallel to toAddrs, so index i of each describes the same recipient; the cc and bcc pairs
     * below follow the same rule.
     */
    private String[] toNames;
    private String[] toAddrs;
    private String[] ccNames;
    private String[] ccAddrs;
    private String[] bccNames;
    private String[] bccAddrs;
    private String sender;
    private String realSender;
    private String sendDateStr;
    private int attachCount;
    /**
     * attachIds, attachNames, attachSizeStrs, attachSizes and attachUrls come from separate JSON
     * arrays and are read together by index; their lengths come straight from the JSON.
     */
    private String[] attachIds;
    private String[] attachNames;
    /**
     * Display sizes as text, from the attachSizes key, while attachSizes holds byte counts from
     * attachByteSizes.
     */
    private String[] attachSizeStrs;
    /**
     * Filled from the upfiles key.
     */
    private String[] imgIds;
    private long[] attachSizes;
    private String[] attachUrls;
    /**
     * Taken as is from sendDateLong, with no scaling, unlike EmailAbstract's times, which are
     * multiplied by 1000.
     */
    private long sendTime;
    /**
     * True only when the blind key equals 1.
     */
    private boolean isBlind;
    private int folderId;

    /**
     * If either array is null the list is empty; otherwise pairs are built up to the shorter
     * length, so 3 names and 2 addresses give 2 contacts and the third name is dropped.
     */
    public ArrayList<PersonalContact> getToContacts()  {
        ArrayList<PersonalContact> contacts = new ArrayList<>();
        if (null == toNames || null == toAddrs) {
            return contacts;
        }

        for (int i = 0;i < Math.min(toAddrs.length, toNames.length);i++) {
            contacts.add(new PersonalContact(toNames[i], toAddrs[i]));
        }
        return contacts;
    }

    /**
     * Same pairing as getToContacts, over ccNames and ccAddrs.
     */
    public ArrayList<PersonalContact> getCcContacts()  {
        ArrayList<PersonalContact> contacts = new ArrayList<>();
        if (null == ccNames || null == ccAddrs) {
            return contacts;
        }

        for (int i = 0;i < Math.min(ccAddrs.length, ccNames.length);i++) {
            contacts.add(new PersonalContact(ccNames[i], ccAddrs[i]));
        }
        return contacts;
    }

    /**
     * Same pairing as getToContacts, over bccNames and bccAddrs.
     */
    public ArrayList<PersonalContact> getBccContacts()  {
        ArrayList<PersonalContact> contacts = new ArrayList<>();
        if (null == bccNames || null == bccAddrs) {
            return contacts;
        }

        for (int i = 0;i < Math.min(bccAddrs.length, bccNames.length);i++) {
            contacts.add(new PersonalContact(bccNames[i], bccAddrs[i]));
        }
        return contacts;

    }

    public boolean isBlind() {
        return isBlind;
    }

    public String getEmailIdentity() {
        return emailIdentity;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this object; the
     * same holds for the other array getters.
     */
    public String[] getToNames() {
        return toNames;
    }

    public String[] getToAddrs() {
        return toAddrs;
    }

    public String[] getCcNames() {
        return ccNames;
    }

    public String[] getCcAddrs() {
        return ccAddrs;
    }

    public String[] getBccNames() {
        return bccNames;
    }

    public String[] getBccAddrs() {
        return bccAddrs;
    }

    public String getSender() {
        return sender;
    }

    public String getRealSender() {
        return realSender;
    }

    public String getSendDateStr() {
        return sendDateStr;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public String[] getAttachIds() {
        return attachIds;
    }

    public String[] getAttachNames() {
        return attachNames;
    }

    public String[] getAttachSizeStrs() {
        return attachSizeStrs;
    }

    public long[] getAttachSizes() {
        return attachSizes;
    }

    public String[] getAttachUrls() {
        return attachUrls;
    }

    public String[] getImgIds() {
        return imgIds;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * Each array field goes through Utils.toStringArray or Utils.toLongArray, and the contact
     * getters treat a null array as empty.
     */
    public static EmailDetailInfo formJson(JSONObject jsonObject) {
        EmailDetailInfo emailDetailInfo = new EmailDetailInfo();
        emailDetailInfo.emailIdentity = JsonHelp.getString(jsonObject, "emailIdentity");
        emailDetailInfo.folderId = JsonHelp.getInt(jsonObject, "folderId");
        emailDetailInfo.subject = JsonHelp.getString(jsonObject, "subject");
        emailDetailInfo.mailContent = JsonHelp.getString(jsonObject, "mailContent");
        emailDetailInfo.fromName = JsonHelp.getString(jsonObject, "fromName");
        // The address comes from the from key and the name from fromName; the detail keys differ
        // from EmailAbstract's, for example folderId here versus dirid there.
        emailDetailInfo.fromAddr = JsonHelp.getString(jsonObject, "from");
        emailDetailInfo.toNames = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"toName"));
        emailDetailInfo.toAddrs = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"to"));
        emailDetailInfo.ccNames = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"ccName"));
        emailDetailInfo.ccAddrs = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"cc"));
        emailDetailInfo.bccNames = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"bccName"));
        emailDetailInfo.bccAddrs = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"bcc"));

        emailDetailInfo.sender = JsonHelp.getString(jsonObject, "sender");
        emailDetailInfo.sendDateStr = JsonHelp.getString(jsonObject, "sendDateStr");
        emailDetailInfo.sendTime = JsonHelp.getLong(jsonObject, "sendDateLong");
        emailDetailInfo.realSender = JsonHelp.getString(jsonObject, "realSender");
        emailDetailInfo.attachCount = JsonHelp.getInt(jsonObject, "attachCount");
        emailDetailInfo.attachIds = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"attachFileIds"));
        emailDetailInfo.attachNames = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"attachNames"));
        emailDetailInfo.attachUrls = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"urls"));
        emailDetailInfo.attachSizeStrs = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"attachSizes"));
        emailDetailInfo.attachSizes = Utils.toLongArray(JsonHelp.getJSONArray(jsonObject,"attachByteSizes"));

        emailDetailInfo.imgIds = Utils.toStringArray(JsonHelp.getJSONArray(jsonObject,"upfiles"));
        emailDetailInfo.isBlind = JsonHelp.getInt(jsonObject, "blind") == 1;
        return emailDetailInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmailDetailInfo)) {
            return false;
        }
        EmailDetailInfo o2 = (EmailDetailInfo)o;
        // Compares by emailIdentity only, matching hashCode.
        return o2.getEmailIdentity().equals(getEmailIdentity());
    }

    @Override
    public int hashCode() {
        return emailIdentity == null ? 0 : emailIdentity.hashCode();
    }
}
