// Stand-in for Huawei HMS's com.huawei.hms.support.api.client.PendingResult: the answer of an HMS call.
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {
    /** Blocks until the answer is there (the stand-in's answers are there at once). */
    R await();
}
