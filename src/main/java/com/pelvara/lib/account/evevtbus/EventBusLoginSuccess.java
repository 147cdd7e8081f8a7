package com.pelvara.lib.account.evevtbus;

//用户登陆成功事件
public class EventBusLoginSuccess {
}
