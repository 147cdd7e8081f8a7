package com.pelvara.lib.account.model;

/**
 * Which data centre serves an account, from "security/idc/&lt;username&gt;": host is the base address
 * the login is sent to.
 */
public class Idc {
    public String host;
}
