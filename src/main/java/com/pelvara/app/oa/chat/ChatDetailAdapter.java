/*
 * Binds a list of chat messages to a ListView and reports one row more than the list holds, so a
 * blank trailing row ends the list. getItemViewType sorts each position into one of five layouts:
 * centered cards, system notices, right-aligned rows for the current user's messages, left-aligned
 * rows for everyone else, and the trailing empty row. getView hands each type to its builder. The
 * builder reuses the recycled view's holder, resets it, and then shows only the parts the message
 * kind needs. Clicks route to detail screens, and long presses open a MessageActionDialog whose
 * callbacks come back to the delete, copy, forward, collect and revoke methods here. Audio
 * playback shares the injected player, playingMessage and the last rendered row; together these
 * find the row to animate and chain on to the next unread received voice message.
 */
package com.pelvara.app.oa.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.dialog.MessageActionDialog;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.view.CardMessageView;
import com.pelvara.app.oa.chat.view.UrlCardView;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.link.Link;
import com.pelvara.design.link.LinkBuilder;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.activity.PendingAuditActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;
import com.lanritor.module.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for one conversation. It keeps a reference to the caller's message list, so removals
 * made here, such as in deleteMessage, change the caller's list as well.
 */
public class ChatDetailAdapter extends ImageListCacheAdapter {

    /**
     * View type ids returned by getItemViewType. They must stay inside 0..4 because
     * getViewTypeCount reports 5. ListView only passes a recycled view back to rows of the same
     * type, and that is what makes the holder casts in the builders valid.
     */
    private static final int LEFTTYPE = 0;
    private static final int RIGHTTYPE = 1;
    private static final int MSGCARDTYPE = 2;
    private static final int SYSTEMTYPE = 3;
    private static final int EMPTYTYPE = 4;
    /**
     * The caller's list, held by reference and indexed directly by position; the extra row
     * reported by getCount sits just past its end.
     */
    private List<ChatMessage> chatList;

    protected LayoutInflater layoutInflater;
    private boolean isGroupChat;
    private boolean isForSearchPage;
    /**
     * Set from outside. While it is null, getConvertView returns null, so audio still plays but no
     * row shows the loading spinner or the playing animation.
     */
    public ListView mListView;
    /**
     * When true, received text also gets the invitation and audit phrase links and has HTML
     * anchors rewritten into clickable names.
     */
    public boolean isWeimi = false;
    /**
     * Copied into MessageAction by forwardMessage before the contact picker opens.
     */
    public int forwardType = 1;
    /**
     * Read by buildAtMembers as the group id whose members' names count as valid @ mentions.
     */
    public String targetId;
    private MessageListener sendListener;
    private GenericDraweeHierarchyBuilder mHierarchyBuilder;
    private BaseActivity mContext;

    /**
     * The last row view returned by getView and its adapter position. getConvertView uses them as
     * the anchor to turn an adapter position into a ListView child index.
     */
    private View mLastConvertView;
    private int mLastPosition;
    /**
     * Compiled the first time a received text contains '<', then reused.
     */
    private Pattern mHtmlAPattern;
    /**
     * Full names of the group members. The list is built the first time buildAtMembers finds an @
     * token, and this class does not rebuild it after that.
     */
    private ArrayList<String> mMemberNames;

    /**
     * Takes the host activity, an optional listener, the message list and two flags. Group chat
     * turns on sender names and @ highlighting. The search-page flag is passed through to
     * MessageActionDialog.
     */
    public ChatDetailAdapter(BaseActivity mContext, MessageListener sendListener, List<ChatMessage> chatList, boolean isGroupChat, boolean isForSearchPage) {
        super(mContext);
        this.sendListener = sendListener;
        this.chatList = chatList;
        this.isGroupChat = isGroupChat;
        this.isForSearchPage = isForSearchPage;
        init(mContext);
    }

    /**
     * Callbacks to the host screen. Every call site in this class checks that sendListener is
     * non-null before using it.
     */
    public interface MessageListener {
        /**
         * Called from an avatar long press with "@" + full name + a trailing space, and with count
         * -1.
         */
        void atUser(String name, int count);

        void hideHistoryMessageTip();

        void scanImage(String id);

        void sendMessage(ChatMessage message);
    }

    /**
     * Stores the context, gets the inflater, and prepares the drawee hierarchy that
     * buildMsgCardType applies to card images: a failure icon, a loading placeholder and a
     * fit-center scale.
     */
    private void init(BaseActivity mContext) {
        this.mContext = mContext;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setFailureImage(R.drawable.ic_fail_image, ScalingUtils.ScaleType.CENTER)
                .setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.ic_loading_image), ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    /**
     * Supplied through setPlayer. playAudio returns at once while it is null, and isPlayingAudio
     * reports false.
     */
    private AudioPlayer player;
    /** The audio message now playing (or last started), null when none. */
    private ChatMessage playingMessage;
    /**
     * Handed unchanged to every MessageActionDialog opened from a long press.
     */
    private MessageActionDialog.VoiceChangeListenner voiceChangeListenner;

    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    public void setVoiceChangeListenner(MessageActionDialog.VoiceChangeListenner voiceChangeListenner) {
        this.voiceChangeListenner = voiceChangeListenner;
    }

    @Override
    public int getCount() {
        // Adds one row past the messages. getItemViewType maps that row to EMPTYTYPE, and getItem
        // returns null for it. A null list gives zero rows, not one.
        if (chatList != null) {
            return chatList.size() + 1;
        }
        return 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        // Returns null for the trailing empty position and any later one. getView returns that row
        // before it ever calls getItem.
        if (chatList != null && position < chatList.size()) {
            return chatList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Uses the contact's mid-size avatar URL when there is one, and the bundled default avatar
     * otherwise. A tap opens the contact's detail page. A long press asks the host to insert an @
     * mention. It does nothing when no listener is set or the avatar is the current user's own. It
     * returns true so the press is consumed either way.
     */
    private void setAvatar(SimpleDraweeView view, final String userId) {
        Contact contact = Contact.fromId(userId);
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            this.getBitmap(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IMAGE_MID),
                    view, "avatar");
        } else {
            view.setImageURI(Uri.parse("res:///" + R.drawable.icon_avatar));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, userId);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (sendListener == null) {
                    return true;
                }
                if (Account.getInstance().isCurrentUserId(userId)) {
                    return true;
                }
                Contact contact = Contact.fromId(userId);
                sendListener.atUser("@" + contact.getFullName() + " ", -1);
                return true;
            }
        });
    }

    /**
     * sendStatus 2 shows the failure icon, and tapping it asks whether to resend. Confirming
     * passes the same message object back to sendListener.sendMessage. sendStatus 1 shows the
     * progress view. Any other value leaves what ToViewHolder.reset set, with the icon gone and
     * the progress view invisible, and this is how recycled rows lose the status of an earlier
     * message.
     */
    private void setChatStatus(ToViewHolder holder, final ChatMessage message) {
        if (message.sendStatus == 2) {
            holder.image_chat_status.setVisibility(View.VISIBLE);
            holder.image_chat_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("重发该消息？")
                            .setIcon(R.drawable.icon)
                            .setPositiveButton("重发", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (sendListener != null) {
                                        sendListener.sendMessage(message);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                }
                            }).create().show();
                }
            });
        } else if (message.sendStatus == 1) {
            holder.progress_chat_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Own messages get only the common links from CommonFunc. Received messages may also get
     * phrase links, rewritten HTML anchors and @ mentions. LinkBuilder is applied only when at
     * least one link was gathered.
     */
    private void buildLinks(TextView textView, String content, boolean fromMe, Context context) {
        List<Link> linkList = new ArrayList<>();
        if (fromMe) {
            linkList.addAll(CommonFunc.createLinks(context));
        } else {
            linkList.addAll(CommonFunc.createLinks(context));
            if (isWeimi && !TextUtils.isEmpty(content)) {
                buildWeimiLink(content, linkList);
                // The anchors are replaced by their visible names, and the view gets the shorter
                // text. The range links made by buildHtmlLink hold offsets into this new text, so
                // it must be the text on screen before LinkBuilder runs.
                String newContent = buildHtmlLink(content, linkList);
                textView.setText(newContent);
            }

            if (isGroupChat) {
                // Passes fromMe false, so mentions in received messages are colored official_blue
                // and not underlined.
                buildAtMembers(textView, content, false, linkList);
            }
        }

        if (linkList.size() > 0) {
            LinkBuilder builder = LinkBuilder.on(textView);
            builder.addLinks(linkList);
            builder.build();
        }
    }

    private void buildAtMembers(TextView textView, String content, boolean fromMe, List<Link> linkList) {
        // all find @
        if (content.indexOf('@') < 0) return;

        ArrayList<Range> items = new ArrayList<>();
        int pos = 0;
        while (pos < content.length()) {
            // find @
            int beginPos = content.indexOf('@', pos);
            if (beginPos < 0) break;

            int endPos = content.indexOf(' ', beginPos + 1);
            if (endPos < 0) endPos = content.length();
            // A length of 1 means '@' with nothing after it, either at the very end or right
            // before a space.
            if (endPos - beginPos <= 1) break;

            Range item = new Range(beginPos, endPos);
            items.add(item);

            // Scanning resumes after the space that ended the token.
            pos = endPos + 1;
        }

        if (items.size() == 0) return;

        // cache group member names
        if (mMemberNames == null) {
            mMemberNames = new ArrayList<>();

            // Loaded once per adapter from the group given by targetId. Each member id is turned
            // into a full name.
            GroupObj group = GroupObj.fromGroupId(targetId);
            for (Long memberId : group.getMembers()) {
                mMemberNames.add(Contact.fromId(memberId.longValue()).getFullName());
            }
        }

        int color = fromMe ? textView.getContext().getResources().getColor(R.color.color_white) :
                textView.getContext().getResources().getColor(R.color.official_blue);

        // find @group-member
        for (Range item : items) {
            String memberName = content.substring(item.start + 1, item.end);
            // A token is highlighted only when it matches a member's full name exactly or is the
            // literal all-members keyword. A name that contains a space never matches, because the
            // token stops at the first space.
            if (mMemberNames.indexOf(memberName) < 0 && !"所有人".equals(memberName)) continue;

            String word;
            // Includes the trailing space when there is one, so the link text matches the "@name "
            // form that atUser inserts. Example: "@Alice hi" yields the link word "@Alice ".
            if (item.end < content.length())
                word = content.substring(item.start, item.end + 1);
            else
                word = content.substring(item.start, content.length());

            Link link = new Link(word);
            link.setTextColor(color);
            link.setUnderlined(fromMe);

            linkList.add(link);
        }
    }

    /**
     * Checks for three fixed phrases in order and links only the first one found. That phrase
     * opens the pending-audit screen, the invite-members screen, or a web guide under the
     * account's default HTTPS host. The link matches by its text, so it applies wherever that
     * phrase appears.
     */
    private void buildWeimiLink(String content, List<Link> linkList) {

        if (content.contains("点击此处进行审核") || content.contains("邀请你的同事") || content.contains("《开始使用工程通》")) {
            Link link = null;
            if (content.contains("点击此处进行审核")) {
                link = new Link("点击此处进行审核");
                link.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String s) {
                        Intent intent = new Intent(mContext, PendingAuditActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else if (content.contains("邀请你的同事")) {
                link = new Link("邀请你的同事");
                link.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String s) {
                        Intent intent = new Intent(mContext, InviteMembersActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else if (content.contains("《开始使用工程通》")) {
                link = new Link("《开始使用工程通》");
                link.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String s) {
                        WebActivity.navWebActivity(mContext, Account.getInstance().getDefaultSslHttpUri() + "/h5/wbginfo/index.html", "开始使用工程通");
                    }
                });
            }
            if (link != null) {
                linkList.add(link);
            }
        }
    }


    /**
     * Replaces each `<a href="url">name</a>` with its name and records a link over the name's new
     * range that opens the URL through RoutePath. The match is case-insensitive and non-greedy,
     * and the href must use double quotes. Text without '<' is returned unchanged.
     */
    private String buildHtmlLink(String text, List<Link> linkList) {
        // find '<'
        if (text.indexOf('<') < 0) return text;

        // parse string
        if (mHtmlAPattern == null)
            mHtmlAPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = mHtmlAPattern.matcher(text);

        StringBuilder newText = new StringBuilder(text);
        final int linkColor = mContext.getResources().getColor(R.color.official_blue);
        // Running total of characters removed so far. Matcher positions refer to the original
        // text, so each later match is shifted back by this amount before it edits newText.
        int deltaLength = 0;

        while (matcher.find()) {
            try {
                String str = matcher.group();
                final String url = matcher.group(1);
                final String name = matcher.group(2);

                int beginPos = matcher.start();
                int endPos = matcher.end();
                if (str != null && name != null && url != null) {
                    // Example: "see <a href=\"u\">Doc</a> now" matches 4..23. It becomes "see Doc
                    // now", the link covers 4..7, and deltaLength grows by 19 - 3 = 16 for any
                    // later match.
                    beginPos -= deltaLength;
                    endPos -= deltaLength;

                    newText.replace(beginPos, endPos, name);
                    deltaLength += (endPos - beginPos - name.length());

                    Link link = new Link(beginPos, beginPos + name.length());
                    link.setTextColor(linkColor);
                    link.setUnderlined(false);
                    link.setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String s) {
                            RoutePath.openUrl(url);
                        }
                    });

                    linkList.add(link);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newText.toString();
    }

    /**
     * Holder for a received-message row, bound by ButterKnife from chat_item_left and kept as the
     * row's tag.
     */
    public class FromViewHolder {
        @BindView(R.id.textview_chat_content)
        EmoticonsTextView textview_chat_content;
        @BindView(R.id.image_chat_status)
        ImageView image_chat_status;
        @BindView(R.id.progress_audio_status)
        View progress_audio_statusView;
        @BindView(R.id.image_chat_content)
        SimpleDraweeView iamge_chat_content;
        @BindView(R.id.action_emotion_chat_content)
        SimpleDraweeView action_emotion_chat_content;
        @BindView(R.id.textview_chat_username)
        TextView textview_chat_username;
        @BindView(R.id.textview_chat_time)
        TextView textview_chat_time;
        @BindView(R.id.textview_unread_tip)
        TextView textview_unread_tip;
        @BindView(R.id.imageview_author_icon)
        SimpleDraweeView imageview_author_icon;
        @BindView(R.id.textview_file_length)
        TextView textview_file_length;
        @BindView(R.id.textview_file_title)
        TextView textview_file_title;
        @BindView(R.id.textview_file_status)
        TextView textview_file_status;
        @BindView(R.id.textview_audio_duration)
        TextView textview_audio_duration;
        @BindView(R.id.layout_file_content)
        View layout_file_content;
        @BindView(R.id.layout_content_img)
        View layout_content_img;
        @BindView(R.id.layout_content_action_emotion)
        View layout_content_action_emotion;
        @BindView(R.id.layout_content)
        View layout_content;
        @BindView(R.id.layout_chat_content)
        View layout_chat_content;
        @BindView(R.id.layout_audio_content)
        View layout_audio_content;
        @BindView(R.id.audio_status)
        ImageView imageview_audio_play;
        @BindView(R.id.imageview_type_icon)
        SimpleDraweeView imageview_type_icon;
        @BindView(R.id.position_chat_content)
        SimpleDraweeView position_chat_content;
        @BindView(R.id.position_title)
        TextView position_title;
        @BindView(R.id.layout_position_content)
        View layout_position_content;
        @BindView(R.id.layout_join_group)
        View layout_join_group;
        @BindView(R.id.tv_group_name)
        TextView tv_group_name;
        @BindView(R.id.tv_group_title)
        TextView tv_group_title;
        @BindView(R.id.iv_group_image)
        SimpleDraweeView iv_group_image;
        @BindView(R.id.cardMessageView)
        CardMessageView cardMessageView;
        @BindView(R.id.urlCardView)
        UrlCardView urlCardView;

        public FromViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Hides every optional part and restores the defaults: text container visible, sender name
         * visible, voice icon idle. buildLeftType can then show only what the current message
         * needs, and a recycled row keeps none of the previous message's parts.
         */
        public void reset() {
            textview_chat_content.setVisibility(View.GONE);
            iamge_chat_content.setVisibility(View.GONE);
            iamge_chat_content.setImageURI("");
            action_emotion_chat_content.setVisibility(View.GONE);
            action_emotion_chat_content.setImageURI("");
            layout_file_content.setVisibility(View.GONE);
            layout_audio_content.setVisibility(View.GONE);
            textview_chat_time.setVisibility(View.GONE);
            textview_unread_tip.setVisibility(View.GONE);
            textview_chat_username.setVisibility(View.VISIBLE);
            imageview_audio_play.setImageResource(R.drawable.icon_voice_3);
            image_chat_status.setVisibility(View.GONE);
            progress_audio_statusView.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
            layout_content_img.setVisibility(View.GONE);
            layout_content_action_emotion.setVisibility(View.GONE);
            layout_position_content.setVisibility(View.GONE);
            layout_join_group.setVisibility(View.GONE);
            cardMessageView.setVisibility(View.GONE);
            urlCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the current user's own rows, bound from chat_item_right. Unlike the received
     * holder, it has a send-progress view and no sender-name or unread-tip views.
     */
    public class ToViewHolder {
        @BindView(R.id.textview_chat_content)
        EmoticonsTextView textview_chat_content;
        @BindView(R.id.image_chat_status)
        ImageView image_chat_status;
        @BindView(R.id.progress_chat_status)
        View progress_chat_status;
        @BindView(R.id.progress_audio_status)
        View progress_audio_statusView;
        @BindView(R.id.image_chat_content)
        SimpleDraweeView iamge_chat_content;
        @BindView(R.id.action_emotion_chat_content)
        SimpleDraweeView action_emotion_chat_content;
        @BindView(R.id.textview_chat_time)
        TextView textview_chat_time;
        @BindView(R.id.imageview_author_icon)
        SimpleDraweeView imageview_author_icon;
        @BindView(R.id.textview_file_length)
        TextView textview_file_length;
        @BindView(R.id.textview_file_title)
        TextView textview_file_title;
        @BindView(R.id.textview_file_status)
        TextView textview_file_status;
        @BindView(R.id.textview_audio_duration)
        TextView textview_audio_duration;
        @BindView(R.id.layout_file_content)
        View layout_file_content;
        @BindView(R.id.layout_content_img)
        View layout_content_img;
        @BindView(R.id.layout_content_action_emotion)
        View layout_content_action_emotion;
        @BindView(R.id.layout_content)
        View layout_content;
        @BindView(R.id.layout_chat_content)
        View layout_chat_content;
        @BindView(R.id.layout_audio_content)
        View layout_audio_content;
        @BindView(R.id.audio_status)
        ImageView imageview_audio_play;
        @BindView(R.id.imageview_type_icon)
        SimpleDraweeView imageview_type_icon;
        @BindView(R.id.position_chat_content)
        SimpleDraweeView position_chat_content;
        @BindView(R.id.position_title)
        TextView position_title;
        @BindView(R.id.layout_position_content)
        View layout_position_content;
        @BindView(R.id.layout_join_group)
        View layout_join_group;
        @BindView(R.id.tv_group_name)
        TextView tv_group_name;
        @BindView(R.id.tv_group_title)
        TextView tv_group_title;
        @BindView(R.id.iv_group_image)
        SimpleDraweeView iv_group_image;
        @BindView(R.id.cardMessageView)
        CardMessageView cardMessageView;
        @BindView(R.id.urlCardView)
        UrlCardView urlCardView;

        public ToViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Same idea as the received holder's reset. The send-progress view is made INVISIBLE
         * rather than GONE, so it keeps its space in the layout while hidden.
         */
        public void reset() {
            textview_chat_content.setVisibility(View.GONE);
            iamge_chat_content.setVisibility(View.GONE);
            iamge_chat_content.setImageURI("");
            action_emotion_chat_content.setVisibility(View.GONE);
            action_emotion_chat_content.setImageURI("");
            layout_file_content.setVisibility(View.GONE);
            textview_chat_time.setVisibility(View.GONE);
            image_chat_status.setVisibility(View.GONE);
            progress_chat_status.setVisibility(View.INVISIBLE);
            layout_audio_content.setVisibility(View.GONE);
            progress_audio_statusView.setVisibility(View.GONE);
            imageview_audio_play.setImageResource(R.drawable.icon_voice_me_3);
            layout_content.setVisibility(View.VISIBLE);
            layout_content_img.setVisibility(View.GONE);
            layout_content_action_emotion.setVisibility(View.GONE);
            layout_position_content.setVisibility(View.GONE);
            layout_join_group.setVisibility(View.GONE);
            cardMessageView.setVisibility(View.GONE);
            urlCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for centered card rows. The same layout holds a normal card, a join-request card and
     * an unsupported-type notice.
     */
    public static class MsgCardHolder {

        @BindView(R.id.textview_chat_time)
        TextView textviewChatTime;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.imageview)
        SimpleDraweeView imageview;

        //if is join group weimi
        @BindView(R.id.iv_group_join_icon)
        SimpleDraweeView iv_group_join_icon;
        @BindView(R.id.tv_group_name)
        TextView tv_group_name;
        @BindView(R.id.tv_group_des)
        TextView tv_group_des;
        @BindView(R.id.tv_handle_group)
        TextView tv_handle_group;

        @BindView(R.id.contentPart)
        View layout_normal_card;
        @BindView(R.id.layout_group_join)
        View layout_group_join;
        @BindView(R.id.layout_not_support)
        View layout_not_support;
        @BindView(R.id.tv_not_support)
        TextView tv_not_support;


        MsgCardHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Hides all three card variants. The time label is left alone because buildMsgCardType
         * sets its visibility in both branches.
         */
        public void reset() {
            layout_normal_card.setVisibility(View.GONE);
            layout_not_support.setVisibility(View.GONE);
            layout_group_join.setVisibility(View.GONE);
        }
    }

    public static class SystemHolder {
        @BindView(R.id.textview_system_msg)
        TextView textview_system_msg;
        @BindView(R.id.textview_chat_time)
        TextView textview_chat_time;

        SystemHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sets both the time label and the text on every call, so a recycled system row needs no
         * separate reset.
         */
        public void updateMessage(ChatMessage message) {
            if (message.showCreateTime == true) {
                textview_chat_time.setVisibility(View.VISIBLE);
                textview_chat_time.setText(DateUtils.formatChineseSmartDateTime(
                        message.createdAt));
            } else {
                textview_chat_time.setVisibility(View.GONE);
            }
            textview_system_msg.setText(message.getText());
        }
    }

    /**
     * Builds a row for a message from someone else. The steps run in order: reuse and reset, time,
     * history tip, playing animation, avatar, sender name, the tap and long-press handlers, then
     * one content branch. The content branch is the first message-kind check that passes.
     */
    private View buildLeftType(final ChatMessage message, View convertView, ViewGroup parent) {
        FromViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_left, parent, false);
            holder = new FromViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FromViewHolder) convertView.getTag();
            holder.reset();
        }


        if (message.showCreateTime == true) {
            holder.textview_chat_time.setText(DateUtils.formatChineseSmartDateTime(
                    message.createdAt));
            holder.textview_chat_time.setVisibility(View.VISIBLE);
        }

        // Shows the unread-history tip inside this row and asks the host to hide its own tip.
        if (message.showHistoryTip == true) {
            holder.textview_unread_tip.setText(R.string.history_unread_tip);
            holder.textview_unread_tip.setVisibility(View.VISIBLE);
            if (sendListener != null) {
                sendListener.hideHistoryMessageTip();
            }
        }

        // A recycled row has its icon reset to idle. If this message is the one playing now, the
        // animated drawable is set again and started.
        if (isPlayingAudio(message.id)) {
            holder.imageview_audio_play.setImageResource(R.drawable.voice_left_action);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.imageview_audio_play.getDrawable();
            animationDrawable.start();
        }

        setAvatar(holder.imageview_author_icon, message.sourceId);

        // Sender names appear only in group chats, and only when the contact has a non-empty full
        // name.
        if (!isGroupChat) {
            holder.textview_chat_username.setVisibility(View.GONE);
        } else {
            String authorName = Contact.fromId(message.sourceId).getFullName();
            if (!TextUtils.isEmpty(authorName)) {
                holder.textview_chat_username.setText(authorName);
            } else {
                holder.textview_chat_username.setVisibility(View.GONE);
            }
        }
        // Attached before the content branch. It sets the tap routing and the long-press dialog on
        // the content container.
        itemClickAction(holder.layout_chat_content, message);
        if (message.isImage()) {
            holder.layout_content_img.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            holder.iamge_chat_content.setVisibility(View.VISIBLE);
            // Sizes the image view from the stored dimensions before loading, so the row height
            // does not jump when the image arrives.
            setImageLayout(message, holder.iamge_chat_content);
            getBitmap(NetConstants.getQiniuUrl(message.getResId()) + "-mid",
                    holder.iamge_chat_content, 0);
        } else if (message.isActionEmotion()) {
            holder.layout_content_action_emotion.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            holder.action_emotion_chat_content.setVisibility(View.VISIBLE);
            getActionEmotionBitmap(message.getResId(),
                    holder.action_emotion_chat_content);
        } else if (message.isText()) {
            String text = message.getText();
            if (!TextUtils.isEmpty(text)) {
                // The regex matches a backslash followed by n, so literal two-character "\n"
                // sequences become real newlines, and any backslashes left after that are removed.
                // Example: "a\\nb" becomes "a", a line break, then "b".
                text = text.replaceAll("\\\\n", "\n").replace("\\", "");
            }
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(text);
            buildLinks(holder.textview_chat_content, text, false, mContext);
        } else if (message.isWeiMiVoice()) {
            // Voice-typed messages of this kind show their content as plain text. The own-message
            // builder has no such branch, so there they fall through to the unsupported notice.
            String text = message.chatContent.content;
            if (!TextUtils.isEmpty(text)) {
                text = text.replaceAll("\\\\n", "\n").replace("\\", "");
            }
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(text);
            buildLinks(holder.textview_chat_content, text, false, mContext);
        } else if (message.isDocument()) {
            holder.layout_file_content.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            // Without a resource name, the file block is shown with none of its fields filled in.
            if (!TextUtils.isEmpty(message.getResName())) {
                holder.imageview_type_icon
                        .setImageURI(Uri.parse("res:///" + FileUtils.getFileIcon(message.getResName())));
                holder.textview_file_title.setText(filterFileName(message.getResName()));
                holder.textview_file_length.setText(FileUtils.formatSize(StringUtils.toLong(message.chatContent.length)));

                // A file counts as downloaded when LocalFileManager knows it by id and name under
                // the attachment directory. The status text and its color change to match.
                if (LocalFileManager.getInstance().hasFile(message.getResId(), message.getResName(), SDCardUtils.attachmentDir + message.getResName())) {
                    holder.textview_file_status.setText("已下载");
                    holder.textview_file_status.setTextColor(0xff999999);
                } else {
                    holder.textview_file_status.setText("未下载");
                    holder.textview_file_status.setTextColor(0xff289bf0);
                }
            }

        } else if (message.isAudio()) {
            holder.layout_audio_content.setVisibility(View.VISIBLE);
            // The bubble grows by 5 px for each whole second on top of a 50 dp base. Example: a
            // duration of "12.7" adds 12 * 5 = 60 px. Nothing here sets an upper limit.
            holder.layout_audio_content.getLayoutParams().width = Utils.dpToPx(50.0F) + ((int) StringUtils.toFloat(message.chatContent.duration)) * 5;
            // messageStatus 0 marks a received voice message as not yet played and shows the
            // unread marker. playAudio sets it to 1 and saves that.
            if (message.messageStatus == 0) {
                holder.image_chat_status.setVisibility(View.VISIBLE);
            }
            holder.textview_audio_duration.setText(StringUtils.formatSecondsQuote(message.chatContent.duration));

        } else if (message.isPosition()) {
            holder.layout_position_content.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            // Shows the stored map snapshot at mid size, with the place title underneath.
            getBitmap(ImageUtil.buildUrl(NetConstants.getQiniuUrl(message.getResId()), ImageUtil.ImageType.IMAGE_MID),
                    holder.position_chat_content, 0);
            holder.position_title.setText(message.getPoiTitle());

        } else if (message.isJoinGroupMsg()) {
            // An invitation to join a group: title, group name and a small group avatar.
            holder.layout_join_group.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setVisibility(View.GONE);
            holder.tv_group_title.setText(message.chatContent.title);
            holder.tv_group_name.setText(message.chatContent.groupName);
            getBitmap(ImageUtil.buildUrl(NetConstants.getQiniuUrl(message.chatContent.avatar), ImageUtil.ImageType.IAMGAE_SMALL),
                    holder.iv_group_image, "avatar", 0);
        } else if (message.isWeiMiOnlyWeb()) {
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(R.string.only_support_in_web);
        } else if (message.isCardMessage()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.cardMessageView.setVisibility(View.VISIBLE);
            buildCardView(message, holder.cardMessageView);
        } else if (message.isUrlCardMessage()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.urlCardView.setVisibility(View.VISIBLE);
            buildUrlCardView(message, holder.urlCardView);
        } else {
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(R.string.not_support_message_type);
        }

        return convertView;
    }


    /**
     * Builds a row for the current user's own message. It adds the send status, and it prefers
     * local files for images and locations that were just sent. It has no sender name, unread tip
     * or voice-type branch.
     */
    private View buildRightType(final ChatMessage message, View convertView, ViewGroup parent) {
        ToViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_right, parent, false);
            holder = new ToViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ToViewHolder) convertView.getTag();
            holder.reset();
        }

        if (message.showCreateTime) {
            holder.textview_chat_time.setText(DateUtils.formatChineseSmartDateTime(
                    message.createdAt));
            holder.textview_chat_time.setVisibility(View.VISIBLE);
        }

        if (isPlayingAudio(message.id)) {
            holder.imageview_audio_play.setImageResource(R.drawable.voice_right_action);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.imageview_audio_play.getDrawable();
            animationDrawable.start();
        }

        // Runs after reset, so a row is left with at most the one status view that sendStatus
        // calls for.
        setChatStatus(holder, message);

        itemClickAction(holder.layout_chat_content, message);

        setAvatar(holder.imageview_author_icon, message.sourceId);

        if (message.isImage()) {
            holder.layout_content_img.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            holder.textview_chat_content.setVisibility(View.GONE);
            holder.iamge_chat_content.setVisibility(View.VISIBLE);
            setImageLayout(message, holder.iamge_chat_content);

            // A picture still on disk, such as one the user just sent, loads from its file path.
            // Otherwise the remote mid-size copy is used. With neither, the image view stays
            // empty.
            if (!TextUtils.isEmpty(message.chatContent.localPath) && new File(message.chatContent.localPath).exists()) {
                getBitmap("file://" + message.chatContent.localPath,
                        holder.iamge_chat_content, 1);
            } else if (!TextUtils.isEmpty(message.getResId())) {
                getBitmap(NetConstants.getQiniuUrl(message.getResId()) + "-mid",
                        holder.iamge_chat_content, 1);
            }
        } else if (message.isActionEmotion()) {
            holder.layout_content_action_emotion.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            holder.action_emotion_chat_content.setVisibility(View.VISIBLE);
            getActionEmotionBitmap(message.getResId(),
                    holder.action_emotion_chat_content);
        } else if (message.isText()) {
            String text = message.getText();
            if (!TextUtils.isEmpty(text)) {
                text = text.replaceAll("\\\\n", "\n").replace("\\", "");
            }
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(text);
            buildLinks(holder.textview_chat_content, text, true, mContext);
        } else if (message.isDocument()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.layout_file_content.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(message.getResName())) {
                holder.imageview_type_icon
                        .setImageURI(Uri.parse("res:///" + FileUtils.getFileIcon(message.getResName())));
                holder.textview_file_title.setText(filterFileName(message.getResName()));
                holder.textview_file_length.setText(FileUtils.formatSize(StringUtils.toLong(message.chatContent.length)));

                if (LocalFileManager.getInstance().hasFile(message.getResId(), message.getResName(), SDCardUtils.attachmentDir + message.getResName())) {
                    holder.textview_file_status.setText("已下载");
                    holder.textview_file_status.setTextColor(0xff999999);
                } else {
                    holder.textview_file_status.setText("未下载");
                    holder.textview_file_status.setTextColor(0xff289bf0);
                }
            }
        } else if (message.isAudio()) {
            holder.layout_audio_content.setVisibility(View.VISIBLE);
            holder.layout_audio_content.setVisibility(View.VISIBLE);
            holder.layout_audio_content.getLayoutParams().width = Utils.dpToPx(50.0F) + ((int) StringUtils.toFloat(message.chatContent.duration)) * 5;
            holder.textview_audio_duration.setText(StringUtils.formatSecondsQuote(message.chatContent.duration));
        } else if (message.isPosition()) {
            holder.layout_position_content.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);

            // The same local-first choice as for images, applied to the location snapshot.
            if (!TextUtils.isEmpty(message.chatContent.localPath) && new File(message.chatContent.localPath).exists()) {
                getBitmap("file://" + message.chatContent.localPath,
                        holder.position_chat_content, 1);
            } else if (!TextUtils.isEmpty(message.getResId())) {
                getBitmap(ImageUtil.buildUrl(NetConstants.getQiniuUrl(message.getResId()), ImageUtil.ImageType.IMAGE_MID),
                        holder.position_chat_content, 1);
            }
            holder.position_title.setText(message.getPoiTitle());
        } else if (message.isJoinGroupMsg()) {
            holder.layout_join_group.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.GONE);
            holder.tv_group_title.setText(message.chatContent.title);
            holder.tv_group_name.setText(message.chatContent.groupName);
            getBitmap(ImageUtil.buildUrl(NetConstants.getQiniuUrl(message.chatContent.avatar), ImageUtil.ImageType.IAMGAE_SMALL),
                    holder.iv_group_image, "avatar", 1);
        } else if (message.isCardMessage()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.cardMessageView.setVisibility(View.VISIBLE);
            buildCardView(message, holder.cardMessageView);
        } else if (message.isUrlCardMessage()) {
            holder.layout_content.setVisibility(View.GONE);
            holder.urlCardView.setVisibility(View.VISIBLE);
            buildUrlCardView(message, holder.urlCardView);
        } else {
            holder.textview_chat_content.setVisibility(View.VISIBLE);
            holder.textview_chat_content.setText(R.string.not_support_message_type);
        }
        return convertView;
    }

    /**
     * Names of 30 characters or more are shortened. Example: a 34-character "....pdf" keeps its
     * first 26 characters, then "..", then ".pdf", for 32 in total. A long name with no dot
     * becomes its first 28 characters followed by "...". Shorter names and null come back
     * unchanged.
     */
    public String filterFileName(String filename) {
        if (filename != null && filename.length() >= 30) {
            int idx = filename.lastIndexOf(".");
            if (idx == -1) {
                return filename.substring(0, 28) + "...";
            } else {
                String extendsion = filename.substring(idx);
                return filename.substring(0, 26) + ".." + extendsion;
            }
        }

        return filename;
    }

    /**
     * Passes the card's title, link, image, avatar, name and text straight to the view.
     */
    private void buildUrlCardView(ChatMessage message, UrlCardView jobView) {
        jobView.setData(message.chatContent.title, message.chatContent.url, message.chatContent.image,
                message.chatContent.avatar, message.chatContent.name, message.chatContent.content);
    }

    /**
     * Maps the card's objectType code to an icon and a label. Most codes pass a checked flag taken
     * from attach == "1". Code 106 passes its subType instead of the flag, and an unknown code
     * leaves the view as it was.
     */
    private void buildCardView(ChatMessage message, CardMessageView cardMessageView) {
        int[] icons = {
                R.drawable.im_report_card_icon,  //汇报
                R.drawable.im_task_card_icon,    //任务
                R.drawable.im_date_card_icon,    //日程
                R.drawable.im_vote_card_icon,    //问卷
                R.drawable.im_share_card_icon,   //分享
                R.drawable.im_notice_card_icon,  //公告
                R.drawable.im_outdoor_card_icon  //外勤
        };


        if ("101".equals(message.chatContent.objectType)) {
            int icon = icons[0];
            boolean checked = "1".equals(message.chatContent.attach);
            cardMessageView.setData(icon, "汇报", message.chatContent.title, checked);
        } else if ("103".equals(message.chatContent.objectType)) {
            int icon = icons[1];
            boolean checked = "1".equals(message.chatContent.attach);
            cardMessageView.setData(icon, "任务", message.chatContent.title, checked);
        } else if ("104".equals(message.chatContent.objectType)) {
            int icon = icons[5];
            boolean checked = "1".equals(message.chatContent.attach);
            cardMessageView.setData(icon, "公告", message.chatContent.title, checked);
        } else if ("105".equals(message.chatContent.objectType)) {
            int icon = icons[4];
            boolean checked = "1".equals(message.chatContent.attach);
            cardMessageView.setData(icon, "分享", message.chatContent.title, checked);
        } else if ("106".equals(message.chatContent.objectType)) {
            int icon = icons[6];
            String subtype = message.chatContent.subType;
            cardMessageView.setData(icon, "外勤", message.chatContent.title, subtype);
        } else if ("107".equals(message.chatContent.objectType)) {
            int icon = icons[2];
            boolean checked = "1".equals(message.chatContent.attach);
            cardMessageView.setData(icon, "日程", message.chatContent.title, checked);
        } else if ("110".equals(message.chatContent.objectType)) {
            int icon = icons[3];
            boolean checked = "1".equals(message.chatContent.attach);
            String[] arr = new String[]{"实名制", "匿名制"};
            // subType indexes a two-entry list: 0 selects real-name mode and 1 selects anonymous
            // mode.
            String questionnaireType = arr[StringUtils.toInt(message.chatContent.subType)];
            String endTime = DateUtils.formatDateWeekdayTime(message.chatContent.datetime);
            cardMessageView.setData(icon,
                    "投票问卷",
                    message.chatContent.title,
                    checked,
                    "问卷类型",
                    questionnaireType,
                    "截止时间", endTime);
        } else if ("111".equals(message.chatContent.objectType)) {
            int icon = icons[3];
            boolean checked = "1".equals(message.chatContent.attach);
            String startTime = DateUtils.formatDateWeekdayTime(message.chatContent.reportBeginDate);
            String endTime = DateUtils.formatDateWeekdayTime(message.chatContent.reportEndDate);
            cardMessageView.setData(icon,
                    "考核测试",
                    message.chatContent.title,
                    checked,
                    "开始时间",
                    startTime,
                    "结束时间", endTime);
        } else if ("112".equals(message.chatContent.objectType)) {
            int icon = icons[3];
            boolean checked = "1".equals(message.chatContent.attach);
            String[] arr = new String[]{"实名制", "匿名制"};
            String questionnaireType = arr[StringUtils.toInt(message.chatContent.subType)];
            String endTime = DateUtils.formatDateWeekdayTime(message.chatContent.datetime);
            cardMessageView.setData(icon,
                    "外发问卷",
                    message.chatContent.title,
                    checked,
                    "问卷类型",
                    questionnaireType,
                    "截止时间", endTime);
        }
    }

    /**
     * Builds a centered card row: either a normal notification card, a group join request, or an
     * unsupported notice. The whole row is clickable and long-pressable, unlike the chat rows,
     * where only the content container responds.
     */
    private View buildMsgCardType(final ChatMessage message, View convertView, ViewGroup parent) {
        MsgCardHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_msgcard, parent, false);
            holder = new MsgCardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgCardHolder) convertView.getTag();
            holder.reset();
        }

        if (message.showCreateTime == true) {
            holder.textviewChatTime.setVisibility(View.VISIBLE);
            holder.textviewChatTime.setText(DateUtils.formatChineseSmartDateTime(
                    message.createdAt));
        } else {
            holder.textviewChatTime.setVisibility(View.GONE);
        }

        final ChatContent cc = message.chatContent;
        if (message.isMsgCard()) {
            holder.layout_normal_card.setVisibility(View.VISIBLE);
            holder.title.setText(cc.title);

            // Intelligent report cards show datetime as stored. Other cards format it through
            // DateUtils.formatTime.
            if (message.isIntelligentReport()) {
                holder.time.setText(cc.datetime);
            } else {
                holder.time.setText(DateUtils.formatTime(cc.datetime));
            }

            holder.content.setText(cc.content);

            if (!TextUtils.isEmpty(cc.image)) {
                holder.imageview.setVisibility(View.VISIBLE);
                holder.imageview.setHierarchy(mHierarchyBuilder.build());
                holder.imageview.setImageURI(ImageUtil.buildUrl(cc.image, ImageUtil.ImageType.IAMGAE_NOMARL));

                //适配屏幕
                WindowManager wm = (WindowManager) holder.imageview.getContext().getSystemService(Context.WINDOW_SERVICE);
                // The image may use the screen width less 48 dp. Example at density 3: a 1080 px
                // screen leaves 936 px. A 400x300 dp image is 1200x900 px, so its height becomes
                // 900 * 936 / 1200 = 702. An image narrower than the limit keeps its own pixel
                // size.
                int width = wm.getDefaultDisplay().getWidth() - Utils.dpToPx(48.0F);

                // 图片宽高
                int imageWidth = StringUtils.toInt(cc.width);
                int imageHeight = StringUtils.toInt(cc.height);

                int imageWidthPx = Utils.dpToPx(imageWidth);
                int imageHeightPx = Utils.dpToPx(imageHeight);
                if (imageWidthPx > width) {
                    imageHeightPx = imageHeightPx * width / imageWidthPx;
                } else {
                    width = imageWidthPx;
                }

                ViewGroup.LayoutParams lp = holder.imageview.getLayoutParams();
                lp.width = width;
                lp.height = imageHeightPx;
            } else {
                holder.imageview.setVisibility(View.GONE);
            }
        } else if (message.isJoinGroupWeiMi()) {
            holder.layout_group_join.setVisibility(View.VISIBLE);
            getBitmap(ImageUtil.buildUrl(cc.avatar, ImageUtil.ImageType.IAMGAE_SMALL), holder.iv_group_join_icon, "avatar");
            holder.tv_group_name.setText(cc.applicantName);
            holder.tv_group_des.setText(cc.content);

            // Status "0" is a pending request and leaves the accept button enabled. "2" and "1"
            // show the accepted or refused label and disable it. Any other value leaves the button
            // untouched.
            if ("0".equals(cc.status)) {
                holder.tv_handle_group.setText(mContext.getString(R.string.chat_accept));
                holder.tv_handle_group.setEnabled(true);
            } else if ("2".equals(cc.status)) {
                holder.tv_handle_group.setText(mContext.getString(R.string.chat_accepted));
                holder.tv_handle_group.setEnabled(false);
            } else if ("1".equals(cc.status)) {
                holder.tv_handle_group.setText(mContext.getString(R.string.chat_refused));
                holder.tv_handle_group.setEnabled(false);
            }

            holder.tv_handle_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleJoinGroup(message);
                }
            });
        } else {
            holder.layout_not_support.setVisibility(View.VISIBLE);
            holder.tv_not_support.setText(R.string.not_support_message_type);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval cards with both a type and an id open the reimbursement detail for type
                // "reimburse" and the general approval detail for other types. Join requests open
                // the applicant's contact page with the group context. Anything else routes its
                // url when it has one.
                if ("approval".equals(message.chatContent.type) &&
                        message.chatContent.approvalType != null
                        && !TextUtils.isEmpty(message.chatContent.approvalType) &&
                        message.chatContent.approvalId != null
                        && !TextUtils.isEmpty(message.chatContent.approvalId)) {
                    if ("reimburse".equals(message.chatContent.approvalType)) {
                        ReimburseDetailActivity.navReimburseDetailActivity(mContext,
                                message.chatContent.approvalId, message.chatContent.approvalType);
                    } else {
                        ApprovalDetailActivity.navApprovalDetailActivity(mContext,
                                message.chatContent.approvalId, message.chatContent.approvalType);
                    }
                } else if (message.isJoinGroupWeiMi()) {
                    UserContactDetailActivity.runActivity(mContext, message.chatContent.applicantId,
                            message.chatContent.groupId, message.id, message.chatContent.status);
                } else {
                    if (!TextUtils.isEmpty(cc.url)) {
                        RoutePath.route(cc.url, "", RoutePath.parseParams(cc.url));
                    }
                }
                // Intelligent report taps are also reported to the statistics agent, whichever
                // branch ran above.
                if (message.isIntelligentReport()) {
                    PelvaraAgent.trackEvent("M10553");
                }
            }
        });


        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Voice-typed messages get no action dialog.
                if (message.isWeiMiVoice()) {
                    return false;
                }
                final ChatMessage mesage = message;
                String username = Contact.fromId(message.sourceId).getFullName();

                MessageActionDialog.MessageActionListenner actionListenner = new MessageActionDialog.MessageActionListenner() {
                    @Override
                    public void onDelete() {
                        deleteMessage(mesage);
                    }

                    @Override
                    public void onCopy() {
                        copyMessage(mesage);
                    }

                    @Override
                    public void onForward() {
                        forwardMessage(mesage);
                    }

                    @Override
                    public void onCollect() {
                        collectionMessage(mesage);
                    }

                    @Override
                    public void onRevoke() {

                    }

                    @Override
                    public void onSaveToNetdisk() {
                        if (message.chatContent != null) {
                            CommonFileModel model = new CommonFileModel();
                            // Without a content id, the current time in milliseconds becomes the
                            // model's id.
                            model.id = message.chatContent.id != null ? message.chatContent.id : (System.currentTimeMillis() + "");
                            model.length = message.chatContent.length;
                            model.name = message.getResName();
                            model.url = NetConstants.getQiniuUrl(message.getResId());
                            NetDiskModule.getInstance().selectFolderAndFiles(mContext, new ArrayList(), Collections.singletonList(model));
                        }
                    }
                };
                MessageActionDialog messageActionDialog = new MessageActionDialog(mContext, username, voiceChangeListenner,
                        actionListenner, mesage, isForSearchPage);
                messageActionDialog.show();
                return false;
            }
        });
        return convertView;
    }

    /**
     * Shows the host's progress dialog and posts the join decision to group/handle with the group
     * id, applicant id and message id, followed by the fixed "1" segment. onFinish dismisses the
     * dialog, and onError shows the server's message as a toast.
     */
    private void handleJoinGroup(final ChatMessage message) {
        mContext.showDialog();
        //加群
        String _url = String.format("group/handle/%s/%s/%s/%s",
                message.chatContent.groupId,
                message.chatContent.applicantId,
                message.id, "1");
        PelvaraRestClient.postRequest(_url).setTag(App.application).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onFinish() {
                mContext.dismissDialog();
            }

            @Override
            public void onError(String s, String s1) {
                mContext.showToast(s1);
            }
        });
    }

    /**
     * System notices need no reset because updateMessage sets every field it uses.
     */
    private View buildSystemType(final ChatMessage message, View convertView, ViewGroup parent) {
        SystemHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_system, parent, false);
            holder = new SystemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SystemHolder) convertView.getTag();
        }
        holder.updateMessage(message);
        return convertView;
    }

    /**
     * The trailing blank row. It is inflated once and carries no data or holder.
     */
    private View buildEmptyType(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_empty, parent, false);
        }
        return convertView;
    }

    /**
     * The empty row returns before getItem is called. For other rows the view is recorded as the
     * anchor for getConvertView, so the anchor is the last non-empty row that was drawn.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        int type = getItemViewType(pos);
        if (type == EMPTYTYPE) {
            return buildEmptyType(convertView, parent);
        }

        final ChatMessage message = getItem(pos);
        View view = null;
        if (type == LEFTTYPE) {
            view = buildLeftType(message, convertView, parent);
        } else if (type == RIGHTTYPE) {
            view = buildRightType(message, convertView, parent);
        } else if (type == MSGCARDTYPE) {
            view = buildMsgCardType(message, convertView, parent);
        } else if (type == SYSTEMTYPE) {
            view = buildSystemType(message, convertView, parent);
        }

        if (view != null) {
            this.mLastConvertView = view;
            this.mLastPosition = pos;
        }

        return view;
    }

    /**
     * Tap routing by message kind. Images go to the host's viewer, documents to the file preview,
     * voice to playAudio, locations to the map screen, join invitations to the group or the apply
     * screen, and cards to their detail pages. It then sets the long-press action dialog.
     */
    private void itemClickAction(View view, final ChatMessage message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isImage()) {
                    if (sendListener == null || TextUtils.isEmpty(
                            message.getResId())) {
                        return;
                    }
                    sendListener.scanImage(NetConstants.getQiniuUrl(message.getResId()));
                } else if (message.isDocument()) {
                    if (message.chatContent != null) {
                        CommonFileModel model = new CommonFileModel();
                        model.id = message.chatContent.id != null ? message.chatContent.id : (System.currentTimeMillis() + "");
                        model.length = message.chatContent.length;
                        model.name = message.getResName();
                        model.url = NetConstants.getQiniuUrl(message.getResId());
                        // A file that is not yet local opens in the default preview. A local copy
                        // opens with preview mode 2.
                        if (!LocalFileManager.getInstance().hasFile(message.getResId(), message.getResName(), SDCardUtils.attachmentDir + message.getResName())) {
                            OpenFiles.previewFile(mContext, PreviewParam.create().addFile(model));
                        } else {
                            OpenFiles.previewFile(mContext,
                                    PreviewParam.create().addFile(model).setPreviewMode(2));
                        }
                    }
                } else if (message.isAudio()) {
                    playAudio(message);
                } else if (message.isPosition()) {
                    double lat = StringUtils.toDouble(message.chatContent.lati);
                    double lng = StringUtils.toDouble(message.chatContent.longi);
                    // createdAt is parsed as epoch milliseconds. Messages created before the fixed
                    // cut-off have their coordinates converted by MapUtils.bdEncrypt before the
                    // map opens, and newer ones use the stored values as they are.
                    if (Long.parseLong(message.createdAt) < 1665645408000L) {
                        double[] latlng = MapUtils.bdEncrypt(lat, lng);
                        lat = latlng[0];
                        lng = latlng[1];
                    }
                    ShowLocationActivity.runActivity(mContext, lat, lng, message.getPoiTitle());
                } else if (message.isJoinGroupMsg()) {
                    boolean isInGroup = false;
                    String groupId = message.chatContent.groupId;

                    // Opens the group's chat when the user is already a member and it is not the
                    // conversation on screen. Shows an "already in group" toast when it is the
                    // same conversation. Non-members go to the apply screen with the invite token.
                    if (GroupObj.isInGroup(groupId, Account.getInstance().getUserId())) {
                        isInGroup = true;
                    }

                    if (isInGroup) {
                        if (!groupId.equals(message.targetId)) {
                            ChatMessageActivity.openChatPanel(mContext, message.chatContent.groupName, groupId, "1", 2);
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.already_in_group), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ChatApplyGroupActivity.runActivity(mContext, groupId, message.sourceId, message.chatContent.token);

                    }
                } else if (message.isCardMessage()) {
                    // Codes 110, 111 and 112 all open the vote detail page. An objectType not
                    // listed here does nothing on tap.
                    if ("101".equals(message.chatContent.objectType)) {
                        ReportDetailActivity.runActivity(mContext, message.chatContent.id);
                    } else if ("103".equals(message.chatContent.objectType)) {
                        new Router.Builder().setContext(getContext()).setUrl("gct://task/detail")
                                .setId(message.chatContent.id).open();
                    } else if ("107".equals(message.chatContent.objectType)) {
                        ScheduleDetailActivity.navScheduleDetailActivity(getContext(),
                                message.chatContent.id);
                    } else if ("110".equals(message.chatContent.objectType)) {
                        HybridUriDispatch.openVoteDetail(mContext, message.chatContent.id);
                    } else if ("111".equals(message.chatContent.objectType)) {
                        HybridUriDispatch.openVoteDetail(mContext, message.chatContent.id);
                    } else if ("112".equals(message.chatContent.objectType)) {
                        HybridUriDispatch.openVoteDetail(mContext, message.chatContent.id);
                    } else if ("105".equals(message.chatContent.objectType)) {
                        ShareDetailActivity.ActionIntent(mContext, message.chatContent.id);
                    } else if ("104".equals(message.chatContent.objectType)) {
                        AnnouncementDetailActivity.ActionIntent(mContext, message.chatContent.id);
                    } else if ("106".equals(message.chatContent.objectType)) {
                        new Router.Builder().setContext(mContext)
                                .setUrl("gct://outdoor/detail").setId(message.chatContent.id).open();
                    }
                } else if (message.isUrlCardMessage()) {
                    RoutePath.route(message.chatContent.url, message.chatContent.title, RoutePath.parseParams(message.chatContent.url));
                }
            }
        });

        // text messages take the long press on the text view itself
        View emoticon_view = view;
        // For text messages the long press goes on the text view, so it works where the text
        // itself takes the touch. If that view is not found, no long press is set.
        if (message.isText()) {
            emoticon_view = view.findViewById(R.id.textview_chat_content);
        }

        if (emoticon_view != null) {
            emoticon_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final ChatMessage mesage = message;
                    String username = Contact.fromId(message.sourceId).getFullName();

                    MessageActionDialog.MessageActionListenner actionListenner =
                            new MessageActionDialog.MessageActionListenner() {

                                @Override
                                public void onDelete() {
                                    deleteMessage(mesage);
                                }

                                @Override
                                public void onCopy() {
                                    copyMessage(mesage);
                                }

                                @Override
                                public void onForward() {
                                    forwardMessage(mesage);
                                }

                                @Override
                                public void onCollect() {
                                    collectionMessage(mesage);
                                }

                                @Override
                                public void onRevoke() {
                                    // Unlike the card rows, chat rows route revoke to revokeMsg.
                                    revokeMsg(mesage);
                                }

                                @Override
                                public void onSaveToNetdisk() {
                                    if (message.chatContent != null) {
                                        CommonFileModel model = new CommonFileModel();
                                        model.id = message.chatContent.id != null ? message.chatContent.id : (System.currentTimeMillis() + "");
                                        model.length = message.chatContent.length;
                                        model.name = message.getResName();
                                        model.url = NetConstants.getQiniuUrl(message.getResId());
                                        NetDiskModule.getInstance().selectFolderAndFiles(mContext, new ArrayList(), Collections.singletonList(model));
                                    }
                                }
                            };
                    MessageActionDialog messageActionDialog = new MessageActionDialog(
                            mContext, username, voiceChangeListenner, actionListenner, mesage, isForSearchPage);
                    messageActionDialog.show();
                    return false;
                }
            });
        }
    }

    /**
     * The player must be set first. An unplayed message is marked played, redrawn and saved. A
     * second tap on the message that is playing stops it. Otherwise playingMessage is set, and the
     * clip is loaded from cache or downloaded and then loaded.
     */
    private void playAudio(final ChatMessage message) {
        if (player == null) {
            return;
        }

        // Found before notifyDataSetChanged redraws the list. It is null when the row cannot be
        // located, and the clip then plays without any row animation.
        View convertView = getConvertView(message.id);
        try {
            if (message.messageStatus == 0) {
                message.messageStatus = 1;
                notifyDataSetChanged();
                ChatMessageManager.getInstance().updateMessageStatus(message.id, 1);
            }

            // Compared by identity, so the toggle only works for the same message object that
            // started playback.
            if (player.isPlaying() && message == playingMessage) {
                player.stop();
                return;
            }

            // Set before a download completes, so isPlayingAudio stays false until the player
            // reports it is playing.
            playingMessage = message;
            if (DownAudioUtil.isCached(NetConstants.getQiniuUrl(message.getResId()))) {
                if (convertView != null) {
                    // Moves the player listener to this row's voice icon before loading, so
                    // onPlayStart animates the right row.
                    updatePlayerState(convertView, message.isFromMe());
                }

                player.load(DownAudioUtil.getCachePath(NetConstants.getQiniuUrl(message.getResId())));
            } else {
                final View progressView;
                final View finalConvertView = convertView;
                if (finalConvertView != null) {
                    progressView = finalConvertView.findViewById(R.id.progress_audio_status);
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView = null;
                }

                // A new downloader for each tap. On success it hides the spinner, moves the
                // listener to the row and loads the cached path. On failure it hides the spinner
                // and shows a toast.
                final DownAudioUtil downAudioUtil = new DownAudioUtil(new DownAudioUtil.DownResultListener() {
                    @Override
                    public void onSuccess() {
                        if (finalConvertView != null) {
                            progressView.setVisibility(View.GONE);
                            updatePlayerState(finalConvertView, message.isFromMe());
                        }

                        player.load(DownAudioUtil.getCachePath(NetConstants.getQiniuUrl(message.getResId())));
                    }

                    @Override
                    public void onFailure() {
                        if (finalConvertView != null) {
                            progressView.setVisibility(View.GONE);
                        }

                        Toast.makeText(mContext, R.string.load_audio_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                downAudioUtil.download(NetConstants.getQiniuUrl(message.getResId()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns a message id into the ListView child that shows it, using the last drawn row as the
     * anchor. Example: the anchor at adapter position 40 is child 5, and the target at position 37
     * gives child 5 + 37 - 40 = 2. ListView.getChildAt returns null when the result falls outside
     * the rows on screen.
     */
    private View getConvertView(String messageId) {
        if (mListView == null || mLastConvertView == null) return null;

        int convertPosition = mListView.indexOfChild(mLastConvertView);

        int targetPosition = -1;
        // Searches from the end, so the latest message with that id wins.
        for (int pos = chatList.size() - 1; pos >= 0; pos--) {
            ChatMessage message = chatList.get(pos);
            if (message.id.equals(messageId)) {
                targetPosition = pos;
                break;
            }
        }

        if (targetPosition != -1) {
            return mListView.getChildAt(convertPosition + targetPosition - mLastPosition);
        } else {
            return null;
        }
    }

    /**
     * Sizes the image frame so its longer side is 130 dp and the shorter side is at least 60 dp.
     * Example: 800x600 gives 130 by 97.5 dp. 100x1000 gives a height of 130 dp and a width of 13
     * dp, which is raised to 60 dp. A missing or zero dimension gives a 59 dp square.
     */
    private void setImageLayout(ChatMessage message, ImageView iamge_chat_content) {
        try {
            float realWidth = StringUtils.toFloat(message.chatContent.width);
            float realHeight = StringUtils.toFloat(message.chatContent.height);
            float disWidth = 0;
            float disHeight = 0;
            int min = Utils.dpToPx(60.0F);
            if (Math.abs(realHeight) < 0.001 || Math.abs(realWidth) < 0.001) {
                disWidth = Utils.dpToPx(59.0F);
                disHeight = Utils.dpToPx(59.0F);
            } else {
                if (realWidth >= realHeight) {
                    disWidth = Utils.dpToPx(130.0F);
                    disHeight = (disWidth * realHeight) / realWidth;
                    disHeight = disHeight < min ? min : disHeight;
                } else {
                    disHeight = Utils.dpToPx(130.0F);
                    disWidth = (disHeight * realWidth) / realHeight;
                    disWidth = disWidth < min ? min : disWidth;
                }
            }


            ViewGroup.LayoutParams layoutParams = iamge_chat_content.getLayoutParams();
            layoutParams.width = (int) disWidth;
            layoutParams.height = (int) disHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in order: past the end or null is the empty row, then card or group join request,
     * then system style, then sender. Cards are checked before the sender, so the current user's
     * own cards are also drawn centered.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= chatList.size()) {
            return EMPTYTYPE;
        }
        ChatMessage message = chatList.get(position);
        if (message == null) {
            return EMPTYTYPE;
        }
        if (message.isMsgCard() || message.isJoinGroupWeiMi()) {
            return MSGCARDTYPE;
        } else if (message.isSystemStyle()) {
            return SYSTEMTYPE;
        } else if (Account.getInstance().isCurrentUserId(message.sourceId)) {
            return RIGHTTYPE;
        } else {
            return LEFTTYPE;
        }
    }

    /**
     * True only when the player reports playing and playingMessage has this id. It is checked
     * during binding so recycled rows restart the animation.
     */
    private boolean isPlayingAudio(String messageId) {
        return player != null && player.isPlaying() && playingMessage != null && playingMessage.id.equals(messageId);
    }

    /**
     * Looks only at the first received voice message after the current one. It is played only if
     * still unread. An already played one ends the chain. Own messages and other kinds are
     * skipped. playingMessage is cleared first, and the return value tells whether another clip
     * was started.
     */
    private boolean playNextAudio() {
        if (playingMessage == null) {
            return false;
        }

        int position = chatList.indexOf(playingMessage);
        if (position < 0) {
            return false;
        }
        ChatMessage nextPlayMessage = null;
        // only the next received audio message is played, and only if it is unread
        for (int index = position + 1; index < chatList.size(); index++) {
            ChatMessage message = chatList.get(index);
            if (message.isFromMe() || !message.isAudio()) {
                continue;
            }
            if (message.messageStatus == 0) {
                nextPlayMessage = message;
            }
            break;
        }

        playingMessage = null;
        if (nextPlayMessage != null) {
            playAudio(nextPlayMessage);
        }
        return nextPlayMessage != null ? true : false;
    }

    /**
     * The voice icon that the current player listener animates. It is replaced on each
     * updatePlayerState call.
     */
    ImageView audio_state_img;
    /**
     * The icon that was animated before. When another row takes over it is set back to its idle
     * image.
     */
    private ImageView current_audio_state_img;
    /**
     * Records, for each voice icon view, whether it sits in an own-message row, which selects the
     * right-side or left-side idle image.
     */
    private HashMap<View, Boolean> tagMap = new HashMap<>();

    /**
     * Puts the previous row's icon back to idle, records the new icon, and replaces the player's
     * listener. onPlayStart animates the icon and takes audio focus. Stop, pause, error and
     * completion put the icon back to idle. Error releases focus. Completion releases focus only
     * when playNextAudio starts nothing. Pause and completion also call the host's
     * setLayoutVoiceGone when the host is a ChatMessageActivity.
     */
    public void updatePlayerState(final View convertView, final boolean isFromMe) {
        if (current_audio_state_img != null && tagMap.containsKey(current_audio_state_img)) {
            if (tagMap.get(current_audio_state_img)) {
                current_audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
            } else {
                current_audio_state_img.setImageResource(R.drawable.icon_voice_3);
            }
        }

        audio_state_img = (ImageView) convertView.findViewById(R.id.audio_status);
        tagMap.put(audio_state_img, isFromMe);
        current_audio_state_img = audio_state_img;
        player.setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onPlayStart() {
                if (audio_state_img == null) {
                    return;
                }

                audio_state_img.setVisibility(View.VISIBLE);
                if (isFromMe) {
                    audio_state_img.setImageResource(R.drawable.voice_right_action);
                } else {
                    audio_state_img.setImageResource(R.drawable.voice_left_action);
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) audio_state_img.getDrawable();
                animationDrawable.start();
                Utils.setAudioFocus(mContext, true);
            }

            @Override
            public void onPlayStop() {
                if (audio_state_img == null) {
                    return;
                }
                audio_state_img.setVisibility(View.VISIBLE);
                if (isFromMe) {
                    audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
                } else {
                    audio_state_img.setImageResource(R.drawable.icon_voice_3);
                }
            }

            @Override
            public void onPlayPause() {
                if (audio_state_img == null) {
                    return;
                }
                if (isFromMe) {
                    audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
                } else {
                    audio_state_img.setImageResource(R.drawable.icon_voice_3);
                }
                if (mContext instanceof ChatMessageActivity) {
                    ((ChatMessageActivity) mContext).setLayoutVoiceGone();
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
            }

            @Override
            public void onPlayError() {
                Utils.setAudioFocus(mContext, false);
                if (audio_state_img != null) {
                    audio_state_img.setVisibility(View.VISIBLE);
                    if (isFromMe) {
                        audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
                    } else {
                        audio_state_img.setImageResource(R.drawable.icon_voice_3);
                    }
                }
            }

            @Override
            public void onPlayComplete() {
                if (audio_state_img == null) {
                    return;
                }
                if (isFromMe) {
                    audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
                } else {
                    audio_state_img.setImageResource(R.drawable.icon_voice_3);
                }

                if (!playNextAudio()) {
                    Utils.setAudioFocus(mContext, false);
                }
                if (mContext instanceof ChatMessageActivity) {
                    ((ChatMessageActivity) mContext).setLayoutVoiceGone();
                }
            }
        });
    }

    /**
     * Removes the message from the shared list, redraws, and deletes it from the local store by
     * id.
     */
    public void deleteMessage(ChatMessage message) {
        this.chatList.remove(message);
        notifyDataSetChanged();
        ChatMessageManager.getInstance().deleteByMessageId(message.id);
    }

    /**
     * Copies getText() to the clipboard, so non-text messages copy whatever that method returns
     * for them.
     */
    @TargetApi(11)
    public void copyMessage(ChatMessage message) {
        Utils.copyToClipboard(message.getText());
    }

    /**
     * Puts the forward type and message on the MessageAction singleton before opening a
     * single-select contact picker. The picker is given the visible chat ids and MessageAction's
     * selection handler.
     */
    public void forwardMessage(ChatMessage forwardMessage) {
        MessageAction.getInstance().forwardType = forwardType;
        MessageAction.getInstance().forwardMessage = forwardMessage;
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        ContactBookActivity.runActivity(getContext(), param, false);
    }

    /**
     * Only messages that MessageActionDialog.isRevocable accepts are sent as a revoke over MQTT.
     * When MQTT is not connected, a dialog says the revoke failed and asks the user to check the
     * network.
     */
    public void revokeMsg(ChatMessage forwardMessage) {
        if (MessageActionDialog.isRevocable(forwardMessage)) {
            if (MQTTAction.getMQTTActionInstance().isMqttConnect()) {
                MQTTAction.getMQTTActionInstance().cancelMessage(forwardMessage.id);
            } else {
                new MaterialDialog.Builder(mContext).content("撤回失败,请检查网络").positiveText(mContext.getString(R.string.confirm)).build().show();
            }
        }
    }


    /**
     * Needs a load_progress_bar view in the host layout and passes it to CollectionUtil. Without
     * it, nothing happens. The contentType code picks which fields are sent. Codes 7, 8 and 11
     * pass the whole message, and any other code shows an unsupported-type toast.
     */
    public void collectionMessage(ChatMessage message) {
        if (mContext == null || message == null) return;
        View view = mContext.findViewById(R.id.load_progress_bar);
        if (view == null) return;

        switch (message.contentType) {
            case "0":
                // 文字
                CollectionUtil.collectTextMessage(mContext, view,
                        message.id, message.sourceId, message.getText());
                break;
            case "1":
                // 图片
                CollectionUtil.collectPicMessage(mContext, view,
                        message.id, message.sourceId, NetConstants.getQiniuUrl(message.getResId()), message.chatContent.width,
                        message.chatContent.height, message.chatContent.length, message.chatContent.id);
                break;
            case "2":
                // 录音
                CollectionUtil.collectAudioMessage(mContext, view,
                        message.id, message.sourceId, message.getResId(),
                        message.chatContent.length, message.chatContent.duration, message.chatContent.audioType);
                break;
            case "4":
                // 文件
                CollectionUtil.collectAttachMessage(mContext, view,
                        message.id, message.sourceId, message.getResId(),
                        message.chatContent.length, message.getResName());
                break;
            case "7":
            case "11":
                CollectionUtil.collectMessage(mContext, view, message);
                break;
            case "8":
                CollectionUtil.collectMessage(mContext, view, message);
                break;
            default:
                Toast.makeText(mContext, "不支持收藏的消息类型", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A found @ token. start is the index of the '@'. end is the exclusive end: the index of the
     * space that ends the token, or the text length.
     */
    static class Range {
        public Range(int startPos, int endPos) {
            this.start = startPos;
            this.end = endPos;
        }

        public int start;
        public int end;
    }
}
