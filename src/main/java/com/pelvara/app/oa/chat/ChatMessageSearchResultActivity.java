/*
 * Shows the conversation around one message found by search and lets the user page outward from
 * it. onCreate reads the chat id, message id, title and group flag from the intent. If either id
 * is missing it shows the empty view; otherwise it builds the list and queries messages starting
 * at that id. Pulling down loads older history from topMessageId and prepends it, while pulling up
 * queries from bottomMessageId and appends. Both paths update those cursors and the shared
 * messages list rendered by ChatDetailAdapter. Image URLs are kept in list order for the
 * previewer, and voice playback can switch AudioManager between earpiece and speaker.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.dialog.MessageActionDialog;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageItemModel;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageSearchResultActivity extends BaseActivity implements  View.OnClickListener, ChatDetailAdapter.MessageListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTENT_MESSAGE_ID = "_intent_message_id";
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_IS_GROUP = "_intent_isgroup";

    private String targetId;
    private String messageId;
    private String title;
    /**
     * Cursor for older history. It starts as the searched message id, becomes the first item of
     * the initial query, and after each history load becomes the first message in the list.
     */
    private String topMessageId;
    /**
     * Null until the first query succeeds; afterwards it is the id of the last message, used as
     * the pull-up cursor.
     */
    private String bottomMessageId;

    private ChatDetailAdapter chatAdapter;
    private RefreshableListView listView;

    private AudioManager audioManager;
    private View voiceModeLayout;
    private ImageView voiceModeIcon;
    private TextView voiceModeText;

    private boolean isGroup = false;

    /**
     * Reused by both loaders and cleared before each request is filled.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Owned here and handed to the adapter by reference; loaders mutate it and then call
     * notifyDataSetChanged.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    /**
     * Kept in the same order as the image messages in messages, so scanImage can find a tapped
     * URL's position.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Only the target id and message id are required; without them the screen shows its empty
     * view.
     */
    public static void navChatMessageSearchResultActivity(Context context,String targetId,String messageId,String title,boolean isGroup)
    {
        Intent intent = new Intent(context,ChatMessageSearchResultActivity.class);
        intent.putExtra(INTENT_TARGET_ID,targetId);
        intent.putExtra(INTENT_MESSAGE_ID,messageId);
        intent.putExtra(INTENT_TITLE,title);
        intent.putExtra(INTENT_IS_GROUP,isGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatmessage_search_result_layout);
        initToolbar();
        // Each extra is read only if present, so missing ones keep their defaults (null, or false
        // for isGroup).
        if (getIntent().hasExtra(INTENT_TARGET_ID))
            targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        if (getIntent().hasExtra(INTENT_MESSAGE_ID)) {
            messageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
            topMessageId = messageId;
        }
        if (getIntent().hasExtra(INTENT_IS_GROUP))
            isGroup = getIntent().getBooleanExtra(INTENT_IS_GROUP, false);
        if (getIntent().hasExtra(INTENT_TITLE))
            title = getIntent().getStringExtra(INTENT_TITLE);
        // Both ids must be non-empty before any view or request is set up.
        if (messageId == null || TextUtils.isEmpty(messageId) ||
                targetId == null || TextUtils.isEmpty(targetId)) {
            showEmptyView();
        } else {

            initViews();
            loadInitialMessages();
        }

        // Fetched on both branches because onDestroy reads it even when the empty view was shown.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void initViews() {

        setTitle(title);
        listView = (RefreshableListView) findViewById(R.id.listview);
        findViewById(R.id.mIntoChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full chat for this target, with the id converted to long, and closes
                // the search result screen.
                ChatMessageActivity.runActivity(ChatMessageSearchResultActivity.this,StringUtils.toLong(targetId),false);
                finish();
            }
        });
        voiceModeLayout = findViewById(R.id.layout_voice_mode);
        voiceModeIcon = (ImageView) findViewById(R.id.voice_mode_icon);
        voiceModeText = (TextView) findViewById(R.id.voice_mode_text);
        findViewById(R.id.voice_mode_close).setOnClickListener(this);
        // Enables both pull directions, which arrive in onPullDownToRefresh and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The adapter renders the same messages list and reports message events back to this
        // activity.
        chatAdapter = new ChatDetailAdapter(this, this, messages, isGroup,true);
        chatAdapter.targetId = targetId;
        chatAdapter.forwardType = 3;
        AudioPlayer player = new AudioPlayer(this, null);
        chatAdapter.setPlayer(player);
        chatAdapter.setVoiceChangeListenner(voiceChangeListener);
        chatAdapter.mListView = listView.getRefreshableView();
        listView.setAdapter(chatAdapter);
    }

    // 加载首次的
    private void loadInitialMessages() {
        // 按messageId查询消息，每次10条
        queryMessages(messageId, 10, true);
    }

    /**
     * GETs chats/{targetId}/messages/history with endMessageId and limit. Success stops the
     * refresh indicator and prepends items. A non-empty result moves topMessageId and scrolls; an
     * empty one shows the no-history toast. Failure only stops the indicator.
     */
    private void loadHistory(String endMessageId, int limit) {
        requestParams.clear();
        requestParams.put("endMessageId", endMessageId);
        requestParams.put("limit", String.valueOf(limit));
        PelvaraRestClient.get(this, String.format("chats/%s/messages/history", targetId), requestParams,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String requestUrl, JSONObject data) {
                        listView.onRefreshComplete();
                        ChatMessageItemModel itemModel = new ChatMessageItemModel();
                        itemModel.initWithData(data);
                        if (itemModel.items.size() > 0) {
                            // Each item goes to index 0 in turn, so a response [a, b, c] over
                            // existing [x] gives [c, b, a, x] and topMessageId becomes c.
                            prependMessages(itemModel.items);
                            if (messages.size() > 0) {
                                topMessageId = messages.get(0).id;
                            }
                            chatAdapter.notifyDataSetChanged();

                            ListView refreshableView = listView.getRefreshableView();
                            // Selects the position equal to the number of new items, which is
                            // where the former first message now sits.
                            refreshableView.setSelection(itemModel.items.size());
                        } else {
                            showToast(R.string.no_history_toast);
                        }
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int error, String requestUrl, String response) {
                        listView.onRefreshComplete();
                    }
                });

    }

    /**
     * GETs chats/{targetId}/messages/query with messageId and limit. showMsg is true only for the
     * first load: it sets topMessageId and appends every item. On pull-up it is false, and an item
     * whose id equals bottomMessageId is skipped so the current bottom message is not added twice.
     */
    private void queryMessages(String messageId, int pageSize, final boolean showMsg) {
        requestParams.clear();
        requestParams.put("messageId", messageId);
        requestParams.put("limit", String.valueOf(pageSize));
        PelvaraRestClient.get(this, String.format("chats/%s/messages/query", targetId), requestParams,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String requestUrl, JSONObject data) {
                        listView.onRefreshComplete();
                        ChatMessageItemModel itemModel = new ChatMessageItemModel();
                        itemModel.initWithData(data);
                        if (itemModel.items.size() > 0) {
                            if (showMsg) {
                                topMessageId = itemModel.items.get(0).id;
                            }
                            appendMessages(itemModel.items, bottomMessageId, !showMsg);
                            // Updates the bottom cursor. The first load takes the last message's
                            // id. If the last id still equals the cursor, nothing newer arrived,
                            // so the cursor is bumped by one and a toast shown. Example: cursor
                            // "500" and a response holding only "500" give "501".
                            if (bottomMessageId == null || messages.size() <= 0) {
                                bottomMessageId = messages.get(messages.size() - 1).id;
                            } else if (bottomMessageId.equals(messages.get(messages.size() - 1).id)) {
                                bottomMessageId = String.valueOf(StringUtils.toLong(bottomMessageId) + 1);
                                showToast(R.string.no_more_toast);
                            } else {
                                bottomMessageId = messages.get(messages.size() - 1).id;
                            }
                            chatAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_toast);
                        }
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int error, String requestUrl, String response) {
                        listView.onRefreshComplete();
                    }
                });
    }

    /**
     * Time labels show when the gap from the previously iterated item exceeds three minutes
     * (180000 ms), or when count reaches 20. The first item always shows because the previous time
     * starts at 0. count grows for every item and resets only in the 20-item branch. Example:
     * items one minute apart show labels at items 1 and 20.
     */
    private void prependMessages(List<ChatMessage> items) {
        long previousSendTime = 0;
        long interval = 3 * 60 * 1000;
        int count = 0;
        for (ChatMessage item : items) {
            count += 1;
            long sendTime = StringUtils.toLong(item.createdAt);
            if (sendTime - previousSendTime > interval) {
                item.showCreateTime = true;
            } else if (count >= 20) {
                item.showCreateTime = true;
                count = 0;
            } else {
                item.showCreateTime = false;
            }
            previousSendTime = sendTime;
            // collectImageUrl appends at the end; a newly added URL is moved to the front so
            // imageUrls stays aligned with messages, which also gains the item at the front.
            int urlCount = imageUrls.size();
            collectImageUrl(item);
            if (imageUrls.size() > urlCount) {
                imageUrls.add(0, imageUrls.remove(urlCount));
            }
            messages.add(0, item);
        }
    }

    /**
     * 追加到底部
     * @param items
     * @param curMsgId              跟当前中间那条消息ID不能相等
     * @param insteadOfCurrentMsg 取代当前的消息
     */
    private void appendMessages(List<ChatMessage> items, String curMsgId, boolean insteadOfCurrentMsg) {
        // Labels depend only on the three-minute gap, with no 20-item rule; the first item of each
        // batch always shows its time because previousSendTime starts at 0.
        long previousSendTime = 0;
        long interval = 3 * 60 * 1000;
        for (ChatMessage item : items) {
            long sendTime = StringUtils.toLong(item.createdAt);
            item.showCreateTime = sendTime - previousSendTime > interval;
            previousSendTime = sendTime;
            collectImageUrl(item);
            if (insteadOfCurrentMsg) {
                // 与当前消息ID相同的消息不再重复添加
                if (!TextUtils.equals(curMsgId, item.id)) {
                    messages.add(item);
                }
            } else {
                messages.add(item);
            }
        }
    }

    private void showEmptyView() {
        setTitle(title);
        findViewById(R.id.listview).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    private void collectImageUrl(ChatMessage msg) {
        // Only messages of content type "1" with chatContent and a non-empty resource id
        // contribute a URL, built from chatContent.id.
        if ("1".equals(msg.contentType) && msg.chatContent != null && !TextUtils.isEmpty(msg.getResId())) {
            imageUrls.add(NetConstants.getQiniuUrl(msg.chatContent.id));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the voice-mode banner's close button is routed here.
        if (R.id.voice_mode_close == id) {
            voiceModeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads up to 10 messages older than the current top.
        loadHistory(topMessageId, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads up to 10 messages from the bottom cursor, skipping the cursor message itself.
        queryMessages(bottomMessageId, 10, false);
    }

    @Override
    public void scanImage(String url) {
        // Opens the previewer over every collected URL, starting at the tapped one's index.
        ScanImagesActivity.ActionForPreview(this, imageUrls, imageUrls.indexOf(url));
    }

    @Override
    public void sendMessage(ChatMessage msg) {

    }

    @Override
    public void atUser(String uid, int chatType) {

    }

    @Override
    public void hideHistoryMessageTip() {

    }

    private MessageActionDialog.VoiceChangeListenner voiceChangeListener = new MessageActionDialog.VoiceChangeListenner() {
        @Override
        public void onVoiceModeChanged() {
            // In-call mode means earpiece output, so the toggle switches to the speaker; any other
            // mode switches to the earpiece.
            if (AudioManager.MODE_IN_CALL == audioManager.getMode()) {//语音听筒------》
                changeVoiceLoudspeaker();
            } else {//普通扬声器模式下--------》
                changeVoiceEarphone();
            }
        }
    };

    /**
     * Shows the earpiece banner and sets MODE_IN_CALL, which the toggle and onDestroy both check.
     */
    public void changeVoiceEarphone() {
        voiceModeIcon.setImageResource(R.drawable.voice_normal);
        voiceModeText.setText(R.string.current_earphone_mode);
        voiceModeLayout.setVisibility(View.VISIBLE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    public void changeVoiceLoudspeaker() {
        voiceModeIcon.setImageResource(R.drawable.voice_speaker);
        voiceModeText.setText(R.string.current_loudspeaker_mode);
        voiceModeLayout.setVisibility(View.VISIBLE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void onDestroy() {
        // Returns an in-call audio mode to normal so it does not outlast this screen.
        if (AudioManager.MODE_IN_CALL == audioManager.getMode()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onDestroy();
    }
}
