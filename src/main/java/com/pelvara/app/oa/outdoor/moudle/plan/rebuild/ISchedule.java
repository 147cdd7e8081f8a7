/*
 * Holds the shared data of a schedule entry as plain fields with getters and setters. It covers
 * ids for the tenant, creator, updater and owner with their UserMeta details, the title and
 * content, start, end and alert times, the linked customer and relate record, and the notice
 * state. Because the class is Serializable, a whole entry can be put in an Intent or Bundle, but
 * that succeeds only if UserMeta, CustomerModel and RelateModel serialize too. As an abstract
 * Comparator<T>, it leaves compare to subclasses, and no field here is computed from another.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.io.Serializable;
import java.util.Comparator;

/**
 * What a schedule item (a visit plan) has in common: who made it and when, its title and content,
 * its start and end times in milliseconds, its alert, the customer and records it is linked to,
 * and dayType for the calendar (0 plain, 1 first day, 2 later day, 3 all day). Subclasses order
 * their items through compare.
 */
public abstract class ISchedule<T> implements Serializable, Comparator<T> {

    /**
     * Null until set, and equality does not use it, since the class overrides neither equals nor
     * hashCode.
     */
    private String id;
    private String title;
    private String tenantId;
    /**
     * The setter stores any long, including 0 or a value after updatedAt; nothing here checks the
     * order.
     */
    private long createdAt;
    private String createdById;
    /**
     * Set separately from createdById, so the id and its UserMeta can disagree if only one is
     * updated.
     */
    private UserMeta createdByIdInfo;
    private long updatedAt;
    private String updatedById;
    private UserMeta updatedByIdInfo;
    private String ownerId;
    private UserMeta ownerIdInfo;
    private String content;
    /**
     * No check ties endAt to startAt, so an end before the start is accepted as it is.
     */
    private long startAt;
    private long endAt;
    /**
     * Set independently of alert, and nothing here keeps the two consistent.
     */
    private long alertTime;
    private int alert;
    private String customerId;
    /**
     * Held by reference, since the setter assigns the object it is given; later changes to that
     * object show through this getter.
     */
    private CustomerModel associateCustomer;
    private RelateModel relate;
    /**
     * Stored like any other field; the class never reads the clock to fill it.
     */
    private long now;
    /**
     * A plain int with no range check, and noticedAt is not updated when this changes.
     */
    private int noticed;
    private long noticedAt;
    /**
     * The setter accepts any int, so values outside the four listed above are not rejected here.
     */
    private int dayType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(String updatedById) {
        this.updatedById = updatedById;
    }

    public UserMeta getUpdatedByIdInfo() {
        return updatedByIdInfo;
    }

    public void setUpdatedByIdInfo(UserMeta updatedByIdInfo) {
        this.updatedByIdInfo = updatedByIdInfo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public UserMeta getOwnerIdInfo() {
        return ownerIdInfo;
    }

    public void setOwnerIdInfo(UserMeta ownerIdInfo) {
        this.ownerIdInfo = ownerIdInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public CustomerModel getAssociateCustomer() {
        return associateCustomer;
    }

    public void setAssociateCustomer(CustomerModel associateCustomer) {
        this.associateCustomer = associateCustomer;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public int getNoticed() {
        return noticed;
    }

    public void setNoticed(int noticed) {
        this.noticed = noticed;
    }

    public long getNoticedAt() {
        return noticedAt;
    }

    public void setNoticedAt(long noticedAt) {
        this.noticedAt = noticedAt;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }
}
