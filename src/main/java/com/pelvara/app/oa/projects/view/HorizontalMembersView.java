/*
 * Shows a horizontally scrolling row of user avatars and names, optionally led by an add button
 * that opens the contact book for multi-user selection. init builds one horizontal LinearLayout as
 * the scroll view's only child, and setMembers clears and refills it on every call. Each item is
 * inflated from one layout and sized to a sixth of the row's inner width. Tapping a user's photo
 * hands that user to the caller's callback, and tapping the add button opens the contact book with
 * the current user ids preselected.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的成员列表
 */
public class HorizontalMembersView extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; every item from setMembers goes here, and its 16 dp side
     * padding is subtracted when slot widths are computed.
     */
    private LinearLayout mContainer;
    private LayoutInflater mInflater;

    public HorizontalMembersView(Context context) {
        super(context);
        init();
    }

    public HorizontalMembersView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        int horizontalPadding = Utils.dpToPx(16.0F);
        mContainer.setPadding(horizontalPadding,0, horizontalPadding,0);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
        mInflater = LayoutInflater.from(getContext());
    }

    public void setMembers(boolean isShowAdd, final List<UserMeta> users, final ContactBookParam.ISelect select, final String selectTag, final Callback<UserMeta> callback) {
        mContainer.removeAllViews();
        // Null users, or empty users without the add button, leaves the row empty, because the
        // container was already cleared.
        if (users == null || (users.isEmpty() && !isShowAdd)) return;
        // With the add button, slot 0 is the button and users shift right by one: three users give
        // count 4, with slots 1 to 3 showing users 0 to 2.
        final int count = isShowAdd ? users.size() + 1 : users.size();
        // Each slot is one sixth of the inner width, so six items fill the visible row and more
        // items scroll. For example, a measured width of 1080 px with 48 px padding on each side
        // gives (1080 - 96) / 6 = 164 px. This reads the measured width, or the screen width
        // before the first layout.
        final int measuredWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
        final int width = (measuredWidth - mContainer.getPaddingLeft() - mContainer.getPaddingRight()) / 6;
        for (int i = 0; i < count; i++) {
            // Not attached on inflate, so the fixed-width params built below are the ones the item
            // ends up with.
            View item = mInflater.inflate(R.layout.item_project_user, mContainer, false);
            SimpleDraweeView userPhoto = (SimpleDraweeView) item.findViewById(R.id.user_photo);
            TextView userName = (TextView) item.findViewById(R.id.user_name);
            if (!isShowAdd || i > 0) {//显示用户信息
                final UserMeta meta = isShowAdd ? users.get(i - 1) : users.get(i);
                // A null entry still takes a slot but stays blank and has no click handler.
                if (meta != null) {
                    if (!TextUtils.isEmpty(meta.avatar))
                        userPhoto.setImageURI(ImageUtil.buildUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    else userPhoto.setImageURI(Uri.parse("res:///2130839336"));
                    // Only the photo takes clicks for a user item, while the add slot listens on
                    // the whole item.
                    userPhoto.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onResult(meta);
                        }
                    });
                    userName.setText(meta.fullname);
                }
            } else {//显示添加按钮
                // INVISIBLE rather than GONE keeps the name's space in the item's layout.
                userName.setVisibility(View.INVISIBLE);
                userPhoto.setImageURI(Uri.parse("res:///2130838954"));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactBookParam contactBookParam = ContactBookParam.buildMultiUserSelectParam(selectTag, select);
                        // The list is read when the button is tapped, so the preselection reflects
                        // its contents at that moment.
                        contactBookParam.selectedIds = new ArrayList(users.size());
                        contactBookParam.selectedGrayIds = new ArrayList<>(users.size());
                        for (UserMeta user : users) {
                            if (user == null) continue;
                            // The entry whose id equals the current user's id hash goes into
                            // selectedGrayIds as well as selectedIds; every other non-null user
                            // goes into selectedIds only.
                            if (TextUtils.equals(user.id, String.valueOf(ContactDoc.getUserIdHash())))
                                contactBookParam.selectedGrayIds.add(StringUtils.toLong(user.id));
                            contactBookParam.selectedIds.add(StringUtils.toLong(user.id));
                        }
                        ContactBookActivity.runActivity(getContext(), contactBookParam);
                    }
                });
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.addView(item, params);
        }
    }



}
