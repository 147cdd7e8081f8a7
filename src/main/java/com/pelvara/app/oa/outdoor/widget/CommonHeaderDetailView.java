/*
 * Fills the header of an outdoor or log detail screen from a BasicDetailModel: names, time,
 * content with highlighted mentions, an address card, attachments, related items, labels, read
 * receipts and likes. The constructor inflates the layout, binds views and builds the address
 * card, attachment container and associate processor once. setUpData or setBasicDetailModel then
 * store a model, clear the cached like state and call initView, which rebuilds the container and
 * sets each section, ending with hideOutdoorFiled so the OutdoorFieldDelegate switches win. A like
 * tap goes through LikeUtils.postLike, and its result is cached in mLikeState, which isLiked
 * prefers until a new model is set. The Context is cast to Activity for attachments and dialogs,
 * and onDestory unregisters the associate processor.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.dialog.LikesDialog;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.StringUtil;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Description
 * 外勤/日志详情顶部View
 * <p>
 */

public class CommonHeaderDetailView extends FrameLayout {
    private Context mContext;

    @BindView(R.id.text_view_work_title)
    TextView mTitleTV;

    @BindView(R.id.textview_create_name)
    TextView mCreateNameTV;

    @BindView(R.id.textview_accepter)
    TextView mReportNameTV;

    @BindView(R.id.textview_more_creater)
    TextView mCreateNameHideTV;

    @BindView(R.id.textview_more_accepter)
    TextView mReportNameHideTV;

    @BindView(R.id.textview_more_scoper)
    TextView mCopyNameHideTV;

    @BindView(R.id.textview_more_createtime)
    TextView mCreateTimeTV;

    @BindView(R.id.text_view_work_content)
    TextView mContentTV;

    @BindView(R.id.layout_hide_info)
    View mViewHideInfo;

    @BindView(R.id.layout_more_info)
    View mViewMoreInfo;

    @BindView(R.id.attachment_container)
    LinearLayout mContainerLayout;

    @BindView(R.id.textview_hide_btn)
    View mTvHideBtn;

    @BindView(R.id.layout_more_accepter)
    View layoutMoreAccepter;

    @BindView(R.id.layout_more_scoper)
    View layoutMoreScoper;

    @BindView(R.id.layout_receipt)
    View mReceiptView;

    @BindView(R.id.text_view_receipt_content)
    TextView mReceiptTV;

    @BindView(R.id.layout_like)
    View mLikedView;

    @BindView(R.id.btn_like)
    ImageView mLikedIV;

    @BindView(R.id.textview_like_content)
    TextView mLikedContentTV;

    @BindView(R.id.in_out_view)
    View mOutInView;

    @BindView(R.id.textview_more_in_out_createtime)
    TextView mCreateInOutTimeTV;

    @BindView(R.id.textview_more_createtimes)
    TextView mCreateInOutTimesTV;

    @BindView(R.id.label_view)
    LabelView mLabelView;

    private AssociateProcessor mAssociateProcessor;

    private BasicDetailModel mBasicDetailModel;
    /**
     * Built once in init with the host Activity and re-added to mContainerLayout on each initView.
     */
    private AttachmentContainer mAttachmentContainer;
    /**
     * Address card inflated in init without a parent; the four views after it are looked up inside
     * it once and reused.
     */
    View mAddressView;
    ImageView mAddressLogoIV;
    TextView mPoiTV;
    TextView mAddressWarnTV;
    TextView mAddressTV;

    /**
     * Compared with 106 in initView and in the like callback, and sent to LikeUtils.postLike as
     * its decimal string.
     */
    private int mObjectType = 106;
    /**
     * Like state from the last successful like request, or null to read it from the model.
     */
    private Boolean mLikeState;
    private LikesDialog mLikesDialog;
    private ReceiptDialog mReceiptDialog;
    private HeaderDetailCallback mHeaderDetailCallback;

    public CommonHeaderDetailView(Context context) {
        this(context, null);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's root becomes a child of this FrameLayout, and
        // ButterKnife binds the annotated fields from it.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.outdoor_header, this, true);
        ButterKnife.bind(this, rootView);
        // The cast throws ClassCastException unless the view was created with an Activity context.
        mAttachmentContainer = new AttachmentContainer((Activity) mContext, false);

        // Built disabled, and its detail view is appended below the attachments on every initView.
        mAssociateProcessor = new AssociateProcessor.Builder(mContext).setEnabled(false).build();
        // Inflated with a null parent so it stays detached until initView adds it to
        // mContainerLayout.
        mAddressView = LayoutInflater.from(mContext).inflate(R.layout.outdoor_detail_map, null);
        mAddressLogoIV = (ImageView) mAddressView.findViewById(R.id.pic_default);
        mPoiTV = (TextView) mAddressView.findViewById(R.id.poi);
        mAddressWarnTV = (TextView) mAddressView.findViewById(R.id.address_warn);
        mAddressTV = (TextView) mAddressView.findViewById(R.id.address);
    }

    /**
     * Does nothing until a model has been set; otherwise it writes every section from
     * mBasicDetailModel and finally applies the field-hiding switches.
     */
    private void initView() {
        if (mBasicDetailModel == null) {
            return;
        }

        if (!TextUtils.isEmpty(mBasicDetailModel.title)) {
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(mBasicDetailModel.title);
        }

        // The summary row and the expanded row both show the same creator and report-to names.
        mCreateNameTV.setText(mBasicDetailModel.getCreatedByName());
        mCreateNameHideTV.setText(mBasicDetailModel.getCreatedByName());
        String report = UserMetaUtils.joinFullNames(mBasicDetailModel.reportToIdsInfo);
        if (!TextUtils.isEmpty(report)) {
            mReportNameTV.setText(report);
            mReportNameHideTV.setText(report);
        }

        // The copy row joins scope and @-scope users, with duplicates removed by mergeUserMeta.
        String copy = UserMetaUtils.joinFullNames(mergeUserMeta(mBasicDetailModel.scopeInfo,
                mBasicDetailModel.atScopeInfo));
        if (!TextUtils.isEmpty(copy)) {
            mCopyNameHideTV.setText(copy);
        }

        mCreateTimeTV.setText(DateUtils.formatChineseSmartDateTime(mBasicDetailModel.createdAt));

        if (!TextUtils.isEmpty(mBasicDetailModel.content)) {
            mContentTV.setVisibility(View.VISIBLE);
            AtUtils.setHighlightedText(mContext,
                    mContentTV, getResources().getColor(R.color.replay_to_color),
                    mBasicDetailModel.content,
                    mBasicDetailModel.atUserInfo,
                    mBasicDetailModel.atGroupInfo);
        }

        // Cleared first because the address card, attachment layout and associate view are the
        // same objects each call, and adding a view that already has a parent throws
        // IllegalStateException.
        mContainerLayout.removeAllViews();

        mContainerLayout.addView(mAddressView);
        mContainerLayout.addView(mAttachmentContainer.getLayout());
        if (mBasicDetailModel.attachments != null) {
            mAttachmentContainer.setPaths(Arrays.asList(mBasicDetailModel.attachments));
        }
        if (mBasicDetailModel.newAttachments != null) {
            mAttachmentContainer.setAttachments(mBasicDetailModel.newAttachments);
        }
        // The related model is applied only when the delegate does not hide relations, but the
        // associate view is added in both cases.
        if (mBasicDetailModel.relate != null && !OutdoorFieldDelegate.isRelateHidden()) {
            mAssociateProcessor.applyRelateModel(mBasicDetailModel.relate);
        }
        View associateView = mAssociateProcessor.getDetailView().getView();
        associateView.setPadding(0, Utils.dpToPx(10.0F), 0, 0);
        mContainerLayout.addView(associateView);

        if (mContainerLayout.getChildCount() == 0) {
            mContainerLayout.setVisibility(GONE);
        }

        // The address card is filled only for object type 106 with an OutdoorDetail model; any
        // other type hides it.
        if (mObjectType == 106) {
            if (mBasicDetailModel instanceof OutdoorDetail) {
                final OutdoorDetail outdoorDetail = (OutdoorDetail) mBasicDetailModel;
                mAddressView.setVisibility(View.VISIBLE);
                mAddressLogoIV.setVisibility(View.VISIBLE);
                // rootStatus 3 takes the else branch, which shows the fixed forbid text, hides the
                // address line and makes the card not clickable.
                if (outdoorDetail.rootStatus != 3) {
                    // poi is preferred for the top line; with poi empty and place "X", both the
                    // top line and the address line show "X".
                    if (!TextUtils.isEmpty(outdoorDetail.poi)) {
                        mPoiTV.setText(outdoorDetail.poi);
                    } else if (!TextUtils.isEmpty(outdoorDetail.place)) {
                        mPoiTV.setText(outdoorDetail.place);
                    }
                    if (!TextUtils.isEmpty(outdoorDetail.place)) {
                        mAddressTV.setText(outdoorDetail.place);
                    }
                    // A non-empty startToEnd swaps the single create-time row for the in/out row
                    // with the formatted startAt–endAt range and the startToEnd text.
                    if(!TextUtils.isEmpty(outdoorDetail.startToEnd)){
                        mCreateTimeTV.setVisibility(GONE);
                        mOutInView.setVisibility(View.VISIBLE);
                        String startDetail = StringUtil.formatTimeRange(outdoorDetail.startAt, outdoorDetail.endAt);
                        if(! TextUtils.isEmpty(startDetail)){
                            mCreateInOutTimeTV.setText(startDetail);
                        }
                        mCreateInOutTimesTV.setText(outdoorDetail.startToEnd);
                        // leaveException 11 and 12 each show their own warning string under the
                        // address.
                        if(outdoorDetail.leaveException == 11){
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_location_address_error));
                        } else if(outdoorDetail.leaveException == 12) {
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_no_location_address_error));
                        }
                    } else {
                        mAddressWarnTV.setVisibility(View.GONE);
                    }

                    // A tap passes the whole OutdoorDetail and locationType 100 to the map screen
                    // in a Bundle.
                    mAddressView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("outdoorDetail", outdoorDetail);
                            bundle.putSerializable("locationType", 100);
                            MapActivity.runOutdoorLocationActivity(mContext, bundle);
                        }
                    });
                } else {
                    mPoiTV.setText(mContext.getString(R.string.outside_root_forbid_text));
                    mAddressTV.setVisibility(GONE);
                    mAddressView.setClickable(false);
                    mAddressView.setVisibility(View.VISIBLE);

                }
            }
        } else {
            mAddressView.setVisibility(View.GONE);
        }

        // The creator gets an editable label view whose updates go to "outdoor/<id>".
        if (Account.getInstance().isCurrentUserId(mBasicDetailModel.createdById)) {
            mLabelView.setVisibility(VISIBLE);
            findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
            mLabelView.setEditable(true);
            mLabelView.setUpdatePath("outdoor" + "/" + mBasicDetailModel.id);
            // After each edit the title switches between "add label" and "label", and the
            // "refresh_outdoor_list" string is posted on the default EventBus.
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> labelList) {
                    if (labelList == null || labelList.isEmpty()) {
                        mLabelView.setTitle(R.string.label_add);
                    } else {
                        mLabelView.setTitle(R.string.label);
                    }
                    EventBus.getDefault().post("refresh_outdoor_list");
                }
            });
            mLabelView.setDataList(mBasicDetailModel.tagList);
        } else {
            // Other users see read-only labels, and only when the model has at least one tag.
            if (mBasicDetailModel.tagList != null && !mBasicDetailModel.tagList.isEmpty()) {
                mLabelView.setEditable(false);
                mLabelView.setVisibility(VISIBLE);
                findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
                mLabelView.setDataList(mBasicDetailModel.tagList);
            }
        }

        // 回执
        final ArrayList<UserMeta> readUsers = mBasicDetailModel.readReceiptInfo;
        final ArrayList<UserMeta> unreadUsers = mBasicDetailModel.unreadReceiptInfo;

        // The receipt row appears only when both lists are present; if either is null it is
        // hidden.
        if (readUsers != null && unreadUsers != null) {
            String str;
            // 已读的人和所有人相等
            if (readUsers.size() == (readUsers.size() + unreadUsers.size())) {
                str = String.format(mContext.getString(R.string.all_readed),
                        String.valueOf(readUsers.size() + unreadUsers.size()));
            } else {
                str = String.format(mContext.getString(R.string.receiptstatus),
                        String.valueOf(unreadUsers.size()),
                        String.valueOf(readUsers.size() + unreadUsers.size()));
            }

            mReceiptView.setVisibility(VISIBLE);
            mReceiptTV.setText(str);
            // The lists are captured when initView runs, so a later model shows its own lists only
            // after initView runs again.
            mReceiptView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created on the first tap and reused afterwards; a tap while it
                    // is showing does nothing.
                    if (mReceiptDialog == null) {
                        mReceiptDialog = new ReceiptDialog((Activity) mContext);
                        mReceiptDialog.setData(readUsers, unreadUsers);
                        mReceiptDialog.show();
                    } else {
                        if (!mReceiptDialog.isShowing()) {
                            mReceiptDialog.setData(readUsers, unreadUsers);
                            mReceiptDialog.show();
                        }
                    }
                }
            });
        } else {
            mReceiptView.setVisibility(GONE);
        }

        // The like row is shown only when likeCount is a non-empty string, which is put into the
        // text as it is.
        if (!TextUtils.isEmpty(mBasicDetailModel.likeCount)) {
            mLikedView.setVisibility(VISIBLE);
            mLikedContentTV.setText(String.format(
                    mContext.getResources().getString(R.string.text_like_count), mBasicDetailModel.likeCount));
            final List<BasicDetailModel.Liker> likers = mBasicDetailModel.likeList;
            mLikedContentTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with a null or empty liker list does nothing; a new dialog gets
                    // setLikers, while a reused one gets updateLikers.
                    if (likers != null && !likers.isEmpty()) {
                        if (mLikesDialog == null) {
                            mLikesDialog = new LikesDialog((Activity) mContext);
                            mLikesDialog.setLikers(likers);
                            mLikesDialog.show();
                        } else {
                            if (!mLikesDialog.isShowing()) {
                                mLikesDialog.updateLikers(likers);
                                mLikesDialog.show();
                            }
                        }
                    }
                }
            });
        } else {
            mLikedView.setVisibility(GONE);
        }

        // The icon follows isLiked, so a cached like result overrides what the model's likeList
        // says.
        if (isLiked()) {
            mLikedIV.setImageResource(R.drawable.work_liked_bg);
        } else {
            mLikedIV.setImageResource(R.drawable.work_unlike_bg);
        }
        // Runs last so its GONE settings override any visibility set earlier in initView.
        hideOutdoorFiled();
    }

    /**
     * Hides sections that OutdoorFieldDelegate switches off; it only ever hides or expands and
     * never makes a hidden section come back.
     */
    private void hideOutdoorFiled() {
        if(OutdoorFieldDelegate.isTitleHidden()) {
            mTitleTV.setVisibility(GONE);
        }

        // With report hidden, the expanded section is forced open and both toggles are removed, so
        // the user cannot collapse it back to the summary.
        if(OutdoorFieldDelegate.isReportHidden()) {
            mViewHideInfo.setVisibility(GONE);
            mTvHideBtn.setVisibility(GONE);
            layoutMoreAccepter.setVisibility(GONE);
            mViewMoreInfo.setVisibility(VISIBLE);
        }

        if(OutdoorFieldDelegate.isCopyHidden()){
            layoutMoreScoper.setVisibility(GONE);
        }

        if(OutdoorFieldDelegate.isTagHidden()) {
            mLabelView.setVisibility(GONE);
        }

        if(OutdoorFieldDelegate.isRelateHidden()){
            // 外勤关联在 initView 中处理
        }

        if(OutdoorFieldDelegate.isDescribeHidden()){
            mContentTV.setVisibility(GONE);
        }
    }

    /**
     * Tracks event "M10123", then swaps the summary section for the expanded one; clickHideTV does
     * the reverse.
     */
    @OnClick(R.id.textview_more_btn)
    void clickMoreTV() {
        PelvaraAgent.trackEvent("M10123");

        this.mViewHideInfo.setVisibility(View.GONE);
        this.mViewMoreInfo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.textview_hide_btn)
    void clickHideTV() {
        this.mViewHideInfo.setVisibility(View.VISIBLE);
        this.mViewMoreInfo.setVisibility(View.GONE);
    }

    /**
     * Sends the current isLiked value so postLike can decide the action, then caches the returned
     * state and updates the icon and toast from it.
     */
    @OnClick(R.id.btn_like)
    void clickLikedIV() {
        if (mBasicDetailModel == null) {
            return;
        }

        LikeUtils.postLike(mContext, isLiked(), mBasicDetailModel.id, String.valueOf(mObjectType), new LikeUtils.LikeActionCallBack() {
            @Override
            public void onLikeResult(String content, boolean like) {
                mLikeState = like;
                if (like) {
                    mLikedIV.setImageResource(R.drawable.work_liked_bg);
                    Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                } else {
                    mLikedIV.setImageResource(R.drawable.work_unlike_bg);
                    Toast.makeText(mContext, R.string.unliked, Toast.LENGTH_SHORT).show();
                }
                // Only object type 106 notifies the host callback, and only if one has been set.
                if (mObjectType == 106 && mHeaderDetailCallback != null) {
                    mHeaderDetailCallback.onLikeStateChanged();
                }
            }
        });
    }

    /**
     * Returns the state from the last successful like request when there is one. Otherwise it
     * returns false for a null model or a null likeList, and true when any liker's createdById is
     * the current account.
     */
    private boolean isLiked() {
        if (mLikeState != null) {
            return mLikeState;
        }
        if (mBasicDetailModel != null && mBasicDetailModel.likeList != null) {
            for (BasicDetailModel.Liker u : mBasicDetailModel.likeList) {
                if (Account.getInstance().isCurrentUserId(u.createdById)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置数据
     *
     * @param basicDetailModel 数据
     * @param objectType       类型
     */
    public void setUpData(BasicDetailModel basicDetailModel, int objectType) {
        mBasicDetailModel = basicDetailModel;
        mLikeState = null;
        mObjectType = objectType;
        initView();
    }

    /**
     * Only an OutdoorDetail sets type 106 and redraws; any other model is stored with the like
     * cache cleared but nothing is redrawn and the old type is kept.
     */
    public void setBasicDetailModel(BasicDetailModel basicDetailModel) {
        mBasicDetailModel = basicDetailModel;
        mLikeState = null;
        if(basicDetailModel instanceof OutdoorDetail){
            setObjectType(106);
            initView();
        }
    }

    /**
     * 指定类型
     *
     * @param objectType
     */
    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }

    /**
     * 合并抄送人和@的人
     */
    protected List<UserMeta> mergeUserMeta(List<UserMeta> scope, List<UserMeta> atScope) {
        List<UserMeta> list;
        if (scope != null && atScope != null) {
            list = new ArrayList<>();
            ArrayList<UserMeta> all = new ArrayList<>(scope.size() + atScope.size());
            all.addAll(scope);
            all.addAll(atScope);

            // contains uses UserMeta.equals, so duplicates are judged by that method, and each
            // check scans the result list built so far.
            for (UserMeta item : all) {
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
        } else if (scope != null) {
            list = scope;
        } else if (atScope != null) {
            list = atScope;
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Held until it is replaced; the like callback reads it when a like request completes.
     */
    public void setHeaderDetailCallback(HeaderDetailCallback mHeaderDetailCallback) {
        this.mHeaderDetailCallback = mHeaderDetailCallback;
    }

    /**
     * Must be called by the host when the screen ends, so the associate processor can unregister.
     */
    public void onDestory(){
        mAssociateProcessor.unregister();
    }

    /**
     * Implemented by the host to learn that a like on object type 106 succeeded.
     */
    public interface HeaderDetailCallback {
        void onLikeStateChanged();
    }
}
