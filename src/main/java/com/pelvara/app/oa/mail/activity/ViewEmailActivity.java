/*
 * Shows one mail message. It starts from the summary passed in the launching intent and draws a
 * quick header from it. It then posts to the mail server for the full detail and fills in
 * recipients, send time, the HTML body and attachments. Once the detail has arrived, the
 * bottom-bar and action-sheet actions (star, read state, move, trash, permanent delete, reply,
 * forward) each post a small JSON body built from that detail. Every successful change updates the
 * shared summary object and posts it on the default EventBus. The web view reuses the REST
 * client's cookies for the mail base URL.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.FolderDialog;
import com.pelvara.app.oa.mail.util.FolderListDialog;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two views of the same mail. emailAbstract comes from the intent and is changed in place
 * after each successful action. emailDetail is parsed from the server reply and stays null until
 * the detail request succeeds.
 */
public class ViewEmailActivity extends EmailBaseActivity {

    /**
     * Intent extra key: actionStart stores the summary under it, and onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String EMAIL_ABSTRACT = "mail.email_abstract";

    /**
     * Starts the viewer for one summary. ea is marked non-null because onCreate finishes at once
     * if the extra comes back null.
     */
    public static void actionStart(Context context, @NonNull EmailAbstract ea) {
        Intent intent = new Intent(context, ViewEmailActivity.class);
        intent.putExtra(EMAIL_ABSTRACT, ea);

        context.startActivity(intent);
    }

    private WebView webView;
    /**
     * Null until requestEmailDetail succeeds. Every action handler reads the folder id and email
     * identity from it, so those handlers are only meaningful after bindEmailDetail has run.
     */
    private EmailDetailInfo emailDetail;
    /**
     * Summary from the intent. Its folder id, read status and mark flag are overwritten after
     * server success and the same object is then posted on EventBus.
     */
    private EmailAbstract emailAbstract;
    private AttachLayout attachLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_view_email);
        ButterKnife.bind(this);

        setTitle(R.string.mail_content_detail);
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        setNaviTitle(getString(R.string.mail_content_detail));
        webView = (WebView) findViewById(R.id.re_mail_content);
        configWebView(webView);

        emailAbstract = (EmailAbstract) getIntent().getSerializableExtra(EMAIL_ABSTRACT);
        // A missing or wrong-typed extra ends the activity before anything dereferences
        // emailAbstract, and the return keeps the rest of setup from running.
        if (emailAbstract == null) {
            finish();
            return;
        }

        if (emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
        }

        attachLayout = (AttachLayout) findViewById(R.id.mail_attachments);

        // Mark flag 1 shows the star icon and makes the star button offer cancelling. Any other
        // value hides the icon and offers starring instead.
        if (emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
            setTextView(R.id.mail_star, R.string.mail_cancel_star);
        } else {
            findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
            setTextView(R.id.mail_star, R.string.mail_list_starmark);
        }

        // The header is drawn from the summary straight away, so subject and sender show while the
        // detail request runs; bindEmailDetail later redraws it from server data.
        showEmailHeader(emailAbstract);

        requestEmailDetail();
    }

    /**
     * Builds the sender line as the name followed by the address in angle brackets, the bracketed
     * part grey. The brackets go through Html.fromHtml as escape entities so they are not read as
     * tags.
     */
    private void showEmailHeader(EmailAbstract ea) {
        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, ea.getSubject());

        Spanned sp = Html.fromHtml(ea.getFromName() +
                "<font color='#999999'>&lt;" + ea.getFromAddr() + "&gt</font>");
        setTextView(R.id.tv_mail_from, sp);
        // A count of zero or less makes the count view INVISIBLE rather than GONE, so the header
        // keeps its spacing.
        if (ea.getAttachNum() > 0) {
            setTextView(R.id.tv_mail_attach_count, "" + ea.getAttachNum());
        } else {
            findViewById(R.id.tv_mail_attach_count).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server for the full mail named by the summary's identity and folder, also sending
     * its current read status.
     */
    private void requestEmailDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("emailIdentity", emailAbstract.getEid());
            object.put("folderId", emailAbstract.getFolderId());
            object.put("status", emailAbstract.getReadStatus());
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }

        // The loading dialog opened here is closed from onPreProcess in the callback, not from
        // onMailResult.
        showDialog();
        PelvaraRestClient.post(this, MailNet.buildUrl("action/mail/mailInfo.do"), MailNet.getAuthParams(),
                object.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String ret, JSONObject object, JSONArray jsonArray, String msg) {
                        // A non-null object means a parsed reply, and its results child feeds
                        // bindEmailDetail. Otherwise the ret text is shown as a toast and the
                        // screen keeps the summary header.
                        if (object != null) {
                            JSONObject result = JSONUtils.getJSONObject(object, "results");
                            // bindEmailDetail must run before setReadState, because setReadState
                            // reads folder id and identity from emailDetail. Only a summary with
                            // read status 0 triggers the automatic mark-as-read request.
                            bindEmailDetail(result);
                            if (emailAbstract.getReadStatus() == 0) {
                                setReadState(true);
                            }
                        } else {
                            showToast(ret);
                        }
                    }

                    @Override
                    public void onPreProcess() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Parses the result and fills every header, recipient, time, body and attachment view. The
     * bottom bar is revealed last, so its buttons appear only once emailDetail is set.
     */
    private void bindEmailDetail(JSONObject object) {
        emailDetail = EmailDetailInfo.formJson(object);

        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, emailDetail.getSubject());
        Spanned sp = Html.fromHtml(emailDetail.getFromName() +
                "<font color='#999999'>&lt;" + emailDetail.getFromAddr() + "&gt</font>");
        setTextView(R.id.tv_mail_from, sp);
        // The same sender line is reused in the expanded header.
        setTextView(R.id.tv_mail_sender, sp);

        if (emailDetail.getAttachCount() > 0) {
            setTextView(R.id.tv_mail_attach_count, emailDetail.getAttachCount() + "");
            setTextView(R.id.tv_mail_attach_count_2, emailDetail.getAttachCount() + "");
        } else {
            // Without attachments, the first attachment row keeps its space (INVISIBLE) while the
            // second is removed from layout (GONE).
            findViewById(R.id.layout_mail_attach_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_mail_attach_2).setVisibility(View.GONE);
        }

        // Each recipient group is hidden entirely when empty. Larger groups show only their first
        // ten contacts and reveal a view-all link. With 13 To contacts, subList(0, 10) shows ten
        // and view_all_to becomes visible; with exactly 10, all show and the link stays hidden. Cc
        // and Bcc below follow the same rule.
        if (emailDetail.getToContacts().isEmpty()) {
            findViewById(R.id.layout_mail_to).setVisibility(View.GONE);
        } else {
            ContactAutoLayout contactAutoLayout = (ContactAutoLayout) findViewById(R.id.ll_mail_to);
            if (emailDetail.getToContacts().size() > 10) {
                contactAutoLayout.addNormalContact(emailDetail.getToContacts().subList(0, 10));
                findViewById(R.id.view_all_to).setVisibility(View.VISIBLE);
            } else {
                contactAutoLayout.addNormalContact(emailDetail.getToContacts());
                findViewById(R.id.view_all_to).setVisibility(View.GONE);
            }
        }
        if (emailDetail.getCcContacts().isEmpty()) {
            findViewById(R.id.layout_mail_cc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout contactAutoLayout = (ContactAutoLayout) findViewById(R.id.ll_mail_cc);
            if (emailDetail.getCcContacts().size() > 10) {
                contactAutoLayout.addNormalContact(emailDetail.getCcContacts().subList(0, 10));
                findViewById(R.id.view_all_cc).setVisibility(View.VISIBLE);
            } else {
                contactAutoLayout.addNormalContact(emailDetail.getCcContacts());
                findViewById(R.id.view_all_cc).setVisibility(View.GONE);
            }
        }
        if (emailDetail.getBccContacts().isEmpty()) {
            findViewById(R.id.layout_mail_bcc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout contactAutoLayout = (ContactAutoLayout) findViewById(R.id.ll_mail_bcc);
            if (emailDetail.getBccContacts().size() > 10) {
                contactAutoLayout.addNormalContact(emailDetail.getBccContacts().subList(0, 10));
                findViewById(R.id.view_all_bcc).setVisibility(View.VISIBLE);
            } else {
                contactAutoLayout.addNormalContact(emailDetail.getBccContacts());
                findViewById(R.id.view_all_bcc).setVisibility(View.GONE);
            }
        }

        // The send time is formatted with a fixed year, month and day pattern and a 24-hour clock
        // with seconds.
        setTextView(R.id.tv_mail_send_time, DateUtils.formatWithPattern(
                emailDetail.getSendTime(), "yyyy年M月d日 HH:mm:ss"));
        // The body loads only after the detail has parsed, and addAttachments then relies on the
        // same emailDetail.
        loadMailContent(emailDetail.getMailContent());
        addAttachments();

        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    }

    /**
     * A wide viewport with overview mode fits wide mail layouts to the screen. Pinch zoom is
     * enabled while the on-screen zoom buttons are hidden.
     */
    private void configWebView(WebView view) {
        WebSettings settings = view.getSettings();

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(0);
        }

        // Every link the user follows is handed to ACTION_VIEW and true is returned, so the web
        // view itself never navigates away from the mail. If no app handles the URL, the error is
        // only logged and nothing opens.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    PelvaraLog.error(getClass().getName(), e.toString());
                }
                return true;
            }
        });

        // share the mail session cookies with the web view
        CookieManager cookieManager = CookieManager.getInstance();
        // Each name/value pair the REST client holds for the mail base URL is written into the web
        // view's cookie store as a name=value string for that same URL.
        for (Map.Entry<String, String> entry : PelvaraRestClient.getCookieMap(MailNet.getBaseUrl()).entrySet()) {
            cookieManager.setCookie(MailNet.getBaseUrl(), entry.getKey() + "=" + entry.getValue());
        }
        // From Lollipop on, flush persists the cookies. Older releases need CookieSyncManager to
        // be created before sync can be called on its instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The mail base URL serves as the base, so relative links and images in the body resolve
     * against the mail server and receive the cookies copied in configWebView. The history URL is
     * null.
     */
    private void loadMailContent(String html) {
        webView.loadDataWithBaseURL(MailNet.getBaseUrl(), wrapHtmlBody(html),
                "text/html", "UTF-8", null);
    }

    /**
     * Wraps the server's HTML fragment in a full XHTML document with a device-width viewport that
     * allows user scaling and a style that leaves images at their natural size. The fragment is
     * inserted as is, without escaping.
     */
    private String wrapHtmlBody(String html) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " +
                "<style>img{width:auto; height:auto;}</style></head>" +
                "<body>" + html + "</body></html>";
    }

    /**
     * Adds one remote attachment row per attachment, prefixing each path with the mail base URL.
     * The loop runs getAttachCount times and indexes names, ids, sizes and urls by the same i, so
     * each array must hold at least that many entries. The length check on ids skips the loop when
     * the id array is empty.
     */
    private void addAttachments() {
        if (emailDetail.getAttachCount() > 0 && emailDetail.getAttachIds().length > 0) {
            String[] fileNames = emailDetail.getAttachNames();
            String[] paths = emailDetail.getAttachUrls();
            long[] sizes = emailDetail.getAttachSizes();
            String[] ids = emailDetail.getAttachIds();
            for (int i = 0; i < emailDetail.getAttachCount(); ++i) {
                attachLayout.addRemoteAttach(fileNames[i], ids[i], sizes[i],
                        MailNet.getBaseUrl() + paths[i], false);
            }
        }
    }

    /**
     * Offers three actions: mark unread, move to another folder and permanent delete.
     * setDismissOnItemClick closes the sheet on any choice.
     */
    private void showMoreActions() {
        ArrayList<ActionSheetItem> actions = new ArrayList<>(3);
        actions.add(new ActionSheetItem(getString(R.string.mail_list_dialog_bjwwd),
                new ActionSheetItem.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        setReadState(false);
                    }
                }));

        actions.add(new ActionSheetItem(getString(R.string.mail_list_move),
                new ActionSheetItem.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        showMoveFolderDialog();
                    }
                }));

        // Permanent delete is drawn in red and still asks for confirmation. Only the confirm
        // button calls deleteEmail, after dismissing the dialog; cancel just dismisses it.
        actions.add(new ActionSheetItem(getString(R.string.mail_thoroughly_delete), R.color.color_red,
                new ActionSheetItem.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        showDialog("", true, getString(R.string.mail_delete_content),
                                getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        if (mCustomTitleContentDialog != null) {
                                            mCustomTitleContentDialog.dismiss();
                                        }
                                        deleteEmail();
                                    }
                                }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        if (mCustomTitleContentDialog != null) {
                                            mCustomTitleContentDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }));

        ActionSheetAlertDialog actionSheetAlertDialog = new ActionSheetAlertDialog(this, actions, true);
        actionSheetAlertDialog.setDismissOnItemClick(true).show();
    }

    /**
     * Sends the folder id plus an emailIdentitys array holding this one mail. The request is
     * posted with the application context rather than the activity.
     */
    private void deleteEmail() {
        JSONObject object = new JSONObject();
        try {
            object.put("folderId", emailDetail.getFolderId());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(emailDetail.getEmailIdentity());
            object.put("emailIdentitys", jsonArray);

        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }

        PelvaraRestClient.post(App.application,
                MailNet.buildUrl("action/index/delMail.do"),
                MailNet.getAuthParams(), object.toString(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String ret, JSONObject object,
                                          JSONArray jsonArray, String msg) {
                        // Only a results value of exactly SUCCESS counts. The summary, now
                        // carrying folder id -1, is posted on EventBus before the activity closes.
                        if (object != null && "SUCCESS".equals(JSONUtils.getString(object, "results"))) {
                            showToast(R.string.email_option_succeed);
                            // -1 marks the mail as permanently deleted
                            emailAbstract.setFolderId(-1);
                            EventBus.getDefault().post(emailAbstract);
                            finish();
                        } else {
                            showToast(R.string.email_option_failed);
                        }
                    }
                });
    }

    /**
     * Both endpoints take one-element folderIds and emailIdentitys arrays built from emailDetail.
     * Marking read is silent and is sent automatically after load. Marking unread comes from the
     * menu and reports success or failure by toast.
     */
    private void setReadState(final boolean read) {
        JSONObject object = new JSONObject();
        try {
            JSONArray fIds = new JSONArray();
            fIds.put(emailDetail.getFolderId());
            object.put("folderIds", fIds);

            JSONArray eIds = new JSONArray();
            eIds.put(emailDetail.getEmailIdentity());
            object.put("emailIdentitys", eIds);

        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }

        if (read) {
            PelvaraRestClient.post(this, MailNet.buildUrl("action/index/setReadedMulF.do"),
                    MailNet.getAuthParams(), object.toString(),
                    new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String ret, JSONObject object,
                                              JSONArray jsonArray, String msg) {
                            if (object != null && "SUCCESS".equals(JSONUtils.getString(object, "results"))) {
                                // Read maps to status 1 and unread to status 0, the same 0 that
                                // requestEmailDetail's callback checks to decide whether to mark
                                // the mail read.
                                emailAbstract.setReadStatus(1);
                                EventBus.getDefault().post(emailAbstract);
                            }
                        }
                    });
        } else {
            PelvaraRestClient.post(this, MailNet.buildUrl("action/index/setUnreadMulF.do"),
                    MailNet.getAuthParams(), object.toString(),
                    new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String ret, JSONObject object,
                                              JSONArray jsonArray, String msg) {
                            if (object != null && "SUCCESS".equals(JSONUtils.getString(object, "results"))) {
                                emailAbstract.setReadStatus(0);
                                EventBus.getDefault().post(emailAbstract);
                                showToast(R.string.email_option_succeed);
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        }
    }

    /**
     * Created on first use and reused afterwards, so its listener is built once. The listener
     * reads emailDetail when a folder is picked, so it always compares against the current folder.
     */
    FolderDialog folderDialog;

    private void showMoveFolderDialog() {

        if (folderDialog == null) {
            folderDialog = new FolderDialog(this, new FolderListDialog.OnPopItemClickListener() {
                @Override
                public void onFolderSelected(final int folderId) {
                    // Picking the folder the mail is already in is refused locally with a toast,
                    // and no request is sent.
                    if (folderId == emailDetail.getFolderId()) {
                        showToast(R.string.email_move_not_allowed);
                    } else {
                        final JSONObject object = new JSONObject();
                        JsonHelp.putObject(object, "srcFolderIds", new JSONArray().put(emailDetail.getFolderId()));
                        JsonHelp.putObject(object, "destFolderIds", new JSONArray().put(folderId));
                        JsonHelp.putObject(object, "emailIdentitys",
                                new JSONArray().put(emailDetail.getEmailIdentity()));

                        PelvaraRestClient.post(ViewEmailActivity.this,
                                MailNet.buildUrl("action/index/moveMailMulF.do"),
                                MailNet.getAuthParams(), object.toString(),
                                new MailHttpCallBack() {
                                    @Override
                                    public void onMailResult(String ret, JSONObject object,
                                                          JSONArray jsonArray, String msg) {
                                        if (object == null || !"SUCCESS".equals(JsonHelp.getString(object, "results"))) {
                                            showToast(R.string.email_move_failed);
                                        } else {
                                            // Both folder ids are updated, so later checks see the
                                            // new location. These include the trash button's
                                            // folder 3 test, the same-folder guard above and the
                                            // dialog preselection.
                                            emailDetail.setFolderId(folderId);
                                            emailAbstract.setFolderId(folderId);
                                            EventBus.getDefault().post(emailAbstract);
                                            showToast(R.string.email_move_succeed);
                                        }
                                    }
                                });
                    }
                }
            });
        }

        // The dialog preselects the summary's folder, which the success branch keeps equal to the
        // detail's.
        int typeId = emailAbstract.getFolderId();
        folderDialog.setSelectedFolderType(typeId);
        folderDialog.show();
    }

    /**
     * Offers reply, forward and reply all, each opening EditEmailActivity with emailDetail and the
     * matching ActionType.
     */
    private void showReplyActions() {
        ArrayList<ActionSheetItem> items = new ArrayList<>(2);

        items.add(new ActionSheetItem("回复", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY);
            }
        }));

        items.add(new ActionSheetItem("转发", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.FORWARD);
            }
        }));

        items.add(new ActionSheetItem("回复全部", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // For a mail flagged blind, reply all first shows a warning whose two buttons
                // choose reply all or reply to the sender only. Otherwise reply all starts
                // directly.
                if (emailDetail.isBlind()) {
                    showDialog("", true, getString(R.string.mail_warring_to_reply_all),
                            getString(R.string.email_reply_all), new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail,
                                            ActionType.REPLY_ALL);
                                    if (mCustomTitleContentDialog != null) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                }
                            }, getString(R.string.mail_reply_sender), new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail,
                                            ActionType.REPLY);
                                    if (mCustomTitleContentDialog != null) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                }
                            });
                    // Set after showDialog returns, so a tap outside closes the warning without
                    // starting either reply.
                    mCustomTitleContentDialog.setCanceledOnTouchOutside(true);
                } else {
                    EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail,
                            ActionType.REPLY_ALL);
                }
            }
        }));

        ActionSheetAlertDialog actionSheetAlertDialog = new ActionSheetAlertDialog(this, items, true);
        actionSheetAlertDialog.setDismissOnItemClick(true).show();
    }

    /**
     * The endpoint follows the current summary flag: 0 sends setStared and any other value sends
     * setUnstared. On success the flag flips (1 becomes 0, anything else becomes 1), the summary
     * is posted, and the star icon and button text are redrawn. For example, flag 0 with success
     * gives flag 1, a visible icon and a cancel-star button.
     */
    private void toggleStar() {
        JSONObject object = new JSONObject();
        try {
            JSONArray fIds = new JSONArray();
            fIds.put(emailDetail.getFolderId());

            object.put("folderIds", fIds);
            JSONArray eIds = new JSONArray();
            eIds.put(emailDetail.getEmailIdentity());
            object.put("emailIdentitys", eIds);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }

        PelvaraRestClient.post(this, emailAbstract.getMarkFlag() == 0 ?
                MailNet.buildUrl("action/index/setStaredMulF.do") :
                MailNet.buildUrl("action/index/setUnstaredMulF.do"),
                MailNet.getAuthParams(), object.toString(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String ret, JSONObject object,
                                          JSONArray jsonArray, String msg) {
                        if (object != null && "SUCCESS".equals(JSONUtils.getString(object, "results"))) {
                            showToast(R.string.email_option_succeed);
                            emailAbstract.setMarkFlag(emailAbstract.getMarkFlag() == 1 ? 0 : 1);
                            EventBus.getDefault().post(emailAbstract);

                            if (emailAbstract.getMarkFlag() == 1) {
                                findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
                                setTextView(R.id.mail_star, R.string.mail_cancel_star);
                            } else {
                                findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
                                setTextView(R.id.mail_star, R.string.mail_list_starmark);
                            }

                        } else {
                            showToast(R.string.email_option_failed);
                        }
                    }
                });
    }

    // folder 3 is the trash folder
    private void moveToTrash() {
        // The post sits inside the try here, so a JSON error means no request is sent at all. The
        // body uses single srcFolderId and destFolderId values, unlike the array fields the move
        // dialog sends.
        JSONObject object = new JSONObject();
        try {
            object.put("srcFolderId", emailDetail.getFolderId());
            object.put("destFolderId", 3);
            JSONArray eIds = new JSONArray();
            eIds.put(emailDetail.getEmailIdentity());
            object.put("emailIdentitys", eIds);

            PelvaraRestClient.post(this, MailNet.buildUrl("action/index/moveMail.do"),
                    MailNet.getAuthParams(), object.toString(),
                    new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String ret, JSONObject object,
                                              JSONArray jsonArray, String msg) {
                            if (object != null && "SUCCESS".equals(JSONUtils.getString(object, "results"))) {
                                showToast(R.string.email_option_succeed);
                                // On success the summary's folder becomes 3 and is posted on
                                // EventBus before the activity closes.
                                emailAbstract.setFolderId(3);
                                EventBus.getDefault().post(emailAbstract);
                                finish();
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == 102) {
            attachLayout.setFileDownloaded(data.getDataString());
        }
    }

    /**
     * ButterKnife.bind in onCreate wires this one handler to all nine listed views.
     */
    @OnClick({R.id.tv_mail_unfold_header, R.id.tv_mail_fold_header,
            R.id.mail_star, R.id.mail_reply_or_transmit,
            R.id.mail_trash, R.id.mail_more, R.id.view_all_to,
            R.id.view_all_cc, R.id.view_all_bcc})
    void onClick(View view) {
        switch (view.getId()) {
            // Unfold and fold swap the simple and complete headers, so exactly one of them is
            // visible after either tap.
            case R.id.tv_mail_unfold_header:
                findViewById(R.id.ll_mail_simple_header).setVisibility(View.GONE);
                findViewById(R.id.ll_mail_complete_header).setVisibility(View.VISIBLE);

                break;
            case R.id.tv_mail_fold_header:
                findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_mail_complete_header).setVisibility(View.GONE);

                break;
            case R.id.mail_star:
                toggleStar();
                break;
            case R.id.mail_reply_or_transmit:
                showReplyActions();
                break;
            case R.id.mail_trash:
                // already in the trash folder: delete permanently
                if (3 == emailDetail.getFolderId()) {
                    showDialog("", true, getString(R.string.mail_delete_content),
                            getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    if (mCustomTitleContentDialog != null) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                    deleteEmail();
                                }
                            }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    if (mCustomTitleContentDialog != null) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // Any folder other than 3 moves the mail to trash straight away, with no
                    // confirmation dialog.
                    moveToTrash();
                }
                break;
            case R.id.mail_more:
                showMoreActions();
                break;
            // The view-all links pass the full name and address lists, not just the first ten
            // shown inline, together with a title for the group.
            case R.id.view_all_to:
                DisplayContactActivity.startContact(this, emailDetail.getToNames(),
                        emailDetail.getToAddrs(), getString(R.string.mail_to));
                break;
            case R.id.view_all_cc:
                DisplayContactActivity.startContact(this, emailDetail.getCcNames(),
                        emailDetail.getCcAddrs(), getString(R.string.mail_cc));
                break;
            case R.id.view_all_bcc:
                DisplayContactActivity.startContact(this, emailDetail.getBccNames(),
                        emailDetail.getBccAddrs(), getString(R.string.mail_bcc));
                break;
            default:
                break;
        }
    }


}
