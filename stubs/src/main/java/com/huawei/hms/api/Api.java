// Stand-in for Huawei HMS's com.huawei.hms.api.Api (names an HMS service a HuaweiApiClient connects to).
package com.huawei.hms.api;

public class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
