/*
 * A popup listing extra CRM function entries in a vertical RecyclerView. The constructor builds
 * the entries once, each tagged with a TYPE_ constant, and the adapter reads them straight from
 * mTabList. setTodoCount and setNewFunction find an entry by its type, change its badge state and
 * refresh only that row. Tapping a row reports its type to the listener given at construction, and
 * the popup stays open; only the close button dismisses it.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CrmPlatformMorePopupWindow extends PopupWindow {
    /**
     * Each entry is identified by these codes both in click callbacks and in badge updates. Each
     * code is used once in initTabList, so a type lookup finds at most one row.
     */
    public static final int TYPE_SUB_CUSTOMER = 1;
    public static final int TYPE_CONTRACT = 2;
    public static final int TYPE_OPENSEA = 3;
    public static final int TYPE_STATISTIC = 4;
    public static final int TYPE_DEAL = 5;
    public static final int TYPE_OPPORTUNITY = 6;
    public static final int TYPE_BUSINESS_SEARCH = 7;
    public static final int TYPE_SALES_LEAD = 8;

    private List<Tab> mTabList;
    private TabAdapter mAdapter;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public CrmPlatformMorePopupWindow(Context context, OnItemClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform_more, null);
        mContext = context;
        mOnItemClickListener = listener;
        // Must run before the adapter is attached, because the adapter reads mTabList directly for
        // its count and rows.
        initTabList();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_function);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TabAdapter();
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });
        setContentView(view);
        // Sized by hand: the screen width less 10dp, and the screen height less the status bar and
        // the default action bar height. This leaves room for the action bar above the popup.
        float width = Utils.getScreenWidth(mContext) - Utils.dpToPx(10f);
        float height = Utils.getScreenHeight(mContext) - Utils.getStatusBarHeight(mContext) -
                context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        setWidth((int) width);
        setHeight((int) height);
        setFocusable(true);
        // Open and close use the PopupFromBottom animation style. ColorDrawable(0) gives a
        // transparent background.
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The add order is the display order. Callers address entries by type, never by position.
     */
    private void initTabList() {
        mTabList = new ArrayList<>();
        mTabList.add(new Tab(TYPE_SUB_CUSTOMER, "下属客户", R.drawable.icon_crm_platform_sub_customer));
        mTabList.add(new Tab(TYPE_CONTRACT, "合同", R.drawable.icon_crm_platform_contract));
        mTabList.add(new Tab(TYPE_OPENSEA, "公海", R.drawable.icon_crm_platform_opensea));
        mTabList.add(new Tab(TYPE_STATISTIC, "数据分析", R.drawable.icon_crm_platform_statistic));
        mTabList.add(new Tab(TYPE_DEAL, "待办事项", R.drawable.icon_crm_platform_deal));
        mTabList.add(new Tab(TYPE_OPPORTUNITY, "商机", R.drawable.icon_crm_platform_opportunity));
        mTabList.add(new Tab(TYPE_BUSINESS_SEARCH, "工商查询", R.drawable.icon_crm_platform_business));
        mTabList.add(new Tab(TYPE_SALES_LEAD, "线索库", R.drawable.icon_crm_platform_saleslead));
    }

    /**
     * Sets the pending count on the entry with the given type and redraws only that row. A type
     * with no entry changes nothing. A count of 0 or less hides the badge when the row is bound.
     */
    public void setTodoCount(int type, int count) {
        for (int i = 0, size = mTabList.size(); i < size; i++) {
            Tab tab = mTabList.get(i);
            if (tab.type == type) {
                tab.todoCount = count;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Works the same way as setTodoCount, but toggles the "new" marker.
     */
    public void setNewFunction(int type, boolean newFunction) {
        for (int i = 0, size = mTabList.size(); i < size; i++) {
            Tab tab = mTabList.get(i);
            if (tab.type == type) {
                tab.isNewFunction = newFunction;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private class Tab {
        public int type;
        public String name;
        public int resId;
        public int todoCount = 0;
        public boolean isNewFunction = false;

        public Tab(int type, String name, int resId) {
            this.type = type;
            this.name = name;
            this.resId = resId;
        }
    }

    private class TabAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_crm_platform_tab, viewGroup, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            TabViewHolder holder = (TabViewHolder) viewHolder;
            final Tab tab = mTabList.get(i);
            // The pending badge shows the count followed by the suffix, for example 3 shows
            // "3条待处理".
            holder.ivTab.setImageDrawable(mContext.getResources().getDrawable(tab.resId));
            holder.tvName.setText(tab.name);
            holder.iconNew.setVisibility(tab.isNewFunction ? View.VISIBLE : View.GONE);
            if (tab.todoCount > 0) {
                holder.tvTodo.setVisibility(View.VISIBLE);
                holder.tvTodo.setText(tab.todoCount + "条待处理");
            } else {
                holder.tvTodo.setVisibility(View.GONE);
            }
            // The click listener is set again on every bind and captures this row's Tab, so a
            // recycled view always reports the type it now shows. A null listener makes taps do
            // nothing.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClickItem(tab.type);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ArrayUtils.sizeOf(mTabList);
        }

        private class TabViewHolder extends RecyclerView.ViewHolder {
            ImageView ivTab;
            TextView tvName;
            TextView tvTodo;
            View iconNew;

            public TabViewHolder(View itemView) {
                super(itemView);
                ivTab = (ImageView) itemView.findViewById(R.id.iv_tab);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvTodo = (TextView) itemView.findViewById(R.id.tv_todo);
                iconNew = itemView.findViewById(R.id.layout_new);
            }
        }
    }

    /**
     * Receives one of the TYPE_ codes of the tapped row.
     */
    public interface OnItemClickListener {
        void onClickItem(int type);
    }
}
