/*
 * Shows a popup with three action entries (change, refund, abolish) whose visibility the caller
 * fixes at construction, and measures the content height once so the caller can read it through
 * getContentHeight. Each entry's click dismisses the popup and then forwards to the listener
 * stored by the matching setter. That listener is read at click time, so setters may be called at
 * any point before the tap.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;

public class MoreContractPop extends PopupWindow {
    private View.OnClickListener changeListener;
    private View.OnClickListener refundListener;
    private View.OnClickListener abolishListener;
    private int contentHeight;
    /**
     * visibilitys must hold at least three View visibility values: index 0 for change, 1 for
     * refund and 2 for abolish. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public MoreContractPop(Context ctx, int width, final int[]visibilitys) {
        super(ctx);

        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // Being focusable with a background set and outside-touchable, the popup is dismissed by a
        // tap outside it.
        this.setOutsideTouchable(true);

        LayoutInflater inflate = LayoutInflater.from(ctx);
        View view = inflate.inflate(R.layout.pop_contract_more, null);
        this.setContentView(view);
        this.setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the listener runs, so a null listener still closes
                // it.
                dismiss();
                if(changeListener!=null)
                    changeListener.onClick(view);
            }
        });
        view.findViewById(R.id.tv_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (refundListener!=null) {
                    refundListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.tv_abolish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (abolishListener!=null) {
                    abolishListener.onClick(v);
                }
            }
        });

        view.findViewById(R.id.tv_change).setVisibility(visibilitys[0]);
        view.findViewById(R.id.tv_refund).setVisibility(visibilitys[1]);
        view.findViewById(R.id.tv_abolish).setVisibility(visibilitys[2]);

        // view01 and view02 take the refund and abolish visibility, so hiding an entry also hides
        // its paired view.
        view.findViewById(R.id.view01).setVisibility(visibilitys[1]);
        view.findViewById(R.id.view02).setVisibility(visibilitys[2]);

        // A spec of 0 is MeasureSpec.UNSPECIFIED, so this yields the natural height, and entries
        // set to GONE add nothing. It is taken only once, here.
        view.measure(0, 0);
        contentHeight = view.getMeasuredHeight();
    }

    public void setAbolishListener(View.OnClickListener abolishListener) {
        this.abolishListener = abolishListener;
    }

    public void setRefundListener(View.OnClickListener refundListener) {
        this.refundListener = refundListener;
    }

    public void setChangeListener(View.OnClickListener changeListener) {
        this.changeListener = changeListener;
    }

    public int getContentHeight() {
        return contentHeight;
    }
}
