// Stand-in for iFlytek MSC's com.iflytek.cloud.InitListener: told when an engine finished setting up (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
