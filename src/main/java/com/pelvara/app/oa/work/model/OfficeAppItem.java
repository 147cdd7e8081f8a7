/*
 * Describes one workbench app entry and how it is shown. Several getters fall back to a default
 * when a value is empty: the brief falls back to a text chosen by code, the display title to the
 * title, and the group values to fixed defaults. isSupported and isNotSuggest compare the entry's
 * version bounds against the fixed GRID_VERSION. Builder collects a subset of the fields and
 * copies them onto a new item; fields it lacks keep their declared defaults.
 */
package com.pelvara.app.oa.work.model;

import android.text.TextUtils;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

@DoNotStrip
public class OfficeAppItem {
    /**
     * Fixed grid version compared with each item's bounds. With a minSupportVersion of 8 the item
     * is supported; with a maxRecommendVersion of 12 it is marked not suggested.
     */
    private static final int GRID_VERSION = 10;
    private int code;
    /**
     * These empty-string defaults hold only for items not made by Builder. Builder assigns its own
     * fields, which are null when never set, so a built item can have a null title, icon, url, h5
     * or brief.
     */
    private String title = "";
    private int isNew;
    private String icon = "";
    private String brief = "";
    private String url = "";
    private String h5 = "";
    private String displayTitle;
    private String schema;
    private int useWbgSdk;
    private int isCustom;
    private long tenantId;
    private List<Long> scope = new ArrayList<>();
    private int minSupportVersion;
    private int maxRecommendVersion;
    /**
     * Builder has no setter for groupId, groupName, displayTitle, useWbgSdk or enabled, so built
     * items keep "0", "", null, 0 and 1 for these.
     */
    private String groupId = "0";
    private String groupName = "";
    //是否是单点支持应用 0 不是 1 是
    private int isSinglePoint;
    /**
     * Starts at 1. No getter reads it; it is only compared in equals.
     */
    private int enabled = 1;

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getIcon() {
        return icon;
    }

    public String getBrief() {
        // A null or empty brief falls back to the text for this item's code. For example, an empty
        // brief with code 3 returns the task_desc string.
        return TextUtils.isEmpty(brief) ? getBrief(code) : brief;
    }

    public String getUrl() {
        return url;
    }

    public String getH5() {
        return h5;
    }

    public String getSchema() {
        return schema;
    }

    public int getIsCustom() {
        return isCustom;
    }

    public long getTenantId() {
        return tenantId;
    }

    public List<Long> getScope() {
        return scope;
    }

    public boolean getUseWbgSdk() {
        // Only the value 1 means true; any other number, including 2, reads as false.
        return useWbgSdk == 1;
    }

    /**
     * Codes 1 to 16 each map to their own description resource, and Integer.MIN_VALUE maps to the
     * more-apps text. Any other code gets no_desc, read through App.getString rather than the
     * application's resources.
     */
    private String getBrief(int code) {
        switch (code) {
            case 1:
                return App.application.getResources().getString(R.string.outdoor_desc);
            case 2:
                return App.application.getResources().getString(R.string.report_desc);
            case 3:
                return App.application.getResources().getString(R.string.task_desc);
            case 4:
                return App.application.getResources().getString(R.string.crm_desc);
            case 5:
                return App.application.getResources().getString(R.string.schedule_desc);
            case 6:
                return App.application.getResources().getString(R.string.approval_desc);
            case 7:
                return App.application.getResources().getString(R.string.announcement_desc);
            case 8:
                return App.application.getResources().getString(R.string.netdisk_desc);
            case 9:
                return App.application.getResources().getString(R.string.email_desc);
            case 10:
                return App.application.getResources().getString(R.string.vote_desc);
            case 11:
                return App.application.getResources().getString(R.string.attendance_desc);
            case 12:
                return App.application.getResources().getString(R.string.project_desc);
            case 13:
                return App.application.getResources().getString(R.string.hrm_desc);
            case 14:
                return App.application.getResources().getString(R.string.didi_desc);
            case 15:
                return App.application.getResources().getString(R.string.agora_desc);
            case 16:
                return App.application.getResources().getString(R.string.meeting_assistant_desc);
            case Integer.MIN_VALUE:
                return App.application.getResources().getString(R.string.more_app_desc);
            default:
                return App.getString(R.string.no_desc);
        }
    }

    public String getDisplayTitle() {
        // Falls back to title when displayTitle is null or empty, which is always the case for
        // items made by Builder.
        return TextUtils.isEmpty(displayTitle) ? title : displayTitle;
    }

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public int getMaxRecommendVersion() {
        return maxRecommendVersion;
    }

    public String getGroupName() {
        // An empty or null group name is shown as a fixed built-in group label.
        return TextUtils.isEmpty(groupName) ? "基础应用" : groupName;
    }

    public String getGroupId() {
        // Maps a null or empty id to "0", the same value as the field default, so both cases fall
        // into one group.
        return TextUtils.isEmpty(groupId) ? "0" : groupId;
    }

    public boolean isSupported() {
        // An unset minimum is 0, so the item counts as supported. A minimum of 11 is above 10, so
        // the item is not supported.
        return GRID_VERSION >= minSupportVersion;
    }

    public boolean isNotSuggest() {
        // A zero maximum disables the check. With maxRecommendVersion 12 this returns true because
        // 10 < 12; with 10 or less it returns false.
        return (maxRecommendVersion > 0) && (GRID_VERSION < maxRecommendVersion);
    }

    public boolean isSinglePoint() {
        return isSinglePoint == 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        OfficeAppItem object = (OfficeAppItem) obj;
        // Compares the raw brief rather than getBrief(). It leaves out isNew, tenantId, scope and
        // both version bounds, so two items that differ only in those fields are equal.
        return code == object.code && TextUtils.equals(this.title, object.title) && TextUtils.equals(this.displayTitle, object.displayTitle) && TextUtils.equals(this.icon, object.icon)
                && TextUtils.equals(this.url, object.url) && TextUtils.equals(this.h5, object.h5)
                && TextUtils.equals(this.schema, object.schema) && isCustom == object.isCustom
                && TextUtils.equals(this.brief, object.brief) && enabled == object.enabled && useWbgSdk == object.useWbgSdk
                && TextUtils.equals(this.groupId, object.groupId) && TextUtils.equals(this.groupName, object.groupName)
                && isSinglePoint == object.isSinglePoint;
    }

    /**
     * Fields start at 0 or null, except scope, which starts as a new empty list. Setters can be
     * called in any order and each returns the builder for chaining.
     */
    public static class Builder {
        int code;
        String title;
        int isNew;
        String icon;
        String url;
        String schema;
        String h5;
        int isCustom;
        long tenantId;
        List<Long> scope = new ArrayList<>();
        String brief;
        private int minVersion;
        private int maxVersion;
        int isSinglePoint;

        public OfficeAppItem.Builder code(int code) {
            this.code = code;
            return this;
        }

        public OfficeAppItem.Builder title(String title) {
            this.title = title;
            return this;
        }

        public OfficeAppItem.Builder isNew(int isNew) {
            this.isNew = isNew;
            return this;
        }

        public OfficeAppItem.Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public OfficeAppItem.Builder url(String url) {
            this.url = url;
            return this;
        }

        public OfficeAppItem.Builder h5(String h5) {
            this.h5 = h5;
            return this;
        }

        public OfficeAppItem.Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public OfficeAppItem.Builder isCustom(int isCustom) {
            this.isCustom = isCustom;
            return this;
        }

        public OfficeAppItem.Builder tenantId(long tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public OfficeAppItem.Builder scope(List<Long> scope) {
            // Stores the given list reference as is. build hands that same list to the item, so
            // later changes to the list show up in the item.
            this.scope = scope;
            return this;
        }

        public OfficeAppItem.Builder brief(String brief) {
            this.brief = brief;
            return this;
        }

        public OfficeAppItem.Builder minVersion(int version) {
            this.minVersion = version;
            return this;
        }

        public OfficeAppItem.Builder maxVersion(int version) {
            this.maxVersion = version;
            return this;
        }

        public OfficeAppItem.Builder isSinglePoint(int isSinglePoint) {
            this.isSinglePoint = isSinglePoint;
            return this;
        }

        /**
         * Each call makes a new item. Items built from the same builder share one scope list, and
         * fields set after a build do not affect items already built.
         */
        public OfficeAppItem build() {
            OfficeAppItem component = new OfficeAppItem();
            component.code = code;
            component.title = title;
            component.isNew = isNew;
            component.icon = icon;
            component.url = url;
            component.h5 = h5;
            component.schema = schema;
            component.isCustom = isCustom;
            component.tenantId = tenantId;
            component.scope = scope;
            component.brief = brief;
            component.minSupportVersion = minVersion;
            component.maxRecommendVersion = maxVersion;
            component.isSinglePoint = isSinglePoint;
            return component;
        }
    }
}
