/*
 * Shows a ranking of CRM statistics described by a ShareRankParam from the intent, lets the user
 * pick how many entries to show and add a short description, then sends the share card as an image
 * message to one chosen contact. onCreate binds views, reads the params, attaches the adapter,
 * fills the header and requests data. The scope picker answers through an EventBus
 * OnSelectDictEvent, which sets rankScope and reloads. loadRankData picks the statistics call from
 * rankType and rankSubType, and apiCallback appends the results to rankItems. The card's watermark
 * is rebuilt whenever its content changes, and the card is captured only when a send is confirmed.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.ShareRankParam;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 分享排行榜
 */
public class ShareRankActivity extends RootActivity {
    /**
     * The next three calls must run in this order: initData sets mParams and adapter, and
     * initViews and loadRankData both read them.
     */
    @BindView(R.id.layout_rank_scope)
    CrmCustomEditText layoutRankScope;
    @BindView(R.id.et_description)
    CrmCustomEditText layoutDescription;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.layout_share_card)
    ViewGroup layoutShareCard;
    @BindView(R.id.tv_rank_type)
    TextView tvRankType;
    @BindView(R.id.tv_rank_param)
    TextView tvRankParam;
    @BindView(R.id.rv_rank_list)
    RecyclerView rvRankList;

    /**
     * Built in initData with the rank type from mParams; onSuccess sets its maximum value again
     * after every successful load.
     */
    private CrmCcRankAdapter adapter;
    /**
     * Comes from the "rank_param" extra; rankType chooses the header title, which API call
     * loadRankData makes and how getTopValue reads the items.
     */
    private ShareRankParam mParams;
    /**
     * Set by loadRankData from rankScope before each request and read again by getTopValue when
     * the results arrive, so both work from the same load.
     */
    private String sortOrder;

    /**
     * Handed to the adapter in initData; loadRankData empties it and notifies the adapter before
     * each request, so onSuccess appends to an empty list.
     */
    private List<StatisticRankItem> rankItems = new ArrayList<>();// 排行数据列表

    // 1 前三名, 2 前五名, 3 前十名, 4 后十名
    private int rankScope = 2;

    /**
     * The params are stored as a Serializable extra under "rank_param", the key initData
     * reads back.
     */
    public static Intent buildIntent(Context context, ShareRankParam params) {
        Intent intent = new Intent(context, ShareRankActivity.class);
        intent.putExtra("rank_param", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_rank);
        ButterKnife.bind(this);

        // Pairs with the unregister in onDestroy; while registered, posted OnSelectDictEvent
        // objects reach onEvent.
        EventBus.getDefault().register(this);

        initData();
        initViews();
        loadRankData();
    }

    private void initData() {
        // When the extra is missing, finish() is called and the method returns before any adapter
        // is created.
        mParams = (ShareRankParam) getIntent().getSerializableExtra("rank_param");
        if (mParams == null) {
            finish();
            return;
        }

        // The adapter gets rankItems and the rank type; the list is later filled in place and each
        // change is followed by notifyDataSetChanged.
        adapter = new CrmCcRankAdapter(this, rankItems, mParams.rankType);
        rvRankList.setLayoutManager(new LinearLayoutManager(this));
        rvRankList.setAdapter(adapter);
    }

    private void initViews() {
        initToolbar();

        setTitle("分享工作看板");

        // Both fields are not editable and act as buttons through clickListener. The "前五名" label
        // matches the initial rankScope of 2, so the first load and the label agree.
        layoutRankScope.setEditable(false);
        layoutRankScope.setText("前五名");
        layoutDescription.setEditable(false);
        layoutRankScope.setOnClickListener(clickListener);
        layoutDescription.setOnClickListener(clickListener);

        tvRankType.setText(getRankTypeName(mParams.rankType));
        tvRankParam.setText(getParamText(mParams));
        // The parameter line is hidden when getParamText returns empty, for example for a rankType
        // outside 1 to 6.
        tvRankParam.setVisibility(TextUtils.isEmpty(tvRankParam.getText()) ? View.GONE : View.VISIBLE);
    }

    private String getRankTypeName(int rankType) {
        // Types 3, 4 and 5 share one title; any other value gives an empty name.
        switch (rankType) {
            case 1:
                return "录入客户&联系人排行榜";
            case 2:
                return "执行力排行榜";
            case 3:
            case 4:
            case 5:
                return "销售龙虎榜";
            case 6:
                return "客户存量排行榜";

            default:
                return "";
        }
    }

    /**
     * 顶部参数文字
     */
    private String getParamText(ShareRankParam params) {
        if (params == null) return "";

        // Example: rankType 3 with rankSubType "合同金额", contractScopeType 1 and timeText T gives
        // "合同金额 | 按负责人统计 | T"; rankType 6 shows only the time text.
        switch (params.rankType) {
            case 1:
                return params.rankSubType + " | " + params.timeText;
            case 2:
                return params.rankSubType + " | " + params.timeText;

            case 3:
            case 4:
            case 5:
                return params.rankSubType + " | " + getScopePrefix(mParams.contractScopeType) + params.timeText;
            case 6:
                return params.timeText;

            default:
                return "";
        }
    }

    private void loadRankData() {
        // rankScope maps to order and size: 1 gives DESC and 3 rows, 2 DESC and 5, 3 DESC and 10,
        // 4 ASC and 10 (the bottom ten). Any other value returns before the list is cleared, so
        // the current data stays on screen.
        int limitNum;
        if (rankScope == 1) {
            sortOrder = "DESC";
            limitNum = 3;
        } else if (rankScope == 2) {
            sortOrder = "DESC";
            limitNum = 5;
        } else if (rankScope == 3) {
            sortOrder = "DESC";
            limitNum = 10;
        } else if (rankScope == 4) {
            sortOrder = "ASC";
            limitNum = 10;
        } else {
            return;
        }

        // Clearing before the request keeps rows from the previous scope from mixing with the new
        // ones, because onSuccess only appends.
        rankItems.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        // Every request starts at offset 0, asks for limitNum rows and shares apiCallback; type 3
        // picks the contract or paid-contract ranking by rankSubType, while types 4 and 5 each
        // call one of them directly.
        if (mParams.rankType == 1) {
            // 业务
            if (TextUtils.equals(mParams.rankSubType, "录入客户数")) {
                // 客户
                CrmStatisticApiController.getCustomerRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder,
                        0, limitNum, apiCallback);

            } else if (TextUtils.equals(mParams.rankSubType, "录入联系人数")) {
                // 联系人
                CrmStatisticApiController.getContactRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder,
                        0, limitNum, apiCallback);
            }
        } else if (mParams.rankType == 2) {
            CrmStatisticApiController.getCommentRatingByType(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder
                    , 0, limitNum, mParams.recordType, apiCallback);
        } else if (mParams.rankType == 3) {
            if (TextUtils.equals(mParams.rankSubType, "合同金额")) {
                CrmStatisticApiController.getContractRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder
                        , 0, limitNum, mParams.contractScopeType, apiCallback);
            } else if (TextUtils.equals(mParams.rankSubType, "回款金额")) {
                // 回款金额
                CrmStatisticApiController.getPaidContractRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder
                        , 0, limitNum, mParams.contractScopeType, apiCallback);
            }
        } else if (mParams.rankType == 4) {
            CrmStatisticApiController.getContractRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder
                    , 0, limitNum, mParams.contractScopeType, apiCallback);
        } else if (mParams.rankType == 5) {
            CrmStatisticApiController.getPaidContractRating(this, mParams.year, mParams.resultType, mParams.dateIndex, mParams.scope, sortOrder
                    , 0, limitNum, mParams.contractScopeType, apiCallback);
        } else if (mParams.rankType == 6) {
            // 1 升序, 2 降序
            int sortType = TextUtils.equals(sortOrder, "ASC") ? 1 : 2;
            // The customer-stock ranking takes an int sort flag instead of the order string, and
            // it uses only the scope from the params.
            CustomerApiController.getOwnedCustomerRating(this, mParams.scope, 0, limitNum, sortType, apiCallback);
        }
    }

    /**
     * Builds the prefix that getParamText puts into the header for contract-based ranks; a scope
     * type other than 1 or 2 adds nothing.
     */
    private String getScopePrefix(int scopeType) {
        if (scopeType == 1) {
            return "按负责人统计 | ";
        } else if (scopeType == 2) {
            return "按签约人统计 | ";
        } else {
            return "";
        }
    }

    /**
     * Shared by both read-only fields and dispatched by view id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_rank_scope:
                    showScopeDialog();
                    break;
                case R.id.et_description:
                    // Opens the text editor filled with the current description; the result is
                    // written to both the form field and the text on the share card.
                    startActivity(CrmUpdateActivity.getIntent(ShareRankActivity.this,
                            "文字描述", 20, false, layoutDescription.getContent(), layoutDescription.getInputType(),
                            new CrmUpdateActivity.OnUpdateCallback() {
                                @Override
                                public void onUpdate(String descr) {
                                    layoutDescription.setText(descr);
                                    tvDescription.setText(descr);
                                    // The card content changed, so its watermark is removed and
                                    // added again.
                                    refreshWatermark();
                                }
                            }));
                    break;
            }
        }
    };

    private void showScopeDialog() {
        // The ids 1 to 4 here are the rankScope values that loadRankData understands.
        ArrayList<DictItem> selected = new ArrayList<>();
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("前三名", 1));
        items.add(new DictItem("前五名", 2));
        items.add(new DictItem("前十名", 3));
        items.add(new DictItem("后十名", 4));

        // Only the id of the preselected item is filled in, which marks the current scope in the
        // picker.
        selected.add(new DictItem("", rankScope));
        // Request code 4152 comes back in OnSelectDictEvent, and onEvent uses it to recognise the
        // answer from this picker.
        startActivity(CrmDictsActivity.getIntent(ShareRankActivity.this, selected, items, true, "数据范围",
                true, 4152));
    }

    private CrmApiCallback apiCallback = new CrmApiCallback() {
        @Override
        public void onSuccess(Object... t) {
            dismissLoading();
            // The first argument is taken as the list of rank items; a null or empty list leaves
            // the table empty and the adapter's maximum unchanged.
            List<StatisticRankItem> newRankItems = (List<StatisticRankItem>) t[0];
            if (ArrayUtils.isNotEmpty(newRankItems)) {
                rankItems.addAll(newRankItems);

                // The maximum is handed to the adapter before the notify, so the rows are drawn
                // with it, and the watermark is refreshed because the card content changed.
                adapter.setMaxValue(getTopValue(rankItems));
                adapter.notifyDataSetChanged();
                refreshWatermark();
            }
        }

        @Override
        public void onFailure(String error) {
            // Shows the error and dismisses loading; the list stays empty because it was cleared
            // before the request.
            Toast.makeText(ShareRankActivity.this, error, Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    };

    /**
     * 取排行榜数据最大值
     */
    private double getTopValue(List<StatisticRankItem> rankItems) {
        if (ArrayUtils.isNotEmpty(rankItems)) {
            if (mParams.rankType == 3
                    || mParams.rankType == 4
                    || mParams.rankType == 5) {
                return TextUtils.equals(sortOrder, "DESC") ? StringUtils.toDouble(rankItems.get(0).amount) :
                        StringUtils.toDouble(rankItems.get(rankItems.size() - 1).amount);
            } else {
                return TextUtils.equals(sortOrder, "DESC") ? rankItems.get(0).count : rankItems.get(rankItems.size() - 1).count;
            }
        }
        return 0;
    }

    private void refreshWatermark() {
        SafeWaterMarkUtils.removeWatermarkView(this, layoutShareCard);
        // The add is posted through App.runDelayed instead of running inline. getElevation is read
        // only on Lollipop and later, where View elevation exists; earlier versions pass 0.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermarkView(ShareRankActivity.this, layoutShareCard, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? rvRankList.getElevation() : 0);
            }
        }, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // The right text item becomes the "下一步" button, which starts the contact picker in
        // onOptionsItemSelected.
        menu.findItem(R.id.tv_right).setTitle("下一步");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tv_right) {
            // 选择联系人
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                    ChatListManager.getInstance().getVisibleChatIds(),
                    new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int position) {
                            // Sharing happens only when exactly one id is selected; any other
                            // selection does nothing here.
                            if (ArrayUtils.sizeOf(ids) == 1) {
                                Contact contact = Contact.fromId(ids.get(0));
                                shareToContact(contact);
                            }
                            return false;
                        }
                    });
            ContactBookActivity.runActivity(this, param, false);
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareToContact(final Contact contact) {
        // The dialog is built on the activity that App reports as current, not on this activity.
        final Activity context = App.getCurrentActivity();
        new MaterialDialog.Builder(context)
                .content("确定发送给" + contact.getFullName())
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The share card is captured only after confirmation, so it holds the
                        // description and data shown at that moment. The message is saved locally
                        // before the image send starts; after that the picker is closed and this
                        // activity finishes.
                        String localPath = PhotoUtils.saveBitmap(CrmUtils.viewToBitmap(layoutShareCard));
                        ChatMessage msg = buildChatMessage(localPath, contact.getId());
                        ChatMessageManager.getInstance().saveIfAbsent(msg);
                        MessageAction.getInstance().sendImageRepeat(localPath, msg);
                        // 关闭选择联系人界面
                        ContactBookActivity.closeAllActivity();

                        Toast.makeText(ShareRankActivity.this, "已分享", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .build().show();
    }

    private ChatMessage buildChatMessage(String localPath, final long to) {
        // Returns null when the saved image file is not found.
        if (!Utils.fileExists(localPath)) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, not the pixels; when a size comes back as 0, the content
        // falls back to 400.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        // build chat content.
        final ChatContent chatContent = new ChatContent();
        chatContent.localPath = localPath;
        chatContent.type = "1";
        chatContent.height = "" + (options.outHeight != 0 ? options.outHeight : 400);
        chatContent.width = "" + (options.outWidth != 0 ? options.outWidth : 400);
        // build chat message from Contact.
        Contact contact = Contact.fromId(to);
        String targetType;
        // The checks run in order and later ones overwrite earlier ones: a department gives "11"
        // and an isWeimi contact gives "7", whatever the group check set.
        if (contact.isGroup()) {
            targetType = "1";
        } else {
            targetType = "2";
        }
        if (contact.isDepart()) {
            targetType = "11";
        }
        if (contact.isWeimi()) {
            targetType = "7";
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = "" + System.currentTimeMillis();
        chatMessage.uuid = UUID.randomUUID().toString();
        // The random uuid also serves as the message id, and createdAt is the current time in
        // milliseconds written as a string.
        chatMessage.id = chatMessage.uuid;
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = "" + to;
        chatMessage.targetType = targetType;
        chatMessage.contentType = chatContent.type;
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        return chatMessage;
    }

    public void onEvent(OnSelectDictEvent event) {
        // Only answers from this screen's scope picker (request 4152) are handled; the first
        // selected item becomes the new rankScope, and the data reloads with it.
        if (event.requestCode == 4152) {
            List<DictItem> items = event.selectedItems;
            if (ArrayUtils.isNotEmpty(items)) {
                DictItem dictItem = items.get(0);
                layoutRankScope.setText(dictItem.getName());
                rankScope = dictItem.getId();
                loadRankData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, so events stop reaching the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
