package com.pelvara.app.oa.hrm.model;

/**
 * Posted on the EventBus when an employee's regularization was changed, so reminder lists reload.
 */
public class RegularizationEvent {
}
