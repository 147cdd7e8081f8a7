/*
 * Holds one hotfix status report, which HotFix.reportStatus serializes to JSON and posts to the
 * statistics endpoint. Instances are put together through the package-private builder(); its
 * setters return the builder for chaining, and build() copies every builder field into a new
 * object. State holds the integer codes used for the status field.
 */
package com.pelvara.app.oa.hotfix;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class HotFixStatistic {

    long userId;
    long tenantId;
    String version;
    /**
     * Builder-made objects overwrite this default with builder.platform, which stays null unless
     * setPlatform is called; reports carry "Android" only because HotFix sets it explicitly.
     */
    String platform = "Android";
    String deviceName;
    String appVersion;
    int status;
    String message;

    /**
     * Leaves every field at its default except platform, which stays "Android".
     */
    public HotFixStatistic(){

    }

    /**
     * Copies all eight builder fields, including nulls and zeros for setters that were never
     * called.
     */
    private HotFixStatistic(Builder builder) {
        this.userId = builder.userId;
        this.tenantId = builder.tenantId;
        this.version = builder.version;
        this.platform = builder.platform;
        this.deviceName = builder.deviceName;
        this.appVersion = builder.appVersion;
        this.status = builder.status;
        this.message = builder.message;
    }

    /**
     * Package-private, so only classes in this package can start a builder.
     */
    static Builder builder() {
        return new Builder();
    }

    public final static class Builder {

        private long userId;
        private long tenantId;
        private String version;
        private String platform;
        private String deviceName;
        private String appVersion;
        private int status;
        private String message;

        private Builder() {
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTenantId(long tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HotFixStatistic build() {
            return new HotFixStatistic(this);
        }
    }

    /**
     * Codes 0 and 1 are download outcomes reported by HotFix; 2 and 3 are install outcomes
     * reported by WbgPatchListener and WbgLoadReporter. These fields are not final, so they are
     * read at each use rather than inlined as constants.
     */
    public static class State{
        public static int downloadSucceeded  = 0;
        public static int downloadFailed     = 1;
        public static int patchSucceeded     = 2;
        public static int patchFailed        = 3;
        public static int pending        = 4;
    }
}
