/*
 * Shows one customer's contacts in a paged, pull-to-refresh list and lets the user open, unlink,
 * link or create contacts, each gated by permission codes that come back with every page. onCreate
 * reads the customer from the intent, builds the views and starts the first loadContacts. Each
 * page request captures loadGeneration, so a response that arrives after a refresh is dropped.
 * Removing or adding contacts posts the full id list through updateCustomer. On success it posts
 * an OnContactListChangedEvent, which this activity also receives, and refreshContacts then
 * reloads from offset zero. The permissions list drives the click handlers, the add button and the
 * empty view, and it is replaced on every successful page.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmCustomerContactPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSpecialContactActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.recyclerview_show_contact)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private CrmContactAdapter contactAdapter;
    private CustomerModel customerModel;

    /**
     * Backing list of the adapter, which is built with this same instance. Change it in place with
     * clear and addAll and never reassign it, or the adapter would keep showing the old list.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    /**
     * Permission codes from the last successful page. The list is empty until the first page
     * arrives, so until then taps show the no-permission toasts and long presses do nothing.
     */
    private List<String> permissions = new ArrayList<>();
    private CrmCustomerContactPopupWindow contactPopupWindow;
    /**
     * True when a swipe or load-more gesture started the load. It suppresses the loading dialog
     * because the swipe widget shows its own indicator. Both callbacks reset it.
     */
    private boolean isRefreshing = false;
    /**
     * Incremented by each refreshContacts. A callback whose captured value differs returns at
     * once. For example, a load-more started at generation 0 that answers after a refresh moved it
     * to 1 would otherwise append its page to the freshly cleared list.
     */
    private int loadGeneration = 0;

    /**
     * Stores the customer under the "customer" key, which setupViews reads back.
     */
    public static Intent getIntent(Context context, CustomerModel customer) {
        Intent intent = new Intent(context, ShowSpecialContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_special_contact);
        initToolbar();
        // Binding must happen before initViews, because setupEmptyView reaches into emptyView.
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        initViews();
        setupViews();

        // customerModel is assigned in setupViews. Without it the activity closes before
        // loadContacts, which calls customerModel.getId().
        if (customerModel == null) {
            finish();
            return;
        }

        // Posting defers the watermark until the toolbar has been laid out, so getHeight returns
        // its measured height rather than 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(ShowSpecialContactActivity.this, toolbar.getHeight(), 0);
            }
        });

        loadContacts();
    }

    private void initViews() {
        setTitle("联系人");
        setupEmptyView();
    }

    private void setupEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contact);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无联系人");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("还没有联系人,快去右下角添加吧~");
    }

    private void setupViews() {
        customerModel = (CustomerModel) getIntent().getSerializableExtra("customer");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new CrmContactAdapter(ShowSpecialContactActivity.this, contacts);
        contactAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (permissions.contains("CONTACT_ACCESS")) {
                    Intent intent = CrmContactActivity.getIntent(ShowSpecialContactActivity.this, contacts.get(position).getId());
                    startActivityForResult(intent, 4102);
                } else {
                    Toast.makeText(ShowSpecialContactActivity.this, R.string.crm_no_permission_view_contact, Toast.LENGTH_SHORT).show();
                }
            }
        });
        contactAdapter.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position) {
                final ContactModel model = contacts.get(position);
                // Without CONTACT_DELETE a long press does nothing. With it, the dialog offers a
                // single item, so which == 0 is the only selection that removes.
                if (permissions.contains("CONTACT_DELETE")) {
                    new MaterialDialog.Builder(ShowSpecialContactActivity.this)
                            .title(model == null ? "" : model.getName())
                            .items(new CharSequence[]{"确定删除联系人"})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if(which == 0){
                                        PelvaraAgent.trackEvent("M10259");
                                        removeContact(position);
                                    }
                                }
                            })
                            .build().show();
                }
                return false;
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contactAdapter));

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        // Both popup choices start the next step first and dismiss the popup 100 ms later on a
        // delayed runnable.
        contactPopupWindow = new CrmCustomerContactPopupWindow(this, new CrmCustomerContactPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateContact() {
                PelvaraAgent.trackEvent("M10258");
                openCreateContact();
                App.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactPopupWindow.dismiss();
                    }
                }, 100L);
            }

            @Override
            public void onLinkContact() {
                PelvaraAgent.trackEvent("M10257");
                SelectContactActivity.runActivity(ShowSpecialContactActivity.this, null, 4, 1001, -1L);
                App.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactPopupWindow.dismiss();
                    }
                }, 100L);
            }
        });

        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (permissions.contains("CONTACT_CREATE")) {
                    // The popup is anchored to the bottom centre of parent_view. Without
                    // CONTACT_CREATE only a toast appears.
                    contactPopupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Toast.makeText(ShowSpecialContactActivity.this, R.string.crm_no_permission_create_contact, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The generation is bumped first so that in-flight callbacks are ignored. The list is cleared
     * and the adapter notified so no stale rows remain. Because contacts.size() is now 0,
     * loadContacts fetches from offset 0.
     */
    private void refreshContacts() {
        loadGeneration++;
        contacts.clear();
        contactAdapter.notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadContacts();
    }

    private void loadContacts() {
        if (!isRefreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        // The offset is the number of contacts already held and the page size is 20. For example,
        // after two full pages the next request asks for rows starting at 40.
        ContactApiController.getCustomerContactFeed(this, String.valueOf(customerModel.getId()), contacts.size(), 20, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... args) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                // These locals shadow the fields, so the fields are reached through
                // ShowSpecialContactActivity.this.
                List<ContactModel> contacts = (List<ContactModel>) args[0];
                List<String> permissions = (List<String>) args[1];
                ShowSpecialContactActivity.this.permissions.clear();
                ShowSpecialContactActivity.this.permissions.addAll(permissions);

                // A non-empty page is appended and the footer set to state 1. An empty page after
                // existing rows sets state 2, marking the end of the list. An empty first page
                // leaves the state unchanged and the empty view shows instead.
                if (!contacts.isEmpty()) {
                    ShowSpecialContactActivity.this.contacts.addAll(contacts);
                    mSwipeRefreshView.setState(1);
                    contactAdapter.notifyDataSetChanged();
                }

                if (contacts.isEmpty() && !ShowSpecialContactActivity.this.contacts.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }

                // The add button is shown only while the latest permissions include
                // CONTACT_CREATE.
                ShowSpecialContactActivity.this.fab.setVisibility(ShowSpecialContactActivity.this.permissions.contains("CONTACT_CREATE") ? View.VISIBLE : View.GONE);
                setEmptyView();

                isRefreshing = false;
                mSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                // Stale responses are ignored here as well, leaving the current load's indicators
                // and flags alone.
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                isRefreshing = false;
                Toast.makeText(ShowSpecialContactActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shown only while contacts is empty. Its text depends on the permissions. Without
     * CONTACT_ACCESS it names the customer owner's fullname, or an empty string when the customer
     * or the owner info is null.
     */
    public void setEmptyView() {
        if (contacts.isEmpty()) {
            final TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            final TextView tvEmptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);

            if (permissions.contains("CONTACT_ACCESS")) {
                if (permissions.contains("CONTACT_CREATE")) {
                    tvEmptyTitle.setText("暂无联系人");
                    tvEmptyHint.setText("还没有联系人,快去右下角添加吧~");
                } else {
                    tvEmptyTitle.setText("暂无联系人");
                    tvEmptyHint.setText("暂时没有联系人哦~");
                }
            } else {
                tvEmptyTitle.setText("您无权查看和编辑这个客户的联系人信息");
                tvEmptyHint.setText(String.format("请联系客户的负责人%s授权", (customerModel != null && customerModel.getOwnerInfo() != null) ? customerModel.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openCreateContact() {
        showLoading();
        // Fetches two ids for the new contact before opening CrmContactActivity in create mode
        // with id -1L. On error only a toast is shown.
        ContactApiController.getCreatePreInfo(this, customerModel.getId(), new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                String contactId = (String) args[0];
                String defaultId = (String) args[1];
                Intent intent = CrmContactActivity.getIntent(ShowSpecialContactActivity.this, -1L, customerModel.getId(), true, true, false, contactId, defaultId);
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ShowSpecialContactActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Removal sends the whole remaining list to the server, not a single delete. The local list
     * is left as it is; the reload after a successful save drops the entry.
     */
    private void removeContact(int position) {
        // The copy leaves the displayed list untouched. position indexes contacts, so the copy
        // loses exactly that entry.
        List<ContactModel> list = new ArrayList<>(contacts);
        list.remove(position);
        mSwipeRefreshView.setState(1);
        updateCustomer(list);
    }

    /**
     * Appends the next page. The generation is not bumped, so this load's response is accepted.
     */
    @Override
    public void onLoad() {
        isRefreshing = true;
        loadContacts();
    }

    /**
     * Called by the swipe gesture. It marks the load as a refresh so no loading dialog appears,
     * then reloads from the start.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        refreshContacts();
    }


    /**
     * 给客户添加联系人
     */
    public void onEvent(AssociateEvent associateEvent) {
        AssociateType associateType = associateEvent.getType();
        if (associateType instanceof CrmContactAssociateType) {
            List<AssociateData> datas = associateType.getData();
            // An empty selection sends no request.
            if (!datas.isEmpty()) {
                List<ContactModel> contactModelList = ContactModel.convertAssociate2(datas);
                // list is a copy of the contacts field, so the displayed list changes only through
                // the reload after the save completes.
                List<ContactModel> list = new ArrayList<>(contacts);
                list.addAll(contactModelList);
                updateCustomer(list);
            }
        }
    }


    public void onEvent(OnCreateEvent<ContactModel> event) {
        // Only events whose type is 2 reload the list.
        if (event.type == 2) {
            refreshContacts();
        }
    }

    /**
     * Posted by updateCustomer after a successful save, so every change made through that method
     * ends in a full reload.
     */
    public void onEvent(OnContactListChangedEvent event) {
        refreshContacts();
    }

    /**
     * 更新客户的联系人列表
     */
    public void updateCustomer(final List<ContactModel> list) {
        // Builds a body of the form {"customerId": id, "contactIds": [ids in list order]}. A
        // JSONException is only logged, and the request is still sent with whatever fields were
        // added.
        JSONObject jsonModule = new JSONObject();
        try {
            jsonModule.put("customerId", customerModel.getId());
            JSONArray array = new JSONArray();
            for (ContactModel contact : list) {
                array.put(contact.getId());
            }
            jsonModule.put("contactIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "customer/contacts/update", null , jsonModule.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String rawData) {
                // On error only a toast appears and no reload happens, so the list keeps its state
                // from before the change.
                if (error != null) {
                    App.showToast(error);
                } else {
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that destroyed instances stop receiving list events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
