/*
 * Shows a bottom sheet listing who has and has not read something, as a five-column grid of
 * avatars and names under section headers. setData copies the given lists into the dialog's own
 * readUsers and unreadUsers. If it is called before onCreate, the adapter built there reads those
 * lists; after onCreate, setData refills the adapter and refreshes it. ReceiptAdapter flattens
 * both lists into GridItem rows, unread first, and a SpanSizeLookup makes each header fill a whole
 * row. ReceiptViewHolder binds either a header title or a user, and tapping a user opens that
 * user's contact details.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读/未读回执列表
 */
public class ReceiptDialog extends Dialog implements View.OnClickListener {


    public ReceiptDialog(Activity context) {
        super(context, R.style.Theme_at_her);
    }


    /**
     * The dialog owns these lists and refills them in place; the adapter is handed the same list
     * objects.
     */
    private ArrayList<UserMeta> readUsers = new ArrayList<UserMeta>();
    private ArrayList<UserMeta> unreadUsers = new ArrayList<UserMeta>();
    private ReceiptAdapter adapter;

    public void setData(ArrayList<UserMeta> readList, ArrayList<UserMeta> unreadList) {
        PelvaraLog.startTiming("setData");
        readUsers.clear();
        unreadUsers.clear();
        // A null or empty list leaves that side empty, and fillItems then leaves out its header
        // and section.
        if (readList != null && readList.size() > 0) {
            readUsers.addAll(readList);
        }
        if (unreadList != null && unreadList.size() > 0) {
            unreadUsers.addAll(unreadList);
        }
        // adapter is null until onCreate has run; in that case the lists filled above are picked
        // up when the adapter is created.
        if (adapter != null) {
            adapter.fillItems(getContext(), readUsers, unreadUsers);
            adapter.notifyDataSetChanged();
        }
        PelvaraLog.stopTiming("setData");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_layout);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 70 percent of the screen, so a 2000 px tall screen gives a 1400 px sheet,
        // anchored to the bottom at full width.
        lp.height = (int) (Utils.getScreenHeight(getContext()) * 0.7);
        window.setAttributes(lp);
        findViewById(R.id.btn_close).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.users_grid);
        // Five columns per row. The adapter constructor sets a span lookup on this same manager so
        // that header rows take all five.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReceiptAdapter(getContext(), readUsers, unreadUsers, layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close button is registered with this listener.
        switch (id) {
            case R.id.btn_close:
                this.dismiss();
                break;
        }
    }

    private static class ReceiptAdapter extends RecyclerView.Adapter<ReceiptViewHolder> {

        private LayoutInflater inflater;

        /**
         * fillItems runs before the span lookup is installed, so items is ready for the first
         * layout pass. items is declared further down, but field initializers run before this
         * constructor body, so it is not null here.
         */
        public ReceiptAdapter(Context context, List<UserMeta> readUsers, List<UserMeta> unreadUsers, final GridLayoutManager layoutManager) {
            inflater = LayoutInflater.from(context);
            fillItems(context, readUsers, unreadUsers);
            // Header rows return the full span count and user rows return 1. For example, 2 unread
            // and 3 read users give header, u1, u2, header, r1, r2, r3; positions 0 and 3 each
            // fill a row, so each section starts on a fresh row below its header.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isExtendItem = items.get(position).isHeader;
                    return isExtendItem ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        /**
         * Rebuilds items from scratch: the unread section comes first, then read. Each section is
         * headed by a count formatted from its string resource and is skipped entirely when its
         * list is empty.
         */
        public void fillItems(Context context, List<UserMeta> readUsers, List<UserMeta> unreadUsers) {
            items.clear();
            if (!CollectionUtils.isNullOrEmpty(unreadUsers)) {
                GridItem header = new GridItem(true, String.format(context.getString(R.string.unreadedNum), String.valueOf(unreadUsers.size())));
                items.add(header);
                for (UserMeta info : unreadUsers) {
                    items.add(new GridItem(false, info));
                }
            }

            if (!(readUsers.isEmpty())) {
                GridItem header = new GridItem(true, String.format(context.getString(R.string.readedNum), String.valueOf(readUsers.size())));
                items.add(header);
                for (UserMeta info : readUsers) {
                    items.add(new GridItem(false, info));
                }
            }

        }

        @Override
        public ReceiptViewHolder onCreateViewHolder(ViewGroup group, int type) {
            View view = null;
            // Type 1 inflates the header layout and any other type the user cell; the type comes
            // from getItemViewType.
            if (type == 1) {
                view = inflater.inflate(R.layout.header_receipt_item, group, false);
            } else {
                view = inflater.inflate(R.layout.like_user_list_item, group, false);
            }
            return new ReceiptViewHolder(view, type);
        }

        @Override
        public void onBindViewHolder(ReceiptViewHolder viewHolder, int i) {
            viewHolder.bind(items.get(i));
        }

        private ArrayList<GridItem> items = new ArrayList<GridItem>();

        @Override
        public int getItemViewType(int position) {
            // The 1/0 codes must match those tested in onCreateViewHolder and ReceiptViewHolder.
            boolean isExtendItem = items.get(position).isHeader;
            return isExtendItem ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One grid row. A header carries only title and a user cell carries only user; the other field
     * stays null.
     */
    private static class GridItem {
        public boolean isHeader;
        public UserMeta user;
        public String title;

        public GridItem(boolean isHeader, String title) {
            this.isHeader = isHeader;
            this.title = title;
        }

        public GridItem(boolean isHeader, UserMeta u) {
            this.isHeader = isHeader;
            this.user = u;
        }

    }

    private static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView nameView;

        public ReceiptViewHolder(View itemView, int type) {
            super(itemView);
            // Header holders look up only the section text, so photoView stays null for them and
            // bind touches it only for user items.
            if (type == 1) {
                nameView = (TextView) itemView.findViewById(R.id.section);
            } else {
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
                nameView = (TextView) itemView.findViewById(R.id.user_name);
            }
        }


        public void bind(final GridItem item) {
            if (item.isHeader) {
                nameView.setText(item.title);
            } else {
                // A user item with a null user is not filled in and gets no click listener.
                if (item.user != null) {
                    photoView.setImageURI(ImageUtil.buildUrl(item.user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    nameView.setText(item.user.fullname);
                    // On tap, opens the contact detail screen for this user's id.
                    itemView.setOnClickListener(new OnSingleClickListener() {

                        @Override
                        public void onSingleClick(View v) {
                            UserContactDetailActivity.runActivity(itemView.getContext(), item.user.id);
                        }
                    });
                }
            }
        }
    }
}
