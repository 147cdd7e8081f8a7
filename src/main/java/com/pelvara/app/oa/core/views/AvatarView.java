/*
 * A circular avatar image that loads a contact's small avatar from its URL, falls back to a
 * bundled default drawable, and opens that contact's detail screen when tapped. Every constructor
 * calls init, which sets up the Fresco hierarchy (fit-center scaling, placeholder and failure
 * image, circular rounding) and installs the click handler. The setContact overloads store the id
 * and avatar URL and then call setImage. The String and long overloads look the avatar up in
 * ContactDoc. The click handler reads mId when the tap happens, so it follows the latest
 * setContact.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

public class AvatarView extends SimpleDraweeView {

    private String mId;
    private String mAvatarUrl;
    private Context mContext;

    public AvatarView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setFailureImage(mContext.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setRoundingParams(RoundingParams.asCircle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty id shows a toast instead of opening the detail screen.
                if (mId != null && !TextUtils.isEmpty(mId)) {
                    UserContactDetailActivity.runActivity(mContext, mId);
                } else {
                    App.showToast("用户不存在~");
                }
            }
        });
    }

    private void setImage() {
        if (mAvatarUrl != null && !TextUtils.isEmpty(mAvatarUrl)) {
            setImageURI(ImageUtil.toTypedUrl(mAvatarUrl, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            setImageURI(Uri.parse("res:///" + R.drawable.man72));
        }
    }

    public void setContact(@NonNull Contact contact) {
        mId = contact.getSId();
        mAvatarUrl = contact.getAvatar();
        setImage();
    }

    public void setContact(@NonNull UserMeta user) {
        mId = user.id;
        mAvatarUrl = user.avatar;
        setImage();
    }

    public void setContact(@NonNull String id) {
        mId = id;
        // The id text is converted to long for the ContactDoc lookup, the same lookup the long
        // overload uses.
        mAvatarUrl = ContactDoc.getInstance().getContact(StringUtils.toLong(id)).getAvatar();
        setImage();
    }

    public void setContact(long userId) {
        mId = String.valueOf(userId);
        mAvatarUrl = ContactDoc.getInstance().getContact(userId).getAvatar();
        setImage();
    }

    /**
     * Returns an empty string instead of null, and getContactAvatar does the same.
     */
    public String getContactId() {
        if (mId == null) return "";
        return mId;
    }

    public String getContactAvatar() {
        if (mAvatarUrl == null) return "";
        return mAvatarUrl;
    }
}
