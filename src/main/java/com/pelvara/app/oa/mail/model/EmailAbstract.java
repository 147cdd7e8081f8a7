/*
 * Holds the summary of one mail as shown in a list, parsed from server JSON whose keys differ from
 * the field names, such as dirid for the folder and att_number for the attachment count.
 * fromJsonArray turns an array into a list and skips null entries. Equality and hashing rest on
 * eid alone, so two summaries of the same mail compare equal whatever their other fields hold.
 * Most fields are only read after parsing, but a few setters let callers change read state,
 * folder, mark, subject, time and recipient name locally.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAbstract implements Serializable {
    /**
     * The readStatus value for a read mail; EmailListAdapter hides the unread dot only for this
     * value.
     */
    public static final int STATUS_READ_READED = 1;
    private String eid;
    private int readStatus;
    private int replyStatus;
    private int folderId;
    private int markFlag;
    private int attachNum;
    private String subject;
    private String from;
    private String fromName;
    private String to;
    private String toName;
    private int priority;
    /**
     * Milliseconds: fromJson multiplies the create_time value by 1000, so 1500000000 becomes
     * 1500000000000.
     */
    private long createTime;
    /**
     * Scaled by 1000 from mail_date in the same way as createTime.
     */
    private long mailHeadDate;
    private String mailDateStr;
    private String createTimeStr;

    public static EmailAbstract fromJson(final JSONObject jsonObject) {
        EmailAbstract emailAbstract = new EmailAbstract();
        emailAbstract.eid = JsonHelp.getString(jsonObject, "eid");
        emailAbstract.from = JsonHelp.getString(jsonObject, "from");
        emailAbstract.fromName = JsonHelp.getString(jsonObject, "fromName");
        emailAbstract.to = JsonHelp.getString(jsonObject, "to");
        emailAbstract.toName = JsonHelp.getString(jsonObject, "toName");
        emailAbstract.subject = JsonHelp.getString(jsonObject, "subject");
        // dirid fills folderId; status is the read status and stat the reply status, which are two
        // different keys.
        emailAbstract.folderId = JsonHelp.getInt(jsonObject, "dirid");
        emailAbstract.attachNum = JsonHelp.getInt(jsonObject, "att_number");
        emailAbstract.readStatus = JsonHelp.getInt(jsonObject, "status");
        emailAbstract.replyStatus = JsonHelp.getInt(jsonObject, "stat");
        emailAbstract.markFlag = JsonHelp.getInt(jsonObject, "flag");
        emailAbstract.createTime = 1000 * JsonHelp.getLong(jsonObject, "create_time");
        emailAbstract.createTimeStr = JsonHelp.getString(jsonObject, "createTimeStr");
        emailAbstract.mailDateStr = JsonHelp.getString(jsonObject, "mailDateStr");
        emailAbstract.mailHeadDate = 1000 * JsonHelp.getLong(jsonObject, "mail_date");
        emailAbstract.priority = JsonHelp.getInt(jsonObject, "priority");
        return emailAbstract;
    }

    public static ArrayList<EmailAbstract> fromJsonArray(JSONArray jsonArray) {
        ArrayList<EmailAbstract> emailAbstracts = new ArrayList<>();
        if (null != jsonArray) {
            // The try wraps the whole loop, so a JSONException on one element stops parsing there;
            // the summaries parsed before it are still returned, and the error is only logged.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Null slots are skipped, so the result can be shorter than the array.
                    if (!jsonArray.isNull(i)) {
                        emailAbstracts.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                PelvaraLog.error(EmailAbstract.class.getName(), e.toString());
            }
        }
        return emailAbstracts;
    }

    public String getFromAddr() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public String getTo() {
        return to;
    }

    public String getToName() {
        return toName;
    }

    public String getSubject() {
        return subject;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getAttachNum() {
        return attachNum;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public int getMarkFlag() {
        return markFlag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getMailDateStr() {
        return mailDateStr;
    }

    public long getMailHeadDate() {
        return mailHeadDate;
    }

    public int getPriority() {
        return priority;
    }

    public String getEid() {
        return eid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setMarkFlag(int markFlag) {
        this.markFlag = markFlag;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmailAbstract)) {
            return false;
        }
        EmailAbstract o2 = (EmailAbstract)o;
        // Two instances with equal eid are equal even if folder or status differ, which matches
        // hashCode below.
        return o2.eid.equals(this.eid);
    }

    @Override
    public int hashCode() {
        // A null eid hashes to 0.
        return eid == null ? 0 : eid.hashCode();
    }
}
