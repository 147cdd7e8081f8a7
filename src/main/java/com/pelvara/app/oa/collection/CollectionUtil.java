/*
 * Builds and sends "favorite" requests for chat messages, work items and web links. Each public
 * collect method fills a fresh CollectionModel with a type code and the fields for that kind,
 * serializes it with Convert.toJson, and posts it through executeCollection to "favorites".
 * collectMorePic instead gathers many image models into a JSON array under "favoriteList" and
 * posts it to "favorites/batch". An optional view is shown during a request and hidden in
 * onFinish. Success shows a centred custom toast, and an error shows the server message.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.collection.model.CollectionLinksObject;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.CollectionMsgObject;
import com.pelvara.app.oa.collection.model.CollectionWorkObject;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionUtil {

    /**
     * Codes sent as favoriteObjectType strings; collectRAP takes its code from the caller instead.
     */
    private static final String COLLECTION_OUTDOOR     = "106"; //外勤收藏
    private static final String COLLECTION_TASK        = "103"; //任务收藏
    private static final String COLLECTION_IMTEXT      = "108"; //IM文字收藏
    private static final String COLLECTION_IMAUDIO     = "109"; //IM语音收藏
    private static final String COLLECTION_PICTURE     = "110"; //IM图片收藏
    private static final String COLLECTION_ATTACHEMENT = "111"; //IM文件收藏
    private static final String COLLECTION_LINKS       = "112"; //链接收藏
    private static final String COLLECTION_MSGCARD     = "113"; //消息卡片收藏
    private static final String COLLECTION_POSITION    = "114"; //位置收藏

    /**
     * 收藏接口调用
     *
     * @param args
     */
    private static void executeCollection(final Context context, @NonNull String args,
                                          final View view) {
        // Logs the calling context's class name at error level.
        PelvaraLog.error("- excuteCollection -> ", context.getClass().getName());
        // The view is an optional loading indicator: shown here and hidden again in onFinish.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // The serialized model is sent as the request body of a POST to the "favorites" path.
        PelvaraRestClient.post(context, "favorites", null, args, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast toast = Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                // The toast's own text view is replaced by the inflated layout, then centred on
                // screen.
                View layout = LayoutInflater.from(context).inflate(R.layout.layout_collection_toast, null);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onError(String code, String msg) {
                // The server message is shown as is; the code is not used.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 批量收藏
     *
     * @param context
     * @param args
     * @param view
     */
    private static void executeCollections(final Context context, @NonNull String args,
                                           final View view) {
        PelvaraLog.error("- excuteCollection -> ", context.getClass().getName());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // Same handling as executeCollection, but the body is the batch object posted to
        // "favorites/batch".
        PelvaraRestClient.post(context, "favorites/batch", null, args, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast toast = Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                View layout = LayoutInflater.from(context).inflate(R.layout.layout_collection_toast, null);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onError(String code, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 网页收藏
     *
     * @param context
     * @param view
     * @param title
     * @param linkUrl
     */
    public static void collectWebPage(final Context context, final View view, String title, String linkUrl) {
        // A web link has no favoriteObjectId; the current user is recorded as creator, and only
        // the URL and title are sent.
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_LINKS;
        model.objectCreatedById = Account.getInstance().getUserId();
        model.linksObject = new CollectionLinksObject();
        model.linksObject.url = linkUrl;
        model.linksObject.title = title;
        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * 工作对象收藏
     *
     * @param context              上下文
     * @param view                 数据加载view
     * @param favoriteObjectType   原始收藏对象的类型
     * @param favoriteObjectId     原始收藏对象的id
     * @param objectCreatedById    原始收藏对象创建者id
     * @param title                标题
     * @param content              内容
     * @param mediaObjectIds       附件对象的id集合
     * @param newFiles             附件对象的file集合
     */
    public static void collectRAP(final Context context, final View view, String favoriteObjectType, String favoriteObjectId, String objectCreatedById,
                                  String title, String content, String[] mediaObjectIds, List<CommonFileModel> newFiles) {
        // The caller supplies the type code; attachments go both as existing ids and as new file
        // models.
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = favoriteObjectType;
        model.favoriteObjectId = favoriteObjectId;
        model.objectCreatedById = objectCreatedById;
        model.favoriteWorkObject = new CollectionWorkObject();
        model.favoriteWorkObject.title = title;
        model.favoriteWorkObject.content = content;
        model.favoriteWorkObject.attachments = mediaObjectIds;
        model.favoriteWorkObject.newAttachments = newFiles;
        executeCollection(context, Convert.toJson(model), view);
    }


    /**
     * 外勤收藏
     *
     * @param context
     * @param view
     * @param favoriteObjectId  原始收藏对象的id
     * @param objectCreatedById 原始收藏对象创建者的id
     * @param title             标题
     * @param place             签到地址
     * @param poi               标记位置
     * @param mediaObjectIds    附件id列表
     * @param endAt             结束签退的时间
     */
    public static void collectOutdoor(final Context context, final View view, String favoriteObjectId, String objectCreatedById,
                                      String title, String place, String poi, String endAt, String[] mediaObjectIds, List<CommonFileModel> newFiles) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_OUTDOOR;
        model.favoriteObjectId = favoriteObjectId;
        model.objectCreatedById = objectCreatedById;
        model.favoriteWorkObject = new CollectionWorkObject();
        model.favoriteWorkObject.title = title;
        model.favoriteWorkObject.place = place;
        model.favoriteWorkObject.poi = poi;
        model.favoriteWorkObject.attachments = mediaObjectIds;
        model.favoriteWorkObject.newAttachments = newFiles;
        // An empty or "0" endAt leaves the field unset in the JSON.
        if (!TextUtils.isEmpty(endAt) && !"0".equals(endAt)) {
            model.favoriteWorkObject.endAt = endAt;
        }
        executeCollection(context, Convert.toJson(model), view);
    }

    public static void collectTask(final Context context, final View view, String favoriteObjectId, String objectCreatedById,
                                   String content, String[] principalIds, String dueDate) {

        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_TASK;
        model.favoriteObjectId = favoriteObjectId;
        model.objectCreatedById = objectCreatedById;
        model.favoriteWorkObject = new CollectionWorkObject();
        // The task content is stored in the title field, and no content field is set.
        model.favoriteWorkObject.title = content;
        model.favoriteWorkObject.dueDate = dueDate;
        model.favoriteWorkObject.principalIds = principalIds;
        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * IM文字收藏
     *
     * @param context
     * @param view
     * @param id
     * @param sourceId
     * @param text
     */
    public static void collectTextMessage(final Context context, final View view, String id, String sourceId, String text) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_IMTEXT;
        model.favoriteObjectId = id;
        model.objectCreatedById = sourceId;
        model.msgObject = new CollectionMsgObject();
        model.msgObject.text = text;
        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * 图片收藏
     *
     * @param context
     * @param view
     * @param id
     * @param sourceId
     * @param url
     * @param width
     * @param height
     * @param length
     */
    public static void collectPicMessage(final Context context, final View view, String id, String sourceId, String url,
                                         String width, String height, String length, String imId) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_PICTURE;
        model.favoriteObjectId = id;
        model.objectCreatedById = sourceId;
        model.msgObject = new CollectionMsgObject();
        model.msgObject.width = width;
        model.msgObject.height = height;
        model.msgObject.length = length;
        model.msgObject.url = url;
        // A non-empty imId wins; otherwise the text after the last '/' is used, so "a/b/c.jpg"
        // gives "c.jpg". A URL without '/' gives itself, because lastIndexOf returns -1 and +1
        // makes 0.
        if (!TextUtils.isEmpty(imId)) {
            model.msgObject.id = imId;
        } else {
            model.msgObject.id = url.substring(url.lastIndexOf("/") + 1);
        }

        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * 图片对象页面收藏
     *
     * @param context
     * @param url
     * @param width
     * @param height
     * @param length
     */
    public static void collectPicPreview(final Context context, final String url,
                                         final String width, final String height, final String length) {
        // No loading view and no favoriteObjectId; the empty imId makes the id come from the URL's
        // last segment, with the current user recorded as creator.
        collectPicMessage(context, null, null, Account.getInstance().getUserId(), url, width, height, length, "");
    }

    /**
     * 批量收藏图片
     *
     * @param context
     * @param beans
     */
    public static void collectMorePic(final Context context, List<ImgItem> beans) {
        // Each ImgItem becomes a model, then a JSON string, then a JSONObject so it can join the
        // array; imgId is used directly, with no URL fallback.
        JSONArray array = new JSONArray();
        JSONObject object;
        for (ImgItem uri : beans) {
            CollectionModel model = new CollectionModel();
            model.favoriteObjectType = COLLECTION_PICTURE;
            model.favoriteObjectId = uri.chatId;
            model.objectCreatedById = uri.sourceId;
            model.msgObject = new CollectionMsgObject();
            model.msgObject.width = uri.width;
            model.msgObject.height = uri.height;
            model.msgObject.length = uri.length;
            model.msgObject.url = uri.getUrl();
            model.msgObject.id = uri.imgId;
            object = JSONUtils.parseJSONObject(Convert.toJson(model));
            JsonHelp.addObject(array, object);
        }
        // Wrapped as {"favoriteList": [...]}; an empty list still posts an empty array.
        object = new JSONObject();
        JsonHelp.putObject(object, "favoriteList", array);
        // No view is passed, so the batch request shows no loading indicator.
        executeCollections(context, object.toString(), null);
    }

    /**
     * 收藏消息卡片 、 位置
     *
     * @param context
     * @param view
     * @param msgBean
     */
    public static void collectMessage(Context context, View view, ChatMessage msgBean) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectId = msgBean.id;
        model.objectCreatedById = msgBean.sourceId;
        model.msgObject = new CollectionMsgObject();
        // Only message cards and positions get a type and fields; any other message is posted with
        // just its id, creator and an empty message object.
        if (msgBean.isMsgCard()) {
            model.favoriteObjectType = COLLECTION_MSGCARD;
            model.msgObject.url = msgBean.chatContent.url;
            model.msgObject.title = msgBean.chatContent.title;
            model.msgObject.datetime = msgBean.chatContent.datetime;
            model.msgObject.width = msgBean.chatContent.width;
            model.msgObject.height = msgBean.chatContent.height;
            model.msgObject.content = msgBean.chatContent.content;
            model.msgObject.image = msgBean.chatContent.image;
        } else if (msgBean.isPosition()) {
            model.favoriteObjectType = COLLECTION_POSITION;
            model.msgObject.id = msgBean.chatContent.id;
            model.msgObject.name = msgBean.chatContent.name;
            model.msgObject.url = msgBean.chatContent.url;
            model.msgObject.width = msgBean.chatContent.width;
            model.msgObject.height = msgBean.chatContent.height;
            model.msgObject.title = msgBean.chatContent.title;
            model.msgObject.lati = msgBean.chatContent.lati;
            model.msgObject.longi = msgBean.chatContent.longi;
        }

        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * IM附件收藏
     *
     * @param context
     * @param view
     * @param id
     * @param sourceId
     * @param url
     * @param length
     * @param fileName
     */
    public static void collectAttachMessage(final Context context, final View view, String id, String sourceId, String url,
                                            String length, String fileName) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_ATTACHEMENT;
        model.favoriteObjectId = id;
        model.objectCreatedById = sourceId;
        model.msgObject = new CollectionMsgObject();
        // The URL goes into msgObject.id rather than msgObject.url; the audio detail screen
        // likewise reads msgObject.id to build its download address.
        model.msgObject.id = url;
        model.msgObject.length = length;
        model.msgObject.name = fileName;
        executeCollection(context, Convert.toJson(model), view);
    }

    /**
     * IM 语音文件收藏
     *
     * @param context
     * @param view
     * @param id
     * @param sourceId
     * @param url
     * @param length
     * @param second
     * @param audioType
     */
    public static void collectAudioMessage(final Context context, final View view, String id, String sourceId, String url,
                                           String length, String second, String audioType) {
        CollectionModel model = new CollectionModel();
        model.favoriteObjectType = COLLECTION_IMAUDIO;
        model.favoriteObjectId = id;
        model.objectCreatedById = sourceId;
        model.msgObject = new CollectionMsgObject();
        model.msgObject.id = url;
        // The seconds value becomes duration, which the audio detail screen formats into its
        // label.
        model.msgObject.duration = second;
        model.msgObject.length = length;
        model.msgObject.audioType = audioType;
        executeCollection(context, Convert.toJson(model), view);
    }
}
