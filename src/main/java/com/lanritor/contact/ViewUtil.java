/*
 * Static view helpers: loading a small avatar into a Fresco SimpleDraweeView, with a bundled
 * drawable as fallback, and double-click scroll-to-top for scroll containers.
 */
package com.lanritor.contact;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnDoubleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;

public class ViewUtil {
    public static void loadContactAvatar(SimpleDraweeView avatarView, Contact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getAvatar())) {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.man100));
        } else {
            avatarView.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }

    public static void loadMetaAvatar(SimpleDraweeView avatarView, UserMeta userMeta) {
        if (userMeta == null || TextUtils.isEmpty(userMeta.avatar)) {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.man100));
        } else {
            avatarView.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }

    public static void setDoubleClickScrollToTop(final View whichView, final View scrollTarget) {
        // With either view null no listener is set; otherwise any existing click listener on
        // whichView is replaced.
        if (whichView == null || scrollTarget == null) {
            return;
        }
        whichView.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                // Only ScrollView, ListView and RecyclerView are handled; a double click on any
                // other target does nothing. A ListView is reset by selecting row 0.
                if (scrollTarget instanceof ScrollView) {
                    scrollTarget.scrollTo(0, 0);
                } else if (scrollTarget instanceof ListView) {
                    ((ListView) scrollTarget).setSelection(0);
                } else if (scrollTarget instanceof RecyclerView) {
                    ((RecyclerView) scrollTarget).scrollToPosition(0);
                }
            }
        });
    }
}
