/*
 * Lists a clue's contact entries and gives each row a tap action chosen by contact type. Type 1 is
 * a phone number, shown partly masked and dialled on tap. Type 2 is text that is copied to the
 * clipboard on tap. Type 3 is a web address opened in the app's web screen. The three type icons
 * are loaded once in the constructor and shared by all rows. Any other type shows its text but
 * does nothing when tapped.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ClueContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClueContactModel> contacts;
    private Drawable webIcon, copyIcon, phoneIcon;

    public ClueContactAdapter(Context context, List<ClueContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
        // Loading the drawables once avoids a resource lookup on every bind; each row only chooses
        // which shared instance to display.
        this.copyIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_copy);
        this.phoneIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_phone);
        this.webIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_web);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_contact, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClueContactModel contact = contacts.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.titleView.setText(contact.contactName);
        String contactValue = contact.contactValue;
        if (contact.contactType == 1) {
            if (!TextUtils.isEmpty(contactValue)) {
                // Every character from index 3 onward becomes '*', so only the first three
                // characters stay visible; for example, '12345' becomes '123**'. Values of three
                // characters or fewer pass through unchanged.
                char[] strArray = contactValue.toCharArray();
                for (int i = 0, length = strArray.length; i < length; i++) {
                    if (i >= 3) {
                        strArray[i] = '*';
                    }
                }
                viewHolder.contentView.setText(String.valueOf(strArray));
            } else {
                // Null or empty phone values skip masking and are set as they are.
                viewHolder.contentView.setText(contactValue);
            }
            viewHolder.typeIcon.setImageDrawable(phoneIcon);
        } else {
            viewHolder.contentView.setText(contactValue);
            if (contact.contactType == 2) {
                viewHolder.typeIcon.setImageDrawable(copyIcon);
            } else if (contact.contactType == 3) {
                viewHolder.typeIcon.setImageDrawable(webIcon);
            }
        }
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (contact.contactType == 1) {//电话
                    // Dials the full, unmasked value from the model, not the masked text shown on
                    // screen.
                    Utils.dialPhone(context, contact.contactValue);
                } else if (contact.contactType == 2) {
                    Utils.copyToClipboard(contact.contactValue);
                } else if (contact.contactType == 3) {//网址
                    // Opens the address in the app's web screen and passes the contact name along
                    // with it.
                    WebActivity.navWebActivity(context, contact.contactValue, contact.contactName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return contacts == null ? 0 : contacts.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, contentView;
        public ImageView typeIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
        }
    }
}
