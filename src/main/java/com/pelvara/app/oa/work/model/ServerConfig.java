/*
 * Configuration sent by the server: a device id, app version and update details, MQTT endpoints
 * and topic, and a tip for free users. All values are public strings. Only Version adds methods
 * that turn the raw strings into a flag, non-null text or a number.
 */
package com.pelvara.app.oa.work.model;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

@DoNotStrip
public class ServerConfig {

    public Device device;
    public Version version;
    public Mqtt mqtt;  // mq服务
    public FreeUserTip free;


    public static class FreeUserTip{
        public String title;
        public String content;
        public String tipType;
    }

    public static class Mqtt {
        public String uri;
        public String sslUri;
        public String topic;
    }

    public static class Device {
        public String id;
    }

    public static class Version implements Serializable {
        public String android;

        public String apkMD5;
        public String apkSize;

        public String patchMD5;
        public String patchSize;
        public String androidUrl;
        public String patchUrl;
        public String androidText;

        public String forceUpdate;

        public String remindInterval;
        public String compatVersion;

        public boolean isForceUpgrade() {
            // Only the exact string "1" forces an upgrade; null or any other value returns false.
            return "1".equals(forceUpdate);
        }

        public String getUpgradeUrl(){
            // A null URL is returned as an empty string, so callers need no null check.
            return androidUrl != null ? androidUrl : "";
        }

        public String getUpgradeInfo() {
            // A null text is returned as an empty string, so callers need no null check.
            return androidText != null ? androidText : "";
        }

        public int getVersionCode() {
            // The version code is parsed from the android string by StringUtils.toInt; what it
            // returns for null or non-numeric text depends on that method.
            return StringUtils.toInt(android);
        }
    }

}
