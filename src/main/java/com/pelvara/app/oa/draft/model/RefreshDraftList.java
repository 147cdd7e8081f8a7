package com.pelvara.app.oa.draft.model;

/**
 * Posted on EventBus when a draft was saved or deleted, so the draft box reloads its list.
 */
public class RefreshDraftList {
}
