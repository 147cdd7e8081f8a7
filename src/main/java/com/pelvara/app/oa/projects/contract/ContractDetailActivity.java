/*
 * Displays one contract fetched by id and adapts the screen to its status, its kind and the
 * current user's role. onCreate reads the launch extras, builds an empty tab adapter and starts
 * the contract and invoice-type requests. Each successful contract load runs bindContract, which
 * fills the header, picks a one-tab or four-tab pager, measures the header blocks after layout and
 * chooses the bottom action buttons. In the four-tab layout, dispatchTouchEvent turns vertical
 * drags into a live scale of the dashboard block, then a collapse or expand on release, resizing
 * the coloured backgrounds from the stored heights. Bottom buttons open dialogs, popups or other
 * contract screens, or send requests whose successes are posted on EventBus, and several incoming
 * OnContractEvent types reload the contract.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.MoreContractPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractInfoFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractInvoiceListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.RecordTypeModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractProgress;
import com.pelvara.app.oa.projects.contract.view.State;
import com.pelvara.app.oa.projects.event.OnContractProcessEvent;
import com.pelvara.app.oa.projects.event.OnFinishContractCreatEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Subscribes to the default EventBus from onCreate until onDestroy. With EventBus 2 naming, the
 * onEvent methods run on the posting thread and onEventMainThread runs on the main thread.
 */
public class ContractDetailActivity extends BaseActivity {

    @BindView(R.id.imgFinish)
    ImageView imgFinish;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.line11)
    ImageView line11;
    @BindView(R.id.status_img)
    ImageView statusImg;
    @BindView(R.id.approvaled_txt)
    TextView approvaledTxt;
    @BindView(R.id.contract_name)
    TextView contractName;
    @BindView(R.id.contract_number)
    TextView contractNumber;
    @BindView(R.id.contract_type)
    TextView contractType;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.tv_project_text)
    TextView tvProjectText;
    @BindView(R.id.tv_contract_people)
    TextView tvContractPeople;
    @BindView(R.id.tv_contract_people_text)
    TextView tvContractPeopleText;
    @BindView(R.id.tv_contract_money)
    TextView tvContractMoney;
    @BindView(R.id.tv_contract_money_text)
    TextView tvContractMoneyText;
    /**
     * Drawn as a square ring whose side is set in bindContract to the width of
     * tvReceiveProgressText, so it can only be sized after that label has been laid out.
     */
    @BindView(R.id.tv_receive_progress)
    ContractProgress tvReceiveProgress;
    @BindView(R.id.tv_receive_progress_text)
    TextView tvReceiveProgressText;
    @BindView(R.id.tv_receive_money)
    TextView tvReceiveMoney;
    @BindView(R.id.tv_receive_money_text)
    TextView tvReceiveMoneyText;
    @BindView(R.id.tv_no_receive_money)
    TextView tvNoReceiveMoney;
    @BindView(R.id.tv_no_receive_money_text)
    TextView tvNoReceiveMoneyText;
    @BindView(R.id.tv_invoice_progress)
    ContractProgress tvInvoiceProgress;
    @BindView(R.id.tv_invoice_progress_text)
    TextView tvInvoiceProgressText;
    @BindView(R.id.tv_invoice_money)
    TextView tvInvoiceMoney;
    @BindView(R.id.tv_invoice_money_text)
    TextView tvInvoiceMoneyText;
    @BindView(R.id.tv_no_invoice_money)
    TextView tvNoInvoiceMoney;
    @BindView(R.id.tv_no_invoice_money_text)
    TextView tvNoInvoiceMoneyText;
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Switches between the nine-patch card image (bindContract, expand) and the rounded white
     * shape (collapse), so its background shows the header's open or closed state.
     */
    @BindView(R.id.relative_up)
    RelativeLayout layoutUp;
    @BindView(R.id.layout_one)
    RelativeLayout layoutOne;
    @BindView(R.id.layout_two)
    RelativeLayout layoutTwo;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_submit)
    TextView bottomSubmit;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_revoke)
    TextView bottomRevoke;
    @BindView(R.id.bottom_urge)
    TextView bottomUrge;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    /**
     * The block that collapses. Its scaleY runs from 0 to 1 with the pivot at its top edge, and
     * its measured height becomes heightDown, the divisor for drag fractions.
     */
    @BindView(R.id.relative_down)
    RelativeLayout relativeDown;
    @BindView(R.id.dashboard)
    View dashboard;
    /**
     * view_bg1 and view_bg2 are the two stacked coloured backgrounds behind the header. Their
     * heights are recomputed in bindContract, collapse, expand and applyScrollFraction so the
     * colour follows the visible card.
     */
    @BindView(R.id.view_bg1)
    View view_bg1;
    @BindView(R.id.view_bg2)
    View view_bg2;
    @BindView(R.id.relative_bg1)
    RelativeLayout relative_bg1;
    @BindView(R.id.relative_bg2)
    RelativeLayout relative_bg2;
    /**
     * Its height is set to the sum of the two background heights, so the header's total space
     * tracks the open, closed or partly dragged state.
     */
    @BindView(R.id.relative_total)
    RelativeLayout relative_total;
    @BindView(R.id.bottom_receive_pay)
    TextView bottomReceivePay;
    @BindView(R.id.bottom_invoice)
    TextView bottomInvoice;
    @BindView(R.id.bottom_refund)
    TextView bottomRefund;
    @BindView(R.id.bottom_change)
    TextView bottomChange;
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;
    @BindView(R.id.linear_progress)
    LinearLayout linearProgress;
    @BindView(R.id.bottom_more)
    TextView bottomMore;

    /**
     * Created by initInfoFragment. dispatchTouchEvent asks it whether it is scrolled to the top.
     * setupFullTabs reuses it when it already exists, but setupSimpleTabs replaces it with a new
     * instance.
     */
    private ContractInfoFragment infoFragment;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Filled only by the getApproval response, and replaced each time that request succeeds.
     */
    private ApprovalModel approval;

    /**
     * Header block heights in pixels, measured once after the first full-layout pass. All four
     * being zero means nothing has been measured yet. collapse, expand and applyScrollFraction
     * size the backgrounds from them, and heightDown is the divisor for drag fractions.
     */
    int heightOne = 0;
    int heightTwo = 0;
    int heightUp = 0;
    int heightDown = 0;

    /**
     * Raw screen coordinates of the ACTION_DOWN that starts the current gesture. Later MOVE and UP
     * events compute their deltas from these.
     */
    float touchDownX = 0f;
    float touchDownY = 0f;

    /**
     * Read from the approval process's usingProcess in getApproval and passed on by openApproval.
     * It stays false when getApproval is never called, that is, for contracts that are not
     * newContract.
     */
    private boolean approvalComment;//是否允许审批评论

    private ContractModel contract;
    private String contractId;
    /**
     * Starts OPEN. Only collapse sets CLOSE and only expand sets OPEN, so applyScrollFraction's
     * partial drags leave the state unchanged until the finger lifts.
     */
    State state = State.OPEN;

    /**
     * Defaults to 1 from the intent (0 on a deep link) and is overwritten by
     * ContractUtils.getContractKind(contract.status) after every load. The value 1 selects the
     * single-tab compact header and turns off the drag gesture.
     */
    private int pageType = 0;
    // 2：收款合同，其它：付款合同
    private int contractKind = 0;

    /**
     * Set false only in onCreate when the launch pageType is 1, and returned by
     * shouldShowToolbarShadow. Later loads that change pageType do not update it.
     */
    private boolean swipeEnabled = true;

    /**
     * Three values handed to MoreContractPop when More is tapped. They start as zeros and change
     * only through setMoreArgs in the status 3 branches, so other statuses keep whatever was last
     * stored.
     */
    private int[] moreArgs = new int[3];

    // 1 for submit contract, 2 for detail contract
    protected int detailType = 1;
    /**
     * Set with submitAble from an OnContractProcessEvent. The Submit button checks both flags
     * before it sends any request.
     */
    private boolean noProcess = false;
    // 经办人权限
    private boolean submitAble = true;
    /**
     * Chosen by pickInvoiceType and passed to InvoiceCreateActivity. It stays null until the type
     * list has loaded and holds an entry whose first type equals contractKind.
     */
    ContractTypeModel invoiceType = null;
    private List<ContractTypeModel> invoiceTypes;
    /**
     * Built from the loadRecordType response and passed to RecordCreateActivity. It stays null
     * when the contract has no contractType or the request has not returned.
     */
    private ContractTypeModel specType;

    /**
     * Per-gesture flags. ignoreTouch is decided on ACTION_DOWN and passes the whole gesture to the
     * children. The two scroll flags lock the drag direction on the first decisive move.
     */
    private boolean ignoreTouch = false;
    private boolean horizontalScroll = false;
    private boolean verticalScroll = false;
    /**
     * Time of the last accepted bottom-button click. onclick ignores any button tap less than 1000
     * ms after it.
     */
    long lastClickTime = 0L;

    /**
     * Opens the screen in detail mode (_intent_detail_type 2). The id goes under CONTRACT_ID, the
     * contract argument under "type" (read back as contractKind) and contractPageType under
     * CONTRACT_PAGE_TYPE.
     */
    public static void startAction(Context context, String id, int contract, int contractPageType) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("type", contract);
        intent.putExtra("CONTRACT_PAGE_TYPE", contractPageType);

        intent.putExtra("_intent_detail_type", 2);
        context.startActivity(intent);
    }

    /**
     * Same extras as startAction, but with _intent_detail_type 1. That forces the single-tab
     * header and the Delete and Submit buttons whatever the page type.
     */
    public static void submitDetail(Context context, String id, int contract, int contractPageType) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("type", contract);
        intent.putExtra("CONTRACT_PAGE_TYPE", contractPageType);

        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    /**
     * ButterKnife must bind before any view is touched. initViews must set the adapter before
     * loadContract, because the load callback fills that adapter through refreshPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // isDeepLink also stores the deep-link id and detailType. When it returns true, the intent
        // extras below are skipped, so pageType and contractKind stay 0 until the first load.
        if (!isDeepLink()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 1);
            contractKind = getIntent().getIntExtra("type", 2);
            contractId = getIntent().getStringExtra("CONTRACT_ID");
            // A kind of 0 leaves the title and status bar unset here. bindContract sets them once
            // the server's type differs.
            if (contractKind != 0) {
                tvTitle.setText(getString(contractKind == 2 ? R.string.contract_receive : R.string.contract_payment));
                setStatusBarColor(contractKind == 2 ? R.color.project_green : R.color.color_FF9968);
            }
        }

        // The intent's page type decides swipeEnabled only once. A deep link has pageType 0 at
        // this point, so its shadow stays enabled.
        if (pageType == 1) {
            swipeEnabled = false;
        }
        initViews();
        applyStatusBarTheme();
        loadContract();
        loadInvoiceTypes();
        // The response goes to a plain WbgResponseCallback and is not read, so this call does not
        // hold back the page or anything on it.
        PelvaraRestClient.postRequest(String.format("api/project/contract/%s/%s/markNotice", 0, contractId)).setJsonBody("{}").enqueue(new WbgResponseCallback());
    }

    /**
     * Has a side effect: when is_deep_link_flag is set, it reads the id from the "id" extra rather
     * than CONTRACT_ID and forces detailType to 2.
     */
    private boolean isDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            contractId = getIntent().getStringExtra("id");
            detailType = 2;
        }
        return isDeepLink;
    }

    /**
     * Runs on every bind. The setup methods return early when the adapter already holds 1 or 4
     * pages, so repeated reloads of the same layout do not recreate fragments. The theme is
     * reapplied because contractKind may have just changed.
     */
    private void refreshPage() {
        fab.setBackgroundTintList(ContractUtils.getThemeColorStateList(getResources(), contractKind));
        // The same test as in bindContract and dispatchTouchEvent, so the compact header, the
        // single tab and the disabled gesture always go together.
        if (pageType == 1 || detailType == 1) {
            setupSimpleTabs();
        } else {
            setupFullTabs();
        }
        pagerAdapter.notifyDataSetChanged();
        applyStatusBarTheme();
    }

    /**
     * The pager starts empty and gets its pages in refreshPage after the first load. imgFinish
     * goes through goBack, like the back key.
     */
    private void initViews() {
        fab.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
            }
        });
        imgFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tab.setupWithViewPager(viewPager);
    }

    /**
     * Takes a colour resource id, not a colour value. On versions before Lollipop it changes
     * nothing. The translucent flag is cleared because setStatusBarColor has no effect while the
     * status bar is translucent.
     */
    public void setStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置Translucent状态
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(statusColor));
        }
    }

    /**
     * Called from the loadContract success after the contract is replaced. It returns at once
     * while the contract is still null.
     */
    private void bindContract() {
        if (contract == null) {
            return;
        }
        relative_total.setVisibility(View.VISIBLE);
        // The server's type overrides the kind from the intent. pickInvoiceType runs again because
        // its choice depends on contractKind, for example when an intent kind of 2 meets a server
        // type of 1.
        if (contractKind != contract.type) {
            contractKind = contract.type;
            tvTitle.setText(contractKind == 2 ? getString(R.string.contract_receive) : getString(R.string.contract_payment));
            setStatusBarColor(contractKind == 2 ? R.color.project_green : R.color.color_FF9968);
            pickInvoiceType();
        }
        // Must follow the kind update so the tabs, tab labels and theme colours use the server
        // kind. setupFullTabs also reads contract.name, which is safe only after the null check
        // above.
        refreshPage();
        contractName.setText(contract.name);
        contractNumber.setText(contract.number);

        String contractRoot = contractKind == 2 ? getString(R.string.contract_receive) : getString(R.string.contract_payment);
        // A contract with no contractType gets a fixed default label after the kind name.
        contractType.setText(contractRoot + " | " + (contract.contractType == null ? "默认合同" : contract.contractType.getName()));
        // Colours are reset to dark on every bind. The compact branch turns them white, and
        // without this reset a later full-layout bind would keep white text on the card.
        contractName.setTextColor(getResources().getColor(R.color.color_333333));
        contractNumber.setTextColor(getResources().getColor(R.color.color_999999));
        contractType.setTextColor(getResources().getColor(R.color.color_999999));
        approvaledTxt.setTextColor(getResources().getColor(R.color.color_333333));


        // Compact header for page type 1 or draft mode: the dashboard and the down block are
        // hidden, and one coloured background covers both upper blocks.
        if (pageType == 1 || detailType == 1) {
            layoutTwo.setBackground(null);
            layoutUp.setBackground(null);
            contractName.setTextColor(getResources().getColor(R.color.color_white));
            contractNumber.setTextColor(getResources().getColor(R.color.color_white));
            contractType.setTextColor(getResources().getColor(R.color.color_white));
            approvaledTxt.setTextColor(getResources().getColor(R.color.color_white));
            dashboard.setVisibility(View.GONE);
            relativeDown.setVisibility(View.GONE);
            // Posted so the heights are read after the hidden views have left the layout. These
            // heights are local and are not stored in heightOne and the other height fields.
            layoutUp.post(new Runnable() {
                @Override
                public void run() {
                    int h1 = layoutOne.getHeight();
                    int h2 = layoutTwo.getHeight();

                    ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
                    totalParams.height = h1 + h2;
                    relative_total.setLayoutParams(totalParams);


                    ViewGroup.LayoutParams vP = view_bg1.getLayoutParams();
                    vP.height = h1 + h2;
                    view_bg1.setLayoutParams(vP);
                    view_bg1.setBackgroundResource(contractKind == 2 ? R.drawable.contract_head_ff9968 : R.drawable.contract_head_1ab394);

                    view_bg2.setVisibility(View.GONE);

                    ViewGroup.LayoutParams pP = relative_bg1.getLayoutParams();
                    pP.height = vP.height;
                    relative_bg1.setLayoutParams(pP);

                    layoutTwo.setBackground(null);
                }
            });
            //先要隐藏了 relativeDown ,才能获取到layoutUp的高度 , 要把relativeDown 的高度加到 layoutUp里面去
        } else {
            // Full header. principalByIdInfo, payReceive and invoice must all be present on the
            // contract here.
            tvProject.setText(contract.projectName);
            tvContractPeople.setText(contract.principalByIdInfo.fullname);
            tvContractMoney.setText(StringUtils.formatAmount(contract.amount));

            // Integer percent, truncated. Received "3333" and amount "10000" give 0.3333 × 100, so
            // 33. Both strings must parse as numbers. An amount of 0 gives an infinite or NaN
            // quotient, which the int cast turns into Integer.MAX_VALUE or 0.
            final int receiveProgress = (int) (Double.parseDouble(contract.payReceive.received) / Double.parseDouble(contract.amount) * 100);
            final int invoiceProgress = (int) (Double.parseDouble(contract.invoice.received) / Double.parseDouble(contract.amount) * 100);

            tvReceiveMoney.setText(StringUtils.formatAmount(contract.payReceive.received));
            tvNoReceiveMoney.setText(StringUtils.formatAmount(contract.payReceive.receivables));
            tvInvoiceMoney.setText(StringUtils.formatAmount(contract.invoice.received));
            tvNoInvoiceMoney.setText(StringUtils.formatAmount(contract.invoice.receivables));

            // Kind 2 gets one set of progress and amount captions, and every other kind gets the
            // other set. The same two widgets serve both directions of payment.
            if (contractKind == 2) {
                tvReceiveProgressText.setText("收款完成度");
                tvInvoiceProgressText.setText("开票完成度");
                tvReceiveMoneyText.setText("已收款");
                tvNoReceiveMoneyText.setText("待收款");
                tvInvoiceMoneyText.setText("已开票");
                tvNoInvoiceMoneyText.setText("待开票");
            } else {
                tvReceiveProgressText.setText("付款完成度");
                tvInvoiceProgressText.setText("收票完成度");
                tvReceiveMoneyText.setText("已付款");
                tvNoReceiveMoneyText.setText("待付款");
                tvInvoiceMoneyText.setText("已收票");
                tvNoInvoiceMoneyText.setText("待收票");
            }
            // The nine-patch chunk gives the stretch regions, and the empty Rect gives zero
            // padding. expand rebuilds the same drawable after collapse has swapped in the rounded
            // shape.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_card_up);
            NinePatchDrawable bg = new NinePatchDrawable(getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), null);
            layoutUp.setBackground(bg);

            // The dashboard is made visible before the post so that relativeDown has a real height
            // when the Runnable measures it.
            dashboard.setVisibility(View.VISIBLE);
            relativeDown.setVisibility(View.VISIBLE);
            // Runs after the next layout pass, so getHeight returns measured sizes rather than 0.
            relativeDown.post(new Runnable() {
                @Override
                public void run() {
                    // Measured only while all four heights are still zero. Once any is set, later
                    // reloads keep the first values, and collapse and expand stay consistent with
                    // them.
                    if (heightOne == 0 && heightTwo == 0 && heightUp == 0 && heightDown == 0) {
                        heightOne = layoutOne.getHeight();
                        heightTwo = layoutTwo.getHeight();
                        heightUp = layoutUp.getHeight();
                        heightDown = relativeDown.getHeight();
                        // A non-zero dashboard measurement is cached in this activity's private
                        // preferences, to serve as a fallback on a later visit when the
                        // measurement comes back as 0.
                        if (heightDown != 0) {
                            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor e = sharedPreferences.edit();
                            e.putInt("heightDown" , heightDown);
                            e.putInt("heightTwo" , heightTwo);
                            e.apply();
                        }
                    }
                    // Fallback when the dashboard measured 0: cached heights are used. With no
                    // cached heightTwo, it is estimated, for example heightUp 300 and heightDown 0
                    // give 300 plus the wh_10 dimension.
                    if (heightDown == 0) {
                        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                        heightDown = sharedPreferences.getInt("heightDown" , 0);
                        heightTwo = sharedPreferences.getInt("heightTwo" , 0);

                        if(heightTwo == 0){
                            heightTwo = heightUp + heightDown + getResources().getDimensionPixelOffset(R.dimen.wh_10);
                        }
                    }

                    // view_bg1 covers layoutOne plus half of layoutTwo, and view_bg2 covers the
                    // other half plus wh_30. With heightOne 200 and heightTwo 600, view_bg1 is 500
                    // and view_bg2 is 300 + wh_30.
                    ViewGroup.LayoutParams vP = view_bg1.getLayoutParams();
                    vP.height = heightOne + heightTwo / 2;
                    view_bg1.setLayoutParams(vP);

                    view_bg1.setBackgroundResource(contractKind == 2 ? R.drawable.contract_head_ff9968 : R.drawable.contract_head_1ab394);

                    view_bg2.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams vP2 = view_bg2.getLayoutParams();
                    vP2.height = heightTwo / 2 + getResources().getDimensionPixelOffset(R.dimen.wh_30);
                    view_bg2.setLayoutParams(vP2);

                    ViewGroup.LayoutParams pP = relative_bg1.getLayoutParams();
                    pP.height = vP.height + vP2.height;
                    relative_bg1.setLayoutParams(pP);

                    // The second background spans both blocks plus wh_20. With heightOne 200 and
                    // heightTwo 600 that is 800 + wh_20.
                    ViewGroup.LayoutParams pP2 = relative_bg2.getLayoutParams();
                    pP2.height = heightOne + heightTwo + getResources().getDimensionPixelOffset(R.dimen.wh_20);
                    relative_bg2.setLayoutParams(pP2);

                    ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
                    totalParams.height = vP.height + vP2.height;
                    relative_total.setLayoutParams(totalParams);

                    // The rings are square, with a side equal to the width of their caption label.
                    // That width is only known after layout, which is why this sizing happens
                    // inside the post.
                    int measuredWidth = tvReceiveProgressText.getWidth();
                    tvReceiveProgress.setLayoutWH(measuredWidth);
                    tvReceiveProgress.setProgress(receiveProgress);
                    tvReceiveProgress.setCircleOutColor(getResources().getColor(R.color.project_green));
                    ViewGroup.LayoutParams layoutParams = tvReceiveProgress.getLayoutParams();
                    layoutParams.height = measuredWidth;
                    layoutParams.width = measuredWidth;
                    tvReceiveProgress.setLayoutParams(layoutParams);
                    tvReceiveProgress.invalidate();

                    int measuredWidth2 = tvInvoiceProgressText.getWidth();
                    tvInvoiceProgress.setLayoutWH(measuredWidth2);
                    tvInvoiceProgress.setProgress(invoiceProgress);
                    tvInvoiceProgress.setCircleOutColor(getResources().getColor(R.color.color_FFAE43));
                    ViewGroup.LayoutParams layoutParams1 = tvInvoiceProgress.getLayoutParams();
                    layoutParams1.height = measuredWidth2;
                    layoutParams1.width = measuredWidth2;
                    tvInvoiceProgress.setLayoutParams(layoutParams1);
                    tvInvoiceProgress.postInvalidate();
                }
            });
        }

        // The status icon and text come from ContractUtils for both header layouts and are shown
        // only after a contract has loaded.
        statusImg.setVisibility(View.VISIBLE);
        approvaledTxt.setVisibility(View.VISIBLE);
        findViewById(R.id.line11).setVisibility(View.VISIBLE);

        statusImg.setImageResource(ContractUtils.getStatusIcon(contract.status));
        approvaledTxt.setText(ContractUtils.getStatusText(contract.status));

        updateBottomButtons();

        // The loaded contract is broadcast so other subscribers, such as the tab fragments, can
        // read it. flag carries the detail mode and label marks this screen as the sender.
        OnContractEvent event = OnContractEvent.ofModel(contract);
        event.flag = detailType;
        event.label = "ContractDetail";
        EventBus.getDefault().post(event);
        // This is skipped when contract.contractType is null, because its id is part of the request
        // path.
        loadRecordType();
    }

    /**
     * Works at activity level, before any child sees the event. Only the full four-tab layout gets
     * the collapse gesture; the compact layout passes every event straight through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pageType != 1 && detailType != 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A page that can still scroll up keeps the whole gesture for itself. If the
                    // current page is neither fragment type, ignoreTouch keeps its value from the
                    // previous gesture.
                    Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof ContractInfoFragment) {
                        if (!infoFragment.isScrolledToTop()) {
                            ignoreTouch = true;
                        } else {
                            ignoreTouch = false;
                        }
                    } else if (fragment instanceof ContractBaseListFragment) {//其它任何一项的时候，展开收缩不允许
                        if (((ContractBaseListFragment) fragment).canScrollUp()) {
                            ignoreTouch = true;
                        } else {
                            ignoreTouch = false;
                        }
                    }
                    // ignoreTouch is checked again on MOVE and UP, so a gesture that began inside
                    // scrolled content never collapses or expands the header.
                    if (ignoreTouch) {
                        return super.dispatchTouchEvent(ev);
                    }
                    touchDownX = ev.getRawX();
                    touchDownY = ev.getRawY();
                    verticalScroll = false;
                    horizontalScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (ignoreTouch) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // On release, an upward vertical drag of more than 1 pixel collapses an open
                    // header and a downward one expands a closed one. Returning true keeps the UP
                    // from reaching the children.
                    float deltaY = touchDownY - ev.getRawY();
                    if (verticalScroll && deltaY > 1 && state == State.OPEN) {
                        return collapse(0);
                    } else if (verticalScroll && deltaY < -1 && state == State.CLOSE) {
                        return expand(1);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ignoreTouch) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // The direction is locked on the first move where the horizontal and vertical
                    // distances differ. Equal distances leave it undecided until a later move.
                    float deltaX = touchDownX - ev.getRawX();
                    deltaY = touchDownY - ev.getRawY();

                    if (!verticalScroll && !horizontalScroll) {
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            horizontalScroll = true;
                        } else if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            verticalScroll = true;
                        }
                    }
                    // Upward drag from OPEN: heightDown 400 and 100 px up give 1 − 100/400 = 0.75.
                    // Downward drag from CLOSE: 100 px down gives 0.25. Returning true takes the
                    // move from the children, so the page does not scroll meanwhile.
                    if (verticalScroll && deltaY > 1 && isOpen()) {
                        return applyScrollFraction(1.0f - (1.0f * deltaY) / heightDown);
                    } else if (verticalScroll && deltaY < -1 && isClose()) {
                        return applyScrollFraction((-1.0f * deltaY) / heightDown);
                    }
                    break;
            }
            // Horizontal drags and small vertical ones continue to the children, so the ViewPager
            // still swipes between tabs.
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Called with 0, which squashes relativeDown to nothing around its top edge. Returns true so
     * dispatchTouchEvent can use it as the consumed result.
     */
    private boolean collapse(int v) {
        state = State.CLOSE;

        relativeDown.setScaleY(v);
        relativeDown.setPivotY(0);
        dashboard.setVisibility(View.GONE);
        view_bg2.setVisibility(View.GONE);

        ViewGroup.LayoutParams bg1Params = view_bg1.getLayoutParams();
        // In the closed state one background covers layoutOne and layoutUp plus wh_20, and the
        // second background is hidden.
        bg1Params.height = heightOne + heightUp + getResources().getDimensionPixelOffset(R.dimen.wh_20);
        view_bg1.setLayoutParams(bg1Params);

        ViewGroup.LayoutParams p = relative_total.getLayoutParams();
        p.height = bg1Params.height;
        relative_total.setLayoutParams(p);

        ViewGroup.LayoutParams pP = relative_bg1.getLayoutParams();
        pP.height = bg1Params.height;
        relative_bg1.setLayoutParams(pP);

        // The rounded shape replaces the nine-patch card while the header is closed.
        layoutUp.setBackgroundResource(R.drawable.shape_white_radius_8);


        return true;
    }

    /**
     * Called with 1. It uses the same height formulas as bindContract's full branch, so the
     * reopened header matches the first layout.
     */
    private boolean expand(int v) {
        state = State.OPEN;

        relativeDown.setScaleY(v);
        relativeDown.setPivotY(0);

        ViewGroup.LayoutParams bg1Params = view_bg1.getLayoutParams();
        // heightTwo is split in half as in bindContract. With heightOne 200 and heightTwo 600 this
        // gives 500 again.
        bg1Params.height = heightOne + heightTwo / 2;
        view_bg1.setLayoutParams(bg1Params);

        dashboard.setVisibility(View.VISIBLE);

        view_bg2.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams vP2 = view_bg2.getLayoutParams();
        vP2.height = heightTwo / 2 + getResources().getDimensionPixelOffset(R.dimen.wh_30);
        view_bg2.setLayoutParams(vP2);

        ViewGroup.LayoutParams pP = relative_bg1.getLayoutParams();
        pP.height = bg1Params.height + vP2.height;
        relative_bg1.setLayoutParams(pP);

        ViewGroup.LayoutParams pP2 = relative_bg2.getLayoutParams();
        pP2.height = heightOne + heightTwo + getResources().getDimensionPixelOffset(R.dimen.wh_20);
        relative_bg2.setLayoutParams(pP2);

        ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
        totalParams.height = bg1Params.height + vP2.height;
        relative_total.setLayoutParams(totalParams);

        // The card image is decoded again on every expand rather than kept from bindContract.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_card_up);
        NinePatchDrawable bg = new NinePatchDrawable(getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), null);
        layoutUp.setBackground(bg);

        return true;
    }

    /**
     * Clamps the fraction to [0, 1] and sets intermediate heights while the finger moves. state is
     * left as it is, and the dashboard keeps whatever visibility collapse or expand gave it.
     */
    private boolean applyScrollFraction(float fraction) {
        if (fraction >= 1.0f) {
            fraction = 1.0f;
        } else if (fraction <= 0.0f) {
            fraction = 0.0f;
        }
        relativeDown.setScaleY(fraction);
        relativeDown.setPivotY(0);

        ViewGroup.LayoutParams bg1Params = view_bg1.getLayoutParams();
        // heightDown / 2 is integer division before the float multiply. heightOne 200, heightUp
        // 300, heightDown 401 and fraction 0.5 give 200 + 300 + 200 × 0.5 = 600.
        bg1Params.height = (int) (heightOne + heightUp + heightDown / 2 * fraction);
        view_bg1.setLayoutParams(bg1Params);

        view_bg2.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams vP2 = view_bg2.getLayoutParams();
        // The second background grows with the fraction from half of heightUp, plus a share of
        // wh_10 scaled by the same fraction.
        vP2.height = (int) (heightUp / 2 + heightDown / 2 * fraction + (getResources().getDimensionPixelOffset(R.dimen.wh_10)) * fraction);
        view_bg2.setLayoutParams(vP2);

        ViewGroup.LayoutParams pP = relative_bg1.getLayoutParams();
        pP.height = bg1Params.height + vP2.height;
        relative_bg1.setLayoutParams(pP);

        ViewGroup.LayoutParams pP2 = relative_bg2.getLayoutParams();
        // At fraction 0 this is heightOne + heightUp. At fraction 1 it adds the full heightDown
        // and wh_20.
        pP2.height = (int) (heightOne + heightUp + heightDown * fraction + (getResources().getDimensionPixelOffset(R.dimen.wh_20)) * fraction);
        relative_bg2.setLayoutParams(pP2);

        ViewGroup.LayoutParams totalParams = relative_total.getLayoutParams();
        totalParams.height = bg1Params.height + vP2.height;
        relative_total.setLayoutParams(totalParams);

        return true;
    }

    public boolean isOpen() {
        return this.state == State.OPEN;
    }

    public boolean isClose() {
        return this.state == State.CLOSE;
    }

    /**
     * Every call starts from all buttons hidden and then reveals a set chosen by status. Status 8
     * is tested before detailType, so it shows only Submit even in the draft view. Statuses 3 and
     * 4 read contract.contractType; a contract with no type has no type admin.
     */
    private void updateBottomButtons() {
        // Resets every button and the bar first, so buttons from a previous status do not stay
        // after a reload.
        hideAllBottomButtons();
        // The bar is shown by default. Branches that should show nothing hide it again, and the
        // newContract path may leave it visible but empty until getApproval responds.
        setBottomVisible(View.VISIBLE);
        // Status 8 is tested first, so only Submit is offered, whatever detailType is.
        if (contract.status == 8) {
            bottomSubmit.setVisibility(View.VISIBLE);
        } else if (detailType == 1) {//详情，编辑草稿
            bottomDelete.setVisibility(View.VISIBLE);
            bottomSubmit.setVisibility(View.VISIBLE);
        } else if (contract.status == 1 || contract.status == 5) {
            // Statuses 1 and 5 offer Edit and Delete only to the principal. Everyone else gets no
            // bar.
            if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById))) {
                bottomEdit.setVisibility(View.VISIBLE);
                bottomDelete.setVisibility(View.VISIBLE);
            } else {
                setBottomVisible(View.GONE);
            }
        } else if (contract.status == 2) {
            // For a newContract the buttons wait on the asynchronous process lookup in
            // getApproval. The older flow decides at once from the permission flags.
            if (contract.newContract) {
                getApproval();
            } else {
                // Approve and Reject need the flag checked by hasFlagThree, and Revoke needs the
                // flag checked by hasFlagTwo. A principal or updater without either flag sees an
                // empty bar.
                if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById)) || Account.getInstance().isCurrentUserId(String.valueOf(contract.updatedById)) || ContractUtils.hasFlagThree(contract.permission)) {
                    if (ContractUtils.hasFlagThree(contract.permission)) {
                        setBottomVisible(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    }
                    if (ContractUtils.hasFlagTwo(contract.permission)) {
                        setBottomVisible(View.VISIBLE);
                        bottomRevoke.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (contract.status == 3) {//执行中
            // The type admin is tested before the principal. A contract without contractType skips
            // straight to the principal check.
            if (contract.contractType != null && Account.getInstance().isCurrentUserId(contract.contractType.getTypeAdmin())) {
                //合同类型 admin：申请收款，申请开票，申请修改
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomReceivePay.setVisibility(View.VISIBLE);
                bottomInvoice.setVisibility(View.VISIBLE);
                if (contractKind == 2) {
                    //显示申请收款
                    bottomReceivePay.setText("申请收款");
                    bottomInvoice.setText("申请开票");
                    // An empty received string leaves More hidden and moreArgs unchanged.
                    // Otherwise the stored arguments depend on whether anything has been received
                    // yet.
                    if (!TextUtils.isEmpty(contract.payReceive.received)) {
                        if (Double.parseDouble(contract.payReceive.received) > 0) {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMoreArgs(0, 0, 0);
                        } else {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMoreArgs(0, 8, 0);
                        }
                    }
                } else {
                    //显示申请付款
                    bottomReceivePay.setText("申请付款");
                    bottomInvoice.setText("申请收票");
                    bottomMore.setVisibility(View.VISIBLE);
                    setMoreArgs(0, 8, 0);
                }
            } else if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById))) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomReceivePay.setVisibility(View.VISIBLE);
                bottomInvoice.setVisibility(View.VISIBLE);
                if (contractKind == 2) {
                    //显示申请收款
                    bottomReceivePay.setText("申请收款");
                    bottomInvoice.setText("申请开票");
                    if (!TextUtils.isEmpty(contract.payReceive.received)) {
                        if (Double.parseDouble(contract.payReceive.received) > 0) {
                            bottomMore.setVisibility(View.VISIBLE);
                            setMoreArgs(0, 0, 8);
                        } else {
                            bottomChange.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //显示申请付款
                    bottomReceivePay.setText("申请付款");
                    bottomInvoice.setText("申请收票");
                    bottomChange.setVisibility(View.VISIBLE);
                }
            } else {
                // Other users start with no bar. checkChangePermission may then reveal only the
                // Change button.
                setBottomVisible(View.GONE);
                checkChangePermission();
            }
        } else if (contract.status == 4) {
            // Status 4: the type admin can also abolish, the principal can request edits and
            // changes, and others depend on checkChangePermission.
            if (contract.contractType != null && Account.getInstance().isCurrentUserId(contract.contractType.getTypeAdmin())) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomAbolish.setText("作废合同");
                bottomAbolish.setVisibility(View.VISIBLE);
                bottomChange.setVisibility(View.VISIBLE);
            } else if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById))) {
                bottomEdit.setText("申请修改");
                bottomEdit.setVisibility(View.VISIBLE);
                bottomChange.setVisibility(View.VISIBLE);
            } else {
                setBottomVisible(View.GONE);
                checkChangePermission();
            }
        } else {
            // Any other status ends with everything hidden. hideAllBottomButtons already did this
            // at the start, so this call repeats the same state.
            hideAllBottomButtons();
        }
    }

    /**
     * Copies exactly the first three values, so every caller must pass at least three.
     */
    private void setMoreArgs(int... v) {
        moreArgs[0] = v[0];
        moreArgs[1] = v[1];
        moreArgs[2] = v[2];
    }

    /**
     * Fetches the contract's custom process and adds Approve/Reject or Revoke on top of the
     * buttons that updateBottomButtons already reset. Nothing is added when the response carries
     * no data.
     */
    public void getApproval() {
        String url = "api/custom_process/get_process/" + contract.id;
        PelvaraRestClient.getRequest(url).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approval = response.data;
                if (approval == null) {
                    return;
                }
                if (approval != null && approval.getUsingProcess() != null) {
                    approvalComment = approval.getUsingProcess().isApprovalComment();
                }
                // isApproval becomes true when the current user matches any one approver. Once
                // set, no later approver clears it.
                List<ApprovalPeopleModel> peoples = approval.getApprover();
                Map<String, List<String>> mrContent = approval.getMrMap();
                boolean isApproval = false;
                if (peoples != null) {
                    for (int i = 0; i < peoples.size(); i++) {
                        ApprovalPeopleModel people = peoples.get(i);
                        // Approvers of type 6 and 15 are matched through mrMap keyed by the
                        // approver id. Every type only ever sets the flag to true.
                        if (people.getType() == 6 || people.getType() == 15) {
                            // Approver types 6 and 15 are looked up in mrMap by the approver's id,
                            // and the resulting list is checked against the current user.
                            List<String> list = mrContent.get(people.getId());
                            if (Account.getInstance().isCurrentUserId(list))
                                isApproval = true;
                        } else {
                            if (Account.getInstance().isApprovalUserId(people.getAssigneeInfo().id))
                                isApproval = true;
                        }

                    }
                }

                // Approve and Reject go to matched approvers. Revoke goes to the updater when
                // principal and updater differ, and otherwise to the principal.
                if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById)) || Account.getInstance().isCurrentUserId(String.valueOf(contract.updatedById)) || isApproval) {
                    if (isApproval) {
                        setBottomVisible(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    }
                    if (contract.principalById != contract.updatedById) {
                        if (Account.getInstance().isCurrentUserId(String.valueOf(contract.updatedById))) {
                            setBottomVisible(View.VISIBLE);
                            bottomRevoke.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (Account.getInstance().isCurrentUserId(String.valueOf(contract.principalById))) {
                            setBottomVisible(View.VISIBLE);
                            bottomRevoke.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });
    }

    /**
     * Runs only after the bar was hidden for a user without a role. Success shows the Change
     * button while the bar is still hidden. An error keeps the bar hidden.
     */
    private void checkChangePermission() {
        String url = "api/project/contract/permit/modify/" + contractId;
        PelvaraRestClient.getRequest(url).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                if (layoutBottom.getVisibility() == View.GONE) {
                    setBottomVisible(View.VISIBLE);
                    bottomChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                setBottomVisible(View.GONE);
            }
        });
    }

    /**
     * 隐藏所有底部按钮
     */
    private void hideAllBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomSubmit.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRevoke.setVisibility(View.GONE);
        bottomUrge.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        bottomReceivePay.setVisibility(View.GONE);
        bottomInvoice.setVisibility(View.GONE);
        bottomRefund.setVisibility(View.GONE);
        bottomChange.setVisibility(View.GONE);
        bottomMore.setVisibility(View.GONE);
        setBottomVisible(View.GONE);
    }

    private void setBottomVisible(int visible) {
        commentLayoutLine.setVisibility(visible);
        layoutBottom.setVisibility(visible);
    }

    /**
     * One handler for all bottom buttons, including the ones MoreContractPop can also trigger,
     * such as abolish and change.
     */
    @OnClick({R.id.bottom_delete, R.id.bottom_submit, R.id.bottom_edit, R.id.bottom_revoke, R.id.bottom_urge, R.id.bottom_reject, R.id.bottom_approval, R.id.bottom_receive_pay, R.id.bottom_invoice, R.id.bottom_refund, R.id.bottom_more, R.id.bottom_change, R.id.bottom_abolish})
    public void onclick(View view) {
        // Debounce shared by all buttons: a tap at 5000 ms is accepted, and any tap at 5800 ms is
        // dropped.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.bottom_delete:
                new MaterialDialog.Builder(this).content("确认删除?").positiveText(getString(R.string.delete)).negativeText(getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteContract();
                    }
                }).build().show();
                break;
            case R.id.bottom_submit:
                // noProcess and submitAble come from OnContractProcessEvent. Until such an event
                // arrives they stay false and true, so submission is allowed.
                if (noProcess) {
                    showToast("无审批流程，请联系管理员！");
                } else if (!submitAble){
                    showToast("经办人已被停用／删除，不能发起审批，请联系管理员后台配置流程");
                } else {
                    showDialog();
                    String url;
                    // The endpoint depends on whether the contract uses the newer approval flow.
                    // The contract id is appended to either path.
                    if (contract.newContract) {
                        url = "api/project/contract/highApproval/submit/";
                    } else {
                        url = "api/project/contract/submit/";
                    }
                    PelvaraRestClient.postRequest(url + contractId)
                            .setTag(this)
                            .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                                @Override
                                public void onSuccess(WbgResponse<ContractModel> response) {
                                    dismissDialog();
                                    showToast("创建成功");
                                    EventBus.getDefault().post(OnContractEvent.ofSubmit(null));
                                    EventBus.getDefault().post(new OnFinishContractCreatEvent());
                                    // For a status 8 contract, the screen is reopened in detail
                                    // mode with a page type derived from the returned status
                                    // before this one finishes. response.data must be present for
                                    // this.
                                    if (contract.status == 8) {
                                        ContractDetailActivity.startAction(ContractDetailActivity.this, contract.id, contract.type, ContractUtils.getContractKind(response.data.status));
                                    }
                                    finish();
                                }

                                @Override
                                public void onFinish() {
                                    dismissDialog();
                                }
                            });
                }
                break;
            case R.id.bottom_edit:
                // Passes the current kind and contractType so the edit screen opens with the same
                // type.
                ContractCreateActivity.editContractDetail(this, contractKind, contractId, contract.contractType);
                break;
            case R.id.bottom_revoke:
                revokeContract();
                break;
            case R.id.bottom_reject:
                openApproval(false);
                break;
            case R.id.bottom_approval:
                openApproval(true);
                break;
            case R.id.bottom_receive_pay:
                // specType may still be null here if loadRecordType has not returned or the
                // contract has no type.
                RecordCreateActivity.startAction(this, contractKind, contract, specType, true);
                break;
            case R.id.bottom_invoice:
                InvoiceCreateActivity.startAction(this, contractKind, contract, invoiceType, true);
                break;
            case R.id.bottom_more:
                showMorePop();
                break;
            case R.id.bottom_refund:
                ContractApplyRefundActivity.start(this, contractId);
                break;
            case R.id.bottom_abolish:
                abolishContract();
                break;
            case R.id.bottom_change:
                requestChange();
                break;
        }
    }

    // 获取专项类型
    private void loadRecordType() {
        // The type id is part of the request path, so a contract without a type makes no request
        // and specType stays null.
        if (contract.contractType == null) {
            return;
        }
        // The kind and the contract type id select the record type. The response's id and name are
        // wrapped in a ContractTypeModel for the record screen.
        PelvaraRestClient.getRequest("api/project/spec/type/payAndReceive/" + contractKind + "/" + contract.contractType.getId())
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<RecordTypeModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordTypeModel> response) {
                specType = new ContractTypeModel(response.data.getSpecTypeId(), response.data.getSpecTypeName());
            }
        });
    }

    /**
     * newContract contracts go to ContractApprovalActivity, and others to ContractEditActivity
     * with the same id, agree and approvalComment values.
     */
    private void openApproval(boolean agree) {
        if (contract.newContract) {
            ContractApprovalActivity.startAction(this, contract.id, 1, agree, approvalComment);
        } else {
            ContractEditActivity.startAction(this, contract.id, 1, agree, contract.newContract, approvalComment);
        }
    }

    /**
     * Asks the server whether a change is permitted and passes the Boolean to openPrincipalSelect.
     * Only error code 10054 shows its message. Other errors are silent.
     */
    private void requestChange() {
        String url = "api/project/contract/permit/modify/" + contractId;
        PelvaraRestClient.getRequest(url).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                openPrincipalSelect(response.data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if (errorCode.equals("10054")) {
                    showToast(errorMsg);
                }
            }
        });

    }

    /**
     * A false permit shows a message and stops. Otherwise a single-user contact picker chooses the
     * new principal.
     */
    private void openPrincipalSelect(boolean isAllow) {
        if (!isAllow) {
            showToast("该合同下有未完成款、票申请，请完成后再操作变更");
            return;
        }
        ContactBookActivity.runActivity(ContractDetailActivity.this, ContactBookParam.buildSingleUserSelectParam("选择负责人", new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selected, int type) {
                // Only the first selected id is sent. An empty or null selection sends nothing,
                // and the picker still closes because onSelect returns true.
                if (selected != null && selected.size() > 0) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", contractId);
                    jsonObject.addProperty("principalId", selected.get(0));
                    PelvaraRestClient.putRequest("api/project/contract/modify/principal")
                            .setTag(this).setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onSuccess(WbgResponse<Void> response) {
                            // Only status "0" counts as success. The back event is posted before
                            // this detail screen finishes.
                            if (response.status.equals("0")) {
                                showToast("修改成功");
                                EventBus.getDefault().post(OnContractEvent.ofBack());
                                //退出当前的合同详情
                                ContractDetailActivity.this.finish();
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            if (errorCode.equals("10054")) {
                                showToast(errorMsg);
                            }
                        }
                    });
                }
                return true;
            }
        }));
    }

    /**
     * Also fires after this activity's own Submit succeeds, since that path posts the same event
     * before calling finish.
     */
    public void onEvent(OnFinishContractCreatEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Opens the More popup with the moreArgs stored by updateBottomButtons, placed so its bottom
     * edge sits at the top of the More button.
     */
    private void showMorePop() {
        int[] location = new int[2];
        bottomMore.getLocationOnScreen(location);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Passes the distance from the button's left edge to the right screen edge. With a 1080 px
        // screen and the button at x 900 this is 180.
        MoreContractPop pop = new MoreContractPop(this, width - location[0], moreArgs);
        pop.setAbolishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abolishContract();
            }
        });
        pop.setRefundListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractApplyRefundActivity.start(ContractDetailActivity.this, contractId);
            }
        });
        pop.setChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChange();
            }
        });
        // The window is dimmed to 0.4 before showing, and this listener restores full opacity
        // however the popup closes.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        setWindowAlpha(0.4f);
        int h = pop.getContentHeight();
        // Subtracting the popup's content height from the button's y places the popup directly
        // above the button.
        pop.showAtLocation(bottomMore, Gravity.NO_GRAVITY, location[0], location[1] - h);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Does nothing before the contract has loaded. Otherwise it opens the disuse screen with the
     * fixed code 5, images allowed and the abolish title and hint.
     */
    private void abolishContract() {
        if (contract == null) {
            return;
        }
        boolean addImages = true;
        ContractEditActivity.disusedContract(this, contract.id, 5, addImages, contract.newContract, "作废合同", "请输入作废原因");
    }

    /**
     * Reached only from the confirm dialog. On success the delete event carries the contract id
     * before the screen finishes. The loading dialog is dismissed in onFinish on success and on
     * error.
     */
    private void deleteContract() {
        showDialog();
        ContractsNetController.deleteContract(contract.id, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object data) {
                Toast.makeText(ContractDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(OnContractEvent.ofDelete(contract.id));
                ContractDetailActivity.this.finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                ContractDetailActivity.this.dismissDialog();
            }
        });
    }

    /**
     * On success this only posts an event. The page does not reload here, and the endpoint depends
     * on newContract.
     */
    private void revokeContract() {
        showDialog();
        ContractsNetController.retractContract(contract.newContract, contract.id, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel model) {
                showToast("操作成功");
                EventBus.getDefault().post(OnContractEvent.ofTitle(contract.id));
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Reflects only the page type from the launch intent, because swipeEnabled is not updated
     * after loads.
     */
    @Override
    protected boolean shouldShowToolbarShadow() {
        return swipeEnabled;
    }

    /**
     * A pager that already holds one page is left as it is. Otherwise it is cleared, the tab strip
     * is hidden and a new info fragment becomes the single page.
     */
    private void setupSimpleTabs() {
        if (pagerAdapter.getCount() == 1) return;

        pagerAdapter.clear();
        findViewById(R.id.tab).setVisibility(View.GONE);


        initInfoFragment();
        pagerAdapter.addFragment(getString(R.string.contract_base_info), infoFragment);
    }

    /**
     * A pager that already holds four pages is left as it is. Switching from the compact layout
     * rebuilds all four pages but keeps the existing info fragment.
     */
    private void setupFullTabs() {
        if (pagerAdapter.getCount() == 4) return;

        pagerAdapter.clear();
        findViewById(R.id.tab).setVisibility(View.VISIBLE);

        if (infoFragment == null) {
            initInfoFragment();
        }

        pagerAdapter.addFragment(getString(R.string.contract_base_info), infoFragment);

        // The same Bundle instance goes to all three list fragments. The display-tab-bar key is
        // added after the terms fragment has already received it.
        Bundle bundle = new Bundle();

        bundle.putString("CONTRACT_ID", contractId);
        bundle.putString("name", contract.name);
        bundle.putInt("type", contractKind);
        bundle.putInt("CONTRACT_PAGE_TYPE", pageType);
        ContractTermsListFragment termsListFragment = new ContractTermsListFragment();
        bundle.putString("type_entrance", "ContractDetail");
        termsListFragment.setArguments(bundle);
        pagerAdapter.addFragment(getString(R.string.contract_terms), termsListFragment);

        bundle.putBoolean("contract_display_tab_bar", false);
        ContractRecordListFragment recordListFragment = new ContractRecordListFragment();
        recordListFragment.setArguments(bundle);
        pagerAdapter.addFragment(getString(contractKind == 2 ? R.string.contract_receive_record : R.string.contract_payment_record), recordListFragment);

        ContractInvoiceListFragment invoiceListFragment = new ContractInvoiceListFragment();
        invoiceListFragment.setArguments(bundle);
        pagerAdapter.addFragment(getString(R.string.contract_invoice_record1), invoiceListFragment);
    }

    /**
     * The info fragment receives only the detail mode. The contract itself is reachable through
     * getContractModel and the broadcast OnContractEvent.
     */
    private void initInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("_intent_detail_type", detailType);
        infoFragment = new ContractInfoFragment();
        infoFragment.setArguments(bundle);
    }

    /**
     * Runs in onCreate with the intent kind and again after each refreshPage, so the status bar
     * and tab colours follow a kind corrected by the server.
     */
    private void applyStatusBarTheme() {
        StatusBarCompat.setStatusBarColor(this, ContractUtils.getThemeColor(getResources(), contractKind));
        tab.setSelectedTabIndicatorColor(ContractUtils.getThemeColor(getResources(), contractKind));
        tab.setTabTextColors(getResources().getColor(R.color.color_666666), ContractUtils.getThemeColor(getResources(), contractKind));
    }


    /**
     * Event types 2, 14, 10 and 17 reload the contract whatever id they carry. Types 5, 1 and 20
     * reload only when they carry this contract's id, so they are ignored until the contract has
     * loaded.
     */
    public void onEventMainThread(OnContractEvent event) {
        // Every reload calls loadContract, which shows the loading dialog and binds the screen
        // again, including a new bottom-button pass.
        if (event == null)
            return;
        if ((event.type == 2 || event.type == 14)) {
            loadContract();
        } else if (contract != null && TextUtils.equals(event.text, contract.id) && event.type == 5) {

            loadContract();
        } else if (contract != null && TextUtils.equals(event.text, contract.id) && (event.type == 1 || event.type == 20)) {

            loadContract();
        } else if (event.type == 10 || event.type == 17) {
            loadContract();
        }

    }

    /**
     * Reached from onCreate and from the event handler. Each success replaces the contract and
     * pageType before binding, so the header layout can switch between compact and full.
     */
    private void loadContract() {
        showDialog();
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel model) {
                contract = model;
                // pageType is derived from the server status on every load and decides the tab set
                // and gesture handling, unlike swipeEnabled.
                pageType = ContractUtils.getContractKind(contract.status);
                bindContract();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Only these three error codes close the screen. Other errors leave it open with
                // whatever was shown before.
                if (TextUtils.equals(errorCode, "10009")
                        || TextUtils.equals(errorCode, "10006")
                        || TextUtils.equals(errorCode, "10029")
                        ) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Runs in parallel with loadContract. Because bindContract also calls pickInvoiceType when the
     * kind changes, the final pick uses the server kind whichever request finishes last.
     */
    private void loadInvoiceTypes() {
        PelvaraRestClient.getRequest("api/project/invoice/type/list").setTag(this).enqueue(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                invoiceTypes = response.data;
                pickInvoiceType();
            }
        });
    }

    /** Picks from the type list by contractKind; runs again when the contract gives its kind. */
    private void pickInvoiceType() {
        List<ContractTypeModel> list = invoiceTypes;
        // Only the first entry of each getTypes list is compared, and the last matching item wins:
        // with [A:2, B:1, C:2] and kind 2 the pick is C. When nothing matches, the previous
        // invoiceType is kept.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (contractKind == list.get(i).getTypes().get(0)) {
                invoiceType = list.get(i);
            }
        }
    }

    /**
     * Returns null until the first successful load.
     */
    public ContractModel getContractModel() {
        return contract;
    }

    /**
     * The back key and the title bar's back image share goBack, so both send rollBack for status
     * 8.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * For status 8, the screen closes only after the server accepts the rollBack call. If that
     * call fails, the user stays on the page. Before the contract loads, the screen simply closes.
     */
    private void goBack() {
        if (contract != null && contract.status == 8) {
            PelvaraRestClient.postRequest("api/project/contract/rollBack/" + contractId)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<ContractModel> response) {
                            finish();
                        }

                    });
        } else {
            finish();
        }
    }

    /**
     * Delivered on the posting thread, as EventBus 2's onEvent naming means. A null event leaves
     * both submit flags unchanged.
     */
    public void onEvent(OnContractProcessEvent event) {
        if (event != null) {
            noProcess = event.isNoProcess();
            submitAble = event.isSubmitAble();
        }
    }
    /**
     * Unregisters after super.onDestroy, so no later events reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
