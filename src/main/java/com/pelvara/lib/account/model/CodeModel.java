package com.pelvara.lib.account.model;

import java.io.Serializable;

/**
 * State of an image code; lockMsg and lockTime go with locked.
 */
public class CodeModel implements Serializable {
    public String base;//	验证码图片		buffer
    public String uuid;//	uuid		uuid
    public int count;// 错误次数		int
    public int status;// 状态码		int
    public boolean locked;// 是否锁定		boolean
    public String lockMsg;// 锁定提示		string
    public int lockTime;// 锁定时间		long	秒
}
