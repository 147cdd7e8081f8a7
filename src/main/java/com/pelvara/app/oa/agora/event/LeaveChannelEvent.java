package com.pelvara.app.oa.agora.event;

/**
 * 结束正在进行的课程或主持，解散频道成功
 */
public class LeaveChannelEvent {
}
