package com.pelvara.app.oa.projects.event;

/**
 * 合同创建完成事件
 */

public class OnFinishContractCreatEvent {
}
