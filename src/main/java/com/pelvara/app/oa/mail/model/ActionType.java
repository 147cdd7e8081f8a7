package com.pelvara.app.oa.mail.model;

/**
 * What the mail editor is opened for: a new mail, a reply (to the sender or to all), a forward, or
 * a saved draft.
 */
public enum ActionType {
    CREATE,
    REPLY,
    REPLY_ALL,
    FORWARD,
    EDIT_DRAFT
}
