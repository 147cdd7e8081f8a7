/*
 * Shows one announcement and lets its creator manage it. onCreate picks the id from either the
 * deep-link or the normal extra before the base DetailActivity setup runs. fetchDetail, or
 * parseDetailModel with cached JSON, fills the announcementDetail field, and updateViews renders
 * every section from that single model. Rich-text bodies load into a WebView as a styled HTML
 * page; their image URLs are collected first so an injected script can report image taps to a
 * JavaScript bridge that shares the imageUrls list. A creator who is also an announcement admin
 * can set the end of a public period through a date picker, which sends a PUT and then re-renders.
 * Comments open in CommentActivity, and a RESULT_OK return on request 1000 reloads both the detail
 * and the comments.
 */
package com.pelvara.app.oa.announce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnouncementDetailModel;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.jsInterface.ImgClickInterface;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound once in createView and filled from announcementDetail in updateViews;
 * receiptContentView is registered with this listener until receipt data replaces its listener.
 */
public class AnnouncementDetailActivity extends DetailActivity implements View.OnClickListener {

    protected TextView titleView;
    protected TextView contentView;
    protected View hideInfoLayout;
    protected View moreInfoLayout;

    protected TextView createNameView;

    protected TextView accepterView;

    protected TextView moreCreatorView;
    protected View moreAccepterLayout;
    protected View moreScoperLayout;
    protected TextView scoperTitleView;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;
    protected LinearLayout publicPeriodLayout;
    protected TextView publicPeriodText;

    protected View receiptLayout;
    protected TextView receiptContentView;
    protected ReceiptDialog receiptDialog;
    protected VoteElement voteElement;
    protected LinearLayout attachmentContainer;
    protected AssociateElement associateElement;
    protected LabelView labelView;
    /**
     * Stays null until a fetch or cached JSON arrives; updateViews and the menu code check for
     * null, while showTimeWheel assumes a loaded model because it is reached only through the
     * guarded menu item.
     */
    private AnnouncementDetailModel announcementDetail;
    protected WebView webView;
    /**
     * The same list instance is handed to ImgClickInterface in createView, and collectImageUrls
     * clears and refills it instead of replacing it, so the bridge always reads the URLs of the
     * current content.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Gives every img element on the loaded page an onclick handler that passes the image's src to
     * the bridge registered as ImgClickListener; it only works after the page has finished
     * loading, because the images must already exist in the DOM.
     */
    String imgClickScript = "javascript:(function(){" +
            "var objs = document.getElementsByTagName(\"img\"); " +
            "for(var i=0;i<objs.length;i++)  " +
            "{    " +
            "objs[i].onclick=function()      " +
            "{          " +
            "window.ImgClickListener.onImageClick(this.src);" +
            "      " +
            "}  " +
            "}" +
            "})()";

    /**
     * Stores the id under "announcementId", the key onCreate reads when the deep-link flag is
     * absent.
     */
    public static void ActionIntent(Context context, String announcementId) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("announcementId", announcementId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Deep links carry the id under "id", while every other launch uses "announcementId".
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("announcementId");
        }
        // collected changes only when a "from" extra is present: "collection" sets it to true and
        // any other non-empty value sets it to false.
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            collected = "collection".equals(from);
        }

        // 104 is the same code that getModuleType returns, that is passed to CommentActivity and
        // that onDataRefresh matches; objectType and title are assigned before super.onCreate
        // runs.
        objectType = String.valueOf(104);
        title = getResources().getString(R.string.work_announcement);
        super.onCreate(savedInstanceState);
        // The header stays hidden until updateViews finishes rendering a loaded model and makes it
        // visible.
        headerView.setVisibility(View.INVISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        bottomLayout.setText(getResources().getString(R.string.input_comment));

        moreAccepterLayout.setVisibility(View.GONE);

        // Posting to the toolbar defers the watermark until after the current layout pass, so
        // getHeight reports the measured toolbar height and not 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(AnnouncementDetailActivity.this, toolbar.getHeight(), Utils.dpToPx(45.0F));
            }
        });

    }
    /**
     * Changes the menu only for the announcement's creator. An admin creator gets the placeHold
     * item, titled with add wording when publicPeriodUntil is 0 and edit wording otherwise; a
     * non-admin creator has the delete item hidden. updateViews calls invalidateOptionsMenu, so
     * this runs again once the model arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (announcementDetail != null && Account.getInstance().isCurrentUserId(announcementDetail.createdById)) {
            if (Account.getInstance().isAnnounceAdmin()) {
                MenuItem menuItem = menu.findItem(R.id.placeHold);
                if (menuItem != null) {
                    menuItem.setTitle(announcementDetail.publicPeriodUntil == 0 ? "添加公示期" : "编辑公示期");
                    menuItem.setVisible(true);
                }
            } else {
                MenuItem menuItem = menu.findItem(R.id.delete);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        // The admin and model checks are repeated here, and the item is still passed on to super
        // either way.
        if (mItem.getItemId() == R.id.placeHold) {
            if (announcementDetail != null && Account.getInstance().isAnnounceAdmin()) {
                showTimeWheel();
            }
        }
        return super.onOptionsItemSelected(mItem);
    }

    /**
     * Opens a date picker that starts at the current period end, or at now if that end has passed
     * or is 0, and does not allow dates earlier than now. Example: a period that ended yesterday
     * opens on today's date.
     */
    public void showTimeWheel() {
        long endTime = announcementDetail.publicPeriodUntil;
        long currentTime = System.currentTimeMillis();
        if (endTime < currentTime) {
            endTime = currentTime;
        }
        new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setCurrentDate(endTime)
                .setMinDate(currentTime)
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int flags) {
                        showDialog();
                        // the public period ends at the last second of the chosen day
                        final long millis = TimePickerDialog.toMillis(year, month, day, 23, 59, 59);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("publicPeriodUntil", millis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sends only the publicPeriodUntil field in a PUT to the announcement's
                        // own path.
                        PelvaraRestClient.putRequest("announcements/" + announcementDetail.id)
                                .setTag(AnnouncementDetailActivity.this)
                                .setJsonBody(jsonObject.toString())
                                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                                    @Override
                                    public void onSuccess(WbgResponse<Void> response) {
                                        // The toast is chosen before the field is overwritten, so
                                        // it still shows whether a period existed before; swapping
                                        // these two lines would always pick the edit wording.
                                        showToast(announcementDetail.publicPeriodUntil == 0 ? "添加成功" : "编辑成功");
                                        announcementDetail.publicPeriodUntil = millis;
                                        // Tells other EventBus subscribers that the announcement
                                        // changed, then re-renders so the public period row shows
                                        // the new date.
                                        EventBus.getDefault().post(new OnSimpleEvent(2));
                                        updateViews();
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Closes the progress dialog that was opened before the
                                        // request started.
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onError(String code, String desc) {
                                        showToast(desc);
                                    }
                                });
                    }
                })
                .build()
                .show();
    }

    @Override
    protected View createView() {
        View rootView = layoutInflater.inflate(R.layout.activity_announce_detail, null);

        webView = (WebView) rootView.findViewById(R.id.mWebView);
        // When the page finishes loading, the image-click script is injected. Every link tap is
        // sent to WebActivity, and returning true keeps the detail WebView from navigating away
        // itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                setImageClickListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                WebActivity.navWebActivity(webView.getContext(), url, "");
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for both the injected click script and the bridge below.
        settings.setJavaScriptEnabled(true);
        // The bridge name must match window.ImgClickListener in imgClickScript, or image taps
        // reach nothing.
        webView.addJavascriptInterface(new ImgClickInterface(this, imageUrls), "ImgClickListener");

        hideInfoLayout = rootView.findViewById(R.id.layout_hide_info);
        moreInfoLayout = rootView.findViewById(R.id.layout_more_info);
        titleView = (TextView) rootView.findViewById(R.id.textview_work_title);
        contentView = (TextView) rootView.findViewById(R.id.textview_work_content);
        createNameView = (TextView) rootView.findViewById(R.id.textview_create_name);
        accepterView = (TextView) rootView.findViewById(R.id.textview_accepter);
        moreCreatorView = (TextView) rootView.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = rootView.findViewById(R.id.layout_more_accepter);
        moreScoperLayout = rootView.findViewById(R.id.layout_more_scoper);
        scoperTitleView = (TextView) rootView.findViewById(R.id.text_more_scoper_title);
        moreScoperView = (TextView) rootView.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = (TextView) rootView.findViewById(R.id.textview_more_createtime);

        receiptLayout = rootView.findViewById(R.id.layout_receipt);
        receiptContentView = (TextView) rootView.findViewById(R.id.textview_receipt_content);
        receiptContentView.setOnClickListener(this);
        publicPeriodLayout = (LinearLayout) rootView.findViewById(R.id.layout_public_period);
        publicPeriodText = (TextView) rootView.findViewById(R.id.public_period_text);

        // The "more" and "hide" buttons swap the collapsed and expanded info layouts, so only one
        // of them is visible at a time.
        rootView.findViewById(R.id.textview_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.textview_hide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });
        // Attachments are shown read-only, and the grid's tap handler is replaced so that large
        // sets can open a full picture list.
        attachmentContainer2 = new AttachmentContainer(this, false);
        attachmentContainer2.getNineGridView().setOnImageItemClickListener(new NineGridView.ImageItemClickListener() {
            @Override
            public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                // the last visible cell of a full grid opens the complete picture list
                if (imageInfo.size() >= 8 && index >= 7) {
                    Intent intent = new Intent(AnnouncementDetailActivity.this, MorePictureScanActivity.class);
                    intent.putExtra("info", (Serializable) imageInfo);
                    startActivity(intent);
                } else {
                    // Every other tap goes to the grid adapter's own preview. Example: index 3 of
                    // 12 images, or any index when fewer than 8 images are present.
                    attachmentContainer2.getNineGridAdapter().onImageItemClick(context, nineGridView, index, imageInfo);
                }
            }
        });

        attachmentContainer = (LinearLayout) rootView.findViewById(R.id.attachment_container);
        // The image grid is added first, then the read-only associate element with a 10dp top
        // margin.
        attachmentContainer.addView(attachmentContainer2.getLayout());

        EModel eModel = new EModel();
        eModel.setName(getString(R.string.associate));
        associateElement = new AssociateElement(eModel, associateProcessor);
        associateElement.setEditable(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Utils.dpToPx(10.0F), 0, 0);
        attachmentContainer.addView(associateElement.createView(attachmentContainer), layoutParams);

        labelView = (LabelView) rootView.findViewById(R.id.label_view);
        return rootView;
    }

    /**
     * Loads the announcement by objectId. On error the message is always shown as a toast; codes
     * 40002 and 40017 close the screen, 40012 goes through finishAfterDelete with this object
     * type, and any other code leaves the screen open.
     */
    @Override
    protected void fetchDetail() {
        PelvaraRestClient.getRequest("announcements/" + objectId)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<AnnouncementDetailModel>>() {

                    @Override
                    public void onError(String code, String desc) {
                        Toast.makeText(AnnouncementDetailActivity.this, desc, Toast.LENGTH_SHORT).show();
                        if ("40002".equals(code) || "40017".equals(code)) {
                            finish();
                        }
                        if ("40012".equals(code)) {
                            finishAfterDelete(objectType);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<AnnouncementDetailModel> response) {
                        // The comment bar is shown before updateViews runs, because updateViews
                        // hides it again when forbidComment is 1; reversing the order would
                        // re-enable commenting on such announcements.
                        bottomLayout.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        announcementDetail = response.data;
                        updateViews();

                        // Caches the fetched model under its id and type once it has been
                        // rendered.
                        saveDetail(objectId, objectType, announcementDetail);
                    }

                });
    }

    /**
     * Ignores empty JSON. Any parse or render exception is caught and logged, which leaves the
     * previous state on screen.
     */
    @Override
    protected void parseDetailModel(String detailJson) {
        try {
            if (!TextUtils.isEmpty(detailJson)) {
                announcementDetail = Convert.fromJson(detailJson, AnnouncementDetailModel.class);
                updateViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors mentions in rich HTML by adding an inline style to each span whose id matches a
     * mentioned user or group. Example: id 42 turns `<span id="42"` into `<span id="42"
     * style="color:#289bf0"`. Null lists are skipped and empty content is returned unchanged.
     */
    private String addUserColorStyle(String content, List<UserMeta> atUserInfo,
                                     List<UserMeta> atGroupInfo) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (atUserInfo != null) {
            for (UserMeta userMeta : atUserInfo) {
                String key = "<span id=\"" + userMeta.id + "\"";
                String replacement = key + " style=\"color:#289bf0\"";
                content = content.replaceAll(key, replacement);
            }
        }
        if (atGroupInfo != null) {
            for (UserMeta userMeta : atGroupInfo) {
                String key = "<span id=\"" + userMeta.id + "\"";
                String replacement = key + " style=\"color:#289bf0\"";
                content = content.replaceAll(key, replacement);
            }
        }
        return content;
    }

    /**
     * Wraps the content fragment in a full XHTML page. The viewport allows zoom, images are capped
     * at the screen width, font sizes 1 to 6 map to 12 to 24px, block elements lose their default
     * margins and padding, lists keep a 20px indent, and pre text wraps.
     */
    private String wrapHtml(String content) {
        String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " +
                "<style>" +
                "img{max-width:100% !important; width: auto; height:auto;}" +
                "font[size=\"1\"],\n" +
                ".font-size-set[commandvalue=\"1\"] {font-size: 12px;}\n" +
                "font[size=\"2\"],\n" +
                ".font-size-set[commandvalue=\"2\"] {font-size: 14px;}\n" +
                "font[size=\"3\"],\n" +
                ".font-size-set[commandvalue=\"3\"] {font-size: 18px;}\n" +
                "font[size=\"4\"],\n" +
                ".font-size-set[commandvalue=\"4\"] {font-size: 20px;}\n" +
                "font[size=\"5\"],\n" +
                ".font-size-set[commandvalue=\"5\"] {font-size: 22px;}\n" +
                "font[size=\"6\"],\n" +
                ".font-size-set[commandvalue=\"6\"] {font-size: 24px;}" +
                "article," +
                "aside," +
                "blockquote," +
                "button," +
                "code," +
                "dd," +
                "details," +
                "div," +
                "dl," +
                "dt," +
                "fieldset," +
                "figcaption," +
                "figure," +
                "footer," +
                "form," +
                "h1," +
                "h2," +
                "h3," +
                "h4," +
                "h5," +
                "h6," +
                "header," +
                "hgroup," +
                "hr," +
                "input," +
                "legend," +
                "li," +
                "menu," +
                "nav," +
                "p," +
                "pre," +
                "section," +
                "td," +
                "textarea," +
                "th {" +
                "    margin: 0;" +
                "    padding: 0;" +
                "    -webkit-box-sizing: border-box;" +
                "    -moz-box-sizing: border-box;" +
                "    -ms-box-sizing: border-box;" +
                "    -o-box-sizing: border-box;" +
                "    box-sizing: border-box" +
                "}" +
                "ol, ul{" +
                "    margin: 0;" +
                "    padding-left:20px;" +
                "    -webkit-box-sizing: border-box;" +
                "    -moz-box-sizing: border-box;" +
                "    -ms-box-sizing: border-box;" +
                "    -o-box-sizing: border-box;" +
                "    box-sizing: border-box}" +
                "pre {\n" +
                "    white-space: pre-wrap;\n" +
                "    word-wrap: break-word;\n" +
                "}" +
                "</style></head>" +
                "<body style=\"margin: 0px;\">" + content + "</body>" +
                "</html>";
        return html;
    }

    /**
     * Renders every section from announcementDetail and can run again after an edit. The vote
     * element is built once and then cleared and refilled, so repeated calls do not add a second
     * vote view. With no model it only sets the default title and returns, and the header stays
     * hidden.
     */
    private void updateViews() {
        if (announcementDetail == null) {
            setTitle(R.string.announcement_detail);
            return;
        }

        if (!TextUtils.isEmpty(announcementDetail.annTypeName)) {
            // With a type name, the title becomes that name followed by the details suffix;
            // otherwise the generic announcement title is used.
            setTitle(String.format("%s详情", announcementDetail.annTypeName));
        } else {
            setTitle(R.string.announcement_detail);
        }
        invalidateOptionsMenu();
        likers = announcementDetail.likeList;
        creatorId = announcementDetail.createdById;
        // Flag 2 is applied in every case except an announcement opened from collections by
        // someone who is not its creator.
        if (collected && Account.getInstance().isCurrentUserId(creatorId)) {
            setFlags(2);
        } else if (!collected) {
            setFlags(2);
        }
        createNameView.setText(announcementDetail.getCreatedByName());
        String formattedFullName = UserMetaUtils.joinFullNames(mergeUserMetas(announcementDetail.scopeInfo,
                announcementDetail.atScopeInfo));
        accepterView.setText(formattedFullName);
        // An empty scope hides the scope row; otherwise the expanded section repeats the creator
        // and the scope.
        if (TextUtils.isEmpty(formattedFullName)) {
            moreScoperLayout.setVisibility(View.GONE);
        } else {
            moreCreatorView.setText(announcementDetail.getCreatedByName());
            moreScoperView.setText(formattedFullName);
        }
        scoperTitleView.setText(getString(R.string.text_scoper_see));
        String date = DateUtils.formatSmartTime(announcementDetail.createdAt);
        moreCreateTimeView.setText(date);

        if (!TextUtils.isEmpty(announcementDetail.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(announcementDetail.title);
        }
        // A value of 0 means no public period, so the row is shown only for a positive end time;
        // this method never hides it again.
        if (announcementDetail.publicPeriodUntil > 0) {
            PelvaraLog.debug("announcement", DateUtils.formatDateTimeMillis(announcementDetail.publicPeriodUntil));
            publicPeriodLayout.setVisibility(View.VISIBLE);
            publicPeriodText.setText(DateUtils.formatDateTimeMillis(announcementDetail.publicPeriodUntil));
        }
        if (announcementDetail.forbidComment == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
        // Rich text goes to the WebView. Plain text goes to the TextView, with user and group
        // mentions highlighted in the reply color.
        if (!TextUtils.isEmpty(announcementDetail.content)) {
            if (announcementDetail.isRichText()) {
                webView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                if (announcementDetail.content != null) {
                    // Image URLs are collected from the raw content, before the mention styling is
                    // added.
                    collectImageUrls(announcementDetail.content);
                    String content = announcementDetail.content;
                    content = addUserColorStyle(content, announcementDetail.atUserInfo,
                            announcementDetail.atGroupInfo);
                    // The account's HTTPS base URL is used so that relative resources in the
                    // content resolve against that host.
                    webView.loadDataWithBaseURL(
                            Account.getInstance().getSslHttpUrl(),
                            wrapHtml(content), "text/html", "UTF-8",
                            null);
                }
            } else {
                webView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                AtUtils.setHighlightedText(this, contentView, getResources().getColor(R.color.replay_to_color),
                        announcementDetail.content, announcementDetail.atUserInfo, announcementDetail.atGroupInfo);
            }
        }

        // Both attachment fields are rendered when present: the array when it is non-empty, and
        // newAttachments when it is non-null.
        if (announcementDetail.attachments.length > 0) {
            addAttachments(announcementDetail.attachments);
        }
        if (announcementDetail.newAttachments != null) {
            showAttachments(announcementDetail.newAttachments);
        }

        // The receipt row appears only when both the read list and the unread list are present;
        // its click listener then opens a dialog with the matching user details.
        if (announcementDetail.readReceipt != null && announcementDetail.unreadReceipt != null) {
            receiptLayout.setVisibility(View.VISIBLE);
            setReceiptStatus(receiptContentView, announcementDetail.readReceipt, announcementDetail.unreadReceipt);
            setReceiptClickListener(receiptContentView, announcementDetail.readReceiptInfo,
                    announcementDetail.unreadReceiptInfo);
        }
        // likeCount arrives as a string and is shown only when non-empty; the like list also backs
        // the likers dialog.
        if (!TextUtils.isEmpty(announcementDetail.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = announcementDetail.likeCount;
            likeContent.setText(String.format(getResources().getString(R.string.text_like_count), announcementDetail.likeCount));
            setupLikesDialog(this, likeContent, announcementDetail.likeList);
        }
        if (associateElement != null) {
            View views = associateElement.createView(attachmentContainer);
            views.setVisibility(View.GONE);
        }

        if (isLikedByCurrentUser()) {
            btnLike.setImageResource(R.drawable.work_liked_bg);
        } else {
            btnLike.setImageResource(R.drawable.work_unlike_bg);
        }

        if (announcementDetail.elementsObject != null) {
            List<VoteModel> votes = announcementDetail.elementsObject.getVotes();
            if (votes != null) {
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    voteElement.setEditable(false);
                    View view = voteElement.createView(attachmentContainer);
                    attachmentContainer.addView(view);
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(votes);
            }
        }

        // The creator gets an editable label view that saves to the announcement's path, with a
        // title that switches between the add-label wording for an empty list and the label
        // wording otherwise. Other users see labels read-only, and only when the list is
        // non-empty.
        if (Account.getInstance().isCurrentUserId(announcementDetail.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("announcements/" + announcementDetail.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> data) {
                    if (data == null || data.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else {
                        labelView.setTitle(R.string.label);
                    }
                }
            });
            labelView.setDataList(announcementDetail.tagList);
        } else if (announcementDetail.tagList != null && !announcementDetail.tagList.isEmpty()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(false);
            labelView.setDataList(announcementDetail.tagList);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
        }

        // The header is revealed and the progress bar hidden only after every section has been
        // filled.
        headerView.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);
    }


    /**
     * A refresh for module 104 is also posted as an OnRefreshEvent so that subscribers can reload.
     */
    @Override
    protected void onDataRefresh(String moduleId) {
        super.onDataRefresh(moduleId);
        if (StringUtils.toInt(moduleId) == 104) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    /**
     * Runs on every finished page load, so content loaded again also gets click handlers.
     */
    public void setImageClickListener() {
        HybridUtils.evaluateScript(webView, imgClickScript, null);
    }

    private void collectImageUrls(String content) {
        imageUrls.clear();
        Pattern imgPattern = Pattern.compile("<img.*src=(.*?)[^>]*?>");
        Matcher imgMatcher = imgPattern.matcher(content);
        while (imgMatcher.find()) {
            Pattern httpPattern = Pattern.compile("(https?://(.*?))(\"|>|\\s+)");
            Matcher httpMatcher = httpPattern.matcher(imgMatcher.group());
            while (httpMatcher.find()) {
                imageUrls.add(httpMatcher.group(1));
            }
        }
    }

    /**
     * The condition holds exactly when the second list is empty. Example: 5 read and 0 unread
     * gives the all-read text with "5"; 3 read and 2 unread gives the status text with "2" and
     * "5".
     */
    protected void setReceiptStatus(TextView view, ArrayList<String> likers, ArrayList<String> unlikers) {
        view.setText(likers.size() == likers.size() + unlikers.size() ?
                String.format(getString(R.string.all_readed), String.valueOf(likers.size() + unlikers.size())) :
                String.format(getString(R.string.receiptstatus), String.valueOf(unlikers.size()),
                        String.valueOf(likers.size() + unlikers.size())));
    }

    /**
     * The dialog is created on the first tap and reused later, with fresh data on each tap; taps
     * while it is already showing are ignored.
     */
    protected void setReceiptClickListener(View receiptContentView, final ArrayList<UserMeta> likers,
                                           final ArrayList<UserMeta> unlikers) {
        receiptContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptDialog == null) {
                    receiptDialog = new ReceiptDialog(AnnouncementDetailActivity.this);
                    receiptDialog.setData(likers, unlikers);
                    receiptDialog.show();
                } else if (!receiptDialog.isShowing()) {
                    receiptDialog.setData(likers, unlikers);
                    receiptDialog.show();
                }
            }
        });
    }

    /**
     * Only request 1000, the code used by onComment, with RESULT_OK triggers a reload of both the
     * detail and the comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000
                && resultCode == Activity.RESULT_OK) {
            fetchDetail();
            loadComments();
        }
    }

    /**
     * Passes this announcement's id, type 104 and the caller's "position" extra (-1 when absent),
     * and requests result 1000 so onActivityResult can reload.
     */
    @Override
    protected void onComment(Comment comment) {
        startActivityForResult(CommentActivity.getIntent(this, objectId, 104,
                getIntent().getIntExtra("position", -1)), 1000);
    }

    /**
     * Returns null until the announcement has been loaded.
     */
    @Override
    protected BasicDetailModel getDetailModel() {
        return announcementDetail;
    }

    /**
     * The WebView is destroyed after the base teardown, and webView must have been bound by
     * createView before this runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Matches the objectType set in onCreate and the id checked in onDataRefresh.
     */
    @Override
    protected int getModuleType() {
        return 104;
    }

}
