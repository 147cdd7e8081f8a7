/*
 * Listener base: subclasses handle success, errors show the message as a toast, and finishing does
 * nothing.
 */
package com.pelvara.app.oa.notification.data;

import com.pelvara.lib.sdk.utils.App;

public abstract class NotificationRequest<T>
{
    public abstract void onSuccess(T t);

    public void onError(String code, String message)
    {
        App.showToast(message);
    }

    public void onFinish()
    {

    }
}
