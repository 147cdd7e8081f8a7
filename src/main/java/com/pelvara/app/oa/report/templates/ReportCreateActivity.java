/*
 * Runs the screen for composing a report: a general, daily, weekly or monthly report, or one built
 * from a server-defined template. It opens fresh, from a draft passed in the intent, or from a
 * local backup of unsent input. onCreate reads the intent. If a template must first be fetched,
 * the form is built in the request callback; otherwise initData and buildContent run at once.
 * initData settles the report type, template, draft and default-setting helper, and buildContent
 * lays out the header, body and attachment views and starts a ten-second backup timer. Sending and
 * saving go through getApi, which picks a create, save-draft or update-draft request from
 * sourceType.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.report.model.CreateReportModel;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.app.oa.report.templates.elements.ContactElement;
import com.pelvara.app.oa.report.templates.elements.TextElement;
import com.pelvara.app.oa.report.templates.elements.TimeLabelElement;
import com.pelvara.app.oa.report.templates.elements.TitleElement;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.OnSingleMenuItemClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReportCreateActivity extends BaseCreateActivity {

    /**
     * Intent extra keys. REPORT_TYPE carries "general", "day", "week" or "month", which
     * parseReportType maps to 0 to 3; any other value becomes 0.
     */
    public static final String REPORT_TYPE = "type";
    public static final String REPORT_TEMPLATE_ID = "templateId";
    public static final String REPORT_TEMPLATE = "report_template";
    public static final String REPORT_TITLE = "title";
    public static final String CONFERENCE_ID = "conferenceId";
    public static final String QUESTIONNAIRE_ID = "questionnaireId";
    public static final String REFRESH_LIST = "refresh_list_report";

    /**
     * Values for the REPORT_PREVIOUS_FLAG extra. This class tests only FLAG_DRAFT, FLAG_COMMON and
     * FLAG_CONFERENCE; the others pass through fetchTemplateIfNeeded as plain template-id
     * launches.
     */
    public static final int FLAG_VOTE = 1;
    public static final int FLAG_DRAFT = 2;
    public static final int FLAG_CUSTOMER = 3;
    public static final int FLAG_CONFERENCE = 4;
    public static final int FLAG_CHAT = 5;
    public static final int FLAG_COMMON = 6;

    public static final String REPORT_PREVIOUS_FLAG = "previous_flag";
    public static final String REPORT_DRAFT_DATA = "draft_data";

    /**
     * Backup cache keys are this prefix plus the template id, or the report type number when there
     * is no template; for example, a weekly report without a template is stored under the prefix
     * followed by "2".
     */
    public static final String BACKUP_KEY_PRE = "com.weibangong.report.realTime_";

    /**
     * Read from the intent only when the template has to be fetched by id.
     */
    String templateId;
    Template template;

    /**
     * The template travels serialized in the intent. The optional relate model goes under
     * "intent_related", where setupAssociate reads it for a new form.
     */
    public static void runActivity(Context context, @NonNull Template template, @Nullable RelateModel relateModel, int flag) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, flag);
        intent.putExtra(REPORT_TEMPLATE, template);
        if (relateModel != null) {
            intent.putExtra("intent_related", relateModel);
        }
        context.startActivity(intent);
    }

    /**
     * FLAG_DRAFT makes initData call loadDraftFromIntent, which marks the screen as editing an
     * existing draft.
     */
    public static void runActivity(Context context, @NonNull DraftModel draftModel) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, FLAG_DRAFT);
        intent.putExtra(REPORT_DRAFT_DATA, draftModel);
        context.startActivity(intent);
    }

    @BindView(R.id.body)
    LinearLayout body;
    @BindView(R.id.element_container)
    TemplateAtomLayout container;//模板编辑区
    @BindView(R.id.content_tail)
    LinearLayout tails;//尾部

    @BindView(R.id.content_header)
    LinearLayout headers;//头部

    @BindView(R.id.scrollview)
    ScrollView scrollview;

    private DefaultSettingUtil defaultSettingUtil;
    private AssociateProcessor associateProcessor;

    private String conferenceId;
    /**
     * Reassigned several times in initData. When a template ends up set, its type always wins, and
     * the final value also picks the backup key, the title and the header element.
     */
    int reportType;//0:汇报, 1:日报, 2:周报, 3:月报
    private String draftId;

    TitleElement titleElement;
    TimeLabelElement timeLabelElement;
    ContactElement reportToElement;
    ContactElement copyToElement;
    AssociateElement associateElement;
    TextElement contentElement;
    /**
     * -1 when the intent carries no flag, which fetchTemplateIfNeeded treats like a template-id
     * launch.
     */
    int previousFlag;
    private DraftModel draftModel;
    /**
     * True only after a local backup was restored in initData. editable, set in
     * loadDraftFromIntent, marks a server draft instead; most setup code treats either as "fill
     * from draftModel".
     */
    private boolean fromDraft = false;

    /**
     * Created with the activity and cancelled in onDestroy; tasks are scheduled on it only at the
     * end of buildContent.
     */
    private Timer autoSaveTimer = new Timer();
    LabelView labelView;
    /**
     * Set as the last step of buildContent, so sending and the back-press dialogs stay off while
     * the template is still loading or after a failed fetch.
     */
    boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_report);
        ButterKnife.bind(this);
        enableTouchHideKeyboard();
        initToolbar();
        previousFlag = getIntent().getIntExtra(REPORT_PREVIOUS_FLAG, -1);
        template = (Template) getIntent().getSerializableExtra(REPORT_TEMPLATE);
        // True means the form will be built later in the fetch callback, or the activity is
        // already finishing, so the synchronous build must not run.
        if (fetchTemplateIfNeeded()) {
            return;
        }
        initData();
        buildContent();
    }

    /**
     * Returns false when the form can be built now: for FLAG_COMMON and FLAG_DRAFT even with no
     * template (the form then uses a plain content field), and whenever a template came in the
     * intent. A conference launch fetches the meeting-summary template, with no id needed. Any
     * other launch needs a templateId extra, or it shows a toast and finishes.
     */
    private boolean fetchTemplateIfNeeded() {
        if (previousFlag == FLAG_COMMON || previousFlag == FLAG_DRAFT) {
            return false;
        }
        if (template != null) {
            return false;
        }
        templateId = getIntent().getStringExtra(REPORT_TEMPLATE_ID);
        final boolean isMeeting = previousFlag == FLAG_CONFERENCE;
        if (!isMeeting && TextUtils.isEmpty(templateId)) {
            showToast("发起汇报参数错误！");
            finish();
            return true;
        }

        // The meeting path uses a fixed path segment and relies on the classType parameter added
        // below to pick the template.
        String url = isMeeting ? "reportTemplate/" + "whoKnows" : "reportTemplate/" + templateId;
        showDialog();
        GetRequest getRequest = PelvaraRestClient.getRequest(url);
        if (isMeeting) {
            getRequest.addParam("classType", "meetingSummary");
        }
        getRequest.enqueue(new WbgResponseCallback<WbgResponse<Template>>() {
            @Override
            public void onSuccess(WbgResponse<Template> response) {
                template = response.data;
                if (isMeeting) {
                    if (template == null) {
                        showToast("未找到会议纪要模板！");
                        return;
                    }
                    // Only the items named for the room and the content are prefilled, from the
                    // "chamberName" and "content" extras; items with other names keep the
                    // template's defaults.
                    for (EModel model : template.getItems()) {
                        switch (model.getName()) {
                            case "会议室名称":
                                model.setSimpleContent(getIntent().getStringExtra("chamberName"));
                                break;
                            case "会议内容":
                                model.setSimpleContent(getIntent().getStringExtra("content"));
                                break;
                        }
                    }
                }
                initData();
                buildContent();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        return true;
    }

    /**
     * The order matters: the intent type and ids come first, then a server draft, then a local
     * backup (which reads the key built from the current template and type), and finally any draft
     * template. The last step makes the template type final and creates the default-setting helper
     * for work type 101, scoped to the template id when there is one.
     */
    private void initData() {
        reportType = parseReportType(getIntent().getStringExtra(REPORT_TYPE));
        conferenceId = getIntent().getStringExtra(CONFERENCE_ID);
        String questionnaireId = getIntent().getStringExtra(QUESTIONNAIRE_ID);
        if (!TextUtils.isEmpty(questionnaireId)) {
            VoteModel voteModel = new VoteModel(questionnaireId, getIntent().getStringExtra("questionnaireTitle"));
            // A questionnaire id in the intent attaches that vote to the new report.
            createDelegate.addVote(voteModel);
        }
        switch (previousFlag) {
            case FLAG_DRAFT:
                loadDraftFromIntent();
                break;
        }
        // Backups are consulted only for new reports, never when editing a server draft. A launch
        // with template id X looks up the prefix followed by X.
        if (!editable) {
            DraftModel cachedDraftModel = loadBackup();
            if (cachedDraftModel != null) {
                fromDraft = true;
                draftModel = cachedDraftModel;
                reportType = StringUtils.toInt(draftModel.type);
            }
        }
        // A draft that stored its template gets it back, filled with the saved formatted content,
        // and the template's type is used. Otherwise the draft's repeatType supplies the type.
        if (fromDraft || editable) {
            if (draftModel != null) {
                if (draftModel.reportTemplateDTO != null) {
                    template = draftModel.reportTemplateDTO;
                    template.setId(draftModel.templateId);
                    template.initDefault(draftModel.templateFormattedContent);
                    reportType = template.getType();
                } else {
                    reportType = draftModel.repeatType;
                }
                draftId = draftModel.id;
                conferenceId = draftModel.conferenceId;
            }
        }
        if (template == null) {
            defaultSettingUtil = new DefaultSettingUtil(this, 101, reportType + "", null);
        } else {
            reportType = template.getType();
            defaultSettingUtil = new DefaultSettingUtil(this, 101, reportType + "", template.getId());
        }
    }

    /**
     * Assumes the draft extra is present; its type string is converted with StringUtils.toInt.
     */
    private void loadDraftFromIntent() {
        editable = true;
        draftModel = (DraftModel) getIntent().getSerializableExtra(REPORT_DRAFT_DATA);
        reportType = StringUtils.toInt(draftModel.type);
    }

    /**
     * The call order fixes the vertical order in the header: title or date, report-to, copy-to,
     * associate, then labels.
     */
    private void buildContent() {
        updateTitle();
        setupHeaderItem();
        setupReportTo();
        setupCopyTo();
        setupAssociate();
        setupLabel();

        container.setNeedDivider(true);
        // With no template, or one without items, the body is a single required free-text field.
        // Its getAtTo first drops notify users whose mention no longer appears in the text, then
        // returns the remaining ids.
        if (template == null || !template.hasItem()) {
            EModel model = new EModel();
            model.setName(getString(R.string.report_content));
            model.setSimpleProperty(getString(R.string.report_input_hint));
            model.setRequired(true);
            model.setSimpleContent(getIntent().getStringExtra("content"));
            contentElement = new TextElement(model) {
                @Override
                public List<Long> getAtTo() {
                    createDelegate.removeStaleNotifyUsers(contentElement.getValue());
                    return createDelegate.getNotifyUserIds();
                }
            };
            contentElement.setMinLines(5);
            contentElement.setEditable(true);
            contentElement.setShowTitle(true);
            contentElement.setHighlighted(true);
            defaultSettingUtil.addObserver(contentElement);
            contentElement.bindSettings("content", defaultSettingUtil);
        }

        // The body holds either the content field or the template's items, never both.
        if (contentElement != null) {
            container.addView(contentElement.createView(headers));
        } else {
            container.addTemplateItem(template.getItems(), true);
        }
        // Shown only for general reports that use no template or a basic one.
        if (reportType == 0 && (template == null || template.isBasicTemplate())) {
            bottomBar.showFeature(16);
        }
        // The text-related feature is offered only when there is an edit text to bind: the content
        // field, or else the first edit text among the template items.
        if (contentElement != null) {
            bottomBar.showFeature(4);
            bindEditText(contentElement.getEditText());
        } else {
            TextView text = container.findFirstEditText();
            if (text != null) {
                bottomBar.showFeature(4);
                bindEditText(text);
            }
        }

        bottomBar.showFeature(163);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the attachment view gets 10 dp above and
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, Utils.dpToPx(10), 0, Utils.dpToPx(10));
        tails.addView(createDelegate.getFileAddView(), params);
        tails.addView(createDelegate.createVoteView(tails));

        // Refills the form from draftModel: notify users, content with contact names highlighted
        // and the cursor placed at the end, the receipt box, and both kinds of attachments.
        if (editable || fromDraft) {
            createDelegate.addNotifyUsers(draftModel.atUser);
            if (!TextUtils.isEmpty(draftModel.content) && contentElement != null) {
                contentElement.getEditText().setText(
                        AtUtils.highlightContactNames(this,
                                getResources().getColor(R.color.replay_to_color),
                                draftModel.content,
                                draftModel.atUser,
                                draftModel.atGroup));
                contentElement.getEditText().setSelection(contentElement.getValue().length());
            }
            PelvaraLog.debug("yhd", "mTaskDetail.receiptRequired == " + draftModel.receiptRequired);
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                // "1" means required and any other non-empty value means not required. An empty
                // value leaves the receipt box unchanged.
                bottomBar.getReceiptBtn().setChecked("1".equals(draftModel.receiptRequired));
            }
            createDelegate.addCheckedFiles(draftModel.newAttachments);
            createDelegate.addFiles(draftModel.attachments);
        } else {
            // A fresh form loads default settings only when the intent prefilled none of
            // recipients, copy list, title or content. The first default's atTo list becomes the
            // notify users.
            if (!hasPrefilledExtras()) {
                defaultSettingUtil.fetchDefaults(new DefaultSettingUtil.OnHttpFinished() {
                    @Override
                    public void onFinished(String s, List<DefaultSettingModel> list, String s1) {
                        if (!list.isEmpty()) {
                            if (list.size() > 0) {
                                createDelegate.addNotifyUsers(CollectionUtils.toLongList(list.get(0)
                                        .getAtTo()));
                            }
                        }
                    }
                });
            }
        }
        //每10秒自动备份一次
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer's thread only hands the backup to the main thread, which owns the
                // views and lists it reads. The first run is 10000 ms after buildContent, then
                // every 10000 ms until onDestroy cancels the timer; a screen already finishing,
                // whose send or save may have deleted the backup, makes none.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            backupDraft();
                        }
                    }
                });
            }
        }, 10000, 10000);
        // Set last, so that onBackPressed and the send item see a fully built form.
        initialized = true;
    }

    /**
     * Recipients come from the draft or from the "toids" extra. A launch from "IM" makes them
     * read-only. A template with fixed recipients replaces them with the template's users, locks
     * the element, and answers taps with a toast.
     */
    private void setupReportTo() {
        EModel reportToModel = new EModel();
        reportToModel.setName(getString(R.string.report_object));
        reportToModel.setRequired(true);
        reportToElement = new ContactElement(reportToModel);
        reportToElement.setIconRes(R.drawable.schedule_invite);
        reportToElement.setEditable(true);
        if (editable || fromDraft) {
            reportToElement.setIds(draftModel.reportToIds);
        } else {
            reportToElement.setIds(Contact.toIds(getIntent().getStringExtra("toids")));
        }
        if ("IM".equals(getIntent().getStringExtra("from"))) {
            reportToElement.setEditable(false);
        }
        boolean forced = false;
        if (template != null && !template.getReportToIds().isEmpty()) {
            reportToElement.setIds((List) null);
            reportToElement.setUsers(template.getReportToInfos());
            reportToElement.setEditable(false);
            forced = true;
        }
        defaultSettingUtil.addObserver(reportToElement);
        reportToElement.bindSettings("reportTo", defaultSettingUtil);
        View view = reportToElement.createView(headers);
        if (forced) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(R.string.report_force_report_to);
                }
            });
            reportToElement.setLocked(true);
        }
        // Fills the width with a top margin of one list divider height, separating the row from
        // the one above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(view, lp);
    }

    /**
     * Optional copy list. From a draft, the user scope is set first and the group scope appended;
     * otherwise the ids come from the "copyids" extra.
     */
    private void setupCopyTo() {
        EModel copyToModel = new EModel();
        copyToModel.setName(getString(R.string.copy_object));
        copyToModel.setRequired(false);
        copyToElement = new ContactElement(copyToModel);
        copyToElement.setIconRes(R.drawable.ic_cc);
        copyToElement.setEditable(true);
        if (editable || fromDraft) {
            copyToElement.setIds(draftModel.userScope);
            copyToElement.addIds(draftModel.groupScope);
        } else {
            copyToElement.setIds(Contact.toIds(getIntent().getStringExtra("copyids")));
        }
        defaultSettingUtil.addObserver(copyToElement);
        copyToElement.bindSettings("copyTo", defaultSettingUtil);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(copyToElement.createView(headers), lp);
    }

    /**
     * Associations are limited to the customer and project types and start from the draft's relate
     * model or from the "intent_related" extra.
     */
    private void setupAssociate() {
        associateProcessor = new AssociateProcessor.Builder(this).addTypes("customer", "project").build();
        if (editable || fromDraft) {
            associateProcessor.applyRelateModel(draftModel.relate);
        } else {
            associateProcessor.applyRelateModel((RelateModel) getIntent().getSerializableExtra("intent_related"));
        }
        EModel associateeModel = new EModel();
        associateeModel.setName(getString(R.string.associate));
        associateElement = new AssociateElement(associateeModel, associateProcessor);
        associateElement.setEditable(true);

        LinearLayout.LayoutParams associateElementParams = new LinearLayout.LayoutParams(-1, -1);
        associateElementParams.setMargins(0, Utils.dpToPx(10), 0, Utils.dpToPx(10));
        headers.addView(associateElement.createView(headers), associateElementParams);
    }

    /**
     * Tags are restored only when a draft or backup model exists; a new form starts with an empty
     * label list.
     */
    private void setupLabel() {
        labelView = new LabelView(this);
        labelView.setEditable(true);
        labelView.setIcon(R.drawable.ic_label);
        labelView.setIconMarginRight(Utils.dpToPx(8));
        labelView.setDefaultLayoutParams();
        labelView.setTitle(R.string.label, R.color.color_666666, R.dimen.h4);
        labelView.setTitleMarginRight(Utils.dpToPx(8));
        labelView.setBackgroundResource(R.drawable.list_item_selector);
        if (editable || fromDraft) {
            if (draftModel != null) {
                labelView.setDataList(draftModel.tagList);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, Utils.dpToPx(10));
        headers.addView(labelView, params);
    }

    /**
     * Renames the menu item to Send. Returning true consumes the click even when validation fails
     * or the form is not ready.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle(R.string.send);
        menuItem.setOnMenuItemClickListener(new OnSingleMenuItemClickListener() {
            @Override
            public boolean onSingleMenuItemClick(MenuItem item) {
                // Until the form is built (e.g. while the template loads) there is nothing to send.
                if (initialized && validateForm()) {
                    createHelper.startUpload();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both contact elements are null until buildContent runs, hence the checks before switching
     * their exclude-self option.
     */
    @Override
    protected void applyBlacklistState(boolean enabled) {
        super.applyBlacklistState(enabled);
        if (reportToElement != null) {
            reportToElement.setExcludeSelf(enabled);
        }
        if (copyToElement != null) {
            copyToElement.setExcludeSelf(enabled);
        }
    }

    /**
     * A template's name takes priority. Otherwise types 0 to 3 pick a title string, and any other
     * value leaves the title as it was.
     */
    private void updateTitle() {
        if (template != null) {
            setTitle(template.getName());
        } else {
            switch (reportType) {
                case 0:
                    setTitle(R.string.report_title);
                    break;
                case 1:
                    setTitle(R.string.day_report);
                    break;
                case 2:
                    setTitle(R.string.week_report);
                    break;
                case 3:
                    setTitle(R.string.month_report);
                    break;
            }
        }
    }

    /**
     * Daily, weekly and monthly reports with no template or a basic one get a date picker; every
     * other case gets a required title field. A draft date is kept only inside the current period,
     * start inclusive and end exclusive; a daily draft dated yesterday fails the start check, so
     * the picker keeps its own default.
     */
    private void setupHeaderItem() {
        if (reportType != 0 && (template == null || template.isBasicTemplate())) {
            EModel model = new EModel();
            model.setName("日期");
            timeLabelElement = new TimeLabelElement(model);
            timeLabelElement.setEditable(true);
            timeLabelElement.setDateType(reportType);
            timeLabelElement.setIconRes(R.drawable.ic_task_due_date_normal);
            if (editable || fromDraft) {
                long millis = StringUtils.toLong(draftModel.reportDate);
                if (reportType == 1) {
                    if ((millis - ReportDateUtils.getDayEnd()) < 0 && (millis - ReportDateUtils.getDayStart()) >= 0) {
                        model.setSimpleContent(String.valueOf(millis));
                    }
                } else if (reportType == 2) {
                    if ((millis - ReportDateUtils.getWeekEnd(new GregorianCalendar())) < 0 && (millis - ReportDateUtils.getWeekStart(new GregorianCalendar())) >= 0) {
                        model.setSimpleContent(String.valueOf(millis));
                    }
                } else if (reportType == 3) {
                    if ((millis - ReportDateUtils.getMonthEnd()) < 0 && (millis - ReportDateUtils.getMonthStart()) >= 0) {
                        model.setSimpleContent(String.valueOf(millis));
                    }
                }
            }
            headers.addView(timeLabelElement.createView(headers));
        } else {
            EModel titleModel = new EModel();
            titleModel.setName(getString(R.string.report_text_title));
            titleModel.setSimpleProperty(getString(R.string.please_input_title));
            titleModel.setSimpleContent(getIntent().getStringExtra("title"));
            titleModel.setRequired(true);
            titleElement = new TitleElement(titleModel);
            String tooLong = getString(R.string.report_title_too_long);
            // Titles are limited to 100 characters, and the same number is formatted into the
            // error message.
            titleElement.setLengthLimit(100, String.format(tooLong, 100));
            titleElement.setIconRes(R.drawable.schedule_theme);
            defaultSettingUtil.addObserver(titleElement);
            titleElement.bindSettings("title", defaultSettingUtil);
            if (editable || fromDraft) {
                titleModel.setSimpleContent(draftModel.title);
            }
            headers.addView(titleElement.createView(headers));
            titleElement.getEditText().requestFocus();
        }
    }

    /**
     * Checks in order: title, recipients, plain content, then the template items through the
     * container, which scrolls to the first invalid one. The recipient failure returns false at
     * once but runs its scroll, shake and toast 100 ms later.
     */
    private boolean validateForm() {
        if (titleElement != null && titleElement.isEmpty()) {
            View view = titleElement.createView(headers);
            scrollview.scrollTo(0, view.getTop());
            titleElement.shake();
            showToast(R.string.no_report_title);
            return false;
        }
        if (reportToElement.isEmpty()) {
            final View view = reportToElement.createView(headers);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, view.getTop() + Utils.dpToPx(10));
                    reportToElement.shake();
                    showToast(R.string.no_report_to);
                }
            }, 100);
            return false;
        }
        // Any image or file makes the plain content optional; a report with one image and an empty
        // text passes this step.
        if (createDelegate.getImageModels().isEmpty() && createDelegate.getFileModels().isEmpty() && contentElement != null) {
            if (contentElement.isEmpty()) {
                View view = contentElement.createView(headers);
                scrollview.scrollTo(0, view.getTop());
                contentElement.shake();
                showToast(R.string.no_report_content);
                return false;
            }
        }
        return container.checkValidAndScroll(scrollview);
    }


    /**
     * Null or unrecognised values map to 0, the general report.
     */
    private int parseReportType(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "general":
                return 0;
            case "day":
                return 1;
            case "week":
                return 2;
            case "month":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Marks the screen busy, drops stale notify users using the currently focused edit text, shows
     * the progress dialog and adds the chosen votes to elementsObject, then builds one request by
     * sourceType. Any other sourceType returns null. The create request clears the dialog and busy
     * state in both of its callbacks; the draft requests do it in onFinish.
     */
    @Override
    public RequestBuilder getApi() {
        setBusy(true);
        if (currentEditText != null) {
            createDelegate.removeStaleNotifyUsers(currentEditText.getText().toString());
        }
        showDialog();
        if (!createDelegate.getVotes().isEmpty()) {
            elementsObject.addVotes(createDelegate.getVotes());
        }
        RequestBuilder builder = null;
        //0:提交, 1:保存草稿, 2:更新草稿
        switch (sourceType) {
            case 0:
                builder = new RequestBuilder()
                        .setType(2)
                        .setTag(this)
                        .setUrl("reports")
                        .setBody(Convert.toJson(buildCreateModel()))
                        .setCallback(new WbgResponseCallback<WbgResponse<String>>() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                dismissDialog();
                                setBusy(false);
                                Toast.makeText(ReportCreateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<String> response) {
                                dismissDialog();
                                setBusy(false);
                                Toast.makeText(ReportCreateActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(AssociateStatusEvent.ofStatusCode(101));
                                EventBus.getDefault().post(REFRESH_LIST);
                                // When a server draft was being edited, it is deleted after the
                                // report is published.
                                if (editable) {
                                    DraftUtil.deleteDraft(ReportCreateActivity.this, draftId);
                                }
                                // Removes the local backup so that the next report of the same
                                // kind does not reopen this input.
                                deleteBackup();
                                putCreateResult(response.data);
                                finish();
                            }
                        })
                ;
                break;
            case 1:
                builder = DraftUtil.createDraftRequest(ReportCreateActivity.this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(ReportCreateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        deleteBackup();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setBusy(false);
                    }
                });
                break;
            case 2:
                builder = DraftUtil.updateDraftRequest(ReportCreateActivity.this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(ReportCreateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        DraftUtil.postRefreshEvent();
                        Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        deleteBackup();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setBusy(false);
                    }
                });
                break;
        }
        return builder;
    }

    /**
     * Takes a snapshot of the form for draft requests. Without a date element the report date is
     * the current time.
     */
    private DraftModel buildDraftModel() {
        DraftModel draftModel = new DraftModel();
        if (titleElement != null) {
            draftModel.title = titleElement.getValue().trim();
        }
        draftModel.workType = String.valueOf(101);
        draftModel.type = String.valueOf(reportType);
        draftModel.reportToIds = new ArrayList(reportToElement.getIds());
        draftModel.buildScope(copyToElement.getIds());
        draftModel.buildAtScope(createDelegate.getNotifyUserIds());
        draftModel.attachments = createDelegate.getImageModels();
        draftModel.newAttachments = createDelegate.getPendingModels();
        draftModel.receiptRequired = bottomBar.getReceiptBtn().isChecked() ? "1" : "0";
        draftModel.id = draftId;
        draftModel.elementsObject = elementsObject;
        draftModel.relate = associateProcessor.toRelateModel();
        draftModel.templateFormattedContent = container.toModel();
        if (template != null) {
            draftModel.templateId = template.getId();
        }
        if (contentElement != null) {
            draftModel.content = contentElement.getValue();
        }
        if (timeLabelElement != null) {
            draftModel.reportDate = String.valueOf(timeLabelElement.getTimeMillis());
        } else {
            draftModel.reportDate = String.valueOf(System.currentTimeMillis());
        }
        draftModel.conferenceId = conferenceId;
        draftModel.tags = labelView.getIdString();
        return draftModel;
    }

    /**
     * Matches buildDraftModel but sends image paths rather than image models as attachments, and
     * leaves out the draft id and work type.
     */
    private BasicCreateModel buildCreateModel() {
        CreateReportModel model = new CreateReportModel();
        model.type = reportType;
        model.reportToIds = new ArrayList(reportToElement.getIds());
        model.attachments = createDelegate.getImagePaths();
        model.newAttachments = createDelegate.getPendingModels();
        model.buildScope(copyToElement.getIds());
        model.buildAtScope(createDelegate.getNotifyUserIds());
        model.receiptRequired = bottomBar.getReceiptBtn().isChecked() ? "1" : "0";
        model.elementsObject = elementsObject;
        model.relate = associateProcessor.toRelateModel();
        if (titleElement != null) {
            model.title = titleElement.getValue().trim();
        }
        if (contentElement != null) {
            model.content = contentElement.getValue();
        }
        if (timeLabelElement != null) {
            model.reportDate = String.valueOf(String.valueOf(timeLabelElement.getTimeMillis()));
        } else {
            model.reportDate = String.valueOf(System.currentTimeMillis());
        }
        model.templateFormattedContent = container.toModel();
        if (template != null) {
            model.templateId = template.getId();
        }
        model.conferenceId = conferenceId;
        model.tags = labelView.getIdString();
        return model;
    }

    /**
     * setupHeaderItem always creates either the title or the date element, so one of them is set
     * here. The result JSON is named after the title, or after the date's display text.
     */
    private void putCreateResult(String createId) {
        JSONObject jo = new JSONObject();
        JsonHelp.putObject(jo, "id", createId);
        String name = "";
        if (titleElement != null) {
            name = titleElement.getValue();
        } else if (timeLabelElement != null) {
            name = timeLabelElement.getDisplayText();
        }
        JsonHelp.putObject(jo, "name", name);
        JsonHelp.putObject(jo, "createTime", System.currentTimeMillis());
        JsonHelp.putObject(jo, "objectType", "101");
        JsonHelp.putObject(jo, "title", titleElement == null ? timeLabelElement.getDisplayText() : titleElement.getValue());
        // 1 when the report has at least one image or file, otherwise 0.
        JsonHelp.putObject(jo, "attach", createDelegate.getImageModels().isEmpty() && createDelegate.getFileModels().isEmpty() ? 0 : 1);

        Intent intent = new Intent();
        intent.putExtra("create_result_data", jo.toString());
        setResult(RESULT_OK, intent);
    }

    /**
     * Depends on template and reportType at call time, so the key used to load a backup in
     * initData can differ from the one used later if initData changes the type afterwards.
     */
    private String getBackupKey() {
        return BACKUP_KEY_PRE + (template != null ? template.getId() : String.valueOf(reportType));
    }

    /**
     * Runs on the main thread. When isFormEmpty reports an empty form, nothing is saved and
     * any earlier backup under the same key is kept.
     */
    private void backupDraft() {
        // Returns without writing anything when the form is empty; any earlier backup under the
        // same key is kept.
        if (isFormEmpty()) {
            return;
        }
        DraftModel draft = buildDraftModel();
        // A null id means a restored backup sets no draftId in initData, so it opens as a new
        // report rather than as a server draft.
        draft.id = null;
        // Stores the template and full copies of the labels and attachment models, which initData
        // and buildContent need to rebuild the form. Here newAttachments holds the file models,
        // whereas buildDraftModel stores the pending models.
        draft.reportTemplateDTO = template;
        draft.tagList = new ArrayList<>(labelView.getDataList());
        draft.attachments = new ArrayList<>(createDelegate.getImageModels());
        draft.newAttachments = new ArrayList<>(createDelegate.getFileModels());
        CacheEntity<DraftModel> backup = new CacheEntity<>();
        backup.setResponseHeaders(new HttpHeaders());
        backup.setLocalExpire(-1);
        backup.setData(draft);
        CacheManager.getInstance().save(getBackupKey(), backup);
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " save --> key = " + getBackupKey() + "\n" + draft);
    }

    /**
     * Uses the same key rule as loading, so it removes only the backup for the current template or
     * type.
     */
    private void deleteBackup() {
        CacheManager.getInstance().delete(getBackupKey());
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " delete --> key = " + getBackupKey());
    }

    /**
     * Returns null when nothing is cached under the current key.
     */
    private DraftModel loadBackup() {
        DraftModel draft = null;
        CacheEntity cached = CacheManager.getInstance().findByKey(getBackupKey());
        if (cached != null) {
            draft = (DraftModel) cached.getData();
        }
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " get --> key = " + getBackupKey() + "\n" + draft);
        return draft;
    }

    /**
     * Only attachments, associations, title, content and template items count. A form with only
     * recipients, copy targets, labels or a date counts as empty, so it is neither backed up nor
     * prompted for on back.
     */
    boolean isFormEmpty() {
        boolean empty = createDelegate.getImageModels().isEmpty()
                && createDelegate.getFileModels().isEmpty()
                && associateElement.isEmpty();
        if (titleElement != null) {
            empty = empty && titleElement.isEmpty();
        }
        if (contentElement != null) {
            empty = empty && contentElement.isEmpty();
        }
        if (container != null) {
            empty = empty && container.isEmpty();
        }
        return empty;
    }

    /**
     * True when any of the recipient, copy, title or content extras is non-empty; buildContent
     * then skips loading defaults.
     */
    boolean hasPrefilledExtras() {
        Intent intent = getIntent();
        return !TextUtils.isEmpty(intent.getStringExtra("toids"))
                || !TextUtils.isEmpty(intent.getStringExtra("copyids"))
                || !TextUtils.isEmpty(intent.getStringExtra("title"))
                || !TextUtils.isEmpty(intent.getStringExtra("content"));
    }

    /**
     * Before the form is built, back simply exits. Editing a server draft always shows the edit
     * dialog. A new form shows the save dialog only when it has content; an empty one exits.
     */
    @Override
    public void onBackPressed() {
        if (!initialized) {
            super.onBackPressed();
            return;
        }
        if (editable) {
            DraftUtil.showEditDialog(this, new DraftListener());
        } else {
            if (!isFormEmpty()) {
                DraftUtil.showSaveDialog(this, new DraftListener());
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further scheduled backups; a task already queued on the main thread checks
        // isFinishing before saving.
        autoSaveTimer.cancel();
    }

    /**
     * Handles the draft dialog choices. Each save path sets sourceType before starting the upload,
     * because getApi chooses its request from that value.
     */
    class DraftListener implements DraftOptionInterface {

        @Override
        public void onSaveToDraft() {
            sourceType = 1;
            createHelper.startUpload();
        }

        @Override
        public void onSaveChange() {
            sourceType = 2;
            createHelper.startUpload();

        }

        /**
         * Drops the local backup so that unsent input is not restored on the next open.
         */
        @Override
        public void onDiscard() {
            deleteBackup();
            finish();
        }

        @Override
        public void onDeleteDraft() {
            deleteBackup();
            DraftUtil.deleteDraft(ReportCreateActivity.this, draftId);
        }
    }
}
