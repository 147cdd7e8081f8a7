/*
 * Shows a strip of contact avatars: up to five faces, then a more icon in the sixth slot. A
 * contact with an avatar value shows that remote image. Otherwise it shows a placeholder image
 * with the first character of the trimmed full name drawn over it. getItemCount reports the whole
 * list size, so holders past index 5 are still bound but hidden.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.Collection;
import java.util.List;

public class CrmPlatformAvatarAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Contact> contacts;

    public CrmPlatformAvatarAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_avatar, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to 4 show contacts, 5 shows the more icon instead of a sixth contact, and
        // anything above 5 is hidden; with 8 contacts, 0-4 appear, 5 is the icon, and 6 and 7 are
        // GONE.
        if (position > 5) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            MyViewHolder myHolder = (MyViewHolder) holder;
            // Reset to VISIBLE because a recycled holder may have been hidden at a higher
            // position.
            holder.itemView.setVisibility(View.VISIBLE);
            if (position == 5) {
                //更多
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_crm_platform_avatar_more);
                myHolder.avatarView.setImageDrawable(drawable);
                myHolder.avatarTextView.setVisibility(View.GONE);
            } else {
                Contact contact = contacts.get(position);
                if (!TextUtils.isEmpty(contact.getAvatar())) {
                    // Loads the small variant of the avatar and hides the letter overlay so it
                    // does not cover the picture.
                    myHolder.avatarView.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                    myHolder.avatarTextView.setVisibility(View.GONE);
                } else {
                    myHolder.avatarView.setImageURI("res:///2130838112");
                    myHolder.avatarTextView.setVisibility(View.VISIBLE);
                    String name = contact.getFullName().trim();
                    // A name that trims to nothing gets a fixed single character instead of an
                    // initial.
                    if (name.length() > 0) {
                        String word = String.valueOf(name.charAt(0));
                        myHolder.avatarTextView.setText(word);
                    } else {
                        myHolder.avatarTextView.setText("部");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every contact, not only the six slots that can be shown.
        return ArrayUtils.sizeOf((Collection) contacts);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView avatarTextView;
        public SimpleDraweeView avatarView;

        public MyViewHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            avatarTextView = (TextView) view.findViewById(R.id.tv_avatar);
        }
    }
}
