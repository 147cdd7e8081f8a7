/*
 * Shows a bottom-sliding popup with two lists of phone entries, each under its own title, and
 * turns a tap on an entry into a phone call or a text message depending on the type passed in. The
 * constructor builds both RecyclerViews with CrmPhoneAdapter, wires their click handlers and then
 * sizes the window from its measured content. Callers may then fill in the titles with setTitle
 * and register a PopCallback, which is told after each dial or SMS launch.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CrmPhoneAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CallPhonePopupWindow extends PopupWindow{
    private Context mContext;
    private TextView title1, title2;
    /**
     * Read when an entry is tapped rather than captured in the constructor, so a callback set
     * after construction still receives call(). Left null, taps only dial or text.
     */
    PopCallback callback;
    public CallPhonePopupWindow(Context context, final List<CustomerAndContactPhone> firstPhones, final List<CustomerAndContactPhone> secondPhones, int type) {
        super(context);
        mContext  = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.call_phone_popup_window, null);

        RecyclerView rv1 = (RecyclerView) view.findViewById(R.id.rv_1);
        RecyclerView rv2 = (RecyclerView) view.findViewById(R.id.rv_2);
        rv1.setLayoutManager(new LinearLayoutManager(context));
        rv2.setLayoutManager(new LinearLayoutManager(context));
        title1 = (TextView) view.findViewById(R.id.call_phone_title1);
        title2 = (TextView) view.findViewById(R.id.call_phone_title2);
        // A title is hidden when its list is null or empty. A non-null empty list still gets an
        // adapter below and simply shows no rows.
        if (firstPhones == null || firstPhones.size() == 0) {
            title1.setVisibility(View.GONE);
        }
        if (secondPhones == null || secondPhones.size() == 0) {
            title2.setVisibility(View.GONE);
        }

        // 1 -- 电话， 2 -- 短信

        if (type == 1) {
            if (firstPhones != null) {
                CrmPhoneAdapter adapter1 = new CrmPhoneAdapter(mContext, firstPhones);
                rv1.setAdapter(adapter1);
                adapter1.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes the list captured by the constructor, so the caller
                        // must not shrink that list while the popup is showing.
                        Utils.dialPhone(mContext,firstPhones.get(position).getPhone());
                        if (callback != null) {
                            callback.call();
                        }

                    }
                });
            }
            if (secondPhones != null) {
                CrmPhoneAdapter adapter2 = new CrmPhoneAdapter(mContext, secondPhones);
                rv2.setAdapter(adapter2);
                adapter2.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Utils.dialPhone(mContext,secondPhones.get(position).getPhone());
                        if (callback != null) {
                            callback.call();
                        }

                    }
                });
            }
        } else if (type == 2) {
            if (firstPhones != null) {
                CrmPhoneAdapter adapter1 = new CrmPhoneAdapter(mContext, firstPhones);
                rv1.setAdapter(adapter1);
                adapter1.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // null is passed as the third argument, the message text.
                        Utils.sendSms(mContext, firstPhones.get(position).getPhone(), null);
                        if (callback != null) {
                            callback.call();
                        }

                    }
                });
            }

            if (secondPhones != null) {
                CrmPhoneAdapter adapter2 = new CrmPhoneAdapter(mContext, secondPhones);
                rv2.setAdapter(adapter2);
                adapter2.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Utils.sendSms(mContext, secondPhones.get(position).getPhone(), null);
                        if (callback != null) {
                            callback.call();
                        }

                    }
                });
            }
        }



        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is measured before it is attached so that its natural height can be checked
        // against the 350 limit. Taller content gets a fixed height of 350 converted with
        // Utils.dpToPx and must scroll inside it. Shorter content wraps.
        Utils.measureView(view);
        if (Utils.pxToDp(view.getMeasuredHeight()) > 350) {
            setHeight(Utils.dpToPx(350f));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));


    }

    /**
     * Sets both titles unconditionally, including one already hidden for an empty list. Call it
     * only after construction, because the TextViews are looked up in the constructor.
     */
    public void setTitle(String text1, String text2) {
        title1.setText(text1);
        title2.setText(text2);
    }

    public void setCallback(PopCallback callback) {
        this.callback = callback;
    }

    public interface PopCallback {
        void call();
    }
}
