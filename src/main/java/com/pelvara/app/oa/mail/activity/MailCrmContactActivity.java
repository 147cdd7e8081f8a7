/*
 * Lets the user pick mail recipients from CRM contacts that are loaded from the server page by
 * page. onLoad requests the next page, using the number of rows already loaded as the offset.
 * initCheckStatus normalizes and marks each page before it is appended and the adapter is
 * refreshed. selectedContacts holds the chosen contacts as PersonalContact entries, matched to
 * rows by email. toggleSelectedContact keeps it in step with each row's isCheck after single
 * clicks and after customer-wide select-all clicks. Confirming passes the selection to the
 * callback in the stashed param.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.adapter.MailCrmContactAdapter;
import com.pelvara.app.oa.mail.model.MailCrmContact;
import com.pelvara.app.oa.mail.model.MailHttpResponse;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class MailCrmContactActivity extends BaseActivity implements
        MailCrmContactAdapter.OnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.custom_title)
    TextView customTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_line)
    View toolbarLine;
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.mSelectOk)
    View mSelectOk;
    @BindView(R.id.selectOk_txt)
    TextView selectOk_txt;
    @BindView(R.id.selectParent)
    View selectParent;

    private List<MailCrmContact> crmContacts = new ArrayList<>();
    /**
     * The current selection, pre-filled from the param's selectedObj and matched to rows by email
     * address.
     */
    protected ArrayList<PersonalContact> selectedContacts = new ArrayList<>();
    private MailContactBookParam bookParam;

    private MailCrmContactAdapter adapter = null;
    /**
     * Sent as the request limit; a reply with fewer items than this marks the end of the data.
     */
    private int pageSize = 300;
    /**
     * The customer name of the last row processed. It is kept across pages, so a page that
     * continues the previous customer gets no new group header.
     */
    private String lastCustomerName = "";
    /**
     * Set once a short page arrives; after that, onLoad only resets the loading indicators.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_crm_contact);
        ButterKnife.bind(this);
        initToolbar();
        initViews();
        initData();
    }

    /**
     * Builds a multi-select param holding the preselected contacts and the callback, stashes it
     * under this class for initData to take, then starts the screen.
     */
    public static void invoke(Context activity, List<PersonalContact> selectObj, MailContactBookParam.IMailSelect publicSelect) {
        MailContactBookParam bookParam = MailContactBookParam.mailBuildMultiSelectParam("", selectObj, publicSelect);
        App.stashObject(MailCrmContactActivity.class, bookParam);
        activity.startActivity(new Intent(activity, MailCrmContactActivity.class));
    }

    private void initViews() {
        setTitle(R.string.mail_crm_contact);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setIsRefresh(false);
        rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // Takes the param stashed by invoke. If none is there, a default param with no
        // preselection and no callback is used, and submitOk then does nothing.
        bookParam = (MailContactBookParam) App.takeObject(MailCrmContactActivity.class);
        if (bookParam == null) {
            bookParam = MailContactBookParam.mailBuildMultiSelectParam("", null, null);
        }
        if (bookParam.selectedObj != null) {
            selectedContacts.addAll(bookParam.selectedObj);
        }


        // The adapter shares the crmContacts list, so rows appended later appear after
        // notifyDataSetChanged; the first page is requested right away.
        adapter = new MailCrmContactAdapter(crmContacts, this);
        rvPermissionList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        onLoad();
    }

    public void initDataStatus(List<MailCrmContact> crmEntities) {
        // Rows are marked before they are appended, so they carry their header and check flags
        // when the adapter is notified.
        initCheckStatus(crmEntities);
        crmContacts.addAll(crmEntities);
        updateSelectedView();
        adapter.notifyDataSetChanged();
    }

    public void initCheckStatus(List<MailCrmContact> crmContacts) {
        for (MailCrmContact related : crmContacts) {
            // Null customerName and customerId become empty strings, so the equals checks below
            // and the select-all grouping never meet null.
            if (related.customerName == null) {
                related.customerName = "";
            }
            if (related.customerId == null) {
                related.customerId = "";
            }
            // A row starts a group (companyTop) when its customer name differs from the previous
            // row's. With lastCustomerName initially empty, names A, A, B put headers on the first
            // A and on B, while leading rows with no customer name get none.
            if (lastCustomerName != null && !lastCustomerName.equals(related.customerName)) {
                related.companyTop = true;
                lastCustomerName = related.customerName;
            }
            // A row is pre-checked when its email matches any already-selected contact.
            for (PersonalContact selectOne : selectedContacts) {
                if (selectOne.getEmailAddr().equals(related.email)) {
                    related.isCheck = true;
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // After the last page, a load request only clears the loading and refresh indicators.
        if (noMoreData) {
            swipeLayout.dissmissLoading();
            swipeLayout.setRefreshing(false);
            swipeLayout.setState(2);
            return;
        }
        ((GetRequest) PelvaraRestClient.getRequest(MailNet.buildUrl("action/contact/getCrmEmails.do"))
                .setTag(this))
                .addParams(MailNet.getAuthParams())
                .addParam("offset", String.valueOf(crmContacts.size()))
                .addParam("limit", String.valueOf(pageSize))
                .enqueue(new WbgResponseCallback<WbgResponse<MailHttpResponse<WbgListModel<MailCrmContact>>>>() {
                    // The request used crmContacts.size() as the offset and pageSize as the limit,
                    // so after one full page of 300 rows the next request asks for offset 300.
                    @Override
                    public void onSuccess(WbgResponse<MailHttpResponse<WbgListModel<MailCrmContact>>> response) {
                        // A reply without an email list is ignored, and nothing is appended.
                        WbgListModel<MailCrmContact> data = response.data.email;
                        if (data == null) {
                            return;
                        }
                        // A page shorter than the page size is the last one.
                        if (data.items.isEmpty() || data.items.size() < pageSize ) {
                            // For example, 120 items against a limit of 300 sets noMoreData and
                            // shows the toast, yet those 120 are still appended below.
                            noMoreData = true;
                            showToast(R.string.no_more_data);
                        }
                        initDataStatus(data.items);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish resets the loading indicators whether or not any data arrived.
                        swipeLayout.dissmissLoading();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setState(2);
                    }
                });
    }

    @OnClick(R.id.mSelectOk)
    public void submitOk() {
        // Closes only when a callback exists and returns true; otherwise the screen stays open.
        if (bookParam.mailSelectBack != null) {
            if (bookParam.mailSelectBack.onItemSelect(selectedContacts, bookParam.nCallerData)) {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions beyond the loaded contacts are ignored.
        if (position > crmContacts.size() - 1) {
            return;
        }
        MailCrmContact crmContact = crmContacts.get(position);
        // The row's flag is flipped first, because toggleSelectedContact reads it to decide
        // whether to add or remove the selection entry.
        crmContact.isCheck = !crmContact.isCheck;
        adapter.notifyItemChanged(position);
        toggleSelectedContact(crmContact);
        updateSelectedView();
    }

    protected void updateSelectedView() {
        int count = selectedContacts.size();
        // The confirm bar is shown only while at least one contact is selected, with the count in
        // its text.
        if (count > 0) {
            selectParent.setVisibility(View.VISIBLE);
            selectOk_txt.setText("已选择" + count + "人");
        } else {
            selectParent.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the entry with the row's email. It adds a new PersonalContact only if the row is
     * checked and absent, and removes the entry only if the row is unchecked and present. In every
     * other case it leaves the list alone, so no email is added twice.
     */
    private void toggleSelectedContact(MailCrmContact crmContact) {
        int index = -1;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getEmailAddr().equals(crmContact.email)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            if (crmContact.isCheck) {
                PersonalContact personalContact = new PersonalContact(crmContact.name, crmContact.email);
                selectedContacts.add(personalContact);
            }
        } else {
            if (!crmContact.isCheck) {
                selectedContacts.remove(index);
            }
        }
    }

    @Override
    public void onSelectAllClick(View view, int position) {
        // Flips topAllCheck on the clicked row and copies it into isCheck of every row with the
        // same customerId, the clicked row included. Because null ids became empty strings, rows
        // lacking an id are grouped together.
        MailCrmContact crmContact = crmContacts.get(position);
        String customerId = crmContact.customerId;
        crmContact.topAllCheck = !crmContact.topAllCheck;
        List<MailCrmContact> changed = new ArrayList<>();
        for (MailCrmContact c : crmContacts) {
            if (customerId != null && customerId.equals(c.customerId)) {
                c.isCheck = crmContact.topAllCheck;
                changed.add(c);
            }
        }
        adapter.notifyDataSetChanged();
        // Each changed row is then synced into selectedContacts one by one.
        for (MailCrmContact c : changed) {
            toggleSelectedContact(c);
        }
        updateSelectedView();
    }
}
