/*
 * Binds a list of customer records into RecyclerView rows showing name, owner, status, a date line
 * picked by the current sort field, and optionally distance and score. Each row's call and message
 * buttons fetch the customer's phones and its contacts' phones through CustomerApiController. They
 * then open a CallPhonePopupWindow over the activity, dimming the window until it closes. Row
 * clicks and long clicks go to caller-set listeners, along with the row's position. The sort field
 * and the distance and score flags are plain fields read at bind time, so a change only reaches
 * rows bound after it.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 客户列表适配器
 */
public class CrmCustomerAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, held by reference. Rows read it at bind time and again when a button is
     * tapped, and a null list gives zero items.
     */
    private List<CustomerModel> customers;
    private RecyclerViewOnItemClickListener itemClickListener;

    private RecyclerViewOnItemLongClickListener itemLongClickListener;
    private LayoutInflater inflater;
    /**
     * Also used for the loading indicator, which needs a RootActivity, and for the phone popup,
     * which needs an Activity.
     */
    private Context context;
    private boolean showDistance;
    /**
     * Chooses which timestamp getTimeText shows: createdAt, followupAt, fallAtDeal or
     * fallAtComment. Any other value, null included, falls back to updatedAt.
     */
    private String sortField;
    private boolean showScore;

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public CrmCustomerAdapter(List<CustomerModel> customers, Context context, String sortField) {
        this.customers = customers;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.sortField = sortField;
    }

    /**
     * Does not refresh; call notifyDataSetChanged afterwards so rows already on screen show or
     * hide the score.
     */
    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one layout and viewType is ignored, so every row is a MyViewHolder.
        View view = inflater.inflate(R.layout.customer_list_item, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is captured once per bind and shared by all four listeners below, so a tap
        // acts on whatever customer sits at this index at tap time. It is RecyclerView.NO_POSITION
        // (-1) when the position is not known, which the row click handlers check.
        final int a = holder.getAdapterPosition();
        final CustomerModel model = customers.get(a);
        if (holder instanceof MyViewHolder) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.titleView.setText(model.getName());
            String ownerName = model.getOwnerInfo() == null ? "" : model.getOwnerInfo().fullname;
            holder1.ownerView.setText(ownerName);
            holder1.statusView.setText(CustomerDictsManager.getInstance().getStatusItemById(model.getStatus()).getName());
            holder1.dialPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10240"); //客户列表打电话
                    // The call button passes type 1 and the message button passes 2.
                    // loadCustomerPhones hands the type unchanged to CallPhonePopupWindow.
                    loadCustomerPhones(customers.get(a), 1);
                }
            });
            holder1.dialMessageBtn.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadCustomerPhones(customers.get(a), 2);
                }
            });
            holder1.timeView.setText(getTimeText(holder.getAdapterPosition()));
            // Any nonzero dealStatus shows the icon; only 0 hides it.
            holder1.approvedIcon.setVisibility(model.dealStatus == 0 ? View.GONE : View.VISIBLE);

            if (showDistance) {
                // The value is treated as kilometres. For example, 0.05 gives "<100m", 0.35 gives
                // (int) 350 = "350m", and 2.5 gives "2.50km" through the two-decimal format.
                double distance = StringUtils.toDouble(model.getDistance());
                String distanceText;
                if (distance < 0.1) {
                    distanceText = "<100m";
                } else if (distance >= 0.1 && distance < 1) {
                    distanceText = (int) (distance * 1000) + "m";
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    distanceText = decimalFormat.format(distance) + "km";
                }

                holder1.distanceView.setVisibility(View.VISIBLE);
                holder1.distanceView.setText("| " + distanceText);
            } else {
                holder1.distanceView.setVisibility(View.GONE);
            }

            if (showScore) {
                holder1.dealIndexLayout.setVisibility(View.VISIBLE);
                // The score is truncated, not rounded: 87.9 shows as "87".
                holder1.dealIndexView.setText(String.valueOf((int)model.customerScore));
            } else {
                holder1.dealIndexLayout.setVisibility(View.GONE);
            }

        }
        // Set on every bind, whatever the holder type, so a recycled view's listeners are replaced
        // with ones for its new position.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (itemClickListener != null && a != -1) {
                    CrmCustomerAdapter.this.itemClickListener.onItemClick(view, a);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if (itemLongClickListener != null && a != -1) {
                    // Returning the listener's result lets it decide whether the long click is
                    // consumed. With no listener or no position, the event is not consumed.
                    return itemLongClickListener.onItemLongClick(view, a);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    /**
     * Like setShowScore, this is only read in onBindViewHolder, so visible rows need a rebind to
     * change.
     */
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * 加载客户及联系人电话，用于打电话、发短信
     */
    private void loadCustomerPhones(CustomerModel customerModel, final int type) {
        // The loading indicator is shown only when the context is a RootActivity. Both callbacks
        // below dismiss it, so it does not stay up after an error.
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        String customerId = Long.toString(customerModel.getId());
        CustomerApiController.getCustomerPhones(context, customerId, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                // The callback delivers customer phones first and contact phones second, as
                // untyped varargs cast here.
                List<CustomerAndContactPhone> customerPhones = (List<CustomerAndContactPhone>) params[0];
                List<CustomerAndContactPhone> contactsPhones = (List<CustomerAndContactPhone>) params[1];

                showPhonePopup(customerPhones, contactsPhones, type);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
            }
        });
    }

    /**
     * 显示打电话、发短息弹出框
     */
    private void showPhonePopup(List<CustomerAndContactPhone> customerPhones, List<CustomerAndContactPhone> contactPhones, int type) {
        // If both lists are empty, a toast is shown. Otherwise the popup is shown only when the
        // context is an Activity, so with any other context nothing appears.
        if (contactPhones.size() == 0 && customerPhones.size() == 0) {
            Toast.makeText(context, "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else if (context instanceof Activity) {
            final Activity activity = (Activity)context;
            CallPhonePopupWindow callPhonePopupWindow = new CallPhonePopupWindow(context, customerPhones, contactPhones, type);
            // Anchored to the window's decor view at bottom centre with no offset.
            callPhonePopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dims the whole activity to 0.6 alpha while the popup is up. The dismiss listener
            // restores 1, so the two calls must stay paired.
            CrmUtils.setWindowAlpha(activity, 0.6f);
            callPhonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CrmUtils.setWindowAlpha(activity, 1f);
                }
            });
        }
    }

    /**
     * Builds the date line for row i from the timestamp named by sortField. For followupAt and
     * both fall-at fields, a stored 0 shows placeholder text instead of a date. Values reach
     * DateUtils as the decimal string of the long. The fall-at fields use a date-time format and
     * the others a short date. The label ends up two spaces after the date, because a single space
     * is appended and the label itself starts with one.
     */
    private String getTimeText(int i) {
        final StringBuilder builder = new StringBuilder();
        if (TextUtils.equals(sortField, "createdAt")) {
            builder.append(DateUtils.formatShortDate(String.valueOf(customers
                    .get(i).createdAt)));
            builder.append(" ");
            builder.append(" 录入");
        } else if (TextUtils.equals(sortField, "followupAt")) {
            if (customers.get(i).followupAt == 0l) {
                builder.append("未跟进");
            } else {
                builder.append(DateUtils.formatShortDate(String
                        .valueOf(customers.get(i).followupAt)));
                builder.append(" ");
                builder.append(" 最后跟进");
            }
        } else if (TextUtils.equals(sortField, "fallAtDeal")) {
            if (customers.get(i).fallAtDeal == 0l) {
                builder.append("-- 掉保");
            } else {
                builder.append(DateUtils.formatDateTimeNoPad(String
                        .valueOf(customers.get(i).fallAtDeal)));
                builder.append(" ");
                builder.append(" 掉保");
            }
        } else if (TextUtils.equals(sortField, "fallAtComment")) {
            if (customers.get(i).fallAtComment == 0l) {
                builder.append("-- 掉保");
            } else {
                builder.append(DateUtils.formatDateTimeNoPad(String
                        .valueOf(customers.get(i).fallAtComment)));
                builder.append(" ");
                builder.append(" 掉保");
            }
        } else {
            builder.append(DateUtils.formatShortDate(String.valueOf(customers
                    .get(i).updatedAt)));
            builder.append(" ");
            builder.append(" 更新");
        }
        return builder.toString();
    }

    /**
     * Visible rows keep their old date lines until they are rebound.
     */
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so binding avoids repeated
     * findViewById calls.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView statusView;
        public TextView timeView;
        public TextView ownerView;
        public TextView distanceView;
        public ImageView approvedIcon;
        public RelativeLayout dialPhoneBtn;
        public RelativeLayout dialMessageBtn;
        public TextView dealIndexView;
        public LinearLayout dealIndexLayout;

        public MyViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            dialPhoneBtn = (RelativeLayout) view.findViewById(R.id.dial_phone_btn);
            statusView = (TextView) view.findViewById(R.id.customer_status_tv);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            ownerView = (TextView) view.findViewById(R.id.tv_owner);
            distanceView = (TextView) view.findViewById(R.id.tv_distance);
            dialMessageBtn = (RelativeLayout) view.findViewById(R.id.dial_message_btn);
            approvedIcon = (ImageView) view.findViewById(R.id.iv_approved);
            dealIndexLayout = (LinearLayout) view.findViewById(R.id.ll_deal_index);
            dealIndexView = (TextView) view.findViewById(R.id.tv_deal_index);
        }
    }
}
