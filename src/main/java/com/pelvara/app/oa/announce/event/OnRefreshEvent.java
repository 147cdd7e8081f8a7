package com.pelvara.app.oa.announce.event;

/**
 * Posted on the EventBus when an announcement was created, changed or deleted, so that the
 * announcement list reloads.
 */
public class OnRefreshEvent {
}
