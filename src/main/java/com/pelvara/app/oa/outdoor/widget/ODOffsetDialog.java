/*
 * Bottom-anchored dialog that lists ODOffsetInfo entries for multiple selection. The adapter holds
 * the live selection; the confirm button copies it into selectedInfos, hands that list to the
 * CallBack and closes the dialog. A null or empty list shows the empty view instead.
 * summarizeOffsets builds a one-line label for a chosen list.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODOffsetAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ODOffsetDialog extends Dialog {
    private Context context;
    private ODOffsetAdapter adapter;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.confirm_btn)
    TextView mConfirmBtn;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    /**
     * selectedInfos is the dialog's own list: the constructor copies entries into it and each
     * confirm refills it.
     */
    private List<ODOffsetInfo> offsetInfos, selectedInfos = new ArrayList<>();

    private ODOffsetDialog.CallBack callBack;    //选择回调

    /**
     * offsetInfos is kept by reference, while the selected entries are copied into the dialog's
     * own list, so clearing that list later leaves the caller's list untouched. A null or empty
     * selection leaves it empty.
     */
    public ODOffsetDialog(Context context,List<ODOffsetInfo> offsetInfos, List<ODOffsetInfo> selectedInfos) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.offsetInfos = offsetInfos;
        if(!CollectionUtils.isNullOrEmptyList(selectedInfos)){
            this.selectedInfos.clear();
            this.selectedInfos.addAll(selectedInfos);
        }
    }

    /**
     * Anchors the window at the bottom at full width. Binding must come before the adapter setup,
     * which uses mRecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_offset_dialog);
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        ButterKnife.bind(this);
        adapter = new ODOffsetAdapter(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
        adapter.setData(offsetInfos);
        adapter.setSelectedItems(selectedInfos);
        mConfirmBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The list is cleared first so that repeated confirms do not pile up entries. The
                // callback receives this same list object and runs only when the adapter reports a
                // non-null selection; the dialog closes either way.
                selectedInfos.clear();
                if(adapter != null && adapter.getSelectedItems() != null){
                    selectedInfos.addAll(adapter.getSelectedItems());
                    if(callBack != null){
                        callBack.onOffsetsSelected(selectedInfos);
                    }
                }
                ODOffsetDialog.this.dismiss();
            }
        });
        if(CollectionUtils.isNullOrEmptyList(offsetInfos)){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Formats the first entry through the adapter and appends "..." when more follow. Three
     * entries give the first one's text followed by "...", one entry gives just its text, and null
     * or empty gives an empty string.
     */
    public static String summarizeOffsets(List<ODOffsetInfo> offsetInfos){
        StringBuilder builder = new StringBuilder();
        if(!CollectionUtils.isNullOrEmptyList(offsetInfos)){
            builder.append(ODOffsetAdapter.formatOffsetInfo(offsetInfos.get(0)));
            if(offsetInfos.size()>1){
                builder.append("...");
            }
        }
        return builder.toString();
    }

    /**
     * Exceptions from showing are printed and not rethrown.
     */
    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from dismissing are printed and not rethrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setCallBack(ODOffsetDialog.CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack{
        void onOffsetsSelected(List<ODOffsetInfo> checkedOffsets);
    }
}
