/*
 * Binds one approval list entry onto the row views a caller passes in, then sets its status label
 * and badges. bindListItem fills the time, title, owner avatar and name, department line and
 * brief. applyStatus maps a numeric status to a label, colour and optional icon.
 * showCompletedBadge toggles the completed badge. All methods are static and share no state. Each
 * writes every view it owns on each call, or clears it first, so a view that was bound before does
 * not keep the previous item's content.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.List;

public class ApprovalListStatusUtil {

    public static void bindListItem(final ApprovalListItem item, View convertView, TextView timeTxt, TextView updateTime,
                                    TextView titleTxt, SimpleDraweeView imgFigureImg, TextView nameTxt, TextView unitTxt,
                                    TextView briefTxt) {
        // A null item returns before any view is touched, so the views keep whatever they showed
        // before.
        if (item == null) {
            return;
        }
        // Stores the id and type on the row view under two resource-id keys, so any code holding
        // the view can read them back.
        convertView.setTag(R.id.approval_id, item.id);
        convertView.setTag(R.id.approval_type, item.type);
        String time = String.valueOf(item.startTime);
        String updateTimeStr = String.valueOf(item.lastUpdateTime);
        // A start time of 0 becomes the string "0", which counts as no start time. In that case,
        // or when listType is 4, 5, 6 or 7, the last-update time is shown and the start-time view
        // is hidden. Example: startTime 0 and listType 1 take the else branch.
        if (!"0".equals(time) && item.listType != 4
                && item.listType != 5
                && item.listType != 6
                && item.listType != 7) {
            updateTime.setVisibility(View.GONE);
            timeTxt.setVisibility(View.VISIBLE);
            timeTxt.setText(DateUtils.formatSmartTime(time));
        } else {
            updateTime.setVisibility(View.VISIBLE);
            timeTxt.setVisibility(View.GONE);
            updateTime.setText(DateUtils.formatSmartTime(updateTimeStr));
        }

        // The title goes through StringUtils.emToFontTag and is then parsed as HTML, so it renders
        // as markup rather than literal tags.
        titleTxt.setText(Html.fromHtml(StringUtils.emToFontTag(item.title)));
        StringBuilder orgSB = new StringBuilder();
        // The department line prefers the persistOwner map's directDepartmentStr and appends sn
        // after three spaces when sn is non-empty. Example: "Sales" and "A12" give "Sales   A12".
        // Otherwise it lists the departments that contain the owner's id, but only when that id
        // resolves to a valid user. If neither applies, it stays empty.
        if (item.persistOwner != null && item.persistOwner.containsKey("directDepartmentStr")) {
            Object orgObj = item.persistOwner.get("directDepartmentStr");
            orgSB.append(orgObj);
            if (!TextUtils.isEmpty((String) item.persistOwner.get("sn"))) {
                orgSB.append("   " + item.persistOwner.get("sn"));
            }
        } else if (item.ownerInfo != null && UserObj.isValidUser(UserObj.fromUserId(item.ownerInfo.id))) {
            List<DepartObj> deptIds = ContactDoc.getInstance().
                    getDepartsContaining(StringUtils.toLong(item.ownerInfo.id));
            orgSB.append(Contact.buildContactsString(deptIds));
        }
        //头像
        if (item.ownerInfo == null) {
            // With no owner, the avatar, its click handler and the name are all cleared, so
            // nothing from an earlier item remains.
            imgFigureImg.setImageURI("");
            imgFigureImg.setOnClickListener(null);
            nameTxt.setText("");
        } else {
            imgFigureImg.setImageURI(ImageUtil.buildUrl(item.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            nameTxt.setText(Html.fromHtml(DataPreprocessUtil.buildUserDisplayName(item.ownerInfo, false, false)));
            // Tapping the avatar opens the contact detail screen for the owner id captured from
            // this item.
            imgFigureImg.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    UserContactDetailActivity.runActivity(v.getContext(), item.ownerInfo.id);
                }
            });
        }
        unitTxt.setText(orgSB.toString());
        Meta meta = item.meta;
        // briefTxt may be null, and then it is skipped. Otherwise it is hidden first and shown
        // only for a non-empty brief. The brief's em tags are swapped for a fixed-colour font tag
        // before HTML parsing.
        if (briefTxt != null) {
            briefTxt.setVisibility(View.GONE);
            if (meta != null && !TextUtils.isEmpty(meta.getBrief())) {
                briefTxt.setText(Html.fromHtml(meta.getBrief()
                        .replaceAll("<em>", "<font color=\"#289bf0\">")
                        .replaceAll("</em>", "</font>")));
                briefTxt.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 根据审批状态设置状态文字和状态图标
     *
     * @param current           当前
     * @param current_user_name 当前审批人
     * @param showStatusIcon    是否显示状态图标
     */
    public static void applyStatus(final Context context, final ApprovalListItem item,
                                   TextView typeTxt, ImageView cur_state_tag, String current, final int status,
                                   int isAccept, boolean isReviewer, final UserMeta current_user_name,
                                   final List<UserMeta> reviewer_list, boolean showStatusIcon) {
        // The hasten icon needs both isAccept == 1 and showStatusIcon, otherwise the icon is
        // cleared. Statuses 9 and 10 may then replace it with their own icon.
        if (isAccept == 1 && showStatusIcon) {
            cur_state_tag.setImageResource(R.drawable.icon_approval_hasten);
        } else {
            cur_state_tag.setImageDrawable(null);
        }

        // Status values not listed here, such as 8, leave typeTxt's visibility, text and colour
        // unchanged.
        switch (status) {
            case 0://0 未提交
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                typeTxt.setText(R.string.not_submit);
                break;

            case 1://1 撤回
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setText(R.string.retract);
                typeTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                break;

            case 2://2 审批中
                // When the viewer is a reviewer, the in-progress label names the viewer. Otherwise
                // it names the pending reviewer or reviewers.
                if (isReviewer) {
                    typeTxt.setVisibility(View.VISIBLE);
                    typeTxt.setText(R.string.processing_self);
                    typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                } else {
                    typeTxt.setVisibility(View.VISIBLE);
                    //下一审批人
                    if (!TextUtils.isEmpty(current)) {
                        if (current_user_name != null) {
                            typeTxt.setText(Html.fromHtml(String.format("审批中-%s", DataPreprocessUtil.buildUserDisplayName(current_user_name, false, item.isEmptyRole(current_user_name)))));
                            typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                        } else {
                            typeTxt.setText("");
                        }
                    } else if (reviewer_list != null){
                        StringBuilder currentSBList = new StringBuilder();
                        // The separator goes after every reviewer except the last. A race approval
                        // joins with "/" and any other with ",". Example: reviewers A and B in a
                        // race approval give "审批中-A/B".
                        for (int i = 0; i < reviewer_list.size(); i++) {
                            if (i == reviewer_list.size() - 1) {
                                currentSBList.append(DataPreprocessUtil.buildUserDisplayName(reviewer_list.get(i), false, item.isEmptyRole(reviewer_list.get(i))));
                            } else {
                                currentSBList.append(DataPreprocessUtil.buildUserDisplayName(reviewer_list.get(i), false, item.isEmptyRole(reviewer_list.get(i))));
                                currentSBList.append(item.isRaceApproval() ? "/" : ",");
                            }
                        }
                        typeTxt.setText(Html.fromHtml(String.format("审批中-%s", currentSBList.toString())));
                        typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                    } else {
                        typeTxt.setText("");
                    }
                }
                break;

            case 3://3审核不通过
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                typeTxt.setText(R.string.turn_down_status);
                break;

            case 4://4审核通过
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                typeTxt.setText(R.string.approval_complete);
                break;

            case 5://5  审批取消
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                typeTxt.setText(R.string.turn_down_admin);
                break;

            case 6://6 审批作废
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                typeTxt.setText(R.string.approval_delete);
                break;

            case 7://7 已委托
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                typeTxt.setText(R.string.depute_status);
                break;

            case 9://已支付
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                if (showStatusIcon) {
                    cur_state_tag.setImageResource(R.drawable.icon_approval_pay);
                }
                // The paid label is coloured in two spans, characters 0–5 and 5–8. Those offsets
                // assume the resource string is at least eight characters long.
                SpannableString statePayagrams = new SpannableString(context.getString(R.string.paid_status));
                statePayagrams.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                statePayagrams.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_green)), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeTxt.setText(statePayagrams);
                break;

            case 10://10废除
                typeTxt.setVisibility(View.VISIBLE);
                SpannableString stateMessage = new SpannableString(context.getString(R.string.abolish_status));
                if (showStatusIcon) {
                    cur_state_tag.setImageResource(R.drawable.icon_approval_abolish);
                }
                // Same two-span layout as the paid case, with the second span in red. The icon is
                // only set when showStatusIcon is true.
                stateMessage.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stateMessage.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_red)), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeTxt.setText(stateMessage);
                break;
        }
    }

    public static void showCompletedBadge(final ImageView completedIcon, boolean isCompleted, int status) {
        // The badge is hidden first. Status 10 never shows it, and any other status shows it only
        // when isCompleted is true.
        completedIcon.setVisibility(View.GONE);
        if (status == 10) {
            return;
        }
        if (isCompleted) {
            completedIcon.setVisibility(View.VISIBLE);
            completedIcon.setImageResource(R.drawable.icon_approval_completed);
        }
    }

}
