package com.pelvara.app.oa.outdoor.moudle.fieldlocation.event;

/**
 * Function: 本地状态
 */

public class FieldStatusEvent {
}
