/*
 * Callback base: only onSuccess is required, while onError toasts errorMsg by default and onFinish
 * does nothing.
 */
package com.pelvara.app.oa.projects.contract.net;

import com.pelvara.lib.sdk.utils.App;

public abstract class IResponseData<T> {
    public abstract void onSuccess(T data);

    public void onError(String errorCode, String errorMsg) {
        App.showToast(errorMsg);
    }

    public void onFinish() {
    }
}
