/*
 * Serializable per-company server settings, which Account restores from SecurePref and reads for
 * hosts, feature switches and the HZUID. Field initializers set crmEnabled and mailEnabled to true
 * and agoraEnabled to false; ProductVersionConfig reads disabledFeatures.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

public class AppSetting implements Serializable {
    public boolean openemail;
    public String host;
    public String fileUri; //静态资源（任何人都可以访问的文件bootfile、用户头像、默认背景图等）
    public String qiniuUri; //群组封面图片
    public String upMaster;// 上传
    public boolean crmEnabled = true;
    public String marketingUrl;
    public String siriHost;
    public boolean subAccess;
    public String docViewHost;
    public String[] disabledFeatures;
    public String HZUID;
    public String mqttUri;
    public String sslMqttUri;
    public String sslHttpApi;
    public String upBackup;
    public String mqttTopic;
    public boolean reviewEnabled;
    public String mobileUrl;
    public String sdkUrl;
    public boolean agoraEnabled = false;
    public boolean safeWaterMark;
    public String mailBaseUrl;
    public String kaoqinHost;

    /**
     * 邮箱屏蔽开关.
     */
    public boolean mailEnabled = true;
}
