package com.pelvara.lib.account.evevtbus;

//申请事件
public class EventBusApply {
}
