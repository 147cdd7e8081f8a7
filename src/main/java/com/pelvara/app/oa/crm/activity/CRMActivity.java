/*
 * Sets up the CRM home screen and routes its buttons. onCreate binds views, registers on the
 * EventBus (undone in onDestroy), reads the per-user member scope from preferences, builds the two
 * pages and requests the platform layout. The layout reaches the pages through applyLayout, which
 * runs when fetchLayoutPreference reports success and again, posted, whenever a page attaches;
 * whichever comes second delivers it. Card recognition can start from the button, from onCreate or
 * from onNewIntent.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformAvatarAdapter;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.controller.RecognizeCardController;
import com.pelvara.app.oa.crm.db.CrmDataFetcher;
import com.pelvara.app.oa.crm.dialog.DownloadCamCardDialog;
import com.pelvara.app.oa.crm.dialog.SelectRecognizeTypeDialog;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.event.OnFragmentAttachEvent;
import com.pelvara.app.oa.crm.fragment.CrmNotificationFragment;
import com.pelvara.app.oa.crm.fragment.DashboardFragment;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.CrmPlatformCreatePopupWindow;
import com.pelvara.app.oa.crm.view.CrmPlatformMorePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

/**
 * The CRM home (gct://crm): quick entries (my customers, contacts, business card, customer check,
 * more functions), the member scope of the platform, and two pages: the dashboard (layout 1) and
 * the reminders (layout 2), laid out as the user's platform layout preference says. Opened as
 * gct://crm/takecard it starts the business-card recognition at once.
 */
public class CRMActivity extends RootActivity {
    /**
     * Deep link that makes onCreate or onNewIntent start card recognition.
     */
    public static final String ROUTE_TAKE_CARD = "gct://crm/takecard";
    /** Preference key (in "crm_platform_<userId>") of the selected member ids, joined by "、". */
    private static final String KEY_SELECTED_CONTACTS = "selected_contacts";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.layout_header)
    View layoutHeader;
    @BindView(R.id.btn_customer_my)
    TextView mBtnMyCustomer;
    @BindView(R.id.btn_contact)
    TextView mBtnContact;
    @BindView(R.id.btn_takecard)
    TextView mBtnTakecard;
    @BindView(R.id.btn_customer_check)
    TextView mBtnCustomerCheck;
    @BindView(R.id.btn_more)
    TextView mBtnMore;
    @BindView(R.id.iv_new_icon)
    View mIvNewIcon;
    @BindView(R.id.iv_more_red)
    View mIvRedCircleInMore;
    @BindView(R.id.layout_select_scope)
    View layoutSelectScope;
    @BindView(R.id.rv_avatar)
    RecyclerView mAvatarRecyclerView;
    @BindView(R.id.tv_contact_name)
    TextView mTvContactName;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Created once in initPages. applyLayout calls these exact instances, so they must be the ones
     * the pager shows.
     */
    private DashboardFragment dashboardFragment;
    private CrmNotificationFragment notificationFragment;
    /**
     * Last layout reported by fetchLayoutPreference; null until a success with a non-null layout
     * arrives, and applyLayout does nothing while it is null.
     */
    private CrmPlatformLayoutApi layoutApi;
    /**
     * Backing list of avatarAdapter, refilled in place so the adapter keeps seeing the same list
     * object.
     */
    private final List<Contact> selectedContacts = new ArrayList<>();
    private CrmPlatformAvatarAdapter avatarAdapter;
    /**
     * Named per user id, so each account keeps its own scope on a shared device.
     */
    private SharedPreferences prefs;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CRMActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_home);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("客户管理");
        // Paired with unregister in onDestroy; while registered, OnFragmentAttachEvent reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // Opened before loadSelectedContacts, which reads it.
        prefs = getSharedPreferences("crm_platform_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);

        mBtnMyCustomer.setOnClickListener(clickListener);
        mBtnContact.setOnClickListener(clickListener);
        mBtnTakecard.setOnClickListener(clickListener);
        mBtnCustomerCheck.setOnClickListener(clickListener);
        mBtnMore.setOnClickListener(clickListener);
        layoutSelectScope.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);

        // The adapter must exist before loadSelectedContacts, which notifies it.
        avatarAdapter = new CrmPlatformAvatarAdapter(this, selectedContacts);
        mAvatarRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAvatarRecyclerView.setAdapter(avatarAdapter);
        loadSelectedContacts();

        // Pages are created before loadLayout because applyLayout reads both fragments. It skips
        // any fragment not yet added, and onEventMainThread covers those later.
        initPages();
        loadLayout();
        // Brings the local CRM dictionaries up to date with the server.
        EventBus.getDefault().post(new FetchCrmDataEvent());

        // Only the launching intent is checked here; later ones arrive through onNewIntent.
        if (isTakeCardRoute(getIntent())) {
            takeCard();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isTakeCardRoute(intent)) {
            takeCard();
        }
    }

    private static boolean isTakeCardRoute(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data != null && data.toString().startsWith(ROUTE_TAKE_CARD);
    }

    private void initPages() {
        dashboardFragment = new DashboardFragment();
        notificationFragment = new CrmNotificationFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(dashboardFragment);
        fragments.add(notificationFragment);
        // Page 0 is the dashboard and page 1 the reminders; applyLayout relies on index 0 being
        // the dashboard.
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{"工作台", "提醒"}));
        // Each page loads its data itself when it first comes into view.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The platform layout: the cached copy first, then the server's.
     */
    private void loadLayout() {
        CrmPlatformApiController.fetchLayoutPreference(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                // The layout is read from the second callback argument; a null there leaves the
                // current layout untouched.
                CrmPlatformLayoutApi api = (CrmPlatformLayoutApi) data[1];
                if (api != null) {
                    layoutApi = api;
                    // changed is true in every call shown here.
                    applyLayout(true);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(CRMActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands each page its part of the layout (id 1 dashboard, id 2 reminders).
     */
    private void applyLayout(boolean changed) {
        // Nothing to hand out before a layout has arrived.
        if (layoutApi == null || layoutApi.items == null) {
            return;
        }
        for (CrmPlatformLayoutApi.CrmPlatformLayoutModel model : layoutApi.items) {
            if (model == null) {
                continue;
            }
            // Pages not yet added are skipped, and the attach event calls this again for them. For
            // the dashboard, the refresh flag is true only while page 0 is showing.
            if (model.id == 1 && dashboardFragment.isAdded()) {
                // isAdd false: a page on screen refreshes every section for the new layout.
                dashboardFragment.updateLayout(model, changed && viewPager.getCurrentItem() == 0, false);
            } else if (model.id == 2 && notificationFragment.isAdded()) {
                // Not a first setup, so a page on screen refreshes its panels; one not yet shown
                // loads them when it comes into view.
                notificationFragment.setLayout(model, changed, false);
            }
        }
    }

    /**
     * A page attached: it gets the layout when that is known already.
     */
    public void onEventMainThread(OnFragmentAttachEvent event) {
        // Posting defers applyLayout to a later main-thread message instead of running it inside
        // the attach callback.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                applyLayout(true);
            }
        });
    }

    private void loadSelectedContacts() {
        selectedContacts.clear();
        // With nothing stored, the scope is the current user alone. A stored "101、102" is split
        // into the ids 101 and 102, which are looked up in the local contact book.
        String ids = prefs.getString(KEY_SELECTED_CONTACTS, Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(ids)) {
            selectedContacts.addAll(ContactDoc.getInstance().getContactsByIds(Contact.toLongIds(Arrays.asList(ids.split("、")))));
        }
        avatarAdapter.notifyDataSetChanged();
        // One member is shown by name. Any other count, zero included, is shown as "<n>人", e.g.
        // "3人".
        if (selectedContacts.size() == 1) {
            mTvContactName.setText(selectedContacts.get(0).getFullName());
        } else {
            mTvContactName.setText(selectedContacts.size() + "人");
        }
    }

    private void selectScope() {
        // The current member ids are passed to the picker as its preselection.
        List<Long> ids = new ArrayList<>();
        for (Contact contact : selectedContacts) {
            ids.add(contact.getId());
        }
        ContactBookActivity.runActivity(this, ContactBookParam.buildMultiSelectParam("选择部门或人员", ids,
                new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> contactIds, int flag) {
                        // An empty choice is refused with a toast and returns false, leaving the
                        // stored scope as it was.
                        if (contactIds == null || contactIds.isEmpty()) {
                            Toast.makeText(CRMActivity.this, "请至少选择一个成员", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        StringBuilder builder = new StringBuilder();
                        for (Long id : contactIds) {
                            if (builder.length() > 0) {
                                builder.append('、');
                            }
                            builder.append(id);
                        }
                        // Stored as ids joined by "、", the format loadSelectedContacts splits.
                        prefs.edit().putString(KEY_SELECTED_CONTACTS, builder.toString()).apply();
                        loadSelectedContacts();
                        // Posted after the stored ids and the header are updated, so a listener
                        // reading the preference sees the new scope.
                        EventBus.getDefault().post(new CrmPlatformScopeChangeEvent());
                        return true;
                    }
                }));
    }

    /**
     * Business-card recognition: the saved way, or the user's choice when none is saved.
     */
    private void takeCard() {
        final RecognizeCardController controller = new RecognizeCardController(this);
        // TYPE_ASK means no way is saved yet, so the dialog asks; a saved type skips the dialog.
        int type = RecognizeCardController.getRecognizeType();
        if (type == RecognizeCardController.TYPE_ASK) {
            SelectRecognizeTypeDialog dialog = new SelectRecognizeTypeDialog(this, controller.isAppInstalled());
            dialog.setListener(new SelectRecognizeTypeDialog.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(int type, boolean isMark) {
                    // Only a marked choice is saved; otherwise the dialog appears again next time.
                    if (isMark) {
                        RecognizeCardController.saveRecognizeType(type);
                    }
                    recognize(controller, type);
                }
            });
            dialog.show();
        } else {
            recognize(controller, type);
        }
    }

    private void recognize(RecognizeCardController controller, int type) {
        if (type == RecognizeCardController.TYPE_LOCAL) {
            // Without the app installed, the download dialog is shown instead of launching
            // anything.
            if (!controller.isAppInstalled()) {
                new DownloadCamCardDialog(this).show();
                return;
            }
            Intent launch = getPackageManager().getLaunchIntentForPackage(RecognizeCardController.CAMCARD_PACKAGE);
            // getLaunchIntentForPackage can return null, and then nothing is started.
            if (launch != null) {
                startActivity(launch);
            }
        } else {
            // Network recognition fills the new customer form; the form opens for the user to
            // complete.
            CrmPageUtils.openNewCustomer(this);
        }
    }

    private final OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_customer_my) {
                startActivity(CustomerListActivity.getIntent(CRMActivity.this, CustomerListActivity.TYPE_MY));
            } else if (id == R.id.btn_contact) {
                startActivity(new Intent(CRMActivity.this, CrmContactListActivity.class));
            } else if (id == R.id.btn_takecard) {
                takeCard();
            } else if (id == R.id.btn_customer_check) {
                startActivity(CustomerCheckingActivity.buildIntent(CRMActivity.this));
            } else if (id == R.id.btn_more) {
                showMore();
            } else if (id == R.id.layout_select_scope) {
                selectScope();
            } else if (id == R.id.fab) {
                // Anchored to the fab's window at the bottom edge.
                new CrmPlatformCreatePopupWindow(CRMActivity.this).showAtLocation(fab, Gravity.BOTTOM, 0, 0);
            }
        }
    };

    private void showMore() {
        CrmPlatformMorePopupWindow popupWindow = new CrmPlatformMorePopupWindow(this,
                new CrmPlatformMorePopupWindow.OnItemClickListener() {
                    @Override
                    public void onClickItem(int type) {
                        switch (type) {
                            case CrmPlatformMorePopupWindow.TYPE_SUB_CUSTOMER:
                                startActivity(CustomerListActivity.getIntent(CRMActivity.this, CustomerListActivity.TYPE_SUB));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_CONTRACT:
                                startActivity(ContractListActivity.getIntent(CRMActivity.this));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_OPENSEA:
                                startActivity(CustomerResourceActivity.buildIntent(CRMActivity.this));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_STATISTIC:
                                startActivity(CrmStatisticsActivity.buildIntent(CRMActivity.this));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_DEAL:
                                startActivity(CrmApprovalListActivity.buildIntent(CRMActivity.this, false));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_OPPORTUNITY:
                                startActivity(OpportunityListActivity.buildIntent(CRMActivity.this));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_BUSINESS_SEARCH:
                                startActivity(BusinessSearchActivity.buildIntent(CRMActivity.this));
                                break;
                            case CrmPlatformMorePopupWindow.TYPE_SALES_LEAD:
                                startActivity(ClueListActivity.getIntent(CRMActivity.this));
                                break;
                            // Unknown types do nothing.
                            default:
                                break;
                        }
                    }
                });
        // Opening the menu hides its red dot, whichever item is chosen later.
        mIvRedCircleInMore.setVisibility(View.GONE);
        popupWindow.showAtLocation(layoutHeader, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the register in onCreate so no events
        // reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
