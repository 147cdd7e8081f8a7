/*
 * Shows a sectioned contact list of users, departments and groups, drawn from ContactDoc or from
 * items the caller supplies, and in select mode lets the user pick contacts and hands back their
 * ids. A caller builds a ContactBookParam and starts the screen through one of the static
 * launchers; onCreate reads the param, initViews wires the views, and reloadContacts builds
 * sections on a Bolts background task. loadContactSections then refills displayItems and
 * underlinePositions in place, and ContactBookAdapter, the pinned header and the index bar all
 * read those lists. selectedIds is the shared selection: the row checkboxes, the avatar strip and
 * the submit button read it, and refreshViews must run after each change. Nested department and
 * search pages get a cloned param, and attachCallbacks wires its callbacks so that selection,
 * completion, navigation and close requests travel back to the page that opened them.
 */
package com.lanritor.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.FeatureDisableDialog;
import com.lanritor.module.Router;
import com.lanritor.module.event.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactBookActivity extends BaseActivity
{
    /**
     * Stashes the param in App under this class instead of putting it in the intent, so it can
     * hold callback objects; onCreate takes it back with App.takeObject when the intent carries no
     * param extra.
     */
    public static void runActivity(Context context, ContactBookParam contactParam)
    {
        App.stashObject(ContactBookActivity.class, contactParam);
        context.startActivity(new Intent(context, ContactBookActivity.class));
    }

    /**
     * Same stash as runActivity, but the context is cast to Activity so a result can come back; a
     * non-Activity context throws ClassCastException here.
     */
    public static void runActivityForResult(Context context, ContactBookParam contactParam, int requestCode)
    {
        App.stashObject(ContactBookActivity.class, contactParam);
        ((Activity) context).startActivityForResult(new Intent(context, ContactBookActivity.class), requestCode);
    }

    /**
     * Also sets the "showIndexList" extra, which initViews reads; passing false keeps the side
     * index bar hidden through updateIndexBar even when there are several sections.
     */
    public static void runActivity(Context context, ContactBookParam contactParam,
            boolean isShowRightSectionIndex)
    {
        App.stashObject(ContactBookActivity.class, contactParam);
        Intent intent = new Intent(context, ContactBookActivity.class);
        intent.putExtra("showIndexList", isShowRightSectionIndex);
        context.startActivity(intent);
    }

    /**
     * Puts the param into the intent as a Serializable under INTENT_PARAM_NAME instead of stashing
     * it; onCreate checks this extra before it looks for a stashed param.
     */
    public static void runActivityInterProcess(Activity activity, ContactBookParam cp, int requestCode)
    {
        Intent intent = new Intent(activity, ContactBookActivity.class);
        intent.putExtra(INTENT_PARAM_NAME, cp);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only on the foreground activity. The param.close of a nested page comes from
     * attachCallbacks in its parent and calls the parent's own param.close before finishing the
     * parent. One call therefore unwinds the whole chain: with root, department and sub-department
     * pages open, closing the top page finishes the department page and then the root page.
     */
    public static void closeAllActivity()
    {
        Activity activity = App.getCurrentActivity();
        if (activity instanceof ContactBookActivity)
        {
            ContactBookActivity contactActivity = (ContactBookActivity) activity;
            if (contactActivity.param.close != null)
                contactActivity.param.close.close();
            contactActivity.finish();
        }
    }


    /**
     * Extra keys: the param going in, and the long[] of selected ids that setResultIds puts into
     * the result.
     */
    public static final String INTENT_PARAM_NAME = "contactbookparam";
    public static final String INTENT_RESULT_NAME = "contactbookresult";

    /**
     * initViews assigns the fields it uses again by findViewById before any other code reads them.
     */
    @BindView(R.style.TextAppearance_MaterialComponents_Tab) protected RecyclerView mAvatarListView;
    @BindView(R.style.Widget_MaterialComponents_Button_TextButton_Icon) protected RelativeLayout selectParent;
    @BindView(R.style.Theme_AppCompat_Dialog_MinWidth) protected PinnedHeaderListView mListView;
    @BindView(R.style.Theme_AppCompat_Translucent) protected TextView mSelectOk;
    @BindView(com.pelvara.app.oa.R.style.WorkReportTheme) protected SwipeRefreshLayout swipe;
    @BindView(R.style.Base_Animation_AppCompat_Dialog) protected EmptyView emptyView;

    /**
     * One Fresco hierarchy builder with circular rounding, shared by every avatar row;
     * AvatarListAdapter sets its placeholder again before each build, so no row depends on what an
     * earlier row left in it.
     */
    protected GenericDraweeHierarchyBuilder hierarchyBuilder;

    /**
     * sections holds the last loaded sections. displayItems is the flattened row list of String
     * titles and Contact objects, and underlinePositions holds the indexes of the title rows in
     * it. The index bar receives these same list objects in setupListView, so reloads clear and
     * refill them in place instead of assigning new lists.
     */
    protected ArrayList<ContactSection> sections;
    protected ArrayList<Object> displayItems;
    protected ArrayList<Integer> underlinePositions = new ArrayList<>();
    protected IndexBarView indexBarView;
    protected ContactBookAdapter contactAdapter;
    protected ContactBookParam param;

    protected LayoutInflater inflater;
    /**
     * Set by setupListView to true in user mode; it decides whether the index bar is created and
     * gives the spacer in department rows a width of 20dp instead of 1dp.
     */
    protected boolean indexVisible = true;

    protected TextView totalCountView;
    protected HorizontalScrollView navScrollView;

    protected DepartNaviView departNaviView;
    protected AvatarListAdapter avatarAdapter;
    protected View footerView;

    protected View selectAllView;
    protected CheckBox selectBox;
    protected TextView selectLabel;

    protected Contact selectedUser;
    /**
     * Bit set read by onPrepareOptionsMenu: 0x02 shows search (on from the start), 0x04 edit, 0x08
     * create, 0x10 ok and 0x20 detail. addMenuFlag only adds bits and nothing here clears them.
     */
    protected int menuFlags = 0x02;

    /**
     * Ordered selection; the order sets the order of the avatar strip. onCreate copies
     * param.selectedIds into it, so a child page works on its own copy, and changes come back only
     * through the selectBack callback.
     */
    protected ArrayList<Long> selectedIds      = new ArrayList<>();
    private   boolean         showIndexList    = true;
    /**
     * Set in onResume and cleared in onPause; the guide methods check it so that no guide opens
     * while the page is not in front.
     */
    protected boolean         resumed          = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int   WRITE_CONTACTS   = 17;

    public ContactBookActivity()
    {
        // displayItems is created here, so the list exists before setupListView hands it to the
        // index bar and the adapter.
        displayItems = new ArrayList<>();
    }

    // 初始化用户界面数据
    void initViews()
    {
        // Runs after onCreate has set param, which many branches below read. The builder draws
        // circular images scaled to fit.
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder.setRoundingParams(roundingParams);
        // Read here and used only by updateIndexBar.
        showIndexList = getIntent().getBooleanExtra("showIndexList", true);
        if (getIntent().getBooleanExtra("_in_main_activity", false))
            inMainTabActivity();

        mListView = (PinnedHeaderListView) findViewById(R.id.mListView);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mAvatarListView = (RecyclerView) findViewById(R.id.mAvatarListView);
        mSelectOk = (TextView) findViewById(R.id.mSelectOk);
        selectParent = (RelativeLayout) findViewById(R.id.selectParent);

        navScrollView = (HorizontalScrollView) findViewById(R.id.mNavScrollView);

        departNaviView = (DepartNaviView) findViewById(R.id.mDepartNavi);

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        avatarAdapter = new AvatarListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mAvatarListView.setLayoutManager(linearLayoutManager);

        mAvatarListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(avatarAdapter));

        // Pull refresh
        swipe.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        swipe.setColorSchemeResources(android.R.color.black,
                android.R.color.holo_green_dark,
                android.R.color.white);
        // The spinner stops at once; the refresh starts a server sync and then rebuilds from what
        // ContactDoc holds right now. Later changes reach the page through onEventMainThread,
        // which reloads only pages with a negative parentId.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipe.setRefreshing(false);
                ContactDoc.getInstance().syncFromServer();
                reloadContacts();
            }
        });

        selectAllView = findViewById(R.id.mSelectAll);
        selectBox = (CheckBox) findViewById(R.id.mSelectBox);
        selectLabel = (TextView) findViewById(R.id.mSelectLabel);

        // Both create buttons are optional in the layout, hence the null checks. Their listeners
        // are set here, updateCreateButtons decides their visibility after each load, and they are
        // hidden here when the contact book feature is disabled.
        View createDep = findViewById(R.id.createDepBtn);
        if (createDep != null)
            createDep.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PelvaraAgent.trackTimedEvent("M10505");
                    createDepart();
                }
            });

        View createGroup = findViewById(R.id.createGroupBtn);
        if (createGroup != null)
            createGroup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    createGroup();
                }
            });

        if (ProductVersionConfig.isContactBookDisable())
        {
            if (createDep != null)
                createDep.setVisibility(View.GONE);
            if (createGroup != null)
                createGroup.setVisibility(View.GONE);
        }

        if (navScrollView != null)
        {
            // The department navigation shows for department data, except in select mode where
            // users cannot be picked; for example bSelectMode true with bUserSelectable false
            // hides it.
            boolean showNavigate = param.isDepartData() &&
                    !(param.bSelectMode && !param.bUserSelectable);
            navScrollView.setVisibility(showNavigate ? View.VISIBLE : View.GONE);
            setupDepartNavi();
        }
        setupSelectAll();
        setTitle("正在加载通讯录…");
        updateOptionFlags();

        // The bottom bar with the submit button and the avatar strip appears only in multi-select
        // mode.
        selectParent.setVisibility(param.isMultiSelect() ? View.VISIBLE : View.GONE);

        setupListView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Positions at or past the end of displayItems belong to the footer that root
                // pages add; title strings are skipped by the instanceof check.
                if (i >= displayItems.size())
                    return;
                Object obj = displayItems.get(i);
                if (obj instanceof Contact)
                    onContactClick((Contact) obj);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Returns true in every case so that a long press does not also fire the normal
                // click; only contacts get the action dialog, and showContactActions also skips
                // non-users.
                if (i >= displayItems.size())
                    return true;
                Object obj = displayItems.get(i);
                if (obj instanceof Contact)
                    showContactActions((Contact) obj);
                return true;
            }
        });

        mSelectOk.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // A selectDone callback can refuse to close the page by returning false; without
                // one, the ids go back as the activity result.
                if (param.selectDone != null)
                {
                    if (param.selectDone.onSelect(selectedIds, param.nCallerData))
                        finish();
                } else
                {
                    setResultIds(selectedIds);
                    finish();
                }

            }
        });
        refreshViews();
    }

    protected void updateOptionFlags()
    {
        // Nothing is added when the feature is disabled, in select mode, or on the search
        // subclass. The root page (-1) gives admins the create item (0x08); a positive parentId
        // gives admins edit (0x04) and others detail (0x20); zero and other negative ids add
        // nothing. Bits are never cleared, so repeated calls from refreshTitleAndList change
        // nothing.
        if (ProductVersionConfig.isContactBookDisable())
            return;

        if (param.bSelectMode || this instanceof ContactSearchActivity)
            return;

        boolean isAdmin = Account.getInstance().isAdmin();
        if (param.parentId == -1)
            // 通讯录首页>右上角
        {
            if (isAdmin)
                addMenuFlag(0x08);
        } else if (param.parentId > 0)
        {
            if (isAdmin)
                addMenuFlag(0x04);
            else
                addMenuFlag(0x20);
        }
    }

    private void setupSelectAll()
    {
        // Returns early when the layout has no select-all row.
        if (selectAllView == null)
            return;

        if (param.isDepartData() && param.bSelectMode && param.bMultiSelect)
            selectAllView.setVisibility(View.GONE);
        else
            selectAllView.setVisibility(View.GONE);

        // Both the checkbox and the row click go through setSelectAllState, which calls setChecked
        // and so can fire this listener once more. The second pass finds the box already in the
        // target state, and selectAllContacts adds or removes the same ids again, so the result is
        // the same.
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setSelectAllState(isChecked);
            }
        });

        selectAllView.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                boolean isChecked = !selectBox.isChecked();
                setSelectAllState(isChecked);
            }
        });
    }

    private void setSelectAllState(boolean chk)
    {
        // Keeps the checkbox, its label ("cancel select all" or "select all") and the actual
        // selection in step.
        if (chk)
        {
            selectBox.setChecked(true);
            selectLabel.setText("取消全选");
            selectAllContacts(true);
        } else
        {
            selectBox.setChecked(false);
            selectLabel.setText("全选");
            selectAllContacts(false);
        }
    }

    private void setupDepartNavi()
    {
        // Navigation is wired only for department data where users are selectable and the param
        // asks for the navigation bar.
        if (departNaviView == null || !param.isDepartData() ||
                !param.bUserSelectable || !param.bShowDepartNavigate)
            return;

        departNaviView.setCurrentDepartId(param.parentId);
        departNaviView.setNavOnClickListener(new DepartNaviView.NavOnClickListener()
        {
            @Override
            public void onNavigate(long departId, List<Long> departPath)
            {
                PelvaraAgent.trackTimedEvent("M10506");
                // navigateDepart returns true when some page in the chain already shows the
                // target; otherwise this page opens the target as a new page and finishes itself,
                // so it replaces this page rather than stacking on it.
                boolean bSpc = navigateDepart(departId, departPath, selectedIds);
                if (!bSpc)
                {
                    openDepart(departId);
                    finish();
                }
            }
        });

        // Scrolls to the right end so the deepest level of the path is in view.
        navScrollView.smoothScrollTo(departNaviView.getWidth(), 0);
    }

    protected void openDepart(long departId)
    {
        // -101 is mapped to -21 before the lookup, which mirrors the mapping from -21 to -101 in
        // navigateDepart.
        if (departId == -101L)
            departId = -21L;

        Contact contact = ContactDoc.getInstance().getContact(departId);
        // Ids that ContactDoc does not hold fall back to Contact.buildSpecialContact; if that is
        // not valid either, nothing opens.
        if (!Contact.isValidContact(contact))
        {
            contact = Contact.buildSpecialContact(departId);
            if (!Contact.isValidContact(contact))
                return;
        }
        // The clone keeps the mode and the filters; title, parentId and the selection are
        // replaced, and attachCallbacks routes the child's results back to this page.
        ContactBookParam cp = (ContactBookParam) param.clone();
        cp.title = contact.getFullName();
        cp.parentId = departId;
        cp.selectedIds = this.selectedIds;
        cp.selectedGrayIds = param.selectedGrayIds;
        attachCallbacks(cp);

        ContactBookActivity.runActivity(this, cp);
    }

    protected boolean navigateDepart(long departId, List<Long> departPath, List<Long> selectedIds)
    {
        boolean bSpc = false;
        // Search pages hand the navigation to their parent and then finish in every case, whatever
        // the parent returns.
        if (this instanceof ContactSearchActivity)
        // 搜索模式逐级点击导航处理
        {
            if (param.navigateDepart != null)
                bSpc = param.navigateDepart.navigate(departId, departPath, selectedIds);
            finish();
            return bSpc;
        }

        // Maps this page's parentId to the id used in navigation paths: -8 through -1 become -102,
        // -21 becomes -101, and other ids stay as they are; for example, the root page (-1)
        // matches -102 in a path.
        long pid = param.parentId;
        if (param.parentId < 0 && param.parentId >= -8L)
            pid = -102L;
        else if (param.parentId == -21L)
            pid = -101L;

        // This page is the target, so it takes over the selection the child had and stays open;
        // returning true tells the caller not to open a new page.
        if (pid == departId)
        {
            // copy first: the given list may be this.selectedIds itself
            ArrayList<Long> ids = new ArrayList<>(selectedIds);
            this.selectedIds.clear();
            this.selectedIds.addAll(ids);
            contactAdapter.notifyDataSetChanged();
            refreshViews();
            return true;
        }

        // Asks the parent page first, so the request climbs the chain until some page matches the
        // target; that page's true return stops the callers from opening a new page.
        if (param.navigateDepart != null)
            bSpc = param.navigateDepart.navigate(departId, departPath, selectedIds);

        // Finishes this page when the target comes before it in the path: with path [A, B, C] and
        // this page at C (index 2), a tap on A (index 0) closes C. A target missing from the path
        // gives -1, which is also less than index, so the page closes as well.
        int index = departPath.indexOf(pid);
        if (index != -1)
            if (departPath.indexOf(departId) < index)
            {
                finish();
            }
        return bSpc;
    }

    public void startSearch()
    {
        PelvaraAgent.trackTimedEvent("M10503");
        // Unless bGlobalSearch is set, the search runs over this page's loaded sections; otherwise
        // it gets no sourceSections and loads the contact book itself. The selection, gray ids and
        // excludes go along.
        ContactBookParam cp = (ContactBookParam) param.clone();
        cp.title = "";
        if (!param.bGlobalSearch)
            cp.sourceSections = sections;
        cp.selectedIds = this.selectedIds;
        cp.selectedGrayIds = param.selectedGrayIds;
        cp.excludeIds = param.excludeIds;
        attachCallbacks(cp);
        ContactSearchActivity.runSearchActivity(this, cp);
    }

    void refreshViews()
    {
        // Both views read selectedIds; the list adapter is notified separately by the caller.
        avatarAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    int getLayoutResId()
    {
        // Subclasses can supply another layout, but it must contain the views that initViews looks
        // up without null checks.
        return R.layout.contact_book_activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: EventBus registration comes before the first load, param must be set
        // before initViews reads it, and reloadContacts runs last because its result updates the
        // views.
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        inflater = getLayoutInflater();
        EventBus.getDefault().register(this);

        // The param is resolved from the intent extra, then from the App stash, and then from
        // buildDefaultParam, so a plain start with neither still shows the default book.
        Serializable obj = getIntent().getSerializableExtra(INTENT_PARAM_NAME);
        if (obj instanceof ContactBookParam)
        {
            this.param = (ContactBookParam) obj;
        } else
        {
            this.param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
            if (this.param == null)
                this.param = ContactBookParam.buildDefaultParam();
        }

        if (param.selectedIds != null)
            selectedIds.addAll(param.selectedIds);

        initToolbar();
        initViews();

        ViewUtil.setDoubleClickScrollToTop(toolbar, mListView);

        reloadContacts();

        // Posted so that the toolbar has been laid out and getHeight returns its real height when
        // the watermark is placed.
        toolbar.post(new Runnable()
        {
            @Override
            public void run()
            {
                SafeWaterMarkUtils.addWatermark(ContactBookActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    @Override
    protected void onToolbarInit(Toolbar toolbar)
    {
        toolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        // Matches the "_in_main_activity" check in initViews, giving 16dp toolbar insets when the
        // screen is embedded that way.
        if (getIntent().getBooleanExtra("_in_main_activity", false))
            toolbar.setContentInsetsAbsolute(Utils.dpToPx(16), Utils.dpToPx(16));
    }

    @Override
    public void onBackPressed()
    {
        // Only the root browsing page (-1 and not select mode) uses the normal back handling; any
        // other page reports its selection through selectBack, so the parent adopts it, and then
        // finishes.
        if ((param.parentId == -1L) && !param.bSelectMode)
            super.onBackPressed();
        else
        {
            if (param.selectBack != null)
                param.selectBack.onSelect(selectedIds, param.nCallerData);
            finish();
        }
    }


    protected void addMenuFlag(int value)
    {
        // Bits accumulate; onPrepareOptionsMenu only makes items visible and never hides them.
        menuFlags |= value;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Each set bit makes its item visible. An unset bit leaves the item as the menu resource
        // defines it.
        if (0x02 == (menuFlags & 0x02))
            setMenuItemVisible(menu.findItem(R.id.search), true);

        if (0x04 == (menuFlags & 0x04))		// 编辑部门
            setMenuItemVisible(menu.findItem(R.id.edit), true);

        if (0x08 == (menuFlags & 0x08))		// 创建部门
            setMenuItemVisible(menu.findItem(R.id.create), true);

        if (0x20 == (menuFlags & 0x20))		// 详细
            setMenuItemVisible(menu.findItem(R.id.detail), true);

        if (0x10 == (menuFlags & 0x10))
            setMenuItemVisible(menu.findItem(R.id.ok), true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Edit and detail both open DepartmentInfoActivity for the current department; create_dep
        // opens it with 0. The super result is returned, so these items are not marked as handled
        // here.
        int id = item.getItemId();
        if (id == R.id.search)
        {
            startSearch();
        }
        else if (id == R.id.invite)
        {
            PelvaraAgent.trackTimedEvent("M10504");
            startActivity(new Intent(this, InviteMembersActivity.class));
        } else if (id == R.id.create_dep)
        {
            PelvaraAgent.trackTimedEvent("M10505");
            DepartmentInfoActivity.runActivity(this, 0);
        } else if (id == R.id.edit)
        {
            DepartmentInfoActivity.runActivity(this, param.parentId);
        } else if (id == R.id.detail)
        {
            DepartmentInfoActivity.runActivity(this, param.parentId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        // On pages with a negative parentId the cached member counts are cleared on each resume,
        // so department rows fetch their counts again when they are next bound.
        if (param != null && param.parentId < 0)
            ContactDoc.getInstance().clearMemberCounts();

        // While the feature is disabled, the dialog is shown again on every resume.
        if (ProductVersionConfig.isContactBookDisable())
        {
            updateOptionFlags();
            new FeatureDisableDialog(this).show();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    /**
     * EventBus delivers this method on the main thread, matched by its name. Events are ignored
     * until setupListView has made the adapter, and only pages with a negative parentId reload.
     */
    public void onEventMainThread(OnContactBookChanged event)
    {
        if (contactAdapter != null)
            if (param != null && param.parentId < 0)
                reloadContacts();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the listener that onCreate registered.
        EventBus.getDefault().unregister(this);
    }

    // reloadContacts 调用
    void loadContactSections()
    {
        // Chooses the source: sourceItems are grouped into new sections; sourceSections are used
        // as given, so the removal of excluded ids below changes the caller's lists too; otherwise
        // sections are built from ContactDoc for parentId. This method runs on the Bolts
        // background task started by reloadContacts.
        ArrayList<ContactSection> tmpSections;

        if (param.sourceItems != null)
        {
            tmpSections = new ArrayList<>();
            ContactDoc.groupIntoSections(param.sourceItems, tmpSections);
        } else if (param.sourceSections != null)
        {
            tmpSections = param.sourceSections;
        } else
        // 构建数据调用
        {
            // A parentId of 0 is written back to param as -1, so menus, guides, back handling and
            // empty views all treat the page as root.
            if (param.parentId == 0L)
                param.parentId = -1L;

            else if (param.parentId > 0)
            {
                // A positive id that no longer maps to a valid department closes the page instead
                // of showing an empty list.
                DepartObj depart = ContactDoc.getInstance().getDepart(param.parentId);
                if (!DepartObj.isValidDepart(depart))
                {
                    finish();
                    return;
                }
            }

            // The last argument includes users unless this is select mode with users not
            // selectable.
            tmpSections = ContactDoc.getInstance().buildSections(param.parentId,
                    param.bSelectMode,
                    !param.bSelectMode || param.bUserSelectable);

            // The filter only applies to sections built from ContactDoc; caller-supplied items and
            // sections are not filtered.
            if (param.filter != null)
                filterSections(tmpSections);
        }

        final ArrayList<ContactSection> sections = tmpSections;

        final ArrayList<Object> items = new ArrayList<>();
        final ArrayList<Integer> sectionPositions = new ArrayList<>();
        //节区处理 每个section下的组员
        for (ContactSection sec : sections)
        {
            // Walks backward so removal does not shift the indexes still to be visited; excluded
            // contacts are removed from the section lists themselves.
            if (param.excludeIds != null && !param.excludeIds.isEmpty())
                if (!sec.contacts.isEmpty())
                {
                    for (int i = sec.contacts.size() - 1; i >= 0; i--)
                        {
                            Contact c = sec.contacts.get(i);
                            if (param.excludeIds.contains(c.getId()))
                                sec.contacts.remove(i);
                        }

                    }

            // Sections left empty add no row, not even a title.
            if (sec.contacts.size() == 0)
                continue;

            // Only sections marked collapsed get a title row, and its index is recorded before the
            // add. Example: section A (two contacts, collapsed) then B (one contact, not
            // collapsed) gives items [A, a1, a2, b1] and sectionPositions [0].
            if (sec.collapsed)
            {
                sectionPositions.add(items.size());
                items.add(sec.title);      // 节区标题
            }

            items.addAll(sec.contacts);
        }

        // The lists are built locally first and then swapped in together by one Runnable, so the
        // adapter never reads a half-filled list.
        App.runInBackground(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ContactBookActivity.this.sections = sections;
                        displayItems.clear();
                        displayItems.addAll(items);
                        underlinePositions.clear();
                        underlinePositions.addAll(sectionPositions);
                        // The title, index bar, counts and buttons are refreshed before the empty
                        // check below.
                        refreshTitleAndList();
                        // Only the -1 and -22 pages get their own empty image and title. Other
                        // empty pages show the empty view without changing it. A reload that
                        // brings contacts shows the list again.
                        if (displayItems.isEmpty())
                        {
                            mListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            if (param.parentId == -1L)
                            {
                                emptyView.setImage(R.drawable.empty_department);
                                emptyView.setTitle("暂无部门");
                            } else if (param.parentId == -22L)
                            {
                                emptyView.setImage(R.drawable.empty_group);
                                emptyView.setTitle("暂无群组");
                            }
                        } else
                        {
                            mListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    private void filterSections(ArrayList<ContactSection> tmpSections)
    {
        // Contacts for which filter.accept returns true are removed, so accept marks what to drop.
        // Sections left empty are collected and removed afterward, outside the loop.
        final Set<ContactSection> emptySections = new ArraySet<>();
        final Set<Contact> rems = new ArraySet<>();
        for (int i = tmpSections.size() - 1; i >= 0; i--)
        {
            ContactSection section = tmpSections.get(i);
            rems.clear();
            for (int j = section.contacts.size() - 1; j >= 0; j--)
            {
                if (param.filter.accept(section.contacts.get(j)))
                    rems.add(section.contacts.get(j));
            }
            section.contacts.removeAll(rems);
            if (section.contacts.isEmpty())
                emptySections.add(tmpSections.get(i));
        }
        tmpSections.removeAll(emptySections);
    }

    // 执行函数 loadContactSections
    void reloadContacts()
    {
        // Bolts keeps any exception thrown by the callable inside the returned Task; nothing here
        // reads that Task, so a failed load leaves the current list unchanged.
        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                loadContactSections();
                return null;
            }
        });
    }

    void refreshTitleAndList()
    {
        // Runs after each load; the title stays on "loading the contact book…" while ContactDoc
        // reports no multiple contacts, and the total count footer stays hidden until then.
        updateOptionFlags();

        if (ContactDoc.getInstance().hasMultipleContacts())
        {
            setTitle(param.title);
            if (totalCountView != null)
                totalCountView.setVisibility(View.VISIBLE);
        }
        else
        {
            setTitle("正在加载通讯录…");
            if (totalCountView != null)
                totalCountView.setVisibility(View.GONE);
                
        }
        // The select-all row is hidden once it is shown and every loaded section is empty.
        if (selectAllView != null && selectAllView.getVisibility() == View.VISIBLE)
        {
            boolean empty = true;
            for (ContactSection cs : sections)
                if (!cs.contacts.isEmpty())
                {
                    empty = false;
                    break;
                }
            if (empty)
                selectAllView.setVisibility(View.GONE);
        }

        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();

        // These steps read the lists just swapped in, so this method must run after the fields are
        // set.
        updateIndexBar();

        updateUserCount();

        updateCreateButtons();
        showGuides();
    }

    protected boolean isSelectable(Contact contact)
    {
        // -21 and -22 are never selectable. Users and groups always are; departments and the
        // contact whose id equals ContactDoc.getOrgIdHash() depend on bDepartSelectable; anything
        // else only when its id is positive.
        if (contact.getId() == -21L
                || contact.getId() == -22L
                )
            return false;

        if (contact instanceof UserObj)
            return true;
        if (contact instanceof GroupObj)
            return true;
        if (contact instanceof DepartObj
                || contact.getId() == ContactDoc.getOrgIdHash())
            return param.bDepartSelectable;

        return contact.getId() > 0;
    }

    protected boolean isContactSelected(Contact contact)
    {
        return selectedIds.contains(contact.getId());
    }

    protected void selectAllContacts(boolean selectAll)
    {
        // Starts from the current selection, so ids selected on other pages stay. Gray ids and
        // unselectable contacts are not touched. The result comes out of a HashSet, so the avatar
        // strip order can change after select all.
        Set<Long> allIds = new HashSet<>(selectedIds);
        for (ContactSection section : sections)
        {
            for (Contact contact : section.contacts)
            {
                Long id = contact.getId();
                if (isSelectable(contact) && !param.isGraySelected(id))
                {
                    if (selectAll)
                        allIds.add(id);
                    else
                        allIds.remove(id);
                }
            }
        }

        selectedIds.clear();
        selectedIds.addAll(allIds);

        refreshViews();
        contactAdapter.notifyDataSetChanged();
    }

    protected void toggleContactSelected(Contact contact)
    {
        // Gray ids are shown as fixed and cannot be toggled.
        if (param.isGraySelected(contact.getId()))
            return;

        // id is a primitive long, so selectedIds.remove(id) resolves to remove(Object) with a
        // boxed Long and deletes the value, not the element at some index.
        long id = contact.getId();
        if (selectedIds.contains(id))
            selectedIds.remove(id);
        else
            selectedIds.add(id);

        refreshViews();
        // The list redraws only when the contact is one of its rows; a contact removed through the
        // avatar strip may not be.
        if (displayItems.indexOf(contact) != -1)
            contactAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Reports the selection to the parent on the back key, like onBackPressed; selectBack
        // replaces the parent's list, so a repeated report leaves the same selection.
        if (keyCode == KeyEvent.KEYCODE_BACK && param.selectBack != null)
            param.selectBack.onSelect(selectedIds, param.nCallerData);
        return super.onKeyDown(keyCode, event);
    }

    protected void onContactClick(Contact contact)
    {
        if (param.bSelectMode)
        // 单选多选进入
        {
            // In multi-select, a department other than the company object opens as a nested page
            // instead of toggling, even when departments are selectable; other contacts toggle
            // when selectable and open their detail otherwise.
            if (param.bMultiSelect)
            // 多选模式
            {
                if (contact instanceof DepartObj && !Contact.isCompanyObj(contact))
                {
                    openContactDetail(contact);
                } else
                {
                    if (isSelectable(contact))
                        toggleContactSelected(contact);
                    else
                        openContactDetail(contact);
                }
            } else if (isSelectable(contact))
            // 单选模式
            {
                // Single select replaces the whole selection with this one id and completes at
                // once, using selectDone or the activity result just like the submit button.
                selectedIds.clear();
                selectedIds.add(contact.getId());

                if (param.selectDone != null)
                {
                    if (param.selectDone.onSelect(selectedIds, param.nCallerData))
                        finish();
                } else
                {
                    setResultIds(selectedIds);
                    finish();
                }
            } else
                openContactDetail(contact);
        } else
        {
            openContactDetail(contact);
        }
    }



    void showContactActions(final Contact contact)
    {
        // Only users get the action dialog, and none is shown while the activity is finishing.
        if (contact == null)
            return;

        if (!contact.isUser())
            return;

        if (isFinishing())
            return;

        // Stored in a field because the "save to phone" item may have to wait for the permission
        // result before it can use the user.
        selectedUser = contact;
        final MaterialDialog dialog =
                new MaterialDialog.Builder(this).title(contact.getFullName()).items("保存到手机",
                        "打电话",
                        "发消息",
                        "发短信")
                        .itemsCallback(new MaterialDialog.ListCallback()
                        {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which,
                                    CharSequence text)
                            {
                                // which follows the item order: 0 saves to the phone, 1 calls, 2
                                // opens a chat and 3 sends a message.
                                switch (which)
                                {
                                    case 0:
                                        requestContactPermissionAndAdd();
                                        break;
                                    case 1:
                                        callUser((UserObj) selectedUser);
                                        break;
                                    case 2:
                                        openChat((UserObj) selectedUser);
                                        break;
                                    case 3:
                                        sendSms((UserObj) selectedUser);
                                        break;
                                }
                            }
                        }).build();
        dialog.show();
    }


    private void requestContactPermissionAndAdd()
    {
        // When the write permission is missing it is requested, and the save continues in
        // onRequestPermissionsResult with the stored selectedUser.
        if (!checkPermission(Manifest.permission.WRITE_CONTACTS))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},
                    WRITE_CONTACTS);
        else
        {
            if (selectedUser != null && selectedUser.isUser())
                addToContact((UserObj) selectedUser);
        }
    }

    /**
     * 启动拨号页面
     *
     * @param user 被叫联系人对象
     */
    private void callUser(final UserObj user)
    {
        // Dials the user's mobile number.
        PelvaraAgent.trackTimedEvent("M10509");
        Utils.dialPhone(this, user.getMobile());
    }

    /**
     * 跳转短信
     *
     * @param user 接收人对象
     */
    private void sendSms(final UserObj user)
    {
        // Opens a message to the mobile number with an empty body.
        PelvaraAgent.trackTimedEvent("M10511");
        Utils.sendSms(this, user.getMobile(), "");
    }

    /**
     * @param user 通讯录联系人
     */
    private void openChat(final UserObj user)
    {
        PelvaraAgent.trackTimedEvent("M10510");

        String url = "gct://chat/chatroom?id=" + user.getSId() + "&title=" + user.getFullName()
                + "&type=" + (user.isWeimi() ? "7" : "2");
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // CLEAR_TOP brings an existing instance of the target to the front instead of adding
            // another on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // With no handler for the link, the error is only logged and the dialog action does
            // nothing visible.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_CONTACTS)
        {
            // Saves only when the first result is a grant and the stored contact is still a user;
            // any denial shows a toast saying the contact cannot be saved to the phone.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (selectedUser != null && selectedUser.isUser())
                    addToContact((UserObj) selectedUser);
            } else
            {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    /**
     * 保存联系人到系统通讯录
     *
     * @param user 联系人对象
     */
    public static void addToContact(UserObj user)
    // 调用系统API
    {
        // Creates a new contact
        ContentValues values = new ContentValues();
        // Inserts one empty raw contact first and then data rows that share its id: name, mobile,
        // each comma-separated phone as a home number, and a work email. Any exception, including
        // from parseId if the insert returns null, shows the failure toast, and rows inserted
        // before it remain.
        try
        {
            final Uri ResId = App.application.getContentResolver()
                    .insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // The id parsed from the returned URI links all the following data rows to this
            // contact.
            long rawContactId = ContentUris.parseId(ResId);
            // Sets the MIME type to standard name

            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getFullName());
            App.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // "Moblie telephone"
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getMobile());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            App.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            // Home telephones
            if (!TextUtils.isEmpty(user.getPhone()))
            {
                // Each comma-separated part becomes its own home number row; for example "123,456"
                // adds two rows.
                String[] phones = user.getPhone().split(",");
                if (phones.length > 0)
                {
                    for (String phone : phones)
                    {
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        App.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }
            }
            // Work email
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, user.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            App.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            // Reached only when every insert above succeeded.
            App.showToast(R.string.add_contact_succeed);
        } catch (Exception e)
        {
            App.showToast(R.string.add_contact_failed);
        }
    }

    protected void openContactDetail(Contact contact)
    //跳转联系人详情into onContactClick
    {
        // Users open their detail page and groups open their chat. Any other contact except the
        // company object opens a nested contact page; the company object does nothing.
        if (contact instanceof UserObj)
            UserContactDetailActivity.runActivity(this, contact.getSId());
        else if (contact instanceof GroupObj)
        {
            Router.openChatRoom(this, contact.getSId(), contact.getFullName(),
                    ((GroupObj) contact).getTargetType());
        } else if (!Contact.isCompanyObj(contact))
        {
            ContactBookParam cp = (ContactBookParam) param.clone();
            cp.title = contact.getFullName();
            cp.parentId = contact.getId();
            // Source items and sections are cleared so the child builds its list from ContactDoc
            // for the new parentId instead of reusing this page's data.
            cp.sourceItems = null;
            cp.sourceSections = null;
            cp.selectedIds = selectedIds;
            cp.selectedGrayIds = param.selectedGrayIds;
            attachCallbacks(cp);

            ContactBookActivity.runActivity(this, cp);
        }
    }

    protected void attachCallbacks(ContactBookParam cp)
    {
        // selectBack lets a child return its selection on back: this page replaces its own
        // selection with it and redraws.
        cp.selectBack = new ContactBookParam.ISelect()
        {
            @Override
            public boolean onSelect(List<Long> selectedIds, int callerData)
            {
                ContactBookActivity.this.selectedIds.clear();
                ContactBookActivity.this.selectedIds.addAll(selectedIds);
                contactAdapter.notifyDataSetChanged();
                refreshViews();
                return true;
            }
        };

        // selectDone passes completion up the chain. A page whose own param has selectDone
        // forwards to it and closes only when that returns true; a page without one sets the
        // activity result and finishes. Each level that accepts finishes itself, so the whole
        // stack of picker pages closes.
        cp.selectDone = new ContactBookParam.ISelect()
        {
            @Override
            public boolean onSelect(List<Long> selectedIds, int callerData)
            {
                if (param.selectDone != null)
                {
                    if (param.selectDone.onSelect(selectedIds, callerData))
                    {
                        finish();
                        return true;
                    }
                    return false;
                } else
                {
                    setResultIds(selectedIds);
                    finish();
                    return true;
                }
            }
        };

        // Forwards navigation requests from the child to this page's navigateDepart, which may
        // pass them further up.
        cp.navigateDepart = new ContactBookParam.INavigateDepart()
        {
            @Override
            public boolean navigate(long packageUid, List<Long> packNames, List<Long> selectedIds)
            {
                return ContactBookActivity.this.navigateDepart(packageUid, packNames, selectedIds);
            }
        };

        // Closes the whole chain above this page first, then this page.
        cp.close = new ContactBookParam.IClose()
        {
            @Override
            public void close()
            {
                if (param.close != null)
                    param.close.close();
                finish();
            }
        };
    }

    protected void setResultIds(List<Long> ids)
    {
        Intent intent = new Intent();
        // The caller reads the ids as a long[] under INTENT_RESULT_NAME.
        intent.putExtra(INTENT_RESULT_NAME, CollectionUtils.toLongArray(ids));
        setResult(Activity.RESULT_OK, intent);
    }


    View getUserItemView(int position, View convertView, ViewGroup parent)
    {
        ContactUserHolder holder;
        // The adapter's view types keep recycled views of the same layout, so the stored tag is a
        // ContactUserHolder.
        if (convertView != null)
        {
            holder = (ContactUserHolder) convertView.getTag();
        } else
        {
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }

        Object o = displayItems.get(position);
        if (o instanceof UserObj)
        {
            UserObj user = (UserObj) o;
            holder.bind(user, param.bShowUserLikeGroup);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            holder.mManagerView.setVisibility(param.isDepartManager(user.getId()) ? View.VISIBLE : View.GONE);

            bindSelectBox(holder.mCheckBox, user);

            // The underline is hidden on the row just above a title; with titles at [0, 3], row 2
            // gives position + 1 = 3 and shows no line.
            holder.mUnderlineView.setVisibility(underlinePositions.indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    protected View getDepartItemView(int position, View convertView, ViewGroup parent)
    {
        DepartHolder holder;
        if (convertView != null)
        {
            holder = (DepartHolder) convertView.getTag();
        } else
        {
            convertView = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(convertView);
            convertView.setTag(holder);
        }

        Object o = displayItems.get(position);
        if (o instanceof Contact)
        {
            Contact contact = (Contact) o;
            // The member count can arrive after binding; the callback passes it to
            // updateDepartCount, which updates the row only if it is still visible.
            holder.bind(contact, new ContactDoc.IDepartMemberCount()
            {
                @Override
                public void onMemberCount(final long departId, final int memberCount)
                {
                    App.runInBackground(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateDepartCount(departId, memberCount);
                        }
                    });
                }
            });
            bindAvatar(holder.mAvatarView, holder.mDepartText, contact);
            bindSelectBox(holder.mCheckbox, contact);

            // A narrow spacer when there is no index bar keeps department rows from leaving room
            // for one.
            ViewGroup.LayoutParams lp = holder.indexView.getLayoutParams();
            lp.width = Utils.dpToPx(indexVisible ? 20 : 1);
            holder.indexView.setLayoutParams(lp);

            holder.mUnderline.setVisibility(underlinePositions.indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    void updateDepartCount(long departId, int memberCount)
    {
        // Scans only visible positions. The child view index is the position minus the first
        // visible position, because ListView keeps children only for on-screen rows; rows off
        // screen are left alone.
        for (int i = mListView.getFirstVisiblePosition();
             i >= 0 && i <= mListView.getLastVisiblePosition(); i++)
        {
            if (i >= displayItems.size())
                continue;

            Object o = displayItems.get(i);
            if (o instanceof DepartObj && ((DepartObj) o).getId() == departId)
            {
                int uiPosition = i - mListView.getFirstVisiblePosition();
                View cv = mListView.getChildAt(uiPosition);
                if (cv != null && cv.getTag() != null
                        && cv.getTag() instanceof DepartHolder)
                    ((DepartHolder) cv.getTag()).setMemberCount(memberCount);
                break;
            }
        }
    }

    View getSectionItemView(int position, View convertView, ViewGroup parent)
    {
        SectionHolder holder;

        if (convertView != null)
        {
            holder = (SectionHolder) convertView.getTag();
        } else
        {
            convertView = inflater.inflate(R.layout.section_row_view, parent, false);
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }

        // Only positions whose type is TYPE_SECTION reach here, so the item is the title string.
        String section = (String) displayItems.get(position);
        holder.rowTitle.setText(section);
        return convertView;
    }

    void bindAvatar(SimpleDraweeView imageView, TextView dep, Contact contact)
    {
        long id = contact.getId();
        // The letter overlay starts invisible and is shown only for the department icon below.
        dep.setVisibility(View.INVISIBLE);
        if (!contact.isUser())
        {
            if (id == -22L)
            {
                imageView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_root_group));
            } else if (contact.isGroup() && !((GroupObj) contact).isDepartGroup())
            {
                imageView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
                if (contact.getAvatar() != null && contact.getAvatar().startsWith("res:///"))
                {
                    imageView.setImageURI(Uri.parse(contact.getAvatar()));
                } else
                {
                    imageView.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                }
            } else
                {
                imageView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_default));
                dep.setVisibility(View.VISIBLE);
                String name = contact.getFullName().trim();
                if (name.length() > 0)
                {
                    char ch = name.trim().charAt(0);
                    dep.setText(String.valueOf(ch));
                } else
                    dep.setText("部");
                // A contact named exactly "部门" gets the title icon and no letter.
                if ("部门".equals(contact.getFullName()))
                {
                    imageView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_title));
                    dep.setVisibility(View.GONE);
                }
                }
        } else
        // UserObj
        {
            ViewUtil.loadContactAvatar(imageView, contact);
        }
    }

    protected void bindSelectBox(CheckBox cbSelect, final Contact contact)
    {
        // The box appears only in multi-select for selectable contacts. It takes no focus, so a
        // tap on the row still reaches the list's item click.
        if (param.isMultiSelect() && isSelectable(contact))
        {
            cbSelect.setFocusable(false);
            cbSelect.setFocusableInTouchMode(false);
            cbSelect.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked; on a recycled view it would otherwise
            // toggle the contact that the view showed before.
            cbSelect.setOnCheckedChangeListener(null);
            // Gray ids show a disabled, unchecked box and get no listener.
            if (param.isGraySelected(contact.getId()))
            {
                cbSelect.setEnabled(false);
                cbSelect.setChecked(false);
            } else
            {
                cbSelect.setEnabled(true);
                cbSelect.setChecked(isContactSelected(contact));
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        toggleContactSelected(contact);
                    }
                });
            }
        } else
        {
            cbSelect.setVisibility(View.GONE);
        }
    }

    boolean isUserMode()
    {
        // Any param that is not department data counts as user mode; it decides whether the index
        // bar is used.
        return !param.isDepartData();
    }

    boolean isRootLevel()
    {
        // True only on the root browse page, which is the only page that gets the total count
        // footer.
        return param.parentId == -1L && !param.bSelectMode
                && !(this instanceof ContactSearchActivity);
    }

    void setupListView()
    {
        indexVisible = isUserMode();

        if (isRootLevel())
        {
            // The footer is added before setAdapter; its count view stays hidden until
            // refreshTitleAndList finds multiple contacts.
            footerView = View.inflate(this, R.layout.contact_footer, null);
            totalCountView = (TextView) footerView.findViewById(R.id.contact_total);
            totalCountView.setVisibility(View.GONE);
            mListView.addFooterView(footerView);
        }

        contactAdapter = new ContactBookAdapter();
        mListView.setAdapter(contactAdapter);

        View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListView, false);
        mListView.setPinnedHeaderView(pinnedHeaderView);

        if (indexVisible)
        {
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, mListView,
                    false);
            // The bar starts with the section letters from resources and receives the shared row
            // and title lists; updateIndexBar later replaces the letters with those of the loaded
            // sections.
            indexBarView.setSectionArr(Arrays.asList(getResources().getStringArray(R.array.sections)));
            indexBarView.setData(mListView, displayItems, underlinePositions);
            mListView.setIndexBarView(indexBarView);
            this.indexBarView = indexBarView;
            View previewView = inflater.inflate(R.layout.preview_view, mListView, false);
            mListView.setPreviewView(previewView);
        }

        // The adapter is also the scroll listener, so the pinned header is set up again on every
        // scroll.
        mListView.setOnScrollListener(contactAdapter);
    }

    protected void updateCreateButtons()
    {
        // Create buttons never show in select mode.
        if (param.bSelectMode)
            return;

        if (param.parentId == -1L)
        {
            View createDep = findViewById(R.id.createDepBtn);

            if (createDep != null)
            {
                // On the root page the create department button shows only to admins when
                // ContactDoc has no departments; on -22 the create group button shows only when no
                // sections loaded.
                if (ContactDoc.getInstance().getDepartCount() == 0 && Account.getInstance().isAdmin())
                    createDep.setVisibility(View.VISIBLE);
                else
                    createDep.setVisibility(View.GONE);
            }
        } else if (param.parentId == -22L)
        {
            View createGroup = findViewById(R.id.createGroupBtn);
            if (createGroup != null)
                createGroup.setVisibility(sections.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    void createDepart()
    {
        DepartmentInfoActivity.runActivity(this, 0);
    }

    void createGroup()
    {
        // Opens a multi-user picker whose completion creates the group chat; it passes false for
        // confirm, so contact pages stay open after creation.
        runActivity(this,
                ContactBookParam.buildMultiUserSelectParam("发起群聊", new ContactBookParam.ISelect()
                {
                    @Override
                    public boolean onSelect(List<Long> selectedIds, int callerData)
                    {
                        return createGroupChat(ContactBookActivity.this, selectedIds, false);
                    }
                }));
    }

    protected void updateIndexBar()
    {
        // With at most one section the bar is hidden.
        if (indexBarView == null || sections.size() <= 1)
        {
            if (indexBarView != null)
                mListView.setIndexBarVisibility(false);
            return;
        }

        mListView.setIndexBarVisibility(true);

        ArrayList<String> sections = new ArrayList<>(this.sections.size());
        // The second call decides: showIndexList from the intent can hide the bar after the first
        // call shows it.
        mListView.setIndexBarVisibility(showIndexList);
        for (ContactSection section : this.sections)
        {
            // Each section title must be non-empty, because substring(0, 1) on an empty title
            // throws.
            String name = section.title.substring(0, 1);
            sections.add(name);
        }

        indexBarView.setSectionArr(sections);
    }

    protected void updateUserCount()
    {
        if (totalCountView == null)
            return;

        int count = 0;
        // Only UserObj rows count; department, group and title rows are left out.
        for (Object obj : displayItems)
        {
            if (obj instanceof UserObj)
                count++;
        }

        totalCountView.setText(count + "位联系人");
    }

    protected void updateSubmitButton()
    {
        // Shows the count of selected ids in the submit label when any are selected.
        if (selectedIds.size() > 0)
            mSelectOk.setText(String.format(getString(R.string.submit_count), selectedIds.size()));
        else
            mSelectOk.setText(getString(R.string.submit));
    }

    private void showGuides()
    {
        if (param.bSelectMode)
            return;

        // Waits 100 ms before the guide; the root page gets the contact guide and the -22 page the
        // department guide; each guide returns early unless the page is resumed.
        App.runDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (param.parentId == -1L)
                    showContactGuide();
                else if (param.parentId == -22L)
                    showDepartGuide();
            }
        }, 100);
    }

    private void showContactGuide()
    {
        if (!resumed)
            return;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The first visit shows the dialog and the chained guides follow on dismiss; the flag is
        // written right after show, so it counts as seen even if the page is left without
        // dismissing. Later visits go straight to the chained guides, each of which checks its own
        // flag.
        boolean isFirstTimeLoadDocCenter = prefs.getBoolean("first_time_load_contact", true);

        if (isFirstTimeLoadDocCenter)
        {
            UserGuideDialog dg = new UserGuideDialog(this);
            dg.show();
            dg.setImage(R.drawable.guide_pic_contact).setTitleText(R.string.guide_str_contact)
                    .setDetail(R.string.guide_str_contact_detail);
            dg.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (Account.getInstance().isAdmin())
                        showAddMemberGuide();
                    else
                        showLongCLickGuide();
                }
            });

            prefs.edit().putBoolean("first_time_load_contact", false).apply();
        } else
        {
            if (Account.getInstance().isAdmin())
                showAddMemberGuide();
            else
                showLongCLickGuide();
        }
    }

    private void showDepartGuide()
    {
        if (!resumed)
            return;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Shown once per preferences of this activity; the flag is written right after the dialog
        // shows.
        boolean isFirstTimeLoadDocCenter = prefs.getBoolean("first_time_load_doc_center", true);

        if (isFirstTimeLoadDocCenter)
        {
            UserGuideDialog dg = new UserGuideDialog(this);
            dg.show();
            dg.setImage(R.drawable.guide_pic_department).setTitleText(R.string.guide_str_department)
                    .setDetail(R.string.guide_str_department_detail);

            prefs.edit().putBoolean("first_time_load_doc_center", false).apply();
        }
    }

    public void showAddMemberGuide()
    {
        // Anchored on the toolbar's create item; closing it leads to the long-press guide. The
        // flag is cleared as soon as the window is built and shown.
        if (!resumed || toolbar == null)
            return;

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean guide_for_add_member = prefs.getBoolean("guide_for_add_member", true);

        if (guide_for_add_member)
        {
            new UserGuideWindow.Builder(this)
                    .addWithListener(toolbar.findViewById(R.id.create), 1,
                            getString(R.string.guide_for_contact_add), new UserGuideWindow.OnItemCloseListener()
                            {
                                @Override
                                public void onClose()
                                {
                                    showLongCLickGuide();
                                }
                            }).build().show();

            prefs.edit().putBoolean("guide_for_add_member", false).apply();
        }
    }

    public void showLongCLickGuide()
    {
        if (!resumed)
            return;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean guide_for_long_click = prefs.getBoolean("guide_for_long_click", true);
        // Needs at least five rows and a fifth child view on screen; the flag is cleared only when
        // the guide actually shows, so the check repeats on later loads.
        if (guide_for_long_click && displayItems.size() >= 5)
        {
            View view = mListView.getChildAt(4);
            if (view != null)
            {
                new UserGuideWindow.Builder(this).add(view, 0,
                        getString(R.string.guide_for_add_contact_to_phone)).build().show();
                prefs.edit().putBoolean("guide_for_long_click", false).apply();
            }
        }
    }


    /**
     * Holds the title view of a section row and of the pinned header.
     */
    public static class SectionHolder
    {
        @BindView(R.style.Widget_AppCompat_SearchView_ActionBar) TextView rowTitle;

        SectionHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    public static class DepartHolder
    {
        @BindView(R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item) public SimpleDraweeView mAvatarView;
        @BindView(R.style.Theme_AppCompat_Light) public TextView mNameView;
        @BindView(R.style.Theme_AppCompat_Light_Dialog) public TextView mNumber;
        @BindView(com.pelvara.app.oa.R.style.Theme_Agora_Dialog) public CheckBox mCheckbox;
        @BindView(R.style.Theme_AppCompat_CompactMenu) public TextView mDepartText;
        @BindView(R.style.Theme_AppCompat_Light_Dialog_Alert) public ImageView mRightArrow;
        @BindView(R.style.Theme_Design_BottomSheetDialog) public View mUnderline;

        @BindView(R.style.ShowcaseButton) public LinearLayout indexView;
        public TextView departLabel;

        DepartHolder(View view)
        {
            ButterKnife.bind(this, view);
        }

        void bind(Contact contact, ContactDoc.IDepartMemberCount departMemberCount)
        {
            // The count and arrow show only for departments other than the contact whose id equals
            // getOrgIdHash; getMemberCount takes the callback used when the count comes later.
            mNameView.setText(contact.getFullName());

            if (contact instanceof DepartObj && contact.getId() != ContactDoc.getOrgIdHash())
            {
                int memberCount = ContactDoc.getInstance().getMemberCount(contact.getId(), departMemberCount);
                mNumber.setText(ContactDoc.formatMemberCount(memberCount));
                mNumber.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
            } else
            {
                mNumber.setVisibility(View.GONE);
                mRightArrow.setVisibility(View.GONE);
            }
        }

        void setMemberCount(int memberCount)
        {
            // Used by updateDepartCount to change the count of a row that is already bound.
            mNumber.setText(ContactDoc.formatMemberCount(memberCount));
        }
    }

    static class ContactUserHolder
    {
        @BindView(R.style.Widget_AppCompat_SearchView) RelativeLayout rowLayout;
        @BindView(R.style.Widget_AppCompat_Button_Borderless_Colored) RelativeLayout photoLayout;
        @BindView(R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item) SimpleDraweeView mAvatarView;
        @BindView(R.style.Theme_CustomDialogActivity) ImageView mStatusIcon;
        @BindView(R.style.Theme_AppCompat_Light) TextView mNameView;
        @BindView(R.style.Theme_AppCompat_CompactMenu) TextView mDepartText;
        @BindView(R.style.Theme_AppCompat_Dialog_Alert) TextView mJobTitleView;
        @BindView(R.style.Theme_AppCompat_DialogWhenLarge) TextView mManagerView;
        @BindView(R.style.Theme_Design_Light) View mUnderlineView;
        @BindView(R.style.TextAppearance_Widget_AppCompat_Toolbar_Title) CheckBox mCheckBox;

        ContactUserHolder(View view)
        {
            ButterKnife.bind(this, view);
        }

        void bind(UserObj user, boolean bSimpleMode)
        {
            // A blank name shows "name not set".
            if (TextUtils.isEmpty(user.getFullName()))
                mNameView.setText("未设置名称");
            else
                mNameView.setText(user.getFullName());

            // Simple mode, from bShowUserLikeGroup, hides job title and status.
            boolean bShowExtra = !bSimpleMode;
            int statusRes;

            if (bShowExtra)
            {
                mJobTitleView.setText(user.getJobTitle());
                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                statusRes = statusIconRes(user);
                if (statusRes != 0)
                {
                    mStatusIcon.setImageResource(statusRes);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else
                    mStatusIcon.setVisibility(View.GONE);
            } else
            {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        int statusIconRes(UserObj user)
        {
            // Status icons in order of precedence: root, then unactivated, blocked and admin; 0
            // means no icon.
            if (user.isRoot())
                return R.drawable.contact_status_root;
            else if (user.isUnActivated())
                return R.drawable.contact_status_unactivated;
            else if (user.isBlocked())
                return R.drawable.contact_status_block;
            else if (user.isAdmin())
                return R.drawable.contact_status_admin;
            return 0;
        }
    }

    /**
     * Serves displayItems as three row types and also drives the pinned header from
     * underlinePositions.
     */
    public class ContactBookAdapter extends BaseAdapter
            implements AbsListView.OnScrollListener, IPinnedHeader
    {

        public  static final int TYPE_USER_ITEM   = 0;
        public  static final int TYPE_DEPART_ITEM = 1;
        public  static final int TYPE_SECTION     = 2;
        protected        int     mCurrentSectionPosition;
        protected        int     mNextSectionPostion;

        public ContactBookAdapter()
        {
            mCurrentSectionPosition = 0;
            mNextSectionPostion = 0;
        }

        @Override
        public int getCount()
        {
            return displayItems.size();
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Title rows are disabled through isEnabled, so they do not respond to clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return !underlinePositions.contains(position);
        }

        @Override
        public int getItemViewType(int position)
        {
            Object o = displayItems.get(position);
            if (o instanceof Contact)
            {
                if (o instanceof UserObj)
                    return TYPE_USER_ITEM;
                else
                    return TYPE_DEPART_ITEM;
            } else
            {
                return TYPE_SECTION;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        @Override
        public Object getItem(int position)
        {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the item's hash code, so it is unique only as far as the hash codes are.
            return displayItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The row type picks the builder; convertView matches that type because
            // getViewTypeCount reports all three.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_USER_ITEM)
                // 根据po类型包含user和department的两类holder，构建并填入各自的的数据，然后return convertView
                return getUserItemView(position, convertView, parent);
            else if (viewType == TYPE_DEPART_ITEM)
                return getDepartItemView(position, convertView, parent);
            else if (viewType == TYPE_SECTION)
                return getSectionItemView(position, convertView, parent);
            return convertView;
        }

        @Override
        public int getPinnedHeaderState(int position)
        {
            // Returns 2 on the last row before the next title, so the header can be pushed up, and
            // 1 otherwise. With titles at [0, 5], position 4 finds current 0 and next 5, and 4
            // equals 5 - 1, giving 2.
            int realPosition = position;
            if (getCount() == 0 || position < 0 ||
                    underlinePositions.indexOf(realPosition) != -1)
                return 1;

            mCurrentSectionPosition = getCurrentSectionPosition(realPosition);
            mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

            if (mNextSectionPostion != -1)
            {
                if (realPosition == mNextSectionPostion - 1)
                    return 2;
            }
            return 1;
        }

        @Override
        public void configurePinnedHeader(View v, int position)
        {
            int realPosition = position;
            // Shows the title of the section that contains the top visible row; with no title at
            // or above the row, -1 leaves the text as it was.
            TextView viewById = (TextView) v.findViewById(R.id.row_title);
            mCurrentSectionPosition = getCurrentSectionPosition(realPosition);
            if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < displayItems.size())
            {
                String section = (String) displayItems.get(mCurrentSectionPosition);
                viewById.setText(section);
            }
        }

        public int getCurrentSectionPosition(int position)
        {
            // Walks back from the position to the nearest title index, giving -1 when there is
            // none.
            for (int i = position; i >= 0; i--)
                if (underlinePositions.contains(i))
                    return i;
            return -1;
        }

        public int getNextSectionPosition(int currentSectionPostion)
        {
            // In the last section there is no next title, so the current title index comes back;
            // getPinnedHeaderState then never returns 2 there.
            int index = underlinePositions.indexOf(currentSectionPostion);
            if (++index < underlinePositions.size())
                return underlinePositions.get(index);
            else
                return currentSectionPostion;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
            // Passes the first visible row so the list can place the pinned header.
            if (view instanceof PinnedHeaderListView)
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
    }

    /**
     * One chip per selected id, in selection order; tapping a chip removes that id.
     */
    public class AvatarListAdapter extends RecyclerView.Adapter
    {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindHolder((AvatarHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public void bindHolder(AvatarHolder holder, int position)
        {
            final long id = selectedIds.get(position);
            // Each selected id must resolve in ContactDoc, because the full name is read without a
            // null check.
            final Contact contact = ContactDoc.getInstance().getContact(id);
            holder.nameView.setText(contact.getFullName());

            boolean bDepartImg = false;
            // Departments and department groups get the department placeholder with the first
            // letter of the name; other contacts get the group or person placeholder and their
            // small avatar URL.
            if (contact instanceof DepartObj ||
                    (contact instanceof GroupObj && ((GroupObj) contact).isDepartGroup()))
                bDepartImg = true;

            if (bDepartImg)
            {
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatarView.setHierarchy(hierarchyBuilder.build());
                holder.avatarView.setImageURI("");
                String name = contact.getFullName().trim();
                if (name.length() > 0)
                    holder.imageText.setText(String.valueOf(name.charAt(0)));
                else
                    holder.imageText.setText("部");
            } else
            {
                holder.imageText.setText("");
                if (contact instanceof GroupObj)
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group),
                            ScalingUtils.ScaleType.FIT_CENTER);
                else
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatarView.setHierarchy(hierarchyBuilder.build());
                holder.avatarView.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            holder.rootView.setOnClickListener(new OnSingleClickListener()
            {
                @Override
                public void onSingleClick(View view)
                {
                    // The cast to Long picks remove(Object), removing the id itself rather than
                    // the element at that index.
                    selectedIds.remove((Long) id);
                    refreshViews();
                    contactAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return selectedIds.size();
        }

        public AvatarHolder createHolder(ViewGroup parent, int viewType)
        {
            // Inflates the chip layout with the activity's inflater service; the holder finds its
            // views by id.
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headView = mLayoutInflater.inflate(R.layout.gallery_item, parent, false);
            AvatarHolder holder = new AvatarHolder(headView);
            return holder;
        }

        class AvatarHolder extends RecyclerView.ViewHolder
        {
            public TextView          imageText;
            public TextView          nameView;
            public SimpleDraweeView  avatarView;
            public View              rootView;

            AvatarHolder(View view)
            {
                super(view);
                rootView = view;
                nameView = (TextView) view.findViewById(R.id.name);
                avatarView = (SimpleDraweeView) view.findViewById(R.id.image);
                imageText = (TextView) view.findViewById(R.id.image_tx);
            }
        }
    }

    static String buildGroupName(ArrayList<Contact> contacts)
    {
        // The name is the own user's name followed by at most the first two chosen contacts, each
        // followed by a space. Example: self "A" with contacts B, C and D gives "A B C ".
        StringBuilder sb = new StringBuilder(ContactDoc.getSelfUser().getFullName() + " ");
        int size = contacts.size() > 2 ? 2 : contacts.size();
        for (int i = 0; i < size; i++)
        {
            sb.append(contacts.get(i).getFullName());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * @param confirm 创建成功后是否关闭所有通讯录页面
     */
    public static boolean createGroupChat(final BaseActivity activity, List<Long> selectedIds,
            final boolean confirm)
    {
        // An empty selection only shows a toast and returns false, so a selectDone caller keeps
        // the picker open.
        if (selectedIds.size() == 0)
        {
            App.showToast("请选择人员来创建群聊");
            return false;
        }

        // Returns true as soon as the request is sent, so a picker using this as selectDone closes
        // before the reply arrives; the reply handler does the rest.
        App.showProgress("请稍候");
        PelvaraRestClient.IHttpResult ir = new PelvaraRestClient.IHttpResult()
        {
            @Override
            public void onResult(String err, JSONObject response, JSONArray responseArray, String body)
            {
                App.hideProgress();
                if (err == null)
                {
                    // On success the chat list event and the local broadcast go out first; then
                    // the new group is added to ContactDoc with the own user as member, its chat
                    // opens, and a full sync starts.
                    EventBus.getDefault().post(OnChatlistChanged.getInstance());
                    LocalBroadcastManager lm = LocalBroadcastManager.getInstance(activity);
                    Intent intent = new Intent("com.weibangong.engineering.action.finishchatpage");
                    lm.sendBroadcast(intent);

                    String groupId = JsonHelp.getString(response, "groupId");
                    String fullName = JsonHelp.getString(response, "fullname");
                    GroupObj groupObj = new GroupObj();
                    groupObj.id = StringUtils.toLong(groupId);
                    groupObj.targetType = "1";	// 会话类型，为固定值1
                    groupObj.avatar = JsonHelp.getString(response, "avatar");
                    groupObj.fullname = fullName;
                    groupObj.addMember(StringUtils.toLong(Account.getInstance().getUserId()));
                    ContactDoc.getInstance().addContact(groupObj);
                    Router.openChatRoom(activity, groupId, fullName, "1");
                    ContactDoc.getInstance().syncFromServer();
                    // With confirm true, closeAllActivity unwinds every contact page still open
                    // above the new chat.
                    if (confirm)
                        closeAllActivity();
                } else
                {
                    App.showToast(err);
                }
            }
        };
        JSONObject jo = new JSONObject();
        // The body carries the chosen ids as a JSON list and the generated group name.
        JsonHelp.putObject(jo, "userIds", Contact.buildJsonIds(selectedIds));
        JsonHelp.putObject(jo, "fullname",
                buildGroupName(ContactDoc.getInstance().getContactsByIds(selectedIds)));
        PelvaraRestClient.post(activity, "chats", null, jo.toString(), ir);

        return true;
    }


}
