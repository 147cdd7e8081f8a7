/*
 * Backs a RecyclerView of mail summaries. setEmails copies a list in and refreshes, and each bound
 * row shows the subject, a sender or recipient name, a formatted time, and icons for unread,
 * attachment and mark state. When edit mode is on, each row shows a checkbox whose checked state
 * is looked up in the hosting EmailListActivity by a folder-plus-id key. Row taps go to the
 * inherited onItemClickListener with the holder's current position. Both the checkbox lookup and
 * the long press cast the context to EmailListActivity, so the adapter must be built with that
 * activity.
 */
package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailListAdapter extends BaseRecyclerAdapter {

    private Context context;

    /**
     * Set only through setEditable, which does not refresh rows itself; rows pick up a new value
     * on their next bind.
     */
    private boolean editable = false;

    /**
     * The adapter owns this list; setEmails replaces its contents instead of keeping the caller's
     * list, so later changes to the caller's list do not reach the adapter.
     */
    private List<EmailAbstract> emails = new ArrayList<>();

    public EmailListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and leaves the current rows as they are, while an empty list
     * clears them.
     */
    public void setEmails(List<EmailAbstract> emails) {
        if (emails != null) {
            this.emails.clear();
            this.emails.addAll(emails);
            notifyDataSetChanged();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // without adding it; RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.mail_list_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;

        // Reads by the holder's adapter position, not the position parameter.
        EmailAbstract email = emails.get(holder.getAdapterPosition());

        if (editable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Keeping the checkbox out of focus leaves the row layout as the focus target.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            // Folder id and email id are joined by two colons; folder 1 and eid "a7" give "1::a7",
            // so the same eid in two folders gives two different keys.
            String key = email.getFolderId() + "::" + email.getEid();
            // Checked state is not stored on the row but asked of the activity on every bind, so a
            // recycled row never keeps an old tick.
            holder.checkBox.setChecked(((EmailListActivity) context).isSelected(key));
        } else {
            // GONE also frees the space the checkbox would take.
            holder.checkBox.setVisibility(View.GONE);
        }


        if (null != email) {
            String subject = email.getSubject();

            holder.jobTitleView.setText(subject);

            int folderId = email.getFolderId();

            String name;

            //文件夹4和2显示收件人，其余显示发件人
            if (folderId == 4 || folderId == 2) {
                name = email.getToName();
            } else {
                name = email.getFromName();
            }

            holder.nameView.setText(name);

            // createTime already holds milliseconds, because EmailAbstract multiplies the parsed
            // value by 1000.
            holder.dateView.setText(DateUtils.formatSmartTime(email.getCreateTime()));

            // The unread dot is hidden only when readStatus equals STATUS_READ_READED (1); any
            // other value shows it.
            holder.pointIcon.setVisibility(email.getReadStatus() == EmailAbstract.STATUS_READ_READED ? View.GONE : View.VISIBLE);

            holder.fileIcon.setVisibility(email.getAttachNum() > 0 ? View.VISIBLE : View.GONE);

            // Only a markFlag of exactly 1 shows the star.
            holder.starIcon.setVisibility(email.getMarkFlag() == 1 ? View.VISIBLE : View.GONE);
        }

        // Listeners are set on every bind, and each one replaces the previous listener on the
        // recycled view.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A position of -1 (RecyclerView.NO_POSITION) means the row is no longer in the
                // data, for example during a removal, so the tap is dropped.
                if (holder.getAdapterPosition() != -1)
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });

        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((EmailListActivity) context).setEditable(true);
                // Returning false leaves the long press unconsumed, so the view's own click
                // handling can still run when the touch ends.
                return false;
            }
        });


    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    public EmailAbstract getEmail(int index) {
        return emails.get(index);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does no repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView jobTitleView;
        public TextView nameView;
        public TextView dateView;
        public CheckBox checkBox;
        public ImageView pointIcon;
        public ImageView fileIcon;
        public ImageView starIcon;
        public RelativeLayout rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
            this.nameView = (TextView) itemView.findViewById(R.id.mNameView);
            this.jobTitleView = (TextView) itemView.findViewById(R.id.mJobTitleView);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.mCheckBox);
            this.pointIcon = (ImageView) itemView.findViewById(R.id.itemPoint);
            this.fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
            this.starIcon = (ImageView) itemView.findViewById(R.id.starIcon);
        }

    }

}
