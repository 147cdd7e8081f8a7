/*
 * Shows a read-only list of a clue's contacts in a bottom popup with a close button, with the rows
 * rendered by ClueContactAdapter. The constructor does all the setup, and the list is not touched
 * again afterwards.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.ClueContactAdapter;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ClueContactPopupWindow extends PopupWindow {

    public ClueContactPopupWindow (Context context, List<ClueContactModel> list) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_saleslead_contact, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        ClueContactAdapter adapter = new ClueContactAdapter(context, list);
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the RecyclerView is measured, so that the height of its content alone can be
        // checked. When that height, passed through Utils.pxToDp, exceeds 300, the list's own
        // layout height is fixed at 300 and the list scrolls. The window keeps WRAP_CONTENT so it
        // still fits the header and close button.
        Utils.measureView(rv);
        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
        if (Utils.pxToDp(rv.getMeasuredHeight()) > 300){
            layoutParams.height = Utils.dpToPx(300f);
            rv.setLayoutParams(layoutParams);
        }
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
