/*
 * Shows a full-width popup that lists strings, highlights one entry and reports which index the
 * user taps. The constructor inflates the layout, attaches a vertical RecyclerView backed by the
 * inner adapter, then measures the content to choose the popup height. The adapter reads mList,
 * mSelectIndex and callback straight from the enclosing popup, so all selection state lives there.
 * Tapping a row overwrites mSelectIndex, rebinds every row so only the new index is highlighted,
 * and hands the index to callback.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SimpleSelectPopupWindow extends PopupWindow {

    private Context mContext;
    private List<String> mList;
    private int mSelectIndex = -1;
    private Callback<Integer> callback;

    public SimpleSelectPopupWindow(Context context, List<String> list, int selectIndex, Callback<Integer> callback) {
        this.mContext = context;
        this.mList = list;
        // An index that matches no position, such as -1, leaves every row grey.
        this.mSelectIndex = selectIndex;
        this.callback = callback;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_simple_select, null);
        RecyclerView rv_list = (RecyclerView) contentView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        SimpleSelectAdapter adapter = new SimpleSelectAdapter();
        rv_list.setAdapter(adapter);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Measuring before setHeight gives the full list height. If it comes to 480dp, the popup
        // is fixed at 370dp and the list scrolls inside it. If it comes to 200dp, the popup just
        // wraps its content.
        Utils.measureView(contentView);
        // Cap the popup height at 370dp
        if (Utils.pxToDp(contentView.getMeasuredHeight()) > 370) {
            setHeight(Utils.dpToPx(370f));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        setAnimationStyle(R.style.PopupFromTop);
    }

    public class SimpleSelectAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_select, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder vHolder = (ViewHolder) holder;
                vHolder.tvText.setText(mList.get(position));
                // Only the row whose position equals mSelectIndex gets the orange colour, and
                // every other row is drawn grey.
                vHolder.tvText.setTextColor(mSelectIndex == position ? mContext.getResources().getColor(R.color.crm_color_orange) :
                        mContext.getResources().getColor(R.color.color_666666));
                vHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // position is the value captured when this row was bound.
                        // notifyDataSetChanged then rebinds all rows, which removes the orange
                        // from the previously selected row. With a null callback, the tap only
                        // moves the highlight.
                        mSelectIndex = position;
                        notifyDataSetChanged();
                        if (callback != null) {
                            callback.onResult(mSelectIndex);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.sizeOf(mList);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_text)
            TextView tvText;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
