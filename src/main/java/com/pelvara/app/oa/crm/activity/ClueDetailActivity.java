/*
 * Shows one clue's company details and a list of similar clues, with buttons to contact the
 * company or convert it to a customer. onCreate reads the clue id and route from the Intent,
 * registers for EventBus, then starts three requests: the clue detail, five similar clues, and the
 * remaining contact count. The count comes back as an OnContactClueEvent that onEvent handles, in
 * this instance and in any other registered one. Both action buttons ignore taps until the clue
 * and that count have arrived. A static activityStack records each open instance with its route,
 * so the close button can finish a chain of detail screens opened from one another.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SimilarCompanyAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.dialog.HasNoContactCountDialog;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.ClueAddressPopupWindow;
import com.pelvara.app.oa.crm.view.ClueContactPopupWindow;
import com.pelvara.app.oa.crm.view.ConvertToCustomerPopupWindow;
import com.pelvara.app.oa.crm.view.ExpandableTextView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClueDetailActivity extends RootActivity implements RecyclerViewOnItemClickListener {

    /**
     * The route values are also the keys in activityStack entries. onItemClick opens a similar
     * clue with ROUTE_CLUE_DETAIL, and the Intent default is ROUTE_CLUE_LIST.
     */
    public static final int ROUTE_CLUE_LIST = 0;
    public static final int ROUTE_CLUE_DETAIL = 1;

    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_legal_person)
    TextView mTvLegalPerson;
    @BindView(R.id.tv_register_money)
    TextView mTvRegisterMoney;
    @BindView(R.id.tv_found_time)
    TextView mTvFoundTime;
    @BindView(R.id.tv_main_scope)
    ExpandableTextView mTvMainScope;
    @BindView(R.id.rv_similar_company)
    RecyclerView mSimilarRecyclerView;

    @BindView(R.id.cover_layout)
    View mCoverLayout;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_navigation)
    TextView mTvNavigation;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.btn_contact_company)
    TextView mBtnContactCompany;
    @BindView(R.id.btn_convert_customer)
    TextView mBtnConvertCustomer;

    private String clueId;
    private int route;

    /**
     * Holds only the addresses that pass validatePoi; it decides whether navigation is offered and
     * what the address popup lists.
     */
    private List<PoiData> poiList = new ArrayList<>();
    private int contactCount = -1;  // -1：尚未获取
    private ClueModel clue;
    /**
     * This same list is handed to similarCompanyAdapter, so it is refilled in place rather than
     * replaced.
     */
    private List<ClueModel> similarClues = new ArrayList<>();
    private SimilarCompanyAdapter similarCompanyAdapter;

    /**
     * Static, so it outlives each instance and is shared by all open detail screens. Each element
     * maps one route to one activity. Entries are added in onCreate and removed by back, close or
     * onDestroy.
     */
    private static List<SparseArrayCompat<Activity>> activityStack;

    /**
     * The route extra decides whether the close button shows, how the close walk treats this
     * screen, and which flag a contact reports.
     */
    public static Intent getIntent(Context context, String clueId, int route) {
        Intent intent = new Intent(context, ClueDetailActivity.class);
        intent.putExtra("clue_id", clueId);
        intent.putExtra("activity_route", route);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_detail);
        ButterKnife.bind(this);

        // Registered before loadData, so the event posted once the contact count arrives already
        // reaches this instance; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        clueId = getIntent().getStringExtra("clue_id");
        route = getIntent().getIntExtra("activity_route", ROUTE_CLUE_LIST);

        initViews();
        // Must run after route is read, because route becomes this screen's key in activityStack
        // and controls the close button.
        initActivityStackAndAdapter();
        loadData();
    }

    private void initViews() {
        mSimilarRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mIvBack.setOnClickListener(clickListener);
        mTvNavigation.setOnClickListener(clickListener);
        mBtnContactCompany.setOnClickListener(clickListener);
        mBtnConvertCustomer.setOnClickListener(clickListener);
        mIvClose.setOnClickListener(clickListener);
    }

    private void initActivityStackAndAdapter() {
        if (activityStack == null) {
            activityStack = new ArrayList<>();
        }
        SparseArrayCompat<Activity> sparseArray = new SparseArrayCompat<>();
        sparseArray.put(route, this);
        activityStack.add(sparseArray);
        // The close button appears only on screens opened from a similar clue, where there is a
        // chain of screens to unwind.
        mIvClose.setVisibility(route == ROUTE_CLUE_DETAIL ? View.VISIBLE : View.GONE);

        similarCompanyAdapter = new SimilarCompanyAdapter(this, similarClues);
        similarCompanyAdapter.setOnItemClickListener(this);
        mSimilarRecyclerView.setAdapter(similarCompanyAdapter);
    }

    private void loadData() {
        loadClueDetail();
        loadSimilarCompanies();
        // Passing false posts flag 1, which only updates contactCount.
        reportContactClue(false);
    }

    private void loadClueDetail() {
        showLoading();
        TourcApiController.getClueDetail(this, clueId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                // Kept in a field because the click handlers, popups and conversion later read
                // clue data from it.
                clue = (ClueModel) args[0];
                bindClue(clue);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindClue(ClueModel clue) {
        if (clue == null) return;

        // Navigation depends only on valid addresses, while mTvLocation below still lists every
        // address the clue has.
        poiList = filterValidAddresses(clue.address);

        mTvCompanyName.setText(nullToEmpty(clue.companyName));
        mTvLocation.setText(formatAddresses(this.clue.address));
        mTvNavigation.setVisibility(ArrayUtils.isNotEmpty(poiList) ? View.VISIBLE : View.GONE);
        mTvLegalPerson.setText(nullToEmpty(clue.legalPerson));
        mTvRegisterMoney.setText(nullToEmpty(clue.regCapital));
        mTvFoundTime.setText(nullToEmpty(clue.foundTime));
        mTvMainScope.setText(nullToEmpty(clue.mainScope));

        // A called value of 0 means the company has never been contacted, so the button is solid
        // orange. Otherwise it is hollow orange with the continue label. handleContactAction
        // applies the same switch after the first contact.
        if (clue.called == 0) {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.color_white));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_solid_selector);
            mBtnContactCompany.setText("立刻联系");
        } else {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
            mBtnContactCompany.setText("继续联系");
        }
    }

    private String nullToEmpty(String original) {
        // Also treats the literal text "null" as missing, so that word never shows on screen.
        if (!TextUtils.isEmpty(original) && !TextUtils.equals(original, "null")) {
            return original;
        }
        return "";
    }

    // 获取相似公司
    private void loadSimilarCompanies() {
        showLoading();
        // The adapter is refreshed only when a non-empty list comes back; an empty result leaves
        // earlier items in place.
        TourcApiController.getSimilarClues(this, clueId, 5, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                List<ClueModel> clues = (List<ClueModel>) args[0];
                if (ArrayUtils.isNotEmpty(clues)) {
                    similarClues.clear();
                    similarClues.addAll(clues);
                    similarCompanyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取联系次数并通过 EventBus 广播
    private void reportContactClue(final boolean contacted) {
        // The flag is 1 for the initial count fetch, 2 after a contact from a list-route screen,
        // and 3 after a contact from a detail-route screen. In this class's onEvent, only flag 3
        // does more than update contactCount.
        showLoading();
        TourcApiController.getLeftTime(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                int contactCount = (int) args[0];
                int flag;
                if (contacted) {
                    flag = route == ROUTE_CLUE_LIST ? 2 : 3;
                } else {
                    flag = 1;
                }
                // Posted as a broadcast so every registered screen gets the new count and the id
                // of the contacted clue.
                EventBus.getDefault().post(new OnContactClueEvent(contactCount, clueId, flag));
            }

            @Override
            public void onFailure(String msg) {
                // On failure no event is posted, so on first load contactCount stays -1 and both
                // action buttons stay inert.
                dismissLoading();
            }
        });
    }

    /**
     * Action 1 shows the contact phones and action 2 opens the convert popup; both fetch the
     * clue's phones first.
     */
    private void handleContactAction(final int action) {
        showLoading();
        TourcApiController.getCluePhones(this, clueId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                List<ClueContactModel> contacts = (List<ClueContactModel>) args[0];
                if (action == 1) {
                    showContactPopup(contacts);
                } else if (action == 2) {
                    PelvaraAgent.trackEvent("M10604");
                    showConvertPopup(contacts);
                }
                // The button's look changes here and the clue is marked as contacted.
                if (clue.called == 0) {
                    clue.called = 1;
                    mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
                    mBtnContactCompany.setText("继续联系");
                }
                // Reporting with contacted=true refreshes the count everywhere. From a
                // detail-route screen it also lets any screen listing this clue among its similar
                // clues mark it as called.
                reportContactClue(true);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAddressPopup(List<PoiData> poiList) {
        final ClueAddressPopupWindow popupWindow = new ClueAddressPopupWindow(this, poiList, clue.companyName);
        // Each popup opens at the bottom of view_parent and makes mCoverLayout visible behind it;
        // dismissing the popup hides the cover again.
        popupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showContactPopup(List<ClueContactModel> contacts) {
        final ClueContactPopupWindow contactPopupWindow = new ClueContactPopupWindow(this, contacts);
        contactPopupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contactPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showConvertPopup(final List<ClueContactModel> contacts) {
        final ConvertToCustomerPopupWindow convertPopupWindow = new ConvertToCustomerPopupWindow(this, contacts);
        convertPopupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Conversion waits until the user picks a phone and the address and description options in
        // the popup.
        convertPopupWindow.setNextStepCallback(new ConvertToCustomerPopupWindow.NextStepCallback() {
            @Override
            public void convertToCustomer(String selectedPhone, boolean withAddress, boolean withDescription) {
                convertClueToCustomer(contacts, selectedPhone, withAddress, withDescription);
            }
        });
        convertPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    // 转客户
    private void convertClueToCustomer(final List<ClueContactModel> contacts, final String selectedPhone, final boolean withAddress, final boolean withDescription) {
        showLoading();
        // The CustomerPreModel from this request goes to CrmCustomerActivity together with a
        // customer built here from the clue.
        CustomerApiController.preCreateCustomer(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                CustomerPreModel model = (CustomerPreModel) objects[0];
                CustomerModel customer = new CustomerModel();
                customer.setId(-1L);
                customer.setName(clue.companyName);
                customer.setPhone(selectedPhone);
                if (withAddress) {
                    customer.setAddress(formatAddresses(clue.address));
                }
                if (withDescription) {
                    // The description lists every other contact as name:value, one per line, and
                    // skips the selected phone. Example: contacts A:111 and B:222 with 111
                    // selected give "B:222\n".
                    StringBuilder contactString = new StringBuilder();
                    if (ArrayUtils.isNotEmpty(contacts)) {
                        for (ClueContactModel contact : contacts) {
                            if (!TextUtils.equals(selectedPhone, contact.contactValue)) {
                                contactString.append(contact.contactName);
                                contactString.append(":");
                                contactString.append(contact.contactValue);
                                contactString.append("\n");
                            }
                        }
                    }
                    customer.setDescription(contactString.toString());
                }
                Intent intent = CrmCustomerActivity.getIntent(ClueDetailActivity.this, customer, model, true, true);
                startActivity(intent);
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                onBackPressed();
            } else if (v.getId() == R.id.tv_navigation) {
                // Opens the map directly only when the clue has exactly one address and that
                // address is valid. For example, two addresses with one valid still open the
                // popup, with a single entry.
                if (poiList.size() == 1 && CollectionUtils.sizeOf(clue.address) == 1) {
                    Intent intent = ClueLocationActivity.buildIntent(ClueDetailActivity.this, clue.companyName, poiList.get(0));
                    startActivity(intent);
                } else {
                    showAddressPopup(poiList);
                }
            } else if (v.getId() == R.id.btn_contact_company) {
                // A contactCount of -1 means the count has not arrived, and a null clue means the
                // detail has not loaded; in either case the tap is ignored.
                if (contactCount == -1 || clue == null)
                    return;
                // With no contacts left, only a clue that was already called may be contacted
                // again; otherwise the empty-count dialog is shown.
                if (contactCount == 0 && clue.called == 0) {
                    HasNoContactCountDialog emptyContactDialog = new HasNoContactCountDialog(ClueDetailActivity.this);
                    emptyContactDialog.show();
                } else {
                    handleContactAction(1);
                }
            } else if (v.getId() == R.id.btn_convert_customer) {
                if (contactCount == -1 || clue == null)
                    return;
                if (contactCount == 0 && clue.called == 0) {
                    HasNoContactCountDialog emptyContactDialog = new HasNoContactCountDialog(ClueDetailActivity.this);
                    emptyContactDialog.show();
                } else {
                    handleContactAction(2);
                }
            } else if (v.getId() == R.id.iv_close) {
                // Walks the shared stack from the newest entry down, removing each entry and
                // finishing its activity. Detail-route screens are finished and the walk goes on;
                // the first list-route screen is finished and ends it. Example: entries [list P,
                // detail X, detail Y] finish Y, then X, then P.
                if (activityStack != null) {
                    int size = activityStack.size();
                    for (int i = size - 1; i >= 0; i--) {
                        SparseArrayCompat<Activity> sparseArray = activityStack.get(i);
                        // The entry is removed before finish, so the activity's own onDestroy
                        // finds nothing left to remove.
                        activityStack.remove(i);
                        if (sparseArray.indexOfKey(ROUTE_CLUE_DETAIL) >= 0) {
                            sparseArray.get(ROUTE_CLUE_DETAIL).finish();
                        } else if (sparseArray.indexOfKey(ROUTE_CLUE_LIST) >= 0) {
                            sparseArray.get(ROUTE_CLUE_LIST).finish();
                            break;
                        }
                    }
                }
            }
        }
    };

    private String formatAddresses(List<PoiData> poiList) {
        String formatAddress = joinAddresses(poiList, " | ");
        return formatAddress;
    }

    private String joinAddresses(List<PoiData> poiList, String separator) {
        StringBuilder str = new StringBuilder();
        if (ArrayUtils.isNotEmpty(poiList)) {
            for (PoiData poiData : poiList) {
                str.append(nullToEmpty(poiData.addressDetail)).append(separator);
            }
            // Trims the trailing separator; the fixed 3 matches the " | " passed by
            // formatAddresses. Example: details "A" and "B" build "A | B | ", which becomes "A |
            // B". A null detail leaves an empty slot, as in "A |  | B".
            str.delete(str.length() - 3, str.length());
        }
        return str.toString();
    }

    private List<PoiData> filterValidAddresses(List<PoiData> poiList) {
        List<PoiData> validPoiList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(poiList)) {
            for (PoiData poiData : poiList) {
                if (validatePoi(poiData) != null) {
                    validPoiList.add(poiData);
                }
            }
        }
        return validPoiList;
    }

    private PoiData validatePoi(PoiData originalPoi) {
        PoiData newPoi;
        // Rejects a poi that is null, has no detail text, or has a latitude or longitude of
        // exactly 0. Callers only test the result for null.
        if (originalPoi == null || TextUtils.isEmpty(originalPoi.addressDetail) || originalPoi.latitude == 0 || originalPoi.longitude == 0) {
            return null;
        }
        newPoi = new PoiData();
        newPoi.addressDetail = originalPoi.addressDetail;
        newPoi.latitude = originalPoi.latitude;
        newPoi.longitude = originalPoi.longitude;
        return originalPoi;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes similarClues directly, since that is the list the adapter shows.
        ClueModel clueModel = similarClues.get(position);
        startActivity(getIntent(this, clueModel.clueId, ClueDetailActivity.ROUTE_CLUE_DETAIL));
    }

    /* EventBus */

    public void onEvent(OnContactClueEvent event) {
        // Every event updates contactCount, including events posted by other open detail screens.
        contactCount = event.contactCount;
        // Flag 3 comes after a contact on a detail-route screen. The first similar clue with the
        // matching id is marked called, and only that row is redrawn.
        if (event.flag == 3) {
            int size = similarClues.size();
            for (int i = 0; i < size; i++) {
                ClueModel clue = similarClues.get(i);
                if (TextUtils.equals(event.mClueId, clue.clueId)) {
                    clue.called = 1;
                    similarCompanyAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removes every entry that holds this activity, scanning backwards so each removal leaves
        // the indices still to visit unchanged.
        if (activityStack != null) {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activityStack.get(i).indexOfValue(this) >= 0) {
                    activityStack.remove(i);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the newest entry, which belongs to this screen as long as screens are opened and
        // closed in stack order.
        if (!activityStack.isEmpty()) {
            activityStack.remove(activityStack.size() - 1);
        }
        finish();
    }
}
