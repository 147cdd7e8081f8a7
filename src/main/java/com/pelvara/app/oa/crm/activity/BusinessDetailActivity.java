/*
 * Shows one company's registration details, fetched by name, and can hand that company back to the
 * caller. buildIntent stores the name and an action code. onCreate reads both, sets up the views,
 * then requests the data; the success callback stores the model and fills the views. The action
 * code decides whether the action button is visible and what it does. REPLACE_CUSTOMER acts at
 * once and CHANGE_NAME asks for confirmation first; both post a ReplaceCustomerEvent carrying the
 * loaded model and then finish this screen after a short delay.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.BusinessApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

public class BusinessDetailActivity extends RootActivity{
    public static final String COMPANY_NAME = "company_name";
    public static final String ACTION = "action";
    /**
     * These codes are compared against the int passed under ACTION, and any other value hides the
     * action button.
     */
    public static int REPLACE_CUSTOMER = 1;
    public static int CHANGE_NAME = 2;

    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.tv_replace_customer)
    TextView tvReplaceCustomer;
    @BindView(R.id.tv_legal_person)
    TextView tvLegalPerson;
    @BindView(R.id.tv_register_date)
    TextView tvRegisterDate;
    @BindView(R.id.tv_register_money)
    TextView tvRegisterMoney;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_business_scope)
    TextView tvBusinessScope;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyTop;
    @BindView(R.id.tv_goto_shuidi)
    TextView tvGotoShuidi;

    /**
     * Built lazily on the first click and then reused, so its message keeps the company name from
     * the time it was built.
     */
    private MaterialDialog changeNameDialog;
    private String companyName;
    /**
     * Stays null until getCompanyInfo succeeds; the click handler checks it, so nothing can be
     * posted before data arrives.
     */
    private BusinessModel businessModel;
    public static int CAN_DO_NOTHING = 0;
    /**
     * Read once in onCreate; a missing extra falls back to CAN_DO_NOTHING.
     */
    private int actionType;

    public static Intent buildIntent(Context context, String companyName, int action) {
        Intent intent = new Intent(context, BusinessDetailActivity.class);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        // Binding must happen before initViews and loadCompanyInfo, because both use the bound
        // views.
        ButterKnife.bind(this);
        companyName = getIntent().getStringExtra(COMPANY_NAME);
        actionType = getIntent().getIntExtra(ACTION, CAN_DO_NOTHING);
        initViews();
        loadCompanyInfo();
    }

    private void initViews() {
        initToolbar();
        // A 50dp distance converted to pixels, used to scale the title size against the pixel
        // offsets reported by the app bar.
        final int maxOffset = Utils.dpToPx(50.0F);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Shrink the title text as the app bar collapses
                int size = (int) (20 + 3.0 * offset / maxOffset);
                // The offset is 0 when the bar is fully expanded and goes negative as it
                // collapses: offset -maxOffset gives 20 + 3 * (-1) = 17, and half of that gives
                // 18.5, truncated to 18. Scrolling past maxOffset keeps shrinking the text.
                tvCompanyTop.setTextSize(size);
            }
        });
        mCollapsingToolbarLayout.setScrimsShown(true, true);
        // Both action codes share one listener, which checks actionType again when clicked.
        if (actionType == REPLACE_CUSTOMER) {
            tvReplaceCustomer.setText("确认客户");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(replaceClickListener);
        } else if (actionType == CHANGE_NAME) {
            tvReplaceCustomer.setText("替换名称");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(replaceClickListener);
        } else {
            tvReplaceCustomer.setVisibility(View.GONE);
        }
        // This link opens a fixed external page in WebActivity whatever the action code is.
        tvGotoShuidi.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WebActivity.navWebActivity(BusinessDetailActivity.this, "http://www.shuidixy.com", "水滴信用");
            }
        });
    }

    private void loadCompanyInfo() {
        // The loading indicator is dismissed in both callback branches.
        showLoading();
        BusinessApiController.getCompanyInfo(this, companyName, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... datas) {
                dismissLoading();
                // The callback passes the BusinessModel as the first element; any other type there
                // would make this cast throw.
                businessModel = (BusinessModel) datas[0];
                bindBusinessData();
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
                // After a failure businessModel stays null, so the action button has no effect.
                Toast.makeText(BusinessDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blank fields are normalised in place on businessModel, so the model later posted in the
     * event carries these placeholders too.
     */
    private void bindBusinessData() {
        if (businessModel == null) {
            return;
        }
        tvCompany.setText(businessModel.companyName);
        tvCompanyTop.setText(businessModel.companyName);
        // The literal "None" is treated the same as an empty amount.
        if (TextUtils.isEmpty(businessModel.registerMoney) || TextUtils.equals(businessModel.registerMoney, "None")) {
            businessModel.registerMoney = "未知";
        }
        tvRegisterMoney.setText(businessModel.registerMoney);
        // Longer values are cut to their first 10 characters, e.g. "2015-03-02 00:00:00" becomes
        // "2015-03-02". A result of 1970-01-01 is shown as the placeholder, and non-empty values
        // of 10 characters or fewer are kept as they are.
        if (!TextUtils.isEmpty(businessModel.registerDate) && businessModel.registerDate.length() > 10) {
            businessModel.registerDate = businessModel.registerDate.substring(0, 10);
            if (TextUtils.equals(businessModel.registerDate, "1970-01-01")) {
                businessModel.registerDate = "未知";
            }
        } else if (TextUtils.isEmpty(businessModel.registerDate)) {
            businessModel.registerDate = "未知";
        }
        tvRegisterDate.setText(businessModel.registerDate);
        if (TextUtils.isEmpty(businessModel.legalPerson)) {
            businessModel.legalPerson = "未知";
        }
        tvLegalPerson.setText(businessModel.legalPerson);
        // Address and scope are shown as returned, with no placeholder.
        tvAddress.setText(businessModel.address);
        tvBusinessScope.setText(businessModel.operatingScope);
    }

    private OnSingleClickListener replaceClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Ignores clicks until the model has loaded.
            if (v.getId() == R.id.tv_replace_customer && businessModel != null) {
                if (actionType == REPLACE_CUSTOMER) {
                    replaceCustomer();
                } else if (actionType == CHANGE_NAME) {
                  showChangeNameDialog();
                }
            }
        }
    };

    private void showChangeNameDialog() {
        if (changeNameDialog == null) {
            changeNameDialog = new MaterialDialog.Builder(this).content("是否修改客户名称为" + businessModel.companyName)
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The dialog is dismissed before replaceCustomer schedules finish.
                            if (changeNameDialog.isShowing()) {
                                changeNameDialog.dismiss();
                            }
                            replaceCustomer();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (changeNameDialog.isShowing()) {
                                changeNameDialog.dismiss();
                            }
                        }
                    }).build();
        }
        if (!changeNameDialog.isShowing()) {
            changeNameDialog.show();
        }
    }

    /**
     * BusinessSearchActivity subscribes to this event and finishes when it arrives. This screen
     * finishes itself after App's short delay, once the event has been posted.
     */
    private void replaceCustomer() {
        ReplaceCustomerEvent customerEvent = new ReplaceCustomerEvent();
        customerEvent.model = businessModel;
        EventBus.getDefault().post(customerEvent);
        App.runAfterShortDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
