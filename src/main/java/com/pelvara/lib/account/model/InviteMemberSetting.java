package com.pelvara.lib.account.model;

/**
 * How colleagues are invited, from "user/settings/invitation": the text and link shared by SMS,
 * mail or WeChat, and how many join requests wait for approval (a number as text).
 */
public class InviteMemberSetting {
    private String shareTitle;
    private String shareDesc;
    private String shareMessage;
    private String shareUrl;
    private String pendingCount;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPendingCount() {
        return pendingCount;
    }
}
