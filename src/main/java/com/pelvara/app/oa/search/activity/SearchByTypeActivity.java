/*
 * Runs a search restricted to one category, chosen by the integer searchType in the launching
 * intent, and shows the hits in a list the user can page through and open. onCreate binds the
 * views, reads the intent, and sets up the filter rows that fit the type; it runs a first search
 * at once if a keyword or members came with the intent. loadResults then picks a backend per type:
 * a local contact lookup, a GET built by buildRequestParams, or a JSON POST built by
 * buildProjectQuery. Each new search replaces the shared results list that the inner adapter
 * renders, while onPullUpToRefresh appends further pages using results.size() as the offset.
 * Filter state lives in fields that pickers, EventBus events and onActivityResult fill in, and
 * each request reads it back. For the net-disk creator type, a RecyclerView of folders takes the
 * list's place, and tapping a folder leads through a contact picker and a confirm dialog to a
 * creator transfer.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementTypeActivity;
import com.pelvara.app.oa.announce.model.AnnouncementTypeModel;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.elements.EUtil;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.projects.adapter.ProjectDiskFolderAdapter;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.SelectDocTypeResultEvent;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel.Elements;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.ITCILayout;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于类别的搜索
 */

public class SearchByTypeActivity extends BaseActivity implements
        View.OnClickListener, IAdapterClickCallback,
        PullToRefreshBase.OnRefreshListener2<ListView>, ContactBookParam.ISelect {
    /**
     * Extra keys that readIntentParams reads on a normal launch; a deep-link launch uses its own
     * string extras instead.
     */
    public final static String SEARCH_TYPE = "searchType";
    public final static String SEARCH_ID = "searchId";
    public final static String SEARCH_KEY = "searchKey";
    public static final String MEMBERIDS = "memberIds";
    /**
     * Request code passed to ReportTemplateList; onActivityResult matches it to pick up the chosen
     * template's id and display name.
     */
    public final static int REQUEST_CODE_TEMPLATE = 1001;

    @BindView(R.id.search_type)
    protected TextView mTextViewSearchType;
    @BindView(R.id.search_view)
    protected EditText mDeletableEditTextSearchView;
    @BindView(R.id.filter_header)
    protected View mViewFilterHeader;
    @BindView(R.id.filter_layout)
    protected View mViewFilterLayout;
    @BindView(R.id.filter_switch)
    protected TextView mTextViewFilterSwitchBtn;
    /**
     * Filter rows. initViews adds one shared TextWatcher to each row's content view, so any change
     * to a row's displayed text restyles the filter toggle through hasActiveFilters.
     */
    @BindView(R.id.factor_contact)
    protected ITCILayout mFactorContact;
    @BindView(R.id.factor_category)
    protected ITCILayout mFactorCategory;
    @BindView(R.id.factor_status)
    protected ITCILayout mFactorStatus;
    @BindView(R.id.factor_start_time)
    protected ITCILayout mFactorStartTime;
    @BindView(R.id.factor_end_time)
    protected ITCILayout mFactorEndTime;
    @BindView(R.id.factor_template)
    protected ITCILayout mFactorTemplate;
    @BindView(R.id.factor_announce_type)
    protected ITCILayout mFactorAnnounceType;
    @BindView(R.id.filter_clear_btn)
    protected TextView mButtonClear;
    @BindView(R.id.filter_btn)
    protected TextView mButtonFilter;
    /**
     * Only pull-up is enabled on this widget, so its refresh callback is used only to load the
     * next page.
     */
    @BindView(R.id.pull_refresh_list)
    protected PullToRefreshBase<ListView> mPullToRefreshWidget;
    /**
     * Registered as the list's empty view in initViews and hidden there, so nothing shows before
     * the first answer; the net-disk and project branches also show or hide it directly.
     */
    @BindView(R.id.empty_view)
    protected EmptyView mEmptyView;
    // 标签列表
    @BindView(R.id.label_view)
    protected LabelView mLabelView;
    // 返回至顶部
    @BindView(R.id.remind_top_imageView)
    protected ImageView returnTopImageView;
    // 文档类型
    @BindView(R.id.factor_doc_type)
    protected ITCILayout mFactorDocType;
    /**
     * Shown in place of the list only for SEARCH_FILE_CREATOR, backed by the folders list through
     * folderAdapter.
     */
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;

    /**
     * Set once in readIntentParams and -1 when a normal launch has no SEARCH_TYPE extra; it picks
     * the visible filter rows, the title, the request URL and parameters, the row layout and the
     * click target.
     */
    protected int searchType;
    //searchType
    //1 --- 汇报和总结center   其中searchType = 1 and reportTemplateId存在时表示按template搜索
    //2 --- 外勤中心
    //3 --- 任务中心
    //4 --- 公告中心  其中searchType = 4 and annTypeId存在时表示按公告类型搜索
    //5 --- 文件中心 其中searchType = 5 and searchId存在时表示在某一个聊天中搜索
    //6 --- 同事
    //7 --- 审批中心
    //9 --- 项目
    //10 --- BPM
    public final static int SEARCH_COLLECTION = 101;
    /**
     * SEARCH_CONTACT and SEARCH_GROUP are answered locally from ContactDoc with no network request
     * or paging, while SEARCH_COLLECTION (101) and SEARCH_FILE_DOC query the chat search endpoints
     * with only query, limit and offset.
     */
    public final static int SEARCH_CONTACT = 102;
    public final static int SEARCH_GROUP = 103;
    public final static int SEARCH_FILE_DOC = 105;
    public final static int SEARCH_FILE_CREATOR = 11;//网盘按创建人搜索
    public final static int SEARCH_PROJECT_LEADER = 12;//按项目负责人搜索

    /**
     * Overwritten with the trimmed search-box text whenever a request is built or contacts are
     * searched, so the adapter's highlighting and click tracking see the text of the last search.
     */
    protected String searchKeyword;
    /**
     * Epoch milliseconds at the start of the picked day, with 0 meaning no bound; an end value is
     * widened to the last millisecond of its day before it is sent.
     */
    protected long startTime;
    protected long endTime;
    /**
     * For type 5 it names a chat as "group_<id>" or "single_<id>", split on "_" to choose
     * groupChat or singleChat; for SEARCH_FILE_CREATOR it is sent as parentId.
     */
    protected String searchId;
    /**
     * Id returned by the report template picker; sent as reportTemplateId on type 1 searches and
     * cleared by the clear button.
     */
    protected String templateId;
    /**
     * annTypeId and annTypeName come only from a deep link: the id is sent for type 4, the name
     * replaces the type 4 title, and a present id keeps the announcement-type row hidden.
     */
    protected String annTypeId;
    protected String annTypeName;
    /**
     * Types chosen in the announcement type picker; when non-null their ids, joined with commas,
     * replace any deep-link annTypeId in the request.
     */
    protected List<AnnouncementTypeModel> selectedAnnTypes;

    /**
     * Full tag catalogue from the "tag" endpoint, used by applyTagsToElements to attach tag
     * objects to each result.
     */
    protected List<LabelModel> labels;
    /**
     * The adapter keeps this same list object, so the clear, addAll and add calls here followed by
     * notifyDataSetChanged are what update the screen; its size is also the next page's offset.
     */
    protected List<SearchResultGroupModel.Elements> results;
    protected SearchByTypeAdapter adapter;
    /**
     * Ids of the picked people, from the contact picker or the deep-link "members" extra; each
     * request shape encodes them differently, as userId, fromId, fromIds or leaders.
     */
    protected ArrayList<Long> fromIds = new ArrayList<Long>();
    /**
     * Replaced wholesale by SelectDocTypeResultEvent; only its first entry is ever sent, and an
     * empty first entry sends nothing.
     */
    protected ArrayList<String> docTypes = new ArrayList<>();
    protected ListView listView;

    /**
     * Folder row tapped last, kept until onSelect so the confirm dialog and the transfer request
     * know which folder to change.
     */
    private ProjectDiskFolder selectedFolder;
    /**
     * Shared with folderAdapter by reference and replaced on each non-empty SEARCH_FILE_CREATOR
     * answer.
     */
    private List<ProjectDiskFolder> folders = new ArrayList<>();
    private ProjectDiskFolderAdapter folderAdapter = null;

    /**
     * Starts with only a type, so with no keyword and no members onCreate does not search and
     * instead shows the keyboard.
     */
    public static void actionByType(Context context, int searchType) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        context.startActivity(intent);
    }

    /**
     * Adds a searchId, for example a "group_<id>" chat scope for type 5 or a parent folder id for
     * SEARCH_FILE_CREATOR.
     */
    public static void actionByTypeAndId(Context context, int searchType, String searchId) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_ID, searchId);
        context.startActivity(intent);
    }

    /**
     * memberIds later limit the candidates offered in the receiver picker opened by
     * clickPositionItem.
     */
    public static void actionByTypeAndId(Context context, int searchType, String searchId, long[] memberIds) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_ID, searchId);
        intent.putExtra(MEMBERIDS, memberIds);
        context.startActivity(intent);

    }

    /**
     * Returns the intent instead of starting it so the caller can start it for a result; a preset
     * keyword makes onCreate search immediately, and onBackPressed reports RESULT_OK.
     */
    public static Intent actionByTypeAndKeyForResult(Context context, int searchType, String searchKey) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_KEY, searchKey);
        return intent;
    }

    /**
     * Read only on a normal launch; it stays null after a deep link.
     */
    private long[] memberIds;
    /**
     * -2 means no status chosen; StatusEvent accepts any value of -2 or more, but only values of 0
     * or more are sent as approvalStatus.
     */
    private int approvalStatus = -2;
    private ApprovalOptionsModel approvalCategory = null;
    /**
     * Used only to post the delayed keyboard display in initViews.
     */
    private Handler handler = new Handler();

    /**
     * Debounces typing: every edit removes the pending what-0 message and cancels requests, then
     * posts a new one 500 ms later, so only the last edit in a burst reaches loadResults;
     * onDestroy removes any message still pending.
     */
    private Handler delayedRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_bytype_layout);
        ButterKnife.bind(this);
        // Registered before the views are set up and unregistered in onDestroy, so the picker
        // events handled by the onEvent methods reach this instance for its whole life.
        EventBus.getDefault().register(this);
        initToolbar();
        // Must run before any loadResults call, because it reads the intent and creates the
        // results list and the adapter that the search callbacks use.
        initViews();
        onViewsInitialized();
        // Only the label-capable types (1, 2, 4, 6) fetch the tag catalogue.
        if (shouldShowLabels()) {
            loadLabels();
        }
        // Searches at once when a keyword or members came with the intent, as happens with a
        // preset key or a deep link.
        if (!TextUtils.isEmpty(searchKeyword) || !fromIds.isEmpty()) {
            loadResults();
        }
        // Cleared only after setup, because setText in initViews fires the search-box watcher;
        // while this flag is true the watcher skips the debounce, so a preset keyword does not
        // start a second, delayed search.
        initializing = false;
    }

    private boolean initializing = true;

    @Override
    @TargetApi(21)
    protected void onToolbarInit(Toolbar toolbar) {
        super.onToolbarInit(toolbar);
        // The keyboard's search action hides the keyboard and searches at once; returning false
        // leaves the event to the default handling as well.
        mDeletableEditTextSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(v);
                    loadResults();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes a queued debounce message so loadResults cannot run after the activity is gone,
        // then undoes the EventBus registration made in onCreate.
        delayedRefreshHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls these onEvent methods by name. A CategoryEvent with a null model clears the
     * category, so no approvalType is sent and the row is emptied.
     */
    public void onEvent(ApprovalCategoryListActivity.CategoryEvent e) {
        if (e != null) {
            approvalCategory = e.model;
            if (e.model != null) {
                mFactorCategory.setContent(approvalCategory.getName());
            } else {
                mFactorCategory.setContent(null);
            }
        }
    }

    /**
     * Statuses below -2 are ignored; any other value replaces the current status and the row shows
     * the event's status name.
     */
    public void onEvent(ApprovalStatusListActivity.StatusEvent e) {
        if (e != null && e.status >= -2) {
            approvalStatus = e.status;
            mFactorStatus.setContent(e.statusName);
        }
    }

    /**
     * The event supplies both the type list sent with the request and the label shown in the row.
     */
    public void onEvent(SelectDocTypeResultEvent e) {
        docTypes = e.getDocTypes();
        mFactorDocType.setContent(e.getDocType());
    }

    private void loadLabels() {
        // GET on "tag"; a successful answer stores the catalogue, tags the results already on
        // screen and refreshes the list, and onFinish dismisses the activity's dialog whatever the
        // outcome.
        PelvaraRestClient.getRequest("tag").enqueue(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {
            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    labels = response.data.items;
                    applyTagsToElements();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void applyTagsToElements() {
        // Returns early when either the tags or the results are missing, and both callbacks call
        // it, so whichever of the two loads finishes last is the one that applies the tags.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        if (results == null || results.isEmpty()) {
            return;
        }
        // Each result builds its tag list from the catalogue, then sorts it against the tags
        // currently selected in the label editor.
        for (Elements elements : results) {
            elements.initTagList(labels);
            elements.sortTagList(mLabelView.getDataList());
        }
    }

    protected void readIntentParams() {
        Intent intent = getIntent();
        // A deep link carries everything as strings (type, text, members, from, to) parsed through
        // StringUtils, and it never supplies searchId or memberIds.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) { // deep link
            searchType = StringUtils.toInt(intent.getStringExtra("type"));
            searchKeyword = intent.getStringExtra("text");
            String deepFrom = intent.getStringExtra("members");
            // The members string becomes ids through Contact.toIds and is appended to fromIds,
            // which makes onCreate start a search.
            fromIds.addAll(Contact.toIds(deepFrom));
            startTime = StringUtils.toLong(intent.getStringExtra("from"));
            endTime = StringUtils.toLong(intent.getStringExtra("to"));
            annTypeId = intent.getStringExtra("annTypeId");
            annTypeName = intent.getStringExtra("annTypeName");

        } else {
            // A normal launch reads only type, key, scope id and member ids; times, members and
            // announcement type stay at their defaults.
            searchType = intent.getIntExtra(SEARCH_TYPE, -1);
            searchKeyword = intent.getStringExtra(SEARCH_KEY);
            searchId = intent.getStringExtra(SEARCH_ID);
            memberIds = getIntent().getLongArrayExtra(MEMBERIDS);
        }
    }

    protected void initViews() {
        readIntentParams();

        returnTopImageView.setOnClickListener(this);
        // The title is set only for a known type; getTitleForType returns an empty string for
        // unlisted values.
        if (searchType != -1) {
            mTextViewSearchType.setText(getTitleForType(searchType));
        }
        // The label editor is shown and made editable only for label types, and changing the
        // selection restyles the filter toggle.
        if (shouldShowLabels()) {
            mLabelView.setEditable(true);
            mLabelView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> dataList) {
                    updateFilterButtonStyle(hasActiveFilters());
                }
            });
        }

        // Only report searches (type 1) offer the template row; the picker answers with
        // REQUEST_CODE_TEMPLATE.
        if (1 == searchType) {
            // 汇报中心增加按模板搜索功能
            mFactorTemplate.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ReportTemplateList.runActivity(SearchByTypeActivity.this,
                            templateId, REQUEST_CODE_TEMPLATE);
                }
            });
            mFactorTemplate.setVisibility(View.VISIBLE);
        }

        // Type 5 shows the document-type row. Its contact row title depends on whether searchId
        // names a chat: "group_123" splits into ["group", "123"] and gives filter_by_user_only,
        // while an empty or unsplittable id gives filter_by_user.
        if (5 == searchType) {
            //文档类型
            mFactorDocType.setVisibility(View.VISIBLE);
            mFactorDocType.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackEvent("M10593");
                    SelectDocTypeActivity.runActivityForResult(SearchByTypeActivity.this, docTypes, 5);
                }
            });
            if (TextUtils.isEmpty(searchId)) {
                mFactorContact.setTitle(R.string.filter_by_user);
            } else {
                String[] result = searchId.split("_");
                if (result[0] != null && result.length > 1 && result[1] != null) {
                    mFactorContact.setTitle(R.string.filter_by_user_only);
                } else {
                    mFactorContact.setTitle(R.string.filter_by_user);
                }
            }
        } else {
            mFactorDocType.setVisibility(View.GONE);
        }
        // The announcement type row appears only for type 4 when no annTypeId came with a deep
        // link.
        if (4 == searchType) {
            if (TextUtils.isEmpty(annTypeId)) {
                mFactorAnnounceType.setVisibility(View.VISIBLE);
            }
        }
        if (SEARCH_FILE_CREATOR == searchType) {
            mFactorContact.setTitle(R.string.filter_by_folder_creater);
        }

        // The contact row becomes a leader picker here, and the date rows are hidden because
        // buildProjectQuery sends no dates.
        if (SEARCH_PROJECT_LEADER == searchType) {
            mFactorContact.setTitle(R.string.task_add_principal);
            mFactorStartTime.setVisibility(View.GONE);
            mFactorEndTime.setVisibility(View.GONE);
        }

        // Approval (7) and BPM (10) searches show the category and status rows; their pickers
        // report back through the CategoryEvent and StatusEvent handlers.
        if (7 == searchType || 10 == searchType) {
            mFactorCategory.setVisibility(View.VISIBLE);
            mFactorStatus.setVisibility(View.VISIBLE);
            mFactorStatus.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalStatusListActivity.navApprovalStatusListActivity(
                            SearchByTypeActivity.this, approvalStatus, searchType);
                }
            });
            mFactorCategory.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalCategoryListActivity.navApprovalCategoryListActivity(
                            SearchByTypeActivity.this, approvalCategory, searchType);
                }
            });
            findViewById(R.id.filter_title_layout).setVisibility(View.VISIBLE);
        }

        if (2 == searchType) {
            findViewById(R.id.filter_title_layout).setVisibility(View.GONE);
        }

        // One watcher shared by every filter row: it restyles the toggle after any change to a
        // row's displayed text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateFilterButtonStyle(hasActiveFilters());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };
        mFactorCategory.getContentView().addTextChangedListener(textWatcher);
        mFactorStatus.getContentView().addTextChangedListener(textWatcher);
        mFactorDocType.getContentView().addTextChangedListener(textWatcher);
        mFactorContact.getContentView().addTextChangedListener(textWatcher);
        mFactorStartTime.getContentView().addTextChangedListener(textWatcher);
        mFactorEndTime.getContentView().addTextChangedListener(textWatcher);
        mFactorAnnounceType.getContentView().addTextChangedListener(textWatcher);
        mDeletableEditTextSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skipped while initializing is true; afterwards each edit cancels in-flight work
                // and restarts the 500 ms delay.
                if (!initializing) {
                    cancelRequests();
                    delayedRefreshHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        // Touching the dimmed filter overlay closes the panel without applying anything; returning
        // true consumes the touch.
        mViewFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mViewFilterLayout.setVisibility(View.GONE);
                return true;
            }
        });
        // The header consumes every touch it receives, so those touches are not passed on to
        // handlers behind it.
        mViewFilterHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mFactorContact.setOnClickListener(this);
        mTextViewFilterSwitchBtn.setOnClickListener(this);
        mButtonClear.setOnClickListener(this);
        mButtonFilter.setOnClickListener(this);
        mFactorStartTime.setOnClickListener(this);
        mFactorEndTime.setOnClickListener(this);
        mFactorAnnounceType.setOnClickListener(this);

        // Created before the adapter, which keeps this list object for its whole life.
        results = new ArrayList<SearchResultGroupModel.Elements>();

        mPullToRefreshWidget.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshWidget.setLoadingDrawable(getResources().getDrawable(R.drawable.sample_footer_loading));
        mPullToRefreshWidget.setOnRefreshListener(this);
        listView = mPullToRefreshWidget.getRefreshableView();

        // Net-disk creator mode swaps the list for the folder RecyclerView and leaves adapter
        // null; its branch of loadResults updates folderAdapter instead.
        if (searchType == SEARCH_FILE_CREATOR) {
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            rvPermissionList.setVisibility(View.VISIBLE);
            folderAdapter = new ProjectDiskFolderAdapter(folders,this);
            rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
            rvPermissionList.setAdapter(folderAdapter);
        } else {
            adapter = new SearchByTypeAdapter(this, results);
            listView.setAdapter(adapter);
        }
        // A preset keyword fills the box with the cursor at its end. Otherwise the keyboard is
        // shown 200 ms later, because the box is not yet attached to a window while onCreate runs.
        if (!TextUtils.isEmpty(searchKeyword)) {
            mDeletableEditTextSearchView.setText(searchKeyword);
            mDeletableEditTextSearchView.setSelection(searchKeyword.length());
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mDeletableEditTextSearchView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mDeletableEditTextSearchView, 0);
                }
            }, 200);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first visible row index reaches 2, and is
                // kept INVISIBLE rather than GONE otherwise.
                if (firstVisibleItem >= 2) {
                    returnTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnTopImageView.setVisibility(View.INVISIBLE);
                }

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Touching the list while it has no results closes the screen; returning true
                // consumes the touch.
                if (results.size() == 0) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        // The empty view is registered with the list but hidden, so it appears only after a search
        // answers.
        mEmptyView.setTitle(getString(R.string.no_search_result));
        listView.setEmptyView(mEmptyView);
        listView.getEmptyView().setVisibility(View.GONE);

        // These types send no filter parameters, or search locally, so the filter toggle is hidden
        // but still takes up its space.
        if (searchType == SEARCH_FILE_DOC
                || searchType == SEARCH_CONTACT
                || searchType == SEARCH_COLLECTION
                || searchType == SEARCH_GROUP
                ) {
            mTextViewFilterSwitchBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once the views are bound and set up, before the first load; a hook for screens built on
     * this one.
     */
    protected void onViewsInitialized() {
    }

    /**
     * Shows the list's empty view once a search has answered. The list hides it again as soon as the
     * adapter holds rows, so it only stays up when nothing was found.
     */
    private void showEmptyView(View emptyView) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches the local contact store and keeps only the kind that matches the type; other types
     * end with an empty list. Integer.MAX_VALUE leaves the number of elements uncapped.
     */
    private void fillContactResults(String key) {
        results.clear();
        ArrayList<Contact> contacts = ContactDoc.getInstance().search(key, 0);
        if (searchType == SEARCH_CONTACT) {
            SearchResultGroupModel contactsSearchModel = new SearchResultGroupModel();
            contactsSearchModel.initFromUsers(contacts, Integer.MAX_VALUE);
            if (contactsSearchModel.elements.size() > 0) {
                results.addAll(contactsSearchModel.elements);
            }
        } else if (searchType == SEARCH_GROUP) {
            SearchResultGroupModel groupsSearchModel = new SearchResultGroupModel();
            groupsSearchModel.initFromGroups(contacts, Integer.MAX_VALUE);
            if (groupsSearchModel.elements.size() > 0) {
                results.addAll(groupsSearchModel.elements);
            }
        }

    }

    /**
     * Any result other than RESULT_OK leaves the filters unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The template picker returns its id and name under ".selected.id" and ".selected.name".
        if (requestCode == REQUEST_CODE_TEMPLATE) {
            templateId = data.getStringExtra(".selected.id");
            //设置汇报中心搜索模板名称
            mFactorTemplate.setContent(data.getStringExtra(".selected.name"));
            updateFilterButtonStyle(hasActiveFilters());
        }
        // 公告类型选择结果
        if (requestCode == 2333) {
            // The chosen types come back serialized under "result". Their names are joined for
            // display with "、", so [A, B] shows as "A、B", while buildRequestParams joins their ids
            // with commas instead.
            selectedAnnTypes = (List<AnnouncementTypeModel>) data.getSerializableExtra("result");
            StringBuilder builder = new StringBuilder();
            String seperator = "";
            for (AnnouncementTypeModel model : selectedAnnTypes) {
                builder.append(seperator).append(model.getAnnTypeName());
                seperator = "、";
            }
            mFactorAnnounceType.setContent(builder.toString());
        }
    }

    /**
     * Always starts again from offset 0 and replaces the list, except in contact mode, which
     * searches locally and synchronously.
     */
    private void loadResults() {
        if (searchType == SEARCH_CONTACT || searchType == SEARCH_GROUP) {
            searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
            fillContactResults(searchKeyword);
            adapter.notifyDataSetChanged();
        } else if (searchType == SEARCH_COLLECTION) {
            // Chat history search; only the first group of the answer is shown, and a null answer
            // leaves the list empty.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.get(this, "searchmsg/global", buildRequestParams("0"),
                    new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<GroupElementsModel> response) {
                            results.clear();
                            List<SearchResultGroupModel> groupElements = response.data == null ? null : response.data.groupElements;
                            if (groupElements != null && groupElements.size() > 0) {
                                results.addAll(groupElements.get(0).elements);
                            }
                            showEmptyView(listView.getEmptyView());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode, String message) {
                            super.onError(errorCode, message);
                            App.showToast(message);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        }
                    });
        } else if (searchType == SEARCH_FILE_DOC) {
            // Document search reads response.data.elements directly and shows the empty view after
            // each answer.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.get(this, "searchmsg/doc", buildRequestParams("0"),
                    new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                            results.clear();

                            if (response.data.elements != null && response.data.elements.size() > 0) {
                                results.addAll(response.data.elements);
                            }
                            showEmptyView(listView.getEmptyView());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode, String message) {
                            super.onError(errorCode, message);
                            App.showToast(message);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        }
                    });
        } else if (searchType == SEARCH_FILE_CREATOR) {//网盘过滤
            // A non-empty answer replaces the folder list; an empty one shows the empty view and
            // leaves the earlier folders in the adapter.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.get(this, getSearchUrl(), buildRequestParams("0"),
                    new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {
                        @Override
                        public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                            WbgListModel<ProjectDiskFolder> data = response.data;
                            if (data != null && data.items != null && data.items.size() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                                folders.clear();
                                folders.addAll(data.items);
                                folderAdapter.notifyDataSetChanged();
                            } else {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String message) {
                            super.onError(errorCode, message);
                            App.showToast(message);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        }
                    });
        } else if (searchType == SEARCH_PROJECT_LEADER) {//项目负责人
            // Leader search uses offset 0; the existing comment explains the POST and its tag.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            JSONObject jsonObject = buildProjectQuery(0);
            // Sent as a JSON POST instead of query params. tag(this) lets
            // PelvaraRestClient.cancelRequests(this) in cancelRequests abort it.
            PelvaraRestClient.postRequest(getSearchUrl()).setJsonBody(String.valueOf(jsonObject)).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                @Override
                public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                    // Each project is wrapped in an Elements with its creation time and title, and
                    // keeps the model itself for row binding and the click target.
                    results.clear();
                    List<ProjectModel> projectModels = null;
                    if(response.data!=null){
                        projectModels = response.data.items;
                    }
                    if (!CollectionUtils.isNullOrEmpty(projectModels)) {
                        for (ProjectModel projectModel : projectModels) {
                            Elements item = new Elements();
                            item.createAt = String.valueOf(projectModel.createdAt);
                            item.title = projectModel.title;
                            item.projectModel = projectModel;
                            results.add(item);
                        }
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String message) {
                    // Ends any refresh and shows the generic no-network toast instead of the
                    // server message.
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(
                            SearchByTypeActivity.this,
                            getString(R.string.list_empty_no_network_text),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }
            });
        } else {
            // Every other type goes to the URL from getSearchUrl; tags are applied to the new
            // results, and the empty view is shown only when nothing came back.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.get(this, getSearchUrl(), buildRequestParams("0"),
                    new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                            results.clear();
                            if (response.data != null) {
                                results.addAll(response.data.elements);
                                applyTagsToElements();
                            }
                            if (CollectionUtils.isNullOrEmpty(results)) {
                                showEmptyView(listView.getEmptyView());
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode, String message) {
                            super.onError(errorCode, message);
                            App.showToast(message);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Drops a pending debounce, hides the spinner and asks PelvaraRestClient to cancel the
     * requests made for this activity, so an older answer cannot overwrite a newer search.
     */
    private void cancelRequests() {
        delayedRefreshHandler.removeMessages(0);
        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
        PelvaraRestClient.cancelRequests(this);
    }

    /**
     * Builds one of three query shapes: chat search (query, limit 15, offset), net-disk folders
     * (parentId, keyword, optional user and dates, limit 10), or category search (type or chat
     * scope, optional query, dates, people, approval and tag filters, limit 15).
     */
    protected HashMap<String, String> buildRequestParams(String offset) {
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        // Chat and document searches return here, so the filter fields never reach them.
        if (searchType == SEARCH_COLLECTION || searchType == SEARCH_FILE_DOC) {
            params.put("query", searchKeyword);
            params.put("limit", "15");
            params.put("offset", offset);
            return params;
        }

        if (searchType == SEARCH_FILE_CREATOR) {//网盘过滤
            params.put("parentId", searchId);
            params.put("keyword", searchKeyword);
            // userId is sent only when exactly one person is chosen; with none or several, no user
            // filter is applied.
            if (fromIds.size() == 1) {
                params.put("userId", fromIds.get(0).toString());
            }
            if (startTime > 0) {
                params.put("startTime", String.valueOf(startTime));
            }
            // endTime is the start of the picked day, so adding 86,400,000 ms minus 1 yields the
            // day's last millisecond: an end of T is sent as T + 86,399,999.
            if (endTime > 0) {
                //结束时间由00:00改为23:59
                params.put("endTime", String.valueOf(endTime + (long) TimeUnit.DAYS.toMillis(1) - 1));
            }
            params.put("limit", "10");
            params.put("offset", offset);
            return params;
        }

        if (searchType == 1) {
            //按模板搜索添加模板id
            params.put("reportTemplateId", templateId);
        }
        // For announcements, a deep-link id is sent first and then overwritten by the picked
        // types, so ids 3 and 7 send annTypeId "3,7".
        if (searchType == 4) {
            if (!TextUtils.isEmpty(annTypeId)) {
                params.put("annTypeId", annTypeId);
            }
            if (selectedAnnTypes != null) {
                StringBuilder builder = new StringBuilder();
                String seperator = "";
                for (AnnouncementTypeModel model : selectedAnnTypes) {
                    builder.append(seperator).append(model.getAnnTypeId());
                    seperator = ",";
                }
                params.put("annTypeId", builder.toString());
            }
        }

        // Type 5 without a chat scope sends documentType and type=5. With a scope such as
        // "single_42" it sends singleChat=42 and classify instead of type, and the URL switches to
        // the chat document list.
        if (this.searchType == 5) {
            if(TextUtils.isEmpty(this.searchId)){
                if(!CollectionUtils.isNullOrEmpty(this.docTypes)
                        && !TextUtils.equals(this.docTypes.get(0),"")){
                    params.put("documentType", this.docTypes.get(0));
                }
                params.put("type", String.valueOf(this.searchType));
            }else{
                String result[]=searchId.split("_");
                if (result[0] != null && result.length > 1 && result[1] != null) {
                    if ("group".equals(result[0])) {
                        params.put("groupChat", result[1]);
                    } else if ("single".equals(result[0])) {
                        params.put("singleChat", result[1]);
                    }
                }
                if(!CollectionUtils.isNullOrEmpty(this.docTypes)
                        && !TextUtils.equals(this.docTypes.get(0),"")){
                    params.put("classify", this.docTypes.get(0));
                }
            }
        }else{
            params.put("type", String.valueOf(this.searchType));
        }

        // An empty keyword is left out rather than sent empty.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("query", searchKeyword);
        }
        params.put("offset", offset);
        params.put("limit", "15");
        // The start bound is sent unchanged, as midnight of the picked day.
        if (startTime > 0) {
            params.put("start", String.valueOf(startTime));
        }
        if (endTime > 0) {
            //结束时间由00:00改为23:59
            params.put("end", String.valueOf(endTime + (long) TimeUnit.DAYS.toMillis(1) - 1));
        }
        if (fromIds.size() > 0) {
            // In chat document search the ids are joined with "&fromId=": for [1, 2, 3] the loop
            // appends 1, then the separator, then 2, then the separator, and the last id follows,
            // giving "1&fromId=2&fromId=3". Other searches send "1 2 3 " with a trailing space.
            if (this.searchType == 5 && !TextUtils.isEmpty(this.searchId)) {
                StringBuilder fromIdsBuidler = new StringBuilder();
                for (int i = 0; i < fromIds.size() - 1; i++, fromIdsBuidler.append("&fromId=")) {
                    fromIdsBuidler.append(fromIds.get(i));
                }
                fromIdsBuidler.append(fromIds.get(fromIds.size() - 1));
                params.put("fromId", fromIdsBuidler.toString());
            } else {
                StringBuilder fromIdsBuidler = new StringBuilder();
                for (Long id : fromIds) {
                    fromIdsBuidler.append(id).append(" ");
                }
                params.put("fromIds", fromIdsBuidler.toString());
            }
        }

        // Approval filters are added for any type once set, though only types 7 and 10 show their
        // rows.
        if (approvalCategory != null) {
            params.put("approvalType", approvalCategory.getType());
        }
        if (approvalStatus >= 0) {
            params.put("approvalStatus", String.valueOf(approvalStatus));
        }

        // Tag ids from the label editor, comma-joined, are sent for label types even when none are
        // selected.
        if (shouldShowLabels()) {
            params.put("tags", EUtil.joinIds(mLabelView.getDataList(), ","));
        }
        return params;
    }

    /**
     * Maps a type to its header text. Type 4 prefers the deep-link announcement type name, 5 and
     * 105 share a title, as do 9 and 12, and unlisted types give "".
     */
    protected String getTitleForType(int searchType) {
        String title = "";
        switch (searchType) {
            case SEARCH_CONTACT:
                title = "联系人";
                break;
            case SEARCH_GROUP:
                title = "群组";
                break;
            case SEARCH_COLLECTION:
                title = "聊天记录";
                break;
            case 1:
                title = getResources().getString(R.string.report);
                break;
            case 2:
                title = getResources().getString(R.string.outsideCenter);
                break;
            case 3:
                title = getResources().getString(R.string.taskCenter);
                break;
            case 4:
                if (TextUtils.isEmpty(annTypeName)) {
                    title = getResources().getString(R.string.announcementCenter);
                } else {
                    title = annTypeName;
                }
                break;
            case 5:
            case SEARCH_FILE_DOC:
                title = getResources().getString(R.string.filecenter);
                break;
            case 6:
                title = getResources().getString(R.string.colleague);
                break;
            case 7:
                title = getResources().getString(R.string.approval);
                break;
            case 9:
            case SEARCH_PROJECT_LEADER://项目负责人
                title = "项目";
                break;
            case 10:
                title = getResources().getString(R.string.bpm);
                break;
            case SEARCH_FILE_CREATOR://网盘过滤
                title = "网盘";
                break;
        }
        return title;
    }

    private String getSearchUrl() {
        if (searchType == SEARCH_COLLECTION) {
            return "searchmsg/global";
        }
        if (searchType == SEARCH_FILE_DOC) {
            return "searchmsg/doc";
        }
        // The type 5 check must stay above the default, since only a chat-scoped document search
        // uses the chat document list; any unmatched type falls back to "search/type".
        if (searchType == 5 && !TextUtils.isEmpty(searchId)) {
            return "search/chat/document/list";
        }
        //网盘
        if (searchType == SEARCH_FILE_CREATOR) {
            return "onlinedisk/querySharedByRange/v2";
        }
        //项目负责人
        if (searchType == SEARCH_PROJECT_LEADER) {
            return "project/main/premier/query";
        }
        return "search/type";
    }

    /**
     * Left empty because the widget runs in pull-up-only mode.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // With nothing on screen there is nothing to page, so the refresh is ended at once.
        if (results == null || results.isEmpty()) {
            mPullToRefreshWidget.onRefreshComplete();
            return;
        }
        if (searchType == SEARCH_COLLECTION) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            // The next page's offset is the number of rows held, so after a first page of 15 the
            // request asks for offset 15.
            PelvaraRestClient.get(this, "searchmsg/global", buildRequestParams(String.valueOf(results.size())),
                    new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {
                        @Override
                        public void onError(String code, String msg) {
                            mPullToRefreshWidget.onRefreshComplete();
                            Toast.makeText(SearchByTypeActivity.this,
                                    getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(WbgResponse<GroupElementsModel> response) {
                            mPullToRefreshWidget.onRefreshComplete();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);

                            // Appends the first group of the page; an empty page adds nothing and
                            // shows no toast here.
                            List<SearchResultGroupModel> groups = response.data == null ? null : response.data.groupElements;
                            if (groups != null && groups.size() > 0) {
                                results.addAll(groups.get(0).elements);
                                applyTagsToElements();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        }else if(searchType == SEARCH_FILE_DOC) {
            //文档
            mEmptyView.setVisibility(View.GONE);
            // Document paging appends elements and retags the list.
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.get(this, "searchmsg/doc", buildRequestParams(String.valueOf(results.size())),
                    new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                        @Override
                        public void onError(String code, String msg) {
                            mPullToRefreshWidget.onRefreshComplete();
                            Toast.makeText(SearchByTypeActivity.this,
                                    getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                            mPullToRefreshWidget.onRefreshComplete();
                            findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);

                            if (response.data.elements != null && response.data.elements.size() > 0) {
                                results.addAll(response.data.elements);
                                applyTagsToElements();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        }else if(searchType == SEARCH_PROJECT_LEADER) {//项目
            // Leader paging asks for 20 more projects starting at the current row count.
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            JSONObject jsonObject = buildProjectQuery(results.size());
            PelvaraRestClient.postRequest(getSearchUrl()).setJsonBody(String.valueOf(jsonObject)).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                @Override
                public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    List<ProjectModel> items = null;
                    if(response.data!=null){
                        items=response.data.items;
                    }
                    if (!CollectionUtils.isNullOrEmpty(items)) {
                        for (ProjectModel model : items) {
                            Elements item = new Elements();
                            item.createAt = String.valueOf(model.createdAt);
                            item.title = model.title;
                            item.projectModel = model;
                            results.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page means the end was reached, and the user is told there is
                        // no more data.
                        Toast.makeText(SearchByTypeActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(
                            SearchByTypeActivity.this,
                            getString(R.string.list_empty_no_network_text),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Default paging appends and retags on a non-empty page and shows the no-more-data
            // toast otherwise.
            PelvaraRestClient.get(this, getSearchUrl(), buildRequestParams(String.valueOf(results.size())),
                    new WbgResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                        @Override
                        public void onError(String code, String msg) {
                            mPullToRefreshWidget.onRefreshComplete();
                            Toast.makeText(SearchByTypeActivity.this,
                                    getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                            mPullToRefreshWidget.onRefreshComplete();
                            SearchResultGroupModel data = response.data;
                            List<Elements> elements = data == null ? null : data.elements;
                            if (elements != null && !elements.isEmpty()) {
                                results.addAll(elements);
                                applyTagsToElements();
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(SearchByTypeActivity.this, getString(R.string.no_more_data),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }


    /**
     * Builds the JSON body for the project leader search: keyword as projectName, the given
     * offset, limit 20, fixed type, queryType and sort values, and an empty fieldItemList.
     */
    private JSONObject buildProjectQuery(int size) {
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
        JSONObject object = new JSONObject();
        try {
            JSONObject fieldItemList = new JSONObject();
            object.put("projectFieldValue", fieldItemList);
            fieldItemList.put("fieldItemList", new JSONArray());
            object.put("projectName", searchKeyword);
            object.put("offset", size);
            object.put("limit", 20);
            object.put("type", String.valueOf(-1));
            object.put("queryType", 0);
            object.put("sort", 0);
            // Leader ids are joined with commas and the trailing comma is cut: [5, 9] becomes
            // "5,9," and then "5,9".
            if (fromIds.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Long id : fromIds) {
                    builder.append(id).append(",");
                }
                object.put("leaders", builder.toString().substring(0, builder.length() - 1));//去除最后一个逗号
            }

        } catch (Exception e) {
            // If a put throws, the stack trace is printed and the partly filled object is still
            // returned and sent.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Switches the toggle's background and text colors between the no-filter and has-filter looks;
     * the apply button keeps the same background in both.
     */
    protected void updateFilterButtonStyle(boolean hasFilter) {
        if (!hasFilter) {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.blue_btn_selector);
            mTextViewFilterSwitchBtn.setTextColor(getResources().
                    getColorStateList(R.color.color_white));
        } else {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.blue_btn_selector);
            mTextViewFilterSwitchBtn.setTextColor(getResources().
                    getColorStateList(R.color.filter_text_have_color_selector));
        }
    }

    /**
     * True when any filter field is set. The keyword and a deep-link annTypeId do not count, while
     * a status of -1 does.
     */
    protected boolean hasActiveFilters() {
        return fromIds.size() != 0
                || ArrayUtils.isNotEmpty(selectedAnnTypes)
                || startTime != 0
                || endTime != 0
                || approvalStatus != -2
                || approvalCategory != null
                || !mLabelView.getDataList().isEmpty()
                || !docTypes.isEmpty()
                || !TextUtils.isEmpty(templateId);
    }

    /**
     * Called by ProjectDiskFolderAdapter with a row position; stores that folder and opens a
     * single-choice picker limited to the contacts in memberIds, with this activity as the
     * receiver of the choice.
     */
    @Override
    public void clickPositionItem(int position) {
        this.selectedFolder = folders.get(position);
        ContactBookParam sSelectParam = ContactBookParam.buildSingleUserSelectParam("选择接收人", this);
        // Caller data travels with the request, and onSelect does not read it.
        sSelectParam.nCallerData = 3000;
        sSelectParam.sourceItems = ContactDoc.getInstance().getContactsByLongIds(memberIds);
        sSelectParam.parentId = 0;
        sSelectParam.bGlobalSearch = false;
        sSelectParam.bSelectMode = true;
        sSelectParam.bMultiSelect = false;
        sSelectParam.bDepartSelectable = false;
        sSelectParam.selectDone = this;
        ContactBookActivity.runActivity(this, sSelectParam);
    }

    @Override
    public boolean onSelect(final List<Long> ids, int nCallerData) {
        if (selectedFolder != null) {
            // Expects at least one id; only the first is used, and its name, the folder name and
            // the current creator fill the confirm text.
            final long id = ids.get(0);
            String fullName = ContactDoc.getInstance().getContact(id).getFullName();
            String creator = selectedFolder.creatorIdInfo.fullname;
            String parent = selectedFolder.name;
            // Only the positive button starts the transfer; cancelling leaves the folder as it
            // was.
            new MaterialDialog.Builder(this)
                    .content(getString(R.string.project_change_folder_confirm, parent, creator, fullName))
                    .positiveText(getString(R.string.submit))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            replaceFolderCreator(selectedFolder.id, id);
                        }
                    })
                    .build().show();
        }

        return true;
    }

    /**
     * Sends a PUT to onlinedisk/replaceCreator with folderId, source 1 and newCreator behind a
     * wait dialog. Success reloads the folder list so the new creator shows, and failure shows the
     * server's codeMsg.
     */
    private void replaceFolderCreator(String selectedFolderId, long id) {
        try {
            showDialog(getResources().getString(R.string.please_wait));

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("folderId", selectedFolderId);
            params.put("source", String.valueOf(1));
            params.put("newCreator", String.valueOf(id));
            PelvaraRestClient.put(this,
                    "onlinedisk/replaceCreator",
                    params,
                    "",
                    new PelvaraRestClient.SuccessCallBack() {
                        @Override
                        public void onResult(String tag, Object response) {
                            dismissDialog();
                            loadResults();
                            Toast.makeText(SearchByTypeActivity.this, "转移成功", Toast.LENGTH_SHORT).show();

                        }
                    }, new PelvaraRestClient.FailCallBack() {
                        @Override
                        public void onFail(Context context, int code, String description, String codeMsg) {
                            dismissDialog();
                            Toast.makeText(SearchByTypeActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * These four types show the label editor, load the tag catalogue and send tags in their
     * requests.
     */
    protected boolean shouldShowLabels() {
        return searchType == 4 || searchType == 1 || searchType == 6 || searchType == 2;
    }

    /**
     * Row holder used only for contact and group rows; every other layout uses ViewHolder.
     */
    public static class ContactHolder {
        public TextView title;

        public SimpleDraweeView avatar;

        public TextView path;
    }

    /**
     * One holder class serves every non-contact layout, and each layout fills only some fields.
     * The rest stay null, so a binder may touch only the fields its layout set.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView title;
        public TextView content;
        public SimpleDraweeView avatar;
        public TextView documentName;
        public TextView documentSize;
        public ImageView documentIcon;
        public TextView source;
        public LabelView labelView; // 标签列表
        public ImageView rightArrow; // 右箭头
        public TextView projectName; // 项目名字
        public TextView date;
        public TextView teamName;// 团队
        public ImageView projectStar; // 项目是否关注
        public TextView progressText; // 任务进度文本
        public ProjectProgressView progressView; // 项目进度条
        public View archive;
        private TextView approvalBrief;
    }

    /**
     * Inner class reading searchType and searchKeyword from the activity; its list is the
     * activity's results object itself, not a copy.
     */
    public class SearchByTypeAdapter extends BaseAdapter {
        protected Context mContext;
        protected List<SearchResultGroupModel.Elements> mListData;

        public SearchByTypeAdapter(Context context, List<SearchResultGroupModel.Elements> listData) {
            mContext = context;
            mListData = listData;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reusing convertView is sound only because searchType never changes during the activity's
         * life, so every recycled view carries the holder type this call expects.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Elements element = mListData.get(position);

            View v = convertView;
            ViewHolder viewHolder = null;
            ContactHolder contactHolder = null;

            // Types 1–4, 6, 7, 9 and 10 share the report row layout, 5 and 105 the document
            // layout, and contacts and groups the contact layout.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                switch (searchType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                        v = mInflater.inflate(R.layout.search_item_report, null);
                        viewHolder.name = (TextView) v
                                .findViewById(R.id.name);
                        viewHolder.time = (TextView) v
                                .findViewById(R.id.createdTime);
                        viewHolder.title = (TextView) v.findViewById(R.id.title);
                        viewHolder.content = (TextView) v.findViewById(R.id.content);
                        viewHolder.approvalBrief = (TextView) v.findViewById(R.id.approval_brief);
                        viewHolder.avatar = (SimpleDraweeView) v
                                .findViewById(R.id.avatar);
                        viewHolder.labelView = (LabelView) v
                                .findViewById(R.id.label_view);
                        v.setTag(viewHolder);
                        break;
                    case 9:
                        v = mInflater.inflate(R.layout.search_item_report, null);
                        viewHolder.name = (TextView) v.findViewById(R.id.name);
                        viewHolder.time = (TextView) v.findViewById(R.id.createdTime);
                        viewHolder.title = (TextView) v.findViewById(R.id.title);
                        viewHolder.content = (TextView) v.findViewById(R.id.content);
                        viewHolder.approvalBrief = (TextView) v.findViewById(R.id.approval_brief);
                        viewHolder.avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
                        viewHolder.labelView = (LabelView) v.findViewById(R.id.label_view);
                        v.setTag(viewHolder);
                        break;
                    case 10:
                        v = mInflater.inflate(R.layout.search_item_report, null);
                        viewHolder.name = (TextView) v.findViewById(R.id.name);
                        viewHolder.time = (TextView) v.findViewById(R.id.createdTime);
                        viewHolder.title = (TextView) v.findViewById(R.id.title);
                        viewHolder.content = (TextView) v.findViewById(R.id.content);
                        viewHolder.approvalBrief = (TextView) v.findViewById(R.id.approval_brief);
                        viewHolder.avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
                        viewHolder.labelView = (LabelView) v.findViewById(R.id.label_view);
                        v.setTag(viewHolder);
                        break;
                    case SEARCH_PROJECT_LEADER://项目负责人
                        v = LayoutInflater.from(mContext).inflate(R.layout.search_item_project_recort, null);
                        viewHolder.projectName = (TextView) v.findViewById(R.id.tv_name);
                        viewHolder.date = (TextView) v.findViewById(R.id.date);
                        viewHolder.teamName = (TextView) v.findViewById(R.id.teamName);
                        viewHolder.projectStar = (ImageView) v.findViewById(R.id.project_star);
                        viewHolder.progressView = (ProjectProgressView) v.findViewById(R.id.progress);
                        viewHolder.progressText = (TextView) v.findViewById(R.id.progress_text);
                        viewHolder.archive = v.findViewById(R.id.archive);
                        v.setTag(viewHolder);
                        break;
                    case SEARCH_COLLECTION:
                        v = LayoutInflater.from(mContext).inflate(R.layout.search_item_msg, null);
                        viewHolder.avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
                        viewHolder.title = (TextView) v.findViewById(R.id.title);
                        viewHolder.content = (TextView) v.findViewById(R.id.content);
                        viewHolder.rightArrow = (ImageView) v.findViewById(R.id.mRightArrow);
                        viewHolder.time = (TextView) v.findViewById(R.id.time);
                        v.setTag(viewHolder);
                        break;
                    case SEARCH_CONTACT:
                    case SEARCH_GROUP:
                        v = mInflater.inflate(R.layout.search_item_contact, null);
                        contactHolder = new ContactHolder();
                        contactHolder.avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
                        contactHolder.title = (TextView) v.findViewById(R.id.title);
                        contactHolder.path = (TextView) v.findViewById(R.id.tvPath);
                        v.setTag(contactHolder);
                        break;
                    case SEARCH_FILE_DOC:
                        v = mInflater.inflate(R.layout.search_item_document, null);
                        viewHolder.documentName = (TextView) v.findViewById(R.id.document_name);
                        viewHolder.time = (TextView) v.findViewById(R.id.createdTime);
                        viewHolder.documentSize = (TextView) v.findViewById(R.id.document_size);
                        viewHolder.documentIcon = (ImageView) v.findViewById(R.id.document_icon);
                        viewHolder.source = (TextView) v.findViewById(R.id.source);
                        v.setTag(viewHolder);
                        break;
                    case 5:
                        v = mInflater.inflate(R.layout.search_item_document, null);
                        viewHolder.documentName = (TextView) v.findViewById(R.id.document_name);
                        viewHolder.time = (TextView) v.findViewById(R.id.createdTime);
                        viewHolder.documentSize = (TextView) v.findViewById(R.id.document_size);
                        viewHolder.documentIcon = (ImageView) v.findViewById(R.id.document_icon);
                        viewHolder.source = (TextView) v.findViewById(R.id.source);
                        v.setTag(viewHolder);
                        break;
                }
            } else {
                // Recycled views return the holder stored by setTag when they were inflated.
                if (searchType == SEARCH_CONTACT || searchType == SEARCH_GROUP) {
                    contactHolder = (ContactHolder) v.getTag();
                } else {
                    viewHolder = (ViewHolder) v.getTag();
                }
            }
            // Approval and BPM rows (7, 10) use the approval binding without tags; the other
            // report-style types use the common binding, which shows tags.
            switch (searchType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    setCommonViewValue(viewHolder, element, element.userInfo);
                    break;
                case 7:
                    setApprovalViewValue(viewHolder, element, element.userInfo);
                    break;
                case 9:
                    setCommonViewValue(viewHolder, element, element.userInfo);
                    break;
                case 10:
                    setApprovalViewValue(viewHolder, element, element.userInfo);
                    break;
                case SEARCH_PROJECT_LEADER://项目负责人
                    setProjectViewValue(viewHolder, element.projectModel);
                    break;
                case SEARCH_COLLECTION:
                    // instanceInfo is the chat partner or group; without it the avatar and title
                    // are blanked so a recycled row keeps no old values.
                    if (element.instanceInfo != null) {
                        if (!TextUtils.isEmpty(element.instanceInfo.avatar)) {
                            viewHolder.avatar.setImageURI(ImageUtil
                                    .buildUrl(element.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                        } else {
                            viewHolder.avatar.setImageURI("");
                        }
                        viewHolder.title.setText(element.instanceInfo.fullname);
                    } else {
                        viewHolder.avatar.setImageURI("");
                        viewHolder.title.setText("");
                    }
                    // Several hits in one chat show a count with an arrow and no time, for example
                    // "3条相关聊天记录"; a single hit shows that message highlighted, with its time.
                    if (element.numFound > 1) {
                        viewHolder.content.setText(element.numFound + "条相关聊天记录");
                        viewHolder.rightArrow.setVisibility(View.VISIBLE);
                        viewHolder.time.setVisibility(View.GONE);
                    } else {
                        viewHolder.content.setText(Html.fromHtml(highlightKeyword(element.getSingleChatContent(searchKeyword))));
                        viewHolder.rightArrow.setVisibility(View.GONE);
                        viewHolder.time.setText(DateUtils.formatSmartTime(element.createAt));
                        viewHolder.time.setVisibility(View.VISIBLE);
                    }
                    break;
                case SEARCH_CONTACT:
                case SEARCH_GROUP:
                    if (element.userInfo != null) {
                        contactHolder.avatar.setImageURI(ImageUtil
                                .buildUrl(element.userInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    }
                    contactHolder.title.setText(element.title);
                    String departPath = null;
                    if (element.userInfo != null) {
                        // The department path line is shown only when DepartObj finds a valid
                        // department; otherwise it is hidden.
                        DepartObj departObj = DepartObj.fromDepartId(element.userInfo.id);
                        if (DepartObj.isValidDepart(departObj)) {
                            departPath = departObj.getFullDepartPath();
                        }
                    }
                    if (TextUtils.isEmpty(departPath)) {
                        contactHolder.path.setVisibility(View.GONE);
                    } else {
                        contactHolder.path.setText(departPath);
                        contactHolder.path.setVisibility(View.VISIBLE);
                    }
                    break;
                case SEARCH_FILE_DOC:
                case 5:
                    // With file metadata, the name is highlighted, the size is formatted from its
                    // string length, the icon is picked from the name, and the source line reads
                    // "来自" plus the sender's name, or nothing.
                    if (element.fileMeta != null) {
                        viewHolder.documentName.setText(Html.fromHtml(highlightKeyword(element.fileMeta.name)));
                        if (!TextUtils.isEmpty(element.fileMeta.length)) {
                            viewHolder.documentSize.setText(FileTools.formatFileSize(StringUtils.toLong(element.fileMeta.length)));
                        }
                        viewHolder.documentIcon.setImageResource(FileTools.getFileIcon(element.fileMeta.name));
                        viewHolder.time.setText(DateUtils.formatBriefDate(element.createAt));
                        //设置文件来源
                        CommonFileModel fileMeta = element.fileMeta;
                        if (fileMeta.sourceIdInfo != null
                                && fileMeta.sourceIdInfo.fullname != null) {
                            viewHolder.source.setText("来自" + fileMeta.sourceIdInfo.fullname);
                        } else {
                            viewHolder.source.setText("");
                        }
                    }
                    break;
            }
            // A new listener is set on every bind, so it always holds this row's element and
            // position. Every tap first reports the keyword, type, docId and position through
            // SearchActivity.searchCollection, then opens the type's detail screen.
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity.searchCollection(SearchByTypeActivity.this, searchKeyword, searchType + "", element.docId, position + "");
                        switch (searchType) {
                            case 1:
                                ReportDetailActivity.runActivity(mContext, element.dbId);
                                break;
                            case 2:
                                new Router.Builder().context(mContext).url("gct://outdoor/detail").id(element.dbId).source("searchByType").start();
                                break;
                            case 3:
                                new Router.Builder().context(mContext).url("gct://task/detail").id(element.dbId).start();
                                break;
                            case 4:
                                //查看公告
                                Router.with(mContext).url("gct://announce/detail").id(element.dbId).start();
                                break;
                            case 5:
                            case 105:
                                OpenFiles.previewFile(mContext,
                                        PreviewParam.create().addFile(element.fileMeta));
                                break;
                            case 6:
                                ShareDetailActivity.ActionIntent(mContext, element.dbId);
                                break;
                            case 7:
                                // Reimbursements open their own detail screen; other approval
                                // kinds open the generic one, both keyed by approvalDbId and type.
                                if ("reimburse".equals(element.type)) {
                                    ReimburseDetailActivity.navReimburseDetailActivity(mContext, element.approvalDbId, element.type);
                                } else {
                                    ApprovalDetailActivity.navApprovalDetailActivity(mContext, element.approvalDbId, element.type);
                                }
                                break;
                            case 9:
                                // A project hit that carries news opens the first news item;
                                // otherwise the project detail opens with the row's dbId as
                                // projectId.
                                if (CollectionUtils.isNullOrEmpty(element.projectNews)) {
                                    new Router.Builder().context(mContext)
                                            .url("gct://project/detail")
                                            .param("projectId", element.dbId).start();
                                } else {
                                    new Router.Builder().context(mContext)
                                            .url("gct://project/news")
                                            .id(element.projectNews.get(0).id)
                                            .start();
                                }
                                break;
                            case 10:
                                // BPM rows open a module route whose param is a URL-encoded page
                                // description holding approvalDbId.
                                new Router.Builder().context(SearchByTypeActivity.this).url(
                                        "gct://reactnative/run?module=bpm&param="
                                                + URLEncoder.encode("{initPage:formPost,params:{id:'" + element.approvalDbId + "'}}")
                                ).start();
                                break;
                            case SEARCH_CONTACT:
                            case SEARCH_GROUP:
                                ChatMessageActivity.runActivity(mContext, StringUtils.toLong(element.dbId), false);
                                break;
                            case SEARCH_COLLECTION:
                                // Several hits open a search inside that chat with the same
                                // keyword; a single hit jumps straight to that message.
                                if (element.numFound > 1) {
                                    boolean isGroup = GroupObj.isValidGroup(GroupObj.fromGroupId(element.instance));
                                    SearchMsgActivity.navChatMessageSearchActivity(mContext, element.instance, searchKeyword
                                            , ChatMessageActivity.getTargetType(element.instance)
                                            , element.instanceInfo == null ? "" : element.instanceInfo.fullname
                                            , isGroup, element.numFound);
                                } else {
                                    boolean isGroup = element.instanceInfo != null && element.instanceInfo.isGroup();
                                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(
                                            mContext, element.instance, element.id
                                            , element.instanceInfo == null ? "" : element.instanceInfo.fullname, isGroup);
                                }
                                break;
                            case SEARCH_PROJECT_LEADER://项目负责人
                                ProjectInvokeHelper.openProjectDetail(String.valueOf(element.projectModel.id));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return v;
        }

        /**
         * Project rows show the title, the remaining days until the due date, the archive mark,
         * the follow star and task progress; the team name is always hidden.
         */
        private void setProjectViewValue(ViewHolder viewHolder, ProjectModel element) {
            if (element != null) {
                viewHolder.projectName.setText(element.title);
                viewHolder.teamName.setVisibility(View.GONE);
                viewHolder.date.setVisibility(View.VISIBLE);
                //截至日期
                TaskListAdapterHelper.setRemainingDays(viewHolder.date, element.dueDate, false);
                //是否归档
                if (element.isArchived()) {
                    viewHolder.archive.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.archive.setVisibility(View.GONE);
                }
                //是否关注
                viewHolder.projectStar.setVisibility(element.attention ? View.VISIBLE : View.GONE);
                //项目进度条
                int color = (element.dueDate == 0 || element.dueDate - System.currentTimeMillis() >= 0)
                        ? Color.parseColor("#48C2A9") : Color.parseColor("#FF7979");
                // The first color is used when there is no due date (0) or the due date has not
                // passed, the second once it has: a due date one ms in the past gives the second
                // color.
                viewHolder.progressView.setProgressColor(color);
                //进度文本
                if (element.taskStat == null) {
                    // Without task statistics the progress bar and text are hidden; otherwise the
                    // bar runs from 0 to total, and 3 done of 8 shows "3/8".
                    viewHolder.progressText.setVisibility(View.GONE);
                    viewHolder.progressView.setVisibility(View.GONE);
                } else {
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setMaxProgress(element.taskStat.total);
                    viewHolder.progressView.setProgress(element.taskStat.done);
                    viewHolder.progressText.setText(element.taskStat.done + "/" + element.taskStat.total);
                }
                viewHolder.progressView.invalidate();
            }
        }

        /**
         * Runs the shared binding, then restyles the content as grey 16dip text and shows the
         * brief line only when the element has one.
         */
        private void setApprovalViewValue(ViewHolder holder, Elements element, UserMeta meta) {
            setViewValue(holder, element, meta);
            holder.content.setTextColor(getResources().getColor(R.color.color_9B9B9B));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            holder.content.setText(Html.fromHtml(highlightKeyword(element.content)));

            if (!TextUtils.isEmpty(element.brief)) {
                holder.approvalBrief.setVisibility(View.VISIBLE);
            } else {
                holder.approvalBrief.setVisibility(View.GONE);
            }
        }

        /**
         * Runs the shared binding, then shows the element's tags read-only, or hides the tag row
         * when there are none.
         */
        private void setCommonViewValue(ViewHolder holder, Elements element, UserMeta meta) {
            setViewValue(holder, element, meta);

            LabelView labelView = holder.labelView;
            if (element.tagList == null || element.tagList.isEmpty()) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setEditable(false);
                labelView.showRightArrow(false);
                labelView.setVisibility(View.VISIBLE);
                labelView.setDataList(element.tagList);
            }
        }

        /**
         * Name and avatar are set only when user info exists; an empty avatar is set to "" so a
         * recycled row keeps no old image.
         */
        private void setViewValue(ViewHolder holder, Elements element, UserMeta meta) {
            if (meta != null) {
                holder.name.setText(meta.fullname);

                if (!TextUtils.isEmpty(meta.avatar)) {
                    holder.avatar.setImageURI(ImageUtil
                            .buildUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    holder.avatar.setImageURI("");
                }
            }
            holder.time.setText(DateUtils.formatBriefDate(element.createAt));

            // Without a title the title line is hidden and the content may use up to 3 lines.
            if (!TextUtils.isEmpty(element.title)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(Html.fromHtml(highlightKeyword(element.title)));
            } else {
                holder.title.setVisibility(View.GONE);
                holder.content.setMaxLines(3);
            }
            String content;
            // Content falls back to the first project news item's text, then to "", so project
            // news hits still show text.
            if (!TextUtils.isEmpty(element.content)) {
                content = element.content;
            } else if (!CollectionUtils.isNullOrEmpty(element.projectNews)) {
                content = element.projectNews.get(0).content;
            } else {
                content = "";
            }
            holder.content.setText(Html.fromHtml(highlightKeyword(content)));
            // The brief text is set only when present; the approval binding decides whether it is
            // visible.
            if (!TextUtils.isEmpty(element.brief)) {
                holder.approvalBrief.setText(Html.fromHtml(highlightKeyword(element.brief)));
            }
        }
    }

    /**
     * The server marks matches with <em>, which is turned into a colored font tag for
     * Html.fromHtml: "a<em>b</em>" becomes "a<font color=\"#289bf0\">b</font>". null yields "".
     */
    protected String highlightKeyword(String txt) {
        if (txt == null) return "";
        return txt
                .replace("<em>", "<font color=\"#289bf0\">")
                .replace("</em>", "</font>");
    }

    /**
     * Reports RESULT_OK to a caller that started this screen for a result, then closes it through
     * the finish override and its transition.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    /**
     * Routes clicks from the filter rows, buttons and back-to-top image; after any of them the
     * keyboard is hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.factor_contact:
                // The picked ids replace fromIds, and the row shows their names built from those
                // ids.
                ContactBookParam.ISelect callback = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> arrayIDs, int nCallerData) {
                        fromIds.clear();
                        fromIds.addAll(arrayIDs);
                        mFactorContact.setContent(Contact.buildIdsString(fromIds));
                        return true;
                    }
                };
                ContactBookParam sParam;
                // Net-disk search picks a single creator. Other types allow several people, start
                // from the current selection and turn off global search.
                if (searchType == SEARCH_FILE_CREATOR) {//网盘过滤
                    sParam = ContactBookParam.buildSingleUserSelectParam("选择创建者", callback);
                } else {
                    sParam = ContactBookParam.buildMultiUserSelectParam("选择员工", callback);
                    sParam.bGlobalSearch = false;
                    sParam.selectedIds = fromIds;
                    // A chat scope limits the candidates to that chat's people: a group's members,
                    // or for "single_<id>" the sender and receiver of its latest message.
                    if (!TextUtils.isEmpty(searchId)) {
                        String result[]=searchId.split("_");
                        if (result[0] != null && result.length > 1 && result[1] != null) {
                            List<Long> enables = new ArrayList<>();
                            if ("group".equals(result[0])) {
                                GroupObj obj = GroupObj.fromGroupId(result[1]);
                                enables = obj.getMembers();
                                sParam.sourceItems = ContactDoc.getInstance().getContactsByIds(enables);
                            } else if ("single".equals(result[0])) {
                                // Sender and receiver are both added unless they are the same id:
                                // sourceId "7" and targetId "9" give [7, 9], while a chat with
                                // oneself gives one id.
                                ChatMessage latest = ChatMessageManager.getInstance().getLatestByChatId(result[1]);
                                enables.add(StringUtils.toLong(latest.sourceId));
                                if (!TextUtils.equals(latest.sourceId, latest.targetId)) {
                                    enables.add(StringUtils.toLong(latest.targetId));
                                }
                            } else {
                                // An unknown scope prefix shows a toast and leaves an empty
                                // candidate list.
                                App.showToast("数据异常");
                            }
                            sParam.sourceItems = ContactDoc.getInstance().getContactsByIds(enables);
                        }
                    }
                }
                ContactBookActivity.runActivity(SearchByTypeActivity.this, sParam);
                break;
            // Resets every filter field, its row text and both picker years without searching; the
            // new state is sent only when the apply button is pressed. A deep-link annTypeId is
            // not cleared.
            case R.id.filter_clear_btn:
                docTypes.clear();
                mFactorDocType.setContent(null);
                fromIds.clear();
                mFactorContact.setContent(null);
                startTime = 0;
                mFactorStartTime.setContent(null);
                endTime = 0;
                mFactorEndTime.setContent(null);
                approvalCategory = null;
                mFactorCategory.setContent("");
                approvalStatus = -2;
                mFactorStatus.setContent(null);
                mLabelView.setDataList(null);
                templateId = null;
                mFactorTemplate.setContent(null);
                selectedAnnTypes = null;
                mFactorAnnounceType.setContent(null);
                startYear = Calendar.getInstance().get(Calendar.YEAR);
                endYear = Calendar.getInstance().get(Calendar.YEAR);
                break;
            // Applying filters closes the panel, cancels pending work and starts a fresh
            // first-page search.
            case R.id.filter_btn:
                mViewFilterLayout.setVisibility(View.GONE);
                cancelRequests();
                loadResults();
                break;
            case R.id.filter_switch:
                mViewFilterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.factor_announce_type: {
                if (selectedAnnTypes != null && !selectedAnnTypes.isEmpty()) {
                    AnnouncementTypeActivity.runActivity(this, false,
                            true, selectedAnnTypes.toArray(new AnnouncementTypeModel[0]));
                } else {
                    AnnouncementTypeActivity.runActivity(this, false, true);
                }
                break;
            }
            case R.id.remind_top_imageView:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.factor_start_time: {
                final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                // An unset start defaults to the start of today and is shown at once, so opening
                // the picker alone already sets a start bound.
                if (startTime > 0) {
                    mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                } else {
                    startTime = DateUtils.getStartOfDay(System.currentTimeMillis());
                    mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                }
                TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
                // Each date change writes midnight of the picked date into startTime right away,
                // before any button is pressed.
                TimePickerDialog timePickerDialog = builder.addFlags(7).setCurrentDate(startTime)
                        .setYearRange(currentYear - 2000, currentYear - startYear)
                        .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                            }
                        })
                        .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                hideSoftInput(v);
                                // On confirm, a start later than a set end shows a toast and
                                // clears the start, for example a start on the 10th against an end
                                // on the 5th; otherwise the picked year is kept for the next
                                // opening.
                                if (startTime > endTime && endTime > 0) {
                                    Toast.makeText(SearchByTypeActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
                                    mFactorStartTime.setContent("");
                                    startTime = 0;
                                    startYear = currentYear;
                                } else {
                                    startYear = year;
                                }
                            }
                        }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            // The negative button and cancelling also keep the picked date instead
                            // of reverting, and run the same start-after-end check without the
                            // toast.
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                                if (startTime > endTime && endTime > 0) {
                                    mFactorStartTime.setContent("");
                                    startTime = 0;
                                    startYear = currentYear;
                                }
                            }
                        }).setCancelCallback(new TimePickerDialog.CancelCallback() {
                            @Override
                            public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                startTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorStartTime.setContent(DateUtils.formatDate(String.valueOf(startTime)));
                                if (startTime > endTime && endTime > 0) {
                                    mFactorStartTime.setContent("");
                                    startTime = 0;
                                    startYear = currentYear;
                                } else {
                                    startYear = year;
                                }
                            }
                        }).build();
                timePickerDialog.show();
                break;
            }
            case R.id.factor_end_time: {
                // An unset end defaults to the start of today, so endTime is non-zero whenever
                // this picker is shown.
                final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if (endTime > 0) {
                    mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                } else {
                    endTime = DateUtils.getStartOfDay(System.currentTimeMillis());
                    mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                }
                TimePickerDialog.Builder builderEnd = new TimePickerDialog.Builder(this);
                TimePickerDialog timePickerDialogEnd = builderEnd.addFlags(7)
                        .setCurrentDate(endTime).setYearRange(currentYear - 2000, currentYear - endYear)
                        .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                            }
                        })
                        .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                hideSoftInput(v);
                                // Confirm clears the end and shows a toast when it is earlier than
                                // the start; any unset start of 0 always passes this check.
                                if (startTime > endTime) {
                                    Toast.makeText(SearchByTypeActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                                    mFactorEndTime.setContent(null);
                                    endTime = 0;
                                    endYear = currentYear;
                                } else {
                                    endYear = year;
                                }
                            }
                        }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            // The negative button keeps the picked end date without comparing it
                            // to the start.
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                            }
                        }).setCancelCallback(new TimePickerDialog.CancelCallback() {
                            @Override
                            public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int minSec, int amPm) {
                                // Cancelling keeps the picked date, then clears it if it falls
                                // before the start.
                                endTime = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                                mFactorEndTime.setContent(DateUtils.formatDate(String.valueOf(endTime)));
                                if (startTime > endTime) {
                                    mFactorEndTime.setContent(null);
                                    endTime = 0;
                                    endYear = currentYear;
                                } else {
                                    endYear = year;
                                }
                            }
                        }).build();
                timePickerDialogEnd.show();
                break;
            }
        }
        hideSoftInput(v);
    }

    /**
     * Years last accepted in each date picker, passed to its year range when it is next opened,
     * and reset to the current year by the clear button.
     */
    int startYear = Calendar.getInstance().get(Calendar.YEAR);
    int endYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Applies the zoomout exit animation, looked up by name, after finishing, but only when
     * transitionOnFinish is set.
     */
    @Override
    public void finish() {
        super.finish();
        if (transitionOnFinish) {
            super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
        }
    }

    /**
     * Unlike finish, this applies the zoomout transition every time.
     */
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }
}
