/*
 * Drives a drop-down sort picker: a PopupWindow with a vertical RecyclerView of Sort rows, backed
 * by a list the caller passes in. The constructor builds the adapter and the popup around that
 * list. showSort, hideSort, updateSortTitle and addSorts edit the list in place, notify the
 * adapter of the affected rows and, where visibility or row count changes, re-measure the popup
 * height. Tapping a row changes the adapter's selected index and direction, dismisses the popup
 * and reports the choice to the OnSortListener. selectSort changes the highlighted row from
 * outside without calling the listener.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmSortController {
    private Context context;

    private CrmSortWindow window;
    private SortAdapter adapter;
    private List<Sort> sorts;
    private OnSortListener sortListener;

    /**
     * The list is kept by reference, so later edits made by the caller appear only after a notify.
     * The adapter must be built before the window, because the window's constructor attaches the
     * adapter field to its RecyclerView and would otherwise attach null.
     */
    public CrmSortController(Context context, List<Sort> sorts, String orderType, String orderDirection) {
        this.context = context;
        this.sorts = sorts;
        adapter = new SortAdapter(orderType, orderDirection);
        window = new CrmSortWindow(this.context);
    }

    public void setOnSortListener(OnSortListener listener) {
        sortListener = listener;
    }

    /**
     * --------------------排序数据操作相关 start---------------------
     */
    public void showSort(String orderType) {
        // Rows are shown and hidden through their visibility flag rather than added or removed.
        // This keeps every index, including the adapter's selectedIndex, pointing at the same
        // Sort. An unknown orderType is ignored.
        int oriIndex = indexOfOrderType(orderType);
        if (oriIndex >= 0) {
            sorts.get(oriIndex).visibility = View.VISIBLE;
            adapter.notifyItemChanged(oriIndex);
            // Re-measuring is needed because a row that becomes visible changes the content
            // height, which adjustHeight caps.
            window.adjustHeight();
        }
    }

    public void hideSort(String orderType) {
        int oriIndex = indexOfOrderType(orderType);
        if (oriIndex >= 0) {
            // GONE makes getItemViewType return the hidden type, so the row is drawn as an empty
            // plain View.
            sorts.get(oriIndex).visibility = View.GONE;
            adapter.notifyItemChanged(oriIndex);
            window.adjustHeight();
        }
    }

    public void updateSortTitle(String orderType, String title) {
        int oriIndex = indexOfOrderType(orderType);
        if (oriIndex >= 0) {
            Sort oldSort = sorts.get(oriIndex);
            oldSort.title = title;
            // The row displays content, not title. For example, the title "金额" becomes "金额排序". The
            // height is not re-measured because the row count and visibility are unchanged.
            oldSort.content = title + "排序";
            adapter.notifyItemChanged(oriIndex);
        }
    }

    public void addSorts(List<Sort> x) {
        // A null or empty list is ignored, so no notify and no re-measure happen.
        if (ArrayUtils.isNotEmpty(x)) {
            sorts.addAll(x);
            adapter.notifyDataSetChanged();
            window.adjustHeight();
        }
    }

    public void selectSort(String orderType, String orderDirection) {
        window.syncSelection(orderType, orderDirection);
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    /**
     * --------------------排序数据操作相关 end---------------------
     */

    public void showWindow(View parent) {
        window.showAsDropDown(parent);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /**
     * Linear scan using TextUtils.equals, so a null orderType matches rows whose orderType is
     * null. With duplicates the first match wins, and -1 means no match.
     */
    private int indexOfOrderType(String orderType) {
        int size = sorts.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(sorts.get(i).orderType, orderType))
                return i;
        }
        return -1;
    }


    private class CrmSortWindow extends PopupWindow {
        private RecyclerView recyclerView;
        private View contentView;

        private CrmSortWindow(Context context) {
            super(context);
            // Focusable plus a background drawable (here fully transparent) lets touches outside
            // the popup and the back key dismiss it.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_sort, null);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_sort_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(CrmSortController.this.context));
            recyclerView.setAdapter(adapter);
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            adjustHeight();
        }


        /**
         * The content is measured off-screen, and the height is capped at 370dp. For example,
         * content measuring 500dp gives a fixed 370dp popup whose list scrolls, while 200dp gives
         * WRAP_CONTENT.
         */
        public void adjustHeight() {
            Utils.measureView(contentView);
            if (Utils.pxToDp(contentView.getMeasuredHeight()) > 370) {
                setHeight(Utils.dpToPx(370f));
            } else {
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        /**
         * 同步排序
         */
        public void syncSelection(String orderType, String orderDirection) {
            // The old selectedIndex is notified before it is overwritten, so that row redraws as
            // unselected, and then the new row redraws as selected. If no row matches, neither the
            // selection nor the direction changes.
            int size = sorts.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                    adapter.notifyItemChanged(adapter.selectedIndex);
                    adapter.selectedIndex = i;
                    adapter.orderDirection = orderDirection;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private class SortAdapter extends RecyclerView.Adapter {

        private int normalType;
        private int hiddenType;
        private int selectedIndex;
        private String orderDirection;

        /**
         * If orderType matches no row, selectedIndex keeps the int default 0, so the first row
         * shows as selected when the list is non-empty. The view type codes are 0 for normal and 1
         * for hidden.
         */
        public SortAdapter(String orderType, String orderDirection) {
            normalType = 0;
            hiddenType = 1;
            int size = sorts.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                    this.selectedIndex = i;
                    break;
                }
            }
            this.orderDirection = orderDirection;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == normalType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_customer_sort_window, parent, false);
                return new SortViewHolder(view);
            }
            // Hidden rows get a bare View wrapped in an anonymous holder. onBindViewHolder skips
            // it because it is not a SortViewHolder.
            View view = new View(context);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public int getItemViewType(int position) {
            Sort sort = sorts.get(position);
            // Both INVISIBLE and GONE count as hidden, so either one removes the row's content.
            if (sort.visibility == View.INVISIBLE || sort.visibility == View.GONE) {
                return hiddenType;
            }
            return normalType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SortViewHolder) {
                final SortViewHolder holder1 = (SortViewHolder) holder;
                final Sort sort = sorts.get(position);
                holder1.nameText.setText(sort.content);
                // The selected row is drawn orange with an arrow for its direction. Any direction
                // other than exactly "ASC", including null, shows the descending icon.
                if (position == selectedIndex) {
                    /**
                     * 排序
                     */
                    holder1.nameText.setTextColor(CrmSortController.this.context.getResources().getColor(R.color.crm_color_orange));
                    if (TextUtils.equals(orderDirection, "ASC")) {
                        holder1.orderImage.setImageResource(R.drawable.crm_order_asc);
                    } else {
                        holder1.orderImage.setImageResource(R.drawable.crm_order_desc);
                    }
                } else {
                    /**
                     * 未选中
                     */
                    holder1.nameText.setTextColor(CrmSortController.this.context.getResources().getColor(R.color.color_666666));
                    holder1.orderImage.setImageResource(R.drawable.crm_order_null);
                }
                holder1.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Tapping the selected row flips its direction, for example ASC becomes
                        // DESC. Tapping another row selects it with its own starting direction,
                        // DESC if isDescFirstSelected and ASC otherwise.
                        if (position == selectedIndex) {
                            if (TextUtils.equals(orderDirection, "ASC")) {
                                orderDirection = "DESC";
                            } else {
                                orderDirection = "ASC";
                            }
                        } else {
                            orderDirection = sort.isDescFirstSelected ? "DESC" : "ASC";
                            selectedIndex = position;
                        }
                        // A full refresh redraws both the old and the new selected rows. The popup
                        // closes before the listener runs, and the listener is called without a
                        // null check, so setOnSortListener must come before any tap.
                        notifyDataSetChanged();
                        window.dismiss();
                        sortListener.onSortSelected(sort, orderDirection);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return sorts == null ? 0 : sorts.size();
        }

        private class SortViewHolder extends RecyclerView.ViewHolder {
            public ImageView orderImage;
            public TextView nameText;

            public SortViewHolder(final View itemView) {
                super(itemView);
                orderImage = (ImageView) itemView.findViewById(R.id.img_order);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Receives the tapped Sort and the resulting direction, either "ASC" or "DESC".
     */
    public interface OnSortListener {
        public void onSortSelected(Sort sort, String orderDirection);
    }
}
