/*
 * Shows one mail folder as a paged list and handles mail login, account choice, unread filtering,
 * search and batch actions on selected mails. Start-up either reuses the stored mail user or calls
 * login(); each successful login path ends in setupMailList(), which binds the views, shows cached
 * mail and then fetches fresh pages from the server. The activity shares state across its
 * callbacks: emailList backs the adapter, selectedIds holds "folderId::eid" keys in edit mode, and
 * page, folderId and filterType shape every list request. savedList holds the normal list while a
 * search replaces it. EventBus events switch folders, patch single mails or force a fresh login.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.MailActivityMgr;
import com.pelvara.app.oa.mail.MailConstant;
import com.pelvara.app.oa.mail.adapter.EmailListAdapter;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.app.oa.mail.model.ReplySetting;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.FolderDialog;
import com.pelvara.app.oa.mail.util.FolderListDialog;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for swipe refresh, load-more at the list end, row taps and the bottom
 * action bar, so those callbacks are the methods below.
 */
public class EmailListActivity extends EmailBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Filter ids given to the CategorySelector in buildFolderCategories; buildListRequestJson adds
     * the unread query only when filterType differs from POS_ALL.
     */
    public static final int POS_UNREAD = 0;
    public static final int POS_ALL = 1;
    /**
     * STAR_TYPE, MARK_TYPE and DELETE_TYPE pick the action sheet entries in buildActionItems; the
     * move button opens showFolderDialog instead of an action sheet.
     */
    public static final int STAR_TYPE = 1;// 星标
    public static final int MARK_TYPE = 2;// 标记为
    public static final int MOVE_TYPE = 3;// 移至
    public static final int DELETE_TYPE = 4;// 删除
    /**
     * Page kinds accepted by showStatePage; any other value only makes noDataLayout visible.
     */
    public static final int SHOW_ERROR_PAGE = 10;
    public static final int SHOW_EMPTY_PAGE = 11;
    public static final int SHOW_NOTACCOUNT_PAGE = 12;
    /**
     * Folder drawer; setupMailList builds and fills it, and later calls refresh its folders or
     * account list after mail changes.
     */
    private FolderListDialog folderListDialog = null;
    /**
     * Each entry has the form folderId + "::" + eid and is split back apart in buildMailIdsJson.
     * changeSelectList toggles entries, so the same key is never added twice that way.
     */
    private List<String> selectedIds = null; //已选的folderID::ID
    /**
     * List handed to the adapter. During a search it gathers the search results instead of the
     * folder contents.
     */
    private List<EmailAbstract> emailList = new ArrayList<EmailAbstract>();
    /**
     * The last page parsed by loadEmailList; removeCachedEmails uses it to drop mails that also
     * appear in the next appended page.
     */
    private List<EmailAbstract> lastList = null; //最新加载的列表
    private boolean editable = false;
    private EmailFolder folder = null;
    /**
     * Current folder; it is sent in list requests, it picks the cache key and it decides which
     * EventBus mail updates stay in the list.
     */
    private int folderId = 1;
    /**
     * Zero-based page index; a request asks for 20 mails from beginPos = page * 20, so page 2
     * starts at 40.
     */
    private int page = 0;
    private int filterType = POS_ALL;

    /**
     * Posts the periodic re-login; onDestroy removes every pending post from this handler.
     */
    private Handler handler = new Handler();
    /**
     * Logs in again and then re-posts itself, so a new login runs every 1,800,000 ms (30 × 60 ×
     * 1000) while the activity lives. onCreate makes the first post.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            login();
            handler.postDelayed(this, 1800000); // interval 30min
        }
    };

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private EmailListAdapter adapter;
    private LinearLayout container;//选项列表布局容器
    private LinearLayout bottomLayout;//选项布局
    private FrameLayout editLayout;//编辑按钮
    private TextView starMarkText;//星标
    private TextView markText;//标记为
    private TextView moveText;//移至
    private TextView deleteText;//删除
    private LinearLayout noDataLayout;
    private TextView emptyText;
    private ImageView emptyView;
    private FolderDialog folderDialog;

    // 搜索框
    private RelativeLayout searchBarLayout;
    private FrameLayout alphaBgLayout;
    private ClearEditText searchEditText;
    /**
     * Offset for the next search page, advanced by the number of results each search page returns.
     */
    private int searchPos;
    private String searchKey;

    /**
     * Opens the list and puts a boolean extra under the key "isFromAddPage".
     */
    public static void startActivity(Context context, boolean intoOALogin) {
        Intent intent = new Intent(context, EmailListActivity.class);
        intent.putExtra("isFromAddPage", intoOALogin);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EmailListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Matches the tapped item by comparing the view tag with the same string resources
     * buildActionItems used. A null tag does nothing. Every branch builds its request body from
     * selectedIds.
     */
    private ActionSheetItem.OnSheetItemClickListener sheetItemClickListener = new ActionSheetItem.OnSheetItemClickListener() {
        @Override
        public void onItemClick(View view, Dialog dialog) {
            String text = (String) view.getTag();
            if (text == null) return;
            if (getString(R.string.mail_list_dialog_tjxb).equals(text)) {
                // An empty destination makes buildMailIdsJson emit the plain folderIds form with
                // no move target.
                postMailAction("action/index/setStaredMulF.do", buildMailIdsJson(""));
            } else if (getString(R.string.mail_list_dialog_qxxb).equals(text)) {
                postMailAction("action/index/setUnstaredMulF.do", buildMailIdsJson(""));
            } else if (getString(R.string.mail_list_dialog_bjwyd).equals(text)) {
                postMailAction("action/index/setReadedMulF.do", buildMailIdsJson(""));
            } else if (getString(R.string.mail_list_dialog_bjwwd).equals(text)) {
                postMailAction("action/index/setUnreadMulF.do", buildMailIdsJson(""));
            } else if (getString(R.string.mail_list_delete).equals(text)) {
                // Inside folder 3, delete asks for confirmation and then removes the mails for
                // good. In any other folder it moves them to folder 3. buildMailIdsJson("3") skips
                // selected mails whose folder is already "3".
                if (3 == folderId) {
                    showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The confirmation dialog is closed before the request goes out; the
                            // cancel button below only closes it.
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                            postMailAction("action/index/delMailMulF.do", buildMailIdsJson(""));
                        }
                    }, getString(R.string.mail_cancel),
                            new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    if (mCustomTitleContentDialog != null) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                }
                            });
                } else {
                    postMailAction("action/index/moveMailMulF.do", buildMailIdsJson("3"));
                }
            } else if (getString(R.string.mail_thoroughly_delete).equals(text)) {
                // The second delete entry always asks for confirmation and then removes the mails
                // for good, whatever folder is open.
                showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mCustomTitleContentDialog != null) {
                            mCustomTitleContentDialog.dismiss();
                        }
                        postMailAction("action/index/delMailMulF.do", buildMailIdsJson(""));
                    }
                }, getString(R.string.mail_cancel),
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                            }
                        });
            }
        }
    };
    /**
     * True while the search bar is open. onLoad, showStatePage, the EventBus handler and
     * postMailAction all act differently while it is set.
     */
    private boolean searching = false;
    /**
     * Copy of emailList taken when search opens and shown again when search closes.
     */
    private List<EmailAbstract> savedList = new ArrayList<>();
    /**
     * Account list from loadAccountList with per-account username and inboxNewCnt; it feeds the
     * unread badge and the folder drawer.
     */
    private JSONArray accounts;

    /**
     * 登陆邮箱服务器
     */
    private void login() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_unavailable));
            showStatePage(SHOW_ERROR_PAGE);
            return;
        }
        showDialog();
        Map<String, String> param = new HashMap<>();
        param.put("token", Account.getInstance().getAccessToken());
        // user and tel get the same masked value.
        param.put("user", StringUtils.maskPhone(Account.getInstance().getLoginAccount()));
        param.put("tel", StringUtils.maskPhone(Account.getInstance().getLoginAccount()));
        param.put("time", System.currentTimeMillis() + "");
        param.put("loginType", "Android");

        PelvaraRestClient.get(this, MailNet.buildUrl("action/login/wbgLogin.do"), param, new MailHttpCallBack() {
            @Override
            public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                // Hides any earlier state page first, so only a branch below can show one again.
                noDataLayout.setVisibility(View.GONE);
                if (jsonObject != null) {
                    PelvaraLog.error("--login-->", "results: " + JSONUtils.getString(jsonObject, "results"));
                    String result = JSONUtils.getString(jsonObject, "results");
                    // For any JSON reply, the returned sid is stored and the saved account list is
                    // cleared before the result is checked.
                    SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid")); //mail sid
                    SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", ""); //收藏的账号列表
                    // SUCCESS stores the mail session fields and builds the list screen.
                    if ("SUCCESS".equals(result)) {
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                        setupMailList();
                    } else if ("selectLogin".equals(result)) {
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", JSONUtils.getString(jsonObject, "userInfos"));
                        String mail_user = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
                        if (mail_user == null || "".equals(mail_user)) {
                            showAccountSelectPage();
                            showAccountList(JSONUtils.getString(jsonObject, "sid"), JSONUtils.getString(jsonObject, "userInfos"));
                        } else {
                            loginAlternative(JSONUtils.getString(jsonObject, "sid"), mail_user, SecurePref.getInstance().getCommonString("com.weibangong.mail.user_identity"));
                        }
                    } else if ("setCollect".equals(result)) {
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                        showStatePage(SHOW_NOTACCOUNT_PAGE);
                    }
                } else {
                    PelvaraLog.error("--email login-->", "errorMsg: " + errorMsg);
                    showStatePage(SHOW_ERROR_PAGE);
                }
                // Runs for every reply, with or without JSON, so the progress dialog from the
                // start of login() closes.
                dismissDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        setContentView(R.layout.mail_list_layout);

        if (null == selectedIds) {
            selectedIds = new ArrayList<>();
        }
        folderListDialog = new FolderListDialog(this);
        container = (LinearLayout) findViewById(R.id.container);
        editLayout = (FrameLayout) findViewById(R.id.mail_edit_layout);
        // The compose button stays hidden until initBottomBar shows it, so it never appears while
        // login or account choice is still open.
        editLayout.setVisibility(View.GONE);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        emptyText = (TextView) findViewById(R.id.mEmptyText);
        emptyView = (ImageView) findViewById(R.id.mEmptyView);

        setNaviImgLeft(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        }, 0);

        if (!TextUtils.isEmpty(SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"))) {
            getAllUserAccount();
            setupMailList();
        } else {
            login();
        }
        handler.postDelayed(refreshRunnable, 1800000);
    }

    /**
     * Fetches the reply and forward settings and saves them through ReplySetting. A null reply or
     * missing data is ignored, and failures only reach the base callback.
     */
    private void loadReplySetting() {
        PelvaraRestClient.postRequest(MailNet.buildUrl("action/setting/getReplyForward.do"))
                .addParams(MailNet.getAuthParams())
                .enqueue(new WbgResponseCallback<WbgResponse<ReplySetting>>() {
                    @Override
                    public void onSuccess(WbgResponse<ReplySetting> response) {
                        super.onSuccess(response);
                        ReplySetting setting = response == null ? null : response.data;
                        if (null == setting) return;
                        setting.saveToPreference();
                    }
                });

    }

    /**
     * Order matters: initBottomBar creates the adapter and refresh view that loadCachedEmails and
     * showListView use, and bindSearchViews binds the search field before any title-bar search
     * click can reach it. Each login path calls this again, which rebuilds the adapter and title
     * bar.
     */
    private void setupMailList() {
        setupTitleBar();
        initBottomBar();
        bindSearchViews();
        loadCachedEmails();
        folderListDialog.initViews();
        folderListDialog.fetchFolders();
        MailContactDoc.getInstance().refresh();
        loadReplySetting();
        loadAccountList();
    }

    private void initBottomBar() {
        // Hides the account picker container, which showAccountList may have filled.
        container.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        editLayout.setVisibility(View.VISIBLE);
        editLayout.setOnClickListener(this);
        starMarkText = (TextView) findViewById(R.id.mail_starmark);
        markText = (TextView) findViewById(R.id.mail_mark);
        moveText = (TextView) findViewById(R.id.mail_move);
        deleteText = (TextView) findViewById(R.id.mail_delete);
        // Only starMarkText is checked; the four buttons are treated as present or absent
        // together, the same test updateBottomButtons uses.
        if (null != starMarkText) {
            starMarkText.setOnClickListener(this);
            markText.setOnClickListener(this);
            moveText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // A new adapter is made on each call, wrapped for header and footer support.
        adapter = new EmailListAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Builds a new filter selector each time it runs. Outside edit mode the left button finishes
     * the activity, the title is the folder name (inbox text before any folder is picked), and the
     * two right buttons open search or the folder drawer. In edit mode the right button selects or
     * clears all, and the close icon leaves edit mode.
     */
    private void setupTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.nav_title_textview);
        CategorySelector selector = new CategorySelector(this, titleText, buildFolderCategories(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int newType, String typeText) {
                // A filter change restarts at page 0 and replaces the list (append false) instead
                // of adding to it.
                page = 0;
                filterType = newType;
                loadEmailList(buildListRequestJson(), false);
                // Reports the current folderId, not the chosen filter.
                reportStatistics(folderId);
            }
        });
        selector.setAnimate(true);
        if (!editable) {
            setNaviImgLeft(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    finish();
                }
            }, R.drawable.ic_arrow_back_black);
            String title = folder == null ? getString(R.string.mail_inbox) : folder.getFolderName();
            setNaviTitleListener(title, 0, true);
            setNaviRightTowBarListener(0, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    searchEditText.requestFocus();
                    toggleSoftInput();
                    toggleSearch(true);
                }
            }, 0, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    folderListDialog.show();
                }
            });
        } else {
            updateNaviForEditMode(true);
            setNaviImgLeft(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    setEditable(false);
                }
            }, R.drawable.ic_close_black);
        }
    }

    /**
     * "All" is listed first with id POS_ALL (1), then "Unread" with id POS_UNREAD (0).
     */
    private List<CategorySelector.CategoryItem> buildFolderCategories() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(POS_ALL, "全部邮件"));
        items.add(new CategorySelector.CategoryItem(POS_UNREAD, "未读邮件"));
        return items;
    }

    /**
     * Runs on the main thread for every posted object; only the types checked here do anything.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof EmailFolder) {
            // A picked folder switches folderId, restarts paging, rebuilds the title with the
            // folder name and reloads. The cached list is not shown for the new folder.
            folder = (EmailFolder) event;
            folderId = folder.getFolderID();
            page = 0;
            setupTitleBar();
            loadEmailList(buildListRequestJson(), false);

        } else if (event instanceof EmailAbstract) {
            // An updated mail is found with List.indexOf, so matching depends on
            // EmailAbstract.equals. A mail already in the list is taken out. While searching it
            // goes back in place unless its folder id is -1; otherwise it goes back only if it
            // still belongs to the open folder. Example: viewing folder 1, a mail now in folder 3
            // disappears. A mail not in the list is put at the top only outside search and only
            // when it belongs to the open folder.
            EmailAbstract emailAbstract = (EmailAbstract) event;
            int position = this.emailList.indexOf(event);
            if (position != -1) {
                this.emailList.remove(position);
                if ((searching && emailAbstract.getFolderId() != -1) || emailAbstract.getFolderId() == folderId) {
                    this.emailList.add(position, emailAbstract);
                }
            } else if (!searching && emailAbstract.getFolderId() == folderId) {
                this.emailList.add(0, emailAbstract);
            }

            adapter.setEmails(this.emailList);
            adapter.notifyDataSetChanged();
            // Folder counts may have changed, so the drawer refetches them.
            folderListDialog.fetchFolders();
        } else if (event instanceof String) {
            String action = (String) event;
            if ("refersh_folder_menu".equals(action)) {
                folderListDialog.initViews();
            } else if ("refersh_folder_menu_del".equals(action)) {
                page = 0;
                login();
            } else if ("finish_all_emailactivity".equals(action)) {
                EmailListActivity.this.finish();
            } else if ("UNAUTH".equals(action)) {
                onUnauthorized();
            }
        }
    }

    /**
     * Closes the other mail screens, clears the stored sid and logs in again.
     */
    private void onUnauthorized() {
        MailActivityMgr.getInstance().finishAllActivities();
        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", "");
        login();
    }

    /**
     * forSelect true shows "select all"; tapping it selects every mail and switches the button to
     * "cancel selection", which clears and switches back. Both paths refresh the title count and
     * redraw rows so the checkmarks follow.
     */
    private void updateNaviForEditMode(boolean forSelect) {
        if (forSelect) {
            setNaviRightListener(getString(R.string.mail_selectall_list), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectAll();
                    updateNaviForEditMode(false);
                }
            });
        } else {
            setNaviRightListener(getString(R.string.mail_cancleselected_list), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clearSelection();
                    updateNaviForEditMode(true);
                }
            });
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with one key per listed mail. During a search that means the search
     * results. An empty list leaves the old selection as it is.
     */
    private void selectAll() {
        if (emailList.size() > 0) {
            selectedIds.clear();
            for (EmailAbstract abstra : emailList) {
                selectedIds.add(abstra.getFolderId()+"::"+abstra.getEid());
            }
        }
    }

    private void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Leaving edit mode drops the selection. The bottom bar and the compose button are never
     * visible together, and the title bar is rebuilt for the new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            clearSelection();
        }
        bottomLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(!this.editable ? View.VISIBLE : View.GONE);
        adapter.setEditable(editable);
        adapter.notifyDataSetChanged();
        setupTitleBar();
    }

    /**
     * append true first removes from emails the mails already in lastList (emails is changed in
     * place), then adds the rest. append false replaces the whole list. An empty result shows the
     * empty page and does not update the adapter.
     */
    public void showListView(List<EmailAbstract> emails, boolean append) {
        if (append) {
            removeCachedEmails(emails);
            emailList.addAll(emails);
            // New unselected mails arrived, so the button goes back to "select all".
            if (!emails.isEmpty() && editable) {
                updateNaviForEditMode(true);
            }
        } else {
            emailList.clear();
            emailList.addAll(emails);
        }
        if (emailList.size()==0) {
            showStatePage(SHOW_EMPTY_PAGE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            adapter.setEmails(emailList);
            swipeRefreshView.setRefreshing(false);
            swipeRefreshView.setState(2);
        }
    }

    /**
     * 显示默认等界面
     *
     * @param type SHOW_ERROR_PAGE = 10; SHOW_EMPTY_PAGE = 11; SHOW_NOTACCOUNT_PAGE = 12;
     */
    private void showStatePage(int type) {
        noDataLayout.setVisibility(View.VISIBLE);
        if (type == SHOW_ERROR_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyView.setImageResource(R.drawable.mail_net_error);
            emptyText.setText(getString(R.string.mail_net_error));
            findViewById(R.id.net_error_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);
            findViewById(R.id.net_error_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    login();
                }
            });

        } else if (type == SHOW_EMPTY_PAGE) {
            emptyView.setImageResource(R.drawable.mail_list_default_img);
            // The empty page uses different text while a search is active.
            if (searching) {
                emptyText.setText(R.string.email_search_no_such_content);
            } else {
                emptyText.setText(R.string.email_list_default_txt);
            }
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);

        } else if (type == SHOW_NOTACCOUNT_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyView.setImageResource(R.drawable.mail_list_default_img);
            emptyText.setText(getString(R.string.email_list_noaccount_txt));
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AddAccountActivity.startActivity(EmailListActivity.this, true);
                }
            });
        }
    }

    /**
     * For each mail in the previous page, drops the first mail in emails with the same eid.
     * Example: lastList eids [a, b, c] and new page [c, d, e] leaves [d, e], so overlap between
     * pages is not listed twice. Nothing is removed when lastList is null or empty.
     */
    private void removeCachedEmails(List<EmailAbstract> emails) {
        if (lastList != null && lastList.size() > 0) {
            for (int i = 0; i < lastList.size(); i++) {
                EmailAbstract cached = lastList.get(i);
                int index = -1;
                for (int j = 0; j < emails.size(); j++) {
                    if (cached.getEid().equals(emails.get(j).getEid())) {
                        index = j;
                        break;
                    }
                }
                if (index != -1) {
                    emails.remove(index);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        MailContactDoc.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mail_starmark:
                if (selectedIds.size() == 0) {
                    return;
                }
                showActionSheet(buildActionItems(STAR_TYPE));
                break;
            case R.id.mail_mark:
                if (selectedIds.size() == 0) {
                    return;
                }
                showActionSheet(buildActionItems(MARK_TYPE));
                break;

            case R.id.mail_move:
                if (selectedIds.size() == 0) {
                    return;
                }
                showFolderDialog();
                break;

            case R.id.mail_delete:
                if (selectedIds.size() == 0) {
                    return;
                }
                showActionSheet(buildActionItems(DELETE_TYPE));
                break;
            case R.id.mail_edit_layout:
                EditEmailActivity.startAction(this);
                PelvaraAgent.trackTimedEvent("M00084");
                break;
        }
    }

    @Override
    public void onLoad() {
        if (searching) {
            loadSearchPage();
        } else {
            page++;
            loadEmailList(buildListRequestJson(), true);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadEmailList(buildListRequestJson(), false);
    }

    /**
     * Adds inboxNewCnt for every account except the current mail user, comparing names without
     * case. Example: accounts a (3) and B (5) with user "b" give 3. With no account list the count
     * is 0. The list is also passed to the drawer.
     */
    private void updateUnreadCount() {
        String user = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
        int count = 0;
        if (null != accounts) {
            for (int i = 0; i < accounts.length(); i++) {
                String name = JsonHelp.getString(accounts, i+"/username");
                if (name.compareToIgnoreCase(user) != 0) {
                    count += JsonHelp.getInt(accounts, i+"/inboxNewCnt");
                }
            }
        }
        setMailUnread(count);
        folderListDialog.setAccounts(accounts);
    }

    /**
     * Sets the first account whose name matches (ignoring case) to zero new mails and recomputes
     * the badge. It does nothing before the account list has loaded.
     */
    private void markAccountRead(String username) {
        if (accounts == null) return;
        for (int i=0; i<accounts.length(); i++) {
            JSONObject account = JsonHelp.getJSONObject(accounts, ""+i);
            if (JsonHelp.getString(account, "username").compareToIgnoreCase(username) == 0) {
                JsonHelp.putInt(account, "inboxNewCnt", 0);
                updateUnreadCount();
                break;
            }
        }
    }

    /**
     * GET of the account list; on a JSON reply it stores userInfos and refreshes the badge.
     * Failures are ignored.
     */
    private void loadAccountList() {
        PelvaraRestClient.get(this, MailNet.buildUrl("action/setting/getMailAccountByUserIdentity.do"), MailNet.getAuthParams(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                if (null != jsonObject) {
                    accounts = JsonHelp.getJSONArray(jsonObject, "userInfos");
                    updateUnreadCount();
                }
            }
        });
    }

    /**
     * Example: folder 2, page 1, all mails gives {"folderId":2,"beginPos":"20","limit":"20"}. The
     * unread filter adds queryType "OR" and searchObj {"filterFlag":"1"}. The page size of 20 here
     * must match the multiplier in beginPos.
     */
    private String buildListRequestJson() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("folderId", folderId);
            paramJson.put("beginPos", String.valueOf(page * 20));
            paramJson.put("limit", String.valueOf(20));
            if (filterType != POS_ALL) {
                paramJson.put("queryType", "OR");

                JSONObject searchObj = new JSONObject();
                searchObj.put("filterFlag", "1");
                paramJson.put("searchObj", searchObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramJson.toString();
    }

    /**
     * Example: selection ["1::a", "3::b"] with destination "3" gives srcFolderIds ["1"],
     * destFolderIds ["3"], emailIdentitys ["a"]; mail b is skipped because it is already in folder
     * 3. With destination "" it gives folderIds ["1","3"] and emailIdentitys ["a","b"]. When
     * nothing is left it returns "", which postMailAction turns into a toast.
     */
    private String buildMailIdsJson(String destFoldId) {
        JSONObject json = new JSONObject();
        try {
            JSONArray EIDJsonArray = new JSONArray();
            JSONArray folderJsonArray = new JSONArray();
            JSONArray destFolderIDs = new JSONArray();
            // j counts only entries that are kept, so the parallel arrays stay aligned and have no
            // gaps where an entry was skipped.
            int j = 0;
            for (int i = 0; i < selectedIds.size(); i++) {
                String[] idinfo = selectedIds.get(i).split("::");
                if (destFoldId.equals(idinfo[0])) { //相同不处理
                    continue;
                }

                folderJsonArray.put(j, idinfo[0]);
                if (!"".equals(destFoldId)) {
                    destFolderIDs.put(j, destFoldId);
                }
                EIDJsonArray.put(j, idinfo[1]);
                j++;
            }

            if (EIDJsonArray.length() == 0 || folderJsonArray.length() == 0) {
                return "";
            }

            if (!"".equals(destFoldId)) {
                json.put("srcFolderIds", folderJsonArray);
                json.put("destFolderIds", destFolderIDs);
            } else {
                json.put("folderIds", folderJsonArray);
            }
            json.put("emailIdentitys", EIDJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * In edit mode a tap toggles the row's selection key. Otherwise mails in folder 4 open in the
     * editor as drafts, and all others open in the viewer.
     */
    @Override
    public void onItemClick(View view, int position) {
        EmailAbstract abstra = adapter.getEmail(position);
        if (editable) {
            if (abstra != null) {
                changeSelectList(abstra.getFolderId() + "::" + abstra.getEid());
            }
        } else {
            if(abstra .getFolderId()!=4){
                ViewEmailActivity.actionStart(EmailListActivity.this,abstra);
            }else{ //草稿直接进入编辑
                EditEmailActivity.startAction(this, abstra , ActionType.EDIT_DRAFT);
            }
        }
    }

    /**
     * Marks the four bottom buttons as selected and gives them the active colour when at least one
     * mail is selected; otherwise they get the inactive style.
     */
    private void updateBottomButtons() {
        if (null == starMarkText) return;
        if (selectedIds.size() > 0) {
            starMarkText.setSelected(true);
            moveText.setSelected(true);
            markText.setSelected(true);
            deleteText.setSelected(true);
            starMarkText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            moveText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            markText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            deleteText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
        } else {
            starMarkText.setSelected(false);
            moveText.setSelected(false);
            markText.setSelected(false);
            deleteText.setSelected(false);
            starMarkText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            moveText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            markText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            deleteText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
        }
    }

    /**
     * Removing a key means not everything is selected, so the nav goes back to "select all" (which
     * also updates the title and rows). Adding a key only updates the title and rows and leaves
     * the nav button as it is.
     */
    public void changeSelectList(String id) {
        if (isSelected(id)) {
            selectedIds.remove(id);
            updateNaviForEditMode(true);
        } else {
            selectedIds.add(id);
            updateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Outside edit mode the title is set to the inbox text. In edit mode it shows the count
     * through a format string (3 selected fills in 3) or the initial select text, and the bottom
     * buttons are updated.
     */
    private void updateTitle() {
        if (!editable) {
            setNaviTitle(this.getResources().getString(R.string.mail_inbox));
        } else {
            if (null != selectedIds && selectedIds.size() > 0) {
                setNaviTitle(String.format(getString(R.string.mail_select_list), selectedIds.size()));
            } else {
                setNaviTitle(getString(R.string.mail_select_list_init));

            }
            updateBottomButtons();
        }
    }

    public boolean isSelected(String id) {
        return selectedIds.contains(id);
    }


    /**
     * Sends no request without network and stops the spinner. Only a replacing load shows the
     * spinner, so loading more does not cover the list. The callback reads page when the reply
     * arrives.
     */
    void loadEmailList(String paramJson, final boolean append) {
        if (!NetworkUtils.isNetworkConnected()) {
            swipeRefreshView.setRefreshing(false);
            showToast(getString(R.string.errcode_network_unavailable));
            return;
        }
        if (!append) {
            swipeRefreshView.setRefreshing(true);
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/index/indexs.do"),
                MailNet.getAuthParams(), paramJson, new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (jsonObject != null) {
                            // Only the first page is cached under the folder's key, and the list
                            // scrolls back to the top.
                            if (page == 0) {
                                SecurePref.getInstance().setCommonString(MailConstant.getListCacheKey(folderId), jsonObject.toString());
                                recyclerView.scrollToPosition(0);
                            }
                            try {
                                JSONArray results = jsonObject.getJSONArray("results");
                                List<EmailAbstract> emails = EmailAbstract.fromJsonArray(results);
                                if (null != emails) {
                                    showListView(emails, append);
                                    // Remembered so the next appended page can drop mails it
                                    // shares with this one.
                                    lastList = emails;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
    }

    /**
     * Reads this folder's cached first page on a background thread, then on the UI thread shows it
     * if one was parsed. It always requests fresh mail afterwards, so the cache only fills the
     * screen until the server replies.
     */
    private void loadCachedEmails() {
        Task.callInBackground(new Callable<List<EmailAbstract>>() {
            @Override
            public List<EmailAbstract> call() throws Exception {
                String rawText = SecurePref.getInstance().getCommonString(MailConstant.getListCacheKey(folderId));
                if (rawText != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawText);
                        JSONArray results = jsonObject.getJSONArray("results");
                        return EmailAbstract.fromJsonArray(results);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<List<EmailAbstract>, Object>() {
            @Override
            public Object then(Task<List<EmailAbstract>> task) throws Exception {
                List<EmailAbstract> emails = task.getResult();
                if (null != emails) {
                    showListView(emails, false);
                }
                loadEmailList(buildListRequestJson(), false);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Switches the session to another mail account. On SUCCESS it stores the new session fields,
     * reloads from page 0, refreshes the drawer and zeroes that account's unread count. Otherwise
     * it shows the error text. The progress dialog is closed in onPreProcess.
     */
    public void changeEmail(final String user, String userIdentity) {
        JSONObject request = new JSONObject();
        try {
            request.put("user", user);
            request.put("userIdentity", userIdentity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/switchUser.do"),
                MailNet.getAuthParams(), request.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (jsonObject != null && "SUCCESS".equals(JSONUtils.getString(jsonObject, "results"))) {
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid")); //mail sid
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                            page = 0;
                            loadEmailList(buildListRequestJson(), false);
                            if (folderListDialog != null) {
                                folderListDialog.initViews();
                                folderListDialog.fetchFolders();
                            }
                            markAccountRead(user);
                        } else {
                            showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onPreProcess() {
                        dismissDialog();
                    }
                });
    }

    /**
     * An empty body means nothing valid was selected: it shows a toast, sends nothing and stays in
     * edit mode. On SUCCESS any search is closed, the list reloads from page 0 and folder counts
     * are refetched. Any JSON reply clears the selection, and every reply leaves edit mode.
     */
    private void postMailAction(String requesturl, String requestContent) {
        if (requestContent == null || "".equals(requestContent)) {
            showToast(getString(R.string.email_option_toast));
            return;
        }
        PelvaraRestClient.post(this, MailNet.buildUrl(requesturl),
                MailNet.getAuthParams(), requestContent, new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (null != jsonObject) {
                            String results = JSONUtils.getString(jsonObject, "results");
                            if ("SUCCESS".equals(results)) { //操作成功
                                if (searching) {
                                    toggleSearch(false);
                                }
                                page = 0;
                                loadEmailList(buildListRequestJson(), false);
                                if (folderListDialog != null) {
                                    folderListDialog.fetchFolders();
                                }
                            } else {
                                showToast(getString(R.string.email_option_failed));
                            }
                            clearSelection();
                        } else {
                            showToast(errorMsg);
                        }
                        setEditable(false);
                    }
                });
    }

    /**
     * Every entry shares sheetItemClickListener, which tells the entries apart by text; the sheet
     * closes on the tap.
     */
    private void showActionSheet(List<String> items) {
        List<ActionSheetItem> sheetItemList = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (String item : items) {
                sheetItemList.add(new ActionSheetItem(item, sheetItemClickListener));
            }
        }
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, sheetItemList, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }

    /**
     * Each type gives two entries; any other type gives an empty list.
     */
    private List<String> buildActionItems(int type) {
        List<String> items = new ArrayList<String>();
        if (STAR_TYPE == type) {
            items.add(getString(R.string.mail_list_dialog_tjxb));
            items.add(getString(R.string.mail_list_dialog_qxxb));
        } else if (MARK_TYPE == type) {
            items.add(getString(R.string.mail_list_dialog_bjwyd));
            items.add(getString(R.string.mail_list_dialog_bjwwd));
        } else if (DELETE_TYPE == type) {
            items.add(getString(R.string.mail_list_delete));
            items.add(getString(R.string.mail_thoroughly_delete));
        }

        return items;
    }

    /**
     * The picker is created once and reused. Each time it opens it is told the current folder. The
     * chosen index becomes the move destination, and buildMailIdsJson skips mails already in that
     * folder.
     */
    private void showFolderDialog() {
        if (null == folderDialog) {
            folderDialog = new FolderDialog(this, new FolderListDialog.OnPopItemClickListener() {
                @Override
                public void onFolderSelected(int folderIndex) {
                    String destId = String.valueOf(folderIndex);
                    postMailAction("action/index/moveMailMulF.do", buildMailIdsJson(destId));
                }
            });
        }
        folderDialog.setSelectedFolderType(folderId);
        folderDialog.show();
    }

    /**
     * Checks the stored mail session against the server's accounts. More than one account saves
     * the list and rebuilds the drawer. Zero accounts or no JSON reply clears the stored user and
     * logs in again. Exactly one account changes nothing.
     */
    public void getAllUserAccount() {
        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/getMailAccountByUserIdentity.do"), MailNet.getAuthParams(),
                null, new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (jsonObject != null) {
                            JSONArray infos = JSONUtils.getJSONArray(jsonObject, "userInfos");
                            if (null == infos) return;
                            if (infos.length() > 1) {
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", JSONUtils.getString(jsonObject, "userInfos"));
                                folderListDialog.initViews();
                            } else if (infos.length() == 0) {
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", "");
                                login();
                            }
                        } else {
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", "");
                            login();
                        }
                    }
                });
    }


    /**
     * 展示邮箱选择界面
     */
    private void showAccountSelectPage() {
        setNaviTitle(getString(R.string.mail_select));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EmailListActivity.this.finish();
            }
        });

    }

    /**
     * Adds one 54dp row per account to the container, with a new-mail badge: 7 shows "7", 150
     * shows "99+", and 0 hides the badge but keeps its space. Tapping a row logs in as that
     * account with the sid from the login reply. A JSON error stops adding rows, but the container
     * is still shown.
     */
    private void showAccountList(final String sid, String data) {
        final JSONArray jsonArr = JSONUtils.parseJSONArray(data);
        container.removeAllViews();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject account = jsonArr.getJSONObject(i);
                RelativeLayout accout_item_layout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.mail_choose_account_item, container, false);
                TextView newMailCntTxt = (TextView) accout_item_layout.findViewById(R.id.new_mail_cnt);
                int cnt = JsonHelp.getInt(account, "inboxNewCnt");
                if (cnt > 0) {
                    newMailCntTxt.setVisibility(View.VISIBLE);
                    if (cnt < 100) {
                        newMailCntTxt.setText(String.valueOf(cnt));
                    } else {
                        newMailCntTxt.setText("99+");
                    }
                } else {
                    newMailCntTxt.setVisibility(View.INVISIBLE);
                }
                TextView usernameTxt = (TextView) accout_item_layout.findViewById(R.id.username);
                usernameTxt.setText(account.getString("username"));

                accout_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginAlternative(sid, JSONUtils.getString(account, "username"),
                                JSONUtils.getString(account, "userIdentity"));
                    }
                });
                container.addView(accout_item_layout, LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(54.0F));
            }
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Logs in as a chosen account, using the sid from the login reply. On SUCCESS it stores the
     * session fields and builds the list screen; otherwise it shows a login-failed toast. Both the
     * picker rows and the remembered-user path in login() use it.
     */
    private void loginAlternative(String sid, String selectedUser, String identity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", selectedUser);
        params.put("sid", sid);
        params.put("userIdentity", identity);
        showDialog();

        PelvaraRestClient.get(this, MailNet.buildUrl("action/login/alternativeLogin.do"),
                params, new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (jsonObject != null && "SUCCESS".equals(JSONUtils.getString(jsonObject, "results"))) {
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid")); //mail sid
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                            SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                            setupMailList();
                        } else {
                            showToast(R.string.email_login_failed);
                        }
                    }

                    @Override
                    public void onPreProcess() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Opening saves the current list into savedList and turns off pull-to-refresh. Closing
     * restores that list, re-enables refresh and leaves edit mode.
     */
    private void toggleSearch(boolean open) {
        searchBarLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        alphaBgLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open) {
            searching = false;
            editLayout.setVisibility(!editable ? View.VISIBLE : View.GONE);
            if (savedList != null) {
                showListView(savedList, false);
            }
            // Clearing the text fires afterTextChanged with an empty keyword, which returns early,
            // so no search starts.
            searchEditText.setText("");
            swipeRefreshView.setIsRefresh(true);
            swipeRefreshView.setEnabled(true);
            setEditable(false);
        } else {
            searching = true;
            savedList.clear();
            savedList.addAll(emailList);
            swipeRefreshView.setIsRefresh(true);
            swipeRefreshView.setEnabled(false);
        }
    }

    /**
     * Binds the search bar. The back button hides the keyboard and closes search. The keyboard
     * search action warns on an empty keyword and otherwise searches, and every non-empty text
     * change also starts a new search. Both editor paths return false.
     */
    private void bindSearchViews() {
        searchBarLayout = (RelativeLayout) findViewById(R.id.mSearchBar);
        findViewById(R.id.goback_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                hideSoftInput(v);
                toggleSearch(false);
            }
        });
        alphaBgLayout = (FrameLayout) findViewById(R.id.alphaBg);
        searchEditText = (ClearEditText) findViewById(R.id.mSearchEditView);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(v);
                    final String keyword = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(EmailListActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            searchEmails(keyword);
                            return null;
                        }
                    });

                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keyword = searchEditText.getText().toString().trim();
                if(keyword.isEmpty())
                    return;
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        searchEmails(keyword);
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Cancels the requests this activity has in flight, which include list loads, so an older
     * search reply cannot add to the new results. Then it resets the offset, empties the list and
     * loads the first page.
     */
    void searchEmails(String keyword) {
        PelvaraRestClient.cancelRequests(this);
        searchPos = 0;
        searchKey = keyword;
        emailList.clear();
        loadSearchPage();
    }

    /**
     * Searches across folders with folderId 0 from searchPos, without a limit field. A reply
     * without a results array is ignored.
     */
    void loadSearchPage() {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("folderId", 0);
            reqJson.put("beginPos", searchPos);
            reqJson.put("searchKey", searchKey);
            reqJson.put("queryType", "OR");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/index/indexs.do"),
                MailNet.getAuthParams(), reqJson.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String rawReturn) {
                        if (jsonObject != null) {
                            JSONArray results = jsonObject.optJSONArray("results");
                            if (results == null) {
                                return;
                            }
                            if (searchPos == 0) {
                                recyclerView.scrollToPosition(0);
                            }
                            // Example: a first page of 20 results moves searchPos to 20 for the
                            // next load.
                            searchPos += results.length();
                            emailList.addAll(EmailAbstract.fromJsonArray(results));
                            // A copy is passed because showListView with append false clears
                            // emailList before adding, which would empty the list if emailList
                            // itself were passed.
                            showListView(new ArrayList<EmailAbstract>(emailList), false);
                            alphaBgLayout.setOnClickListener(null);
                            alphaBgLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);

                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (this.searching) {
            toggleSearch(false);
        } else {
            if (this.editable) {
                setEditable(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Maps the folder id to an event code; ids not listed send an empty name.
     */
    private void reportStatistics(int pos) {
        String actionName = "";
        switch (pos) {
            case 1:
                actionName = "M00083";
                break;
            case 2:
                actionName = "M00087";
                break;
            case 3:
                actionName = "M00088";
                break;
            case 4:
                actionName = "M00089";
                break;
            case 5:
                actionName = "M00090";
                break;
            case 9:
                actionName = "M00086";
                break;
            case 10:
                actionName = "M00091";
                break;
        }
        PelvaraAgent.trackTimedEvent(actionName);
    }
}
