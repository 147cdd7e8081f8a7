/*
 * Shows a bottom-anchored list dialog with a title, an optional header and a cancel row, one row
 * per ActionSheetItem. The constructors store the items and title settings and set the window
 * animation and bottom gravity. onCreate inflates the layout, applies the title, header and cancel
 * styling, and adds a row for each item. A row click optionally dismisses the dialog first and
 * then calls the item's listener with the dialog. addItem appends a further row after creation.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

import java.util.List;

/**
 * 功能点:
 * 1. 可以设定菜单子项的点击回调
 * 2. 取消菜单框
 */

public class ActionSheetAlertDialog extends Dialog implements View.OnClickListener {
    private int cancelTextColor;
    private int headerTextColor;
    private int headerTextSize;

    private Context context;
    /**
     * Same object as this; kept so the anonymous click listeners can pass the dialog. It is
     * assigned in onCreate.
     */
    private Dialog self;
    private List<ActionSheetItem> items;
    private LinearLayout itemsLayout;
    private TextView headerView;
    private TextView cancelView;
    private String headerText;
    private String title;
    /**
     * Only the second constructor sets this; with the first, an empty title stays visible as blank
     * text.
     */
    private boolean hideEmptyTitle;
    /**
     * Default false leaves the dialog open after an item click.
     */
    private boolean dismissOnItemClick = false;

    public ActionSheetAlertDialog(Context context, List<ActionSheetItem> items, String title) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.title = title;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }


    public ActionSheetAlertDialog(Context context, List<ActionSheetItem> items, boolean hideEmptyTitle) {
        super(context, R.style.Theme_at_her);
        this.hideEmptyTitle = hideEmptyTitle;
        this.context = context;
        this.items = items;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Read at click time, so it can be changed before or after showing; returns this for chaining.
     */
    public ActionSheetAlertDialog setDismissOnItemClick(boolean dismissOnItemClick) {
        this.dismissOnItemClick = dismissOnItemClick;
        return this;
    }

    private void setHeader(String header, int headerTextColor, int headerTextSizeRes) {

        // An empty header hides both the header text and its divider.
        if (TextUtils.isEmpty(header)) {
            headerView.setVisibility(View.GONE);
            findViewById(R.id.header_divider).setVisibility(View.GONE);
        } else {
            headerView.setText(header);
            if (headerTextSizeRes > 0) {
                headerView.setTextSize(context.getResources().getDimensionPixelSize(headerTextSizeRes));
            }

            // Used directly as a color value, whereas cancelTextColor in onCreate is resolved
            // through getColor as a resource id.
            if (headerTextColor > 0) {
                headerView.setTextColor(headerTextColor);
            }

            headerView.setVisibility(View.VISIBLE);
            findViewById(R.id.header_divider).setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups that follow.
        setContentView(R.layout.actionsheet_alertdialog);

        self = this;
        headerView = (TextView) findViewById(R.id.tv_header);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        TextView txtTitle = (TextView) findViewById(R.id.tv_title);
        if (cancelTextColor > 0) {
            cancelView.setTextColor(context.getResources().getColor(cancelTextColor));
        }
        setHeader(headerText, headerTextColor, headerTextSize);

        // The title view is hidden only when the title is empty and hideEmptyTitle is set;
        // otherwise it receives the title text.
        if (TextUtils.isEmpty(title) && hideEmptyTitle) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }

        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        addItems();
        // Makes the window span the full width at the bottom and wrap its height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    private void addItems() {
        for (int i = 0; i < items.size(); i++) {
            final ActionSheetItem item = items.get(i);
            ActionSheetDialogItemView itemView = new ActionSheetDialogItemView(context, item);

            if (hideEmptyTitle && i == 0) {
                itemView.setBackgroundResource(R.drawable.list_item_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.list_item_selector);
            }
            // Each row is tagged with its item text.
            itemView.setTag(item.text);
            itemsLayout.addView(itemView);

            //设置单击事件监听器
            if (item.clickListener != null) {
                // The listener is on the row's title TextView, so onItemClick receives that
                // TextView as its view.
                itemView.getTextViewTitle().setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal happens before the callback, which still gets the dialog as
                        // its second argument.
                        if (dismissOnItemClick) {
                            self.dismiss();
                        }
                        item.clickListener.onItemClick(v, self);
                    }
                });
            } else {
                // Rows whose item has no listener are made not clickable.
                itemView.setClickable(false);
            }
        }
    }

    /**
     * Uses itemsLayout, which is assigned in onCreate, so this must run after the dialog is
     * created; the row is not added to the items list.
     */
    public void addItem(final ActionSheetItem item) {
        ActionSheetDialogItemView itemView = new ActionSheetDialogItemView(context, item);
        itemView.setBackgroundResource(R.drawable.list_item_selector);
        itemView.setTag(item.text);
        itemsLayout.addView(itemView);
        //设置单击事件监听器
        if (item.clickListener != null) {
            itemView.getTextViewTitle().setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnItemClick) {
                        self.dismiss();
                    }
                    item.clickListener.onItemClick(v, self);
                }
            });
        } else {
            itemView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel row registers this class as its click listener.
        if (v.getId() == R.id.tv_cancel) {
            this.dismiss();
        }
    }
}
