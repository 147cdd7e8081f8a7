/*
 * Loads, marks and clears notifications for one object type over REST, and hands each outcome to a
 * NotificationRequest listener. loadNotifications uses reverse to choose between an unread
 * endpoint and a paged "subject/chats/types" listing; markAllRead and clearRead put the object
 * type into the URL path. isMeRelated supplies the "me" flag for all three requests, and each
 * callback only passes on the data, the error code and message, or the finish signal. No cache
 * mode is set, and both GET forms add a timestamp parameter so that repeated loads produce
 * different URLs.
 */
package com.pelvara.app.oa.notification.data;

import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.Map;

public class NotificationDataImpl implements INotificationData
{
    @Override
    public void loadNotifications(int offset, String version, int tabType,
                                  int objectType, boolean reverse, final NotificationRequest<NotificationListData> listener)
    {
        // Whichever branch runs fills this map, which is then handed to addParams in one step;
        // ArrayMap keeps small maps compact.
        Map<String, String> params = new ArrayMap<>();
        String subUrl;
        // The unread branch sends version, limit, "me" and noCache but no offset, so paging by
        // offset applies only to the typed listing below.
        if (reverse)
        {
            subUrl = String.format("subject/chats/unread/web/%1$s", NotificationUtils.getObjectType(objectType));
            params.put("version", version);
            params.put("limit", NotificationModule.LIMIT_STR);
            params.put("me", String.valueOf(isMeRelated(tabType)));
            // The current time in milliseconds makes the query string differ on every call. For
            // example, two loads 1500 ms apart carry noCache values that differ by 1500, so an
            // HTTP cache keyed on the URL cannot match an earlier reply.
            params.put("noCache", String.valueOf(System.currentTimeMillis()));
        } else
        {
            subUrl = "subject/chats/types";
            params.put("types", NotificationUtils.getObjectTypeQuery(objectType));
            params.put("noCache", String.valueOf(System.currentTimeMillis()));
            params.put("limit", NotificationModule.LIMIT_STR);
            params.put("offset", String.valueOf(offset));
            params.put("version", version);
            params.put("me", String.valueOf(isMeRelated(tabType)));
        }
        // Tagging the request with this instance lets cancelRequests cancel the load.
        GetRequest getRequest = PelvaraRestClient.getRequest(subUrl)
                .addParams(params)
                .setTag(this);

        getRequest.enqueue(new WbgResponseCallback<WbgResponse<NotificationListData>>()
        {

            @Override
            public void onSuccess(WbgResponse<NotificationListData> wbgResponse)
            {
                listener.onSuccess(wbgResponse.data);
            }

            @Override
            public void onError(String code, String message)
            {
                listener.onError(code, message);
            }

            @Override
            public void onFinish()
            {
                listener.onFinish();
            }
        });
    }

    @Override
    public void markAllRead(int tabType, int objectType, final NotificationRequest<Object> listener)
    {
        // The path ends with NotificationUtils.getObjectType(objectType), and the "me" flag comes
        // from the same isMeRelated check used for loading.
        PelvaraRestClient.putRequest(
                String.format("subject/chats/markallread/%1$s", NotificationUtils.getObjectType(objectType)))
                .addParam("me", String.valueOf(isMeRelated(tabType)))
                .setTag("")
                .enqueue(new WbgResponseCallback<WbgResponse<Object>>()
                {

                    @Override
                    public void onSuccess(WbgResponse<Object> wbgResponse)
                    {
                        listener.onSuccess(wbgResponse.data);
                    }

                    @Override
                    public void onError(String code, String message)
                    {
                        listener.onError(code, message);
                    }

                    @Override
                    public void onFinish()
                    {
                        listener.onFinish();
                    }
                });
    }

    @Override
    public void clearRead(int tabType, int objectType, final NotificationRequest<String> listener)
    {
        // Same shape as markAllRead, but against "subject/chats/clearread/" followed by the object
        // type.
        PelvaraRestClient.putRequest(
                String.format("subject/chats/clearread/%1$s", NotificationUtils.getObjectType(objectType)))
                .addParam("me", String.valueOf(isMeRelated(tabType)))
                .setTag("")
                .enqueue(new WbgResponseCallback<WbgResponse<String>>()
                {

                    @Override
                    public void onSuccess(WbgResponse<String> wbgResponse)
                    {
                        listener.onSuccess(wbgResponse.data);
                    }

                    @Override
                    public void onError(String code, String message)
                    {
                        listener.onError(code, message);
                    }

                    @Override
                    public void onFinish()
                    {
                        listener.onFinish();
                    }
                });
    }

    @Override
    public void cancelRequests()
    {
        PelvaraRestClient.cancelRequests(this);
    }

    /**
     * True only for ME_RELATED's value 1; ALL's 0 and any unknown number, such as 7, give false.
     */
    private boolean isMeRelated(int tabType)
    {
        return tabType == NotificationModule.NotificationTab.ME_RELATED.value();
    }
}
