/*
 * Holds one draft as a Serializable, JSON-annotated record, with field groups for the different
 * work kinds: reports, announcements, tasks, schedules and shares. Most fields are plain public
 * data that callers fill and read directly. buildScope and buildAtScope take a mixed list of ids
 * and split it in two, using a contact-directory lookup. Ids that resolve to a valid user go to
 * one list and all other ids go to the other. contentType is read and written through the
 * rich-text accessors, and toString renders the whole object as JSON.
 */
package com.pelvara.app.oa.draft.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿实体
 */
@JsonSerializable
public class DraftModel implements Serializable {

    /**
     * Serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1891231698776165632L;

    public String id;
    public String title;
    public String content;
    public String workType;
    public List<CommonFileModel> attachments;
    /**
     * The draft list uses this list, not attachments, to decide whether a row shows the attachment
     * icon.
     */
    public List<CommonFileModel> newAttachments;
    public String createdById;

    /**
     * Only 1 means rich text, so any other stored value reads as plain.
     */
    public int contentType;
    public ArrayList<Long> userScope;
    public ArrayList<Long> groupScope;

    public String tags;
    public List<LabelModel> tagList;
    public RelateModel relate;

    public ArrayList<Long> principalIds;
    public String note;
    public String dueDate;
    public int priority;
    public int forbidComment;
    public String receiptRequired;

    public String startDate;
    public String loc;
    public String coordinate;

    /**
     * Kept as a string and formatted by the draft list as each row's time.
     */
    public String updatedAt;
    public String createdAt;
    public String templateId;

    public String type; //  1:日报  2:周报  3:月报,
    /**
     * When it is null or a basic template, an untitled report draft is titled from type.
     */
    public Template reportTemplateDTO;
    public List<ElementModel> templateFormattedContent;
    public ArrayList<Long> reportToIds;

    public BasicDetailModel.ElementsObject elementsObject;

    public String annTypeId;
    public String annTypeName;
    public long publicPeriodUntil;
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;

    /**
     * Epoch milliseconds; the draft list treats 0 in either field as an unset range.
     */
    public long startAt;
    public long endAt;
    public ScheduleInvited invited;
    public List<Long> notifyIds;
    public int alert;
    public long alertTime;
    public String conferenceId;
    public long repeatEnd;
    public String repeatFrequencyDetail;
    public int repeatStatus;
    public int repeatType;
    public long repeatEndAt;
    public int repeatFrequency;
    public String repeatExclude;
    public String reportDate;
    public ParentId parent;
    public String chamberId;

    /**
     * @param userIds 所有人
     */
    public void buildScope(@Nullable List<Long> userIds) {
        // A null or empty input leaves both scope lists as they were. Otherwise both lists are
        // replaced by new ones, so earlier contents are dropped, not merged.
        if (userIds != null && !userIds.isEmpty()) {
            this.userScope = new ArrayList<>();
            this.groupScope = new ArrayList<>();
            for (long userId : userIds) {
                // Each id is looked up in the contact directory. An id that is not a valid user,
                // such as an unknown id, goes to groupScope.
                if (UserObj.isValidUser(ContactDoc.getInstance().getUser(userId))) {
                    this.userScope.add(userId);
                } else {
                    this.groupScope.add(userId);
                }
            }
        }
    }

    /**
     * @param userIds @人员
     */
    public void buildAtScope(List<Long> userIds) {
        // Follows the same split as buildScope but fills atUser and atGroup. A null or empty input
        // again leaves the previous lists untouched.
        if (userIds != null && !userIds.isEmpty()) {
            this.atUser = new ArrayList<>();
            this.atGroup = new ArrayList<>();
            for (long userId : userIds) {
                if (UserObj.isValidUser(ContactDoc.getInstance().getUser(userId))) {
                    this.atUser.add(userId);
                } else {
                    this.atGroup.add(userId);
                }
            }
        }
    }

    /**
     * @return 是否是富文本
     */
    public boolean isRichText() {
        return contentType == 1;
    }

    public void setRichText(boolean isRichText) {
        // Writes only 0 or 1, so a value set through this method always round-trips through
        // isRichText.
        this.contentType = isRichText ? 1 : 0;
    }

    @Override
    public String toString() {
        // Every public field goes into the output, which makes this a full JSON dump of the draft,
        // not a short label.
        return Convert.toJson(this);
    }
}
