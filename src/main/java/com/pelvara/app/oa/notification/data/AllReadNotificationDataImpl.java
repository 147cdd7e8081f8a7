/*
 * Fetches, marks and clears read notifications over REST, and hands each outcome to a
 * NotificationRequest listener. loadNotifications pages through "subject/chats/history" using a
 * limit of LIMIT_STR, an offset and a "me" flag taken from the tab; markAllRead and clearRead send
 * PUTs. Each anonymous callback only passes on the response data, the error code and message, or
 * the finish signal, so the listener's own onError and onFinish decide what the user sees. The
 * first page is read from the cache before the network, so one call can reach the listener's
 * onSuccess twice.
 */
package com.pelvara.app.oa.notification.data;

import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

public class AllReadNotificationDataImpl implements INotificationData
{
    @Override
    public void loadNotifications(int offset, String version, int tabType,
                                  int objectType, boolean reverse, final NotificationRequest<NotificationListData> listener)
    {
        // "me" is "true" only when tabType equals ME_RELATED's value 1; tabType 0 (ALL) or any
        // other number gives "false". Tagging the request with this instance lets cancelRequests
        // find it.
        GetRequest getRequest = PelvaraRestClient.getRequest("subject/chats/history").setTag(this)
                .addParam("limit", NotificationModule.LIMIT_STR)
                .addParam("offset", String.valueOf(offset))
                .addParam("me", String.valueOf(tabType == NotificationModule.NotificationTab.ME_RELATED.value()));

        // Only page one gets cache settings; a call with offset 100 (the second page at LIMIT 100)
        // always goes to the network and gets no cache callback.
        if (offset == 0)
        {
            // The key carries the me flag, so the two tabs keep separate cached first pages, e.g.
            // "subject/chats/history/read/true". It differs from HistoryNotificationFragment's keys
            // for the same request, whose cached pages are of another type.
            getRequest.setCacheKey("subject/chats/history/read/" +
                    String.valueOf(tabType == NotificationModule.NotificationTab.ME_RELATED.value()))
                    .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .setCacheTime(-1L);
        }

        getRequest.enqueue(new WbgResponseCallback<WbgResponse<NotificationListData>>()
        {

            // Cached data takes the same path as a network reply, so the listener cannot tell the
            // two apart.
            @Override
            public void onCacheSuccess(WbgResponse<NotificationListData> wbgResponse)
            {
                onSuccess(wbgResponse);
            }

            @Override
            public void onSuccess(WbgResponse<NotificationListData> wbgResponse)
            {
                listener.onSuccess(wbgResponse.data);
            }

            @Override
            public void onError(String code, String message)
            {
                // Code and message pass through unchanged; a listener that keeps
                // NotificationRequest's default onError shows the message as a toast.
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
        // Sends a PUT to "subject/chats/markallread" with no query parameters.
        // NotificationDataImpl's version instead puts the object type in the path and adds the
        // "me" flag.
        PelvaraRestClient.putRequest("subject/chats/markallread")
                .setTag(this).setTag("")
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
        // Unlike markAllRead here, this PUT sends the same "me" flag as loadNotifications, so the
        // tab choice reaches the server; for example, the ME_RELATED tab sends me=true.
        PelvaraRestClient.putRequest("subject/chats/clearallread")
                .addParam("me", String.valueOf(tabType == NotificationModule.NotificationTab.ME_RELATED.value()))
                .setTag(this)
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
        // Cancels every pending request tagged with this instance, such as a page load still in
        // flight.
        PelvaraRestClient.cancelRequests(this);
    }
}
