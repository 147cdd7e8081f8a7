package com.pelvara.lib.account.evevtbus;

//身份验证事件
public class AuthenticationEvent {
}
