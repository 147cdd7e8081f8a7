/*
 * Field-less marker event whose only member is the default constructor.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Fragment attach事件回调
 */

public class OnFragmentAttachEvent {
    public OnFragmentAttachEvent() {
    }
}
