/*
 * Lists per-day work entries in a RecyclerView, each with a title, normal hours, overtime hours
 * and work content. In read-only mode (mode 1) rows show formatted text and only the first row
 * starts expanded; in any other mode rows hold edit fields whose watchers write changes straight
 * back into the entity list returned by getData. Edits to either hour field post an OnTimeEvent on
 * the default EventBus so listeners can react to hour changes, while content edits post nothing.
 * Tapping a row title toggles its detail area and arrow icon in both modes.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.event.OnTimeEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.text.EditInputFilter;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectDayAdapter extends RecyclerView.Adapter<SelectDayAdapter.ViewHolder> {

    private BaseActivity activity;
    private List<WorkTaskTimeEntity> data = new ArrayList<>();
    private int mode = 0; // 0 可编辑  1 不可编辑

    public SelectDayAdapter(BaseActivity activity) {
        this.activity = activity;

    }

    public SelectDayAdapter(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * With isClear false the new entries are appended after the existing ones; a null list only
     * triggers a refresh.
     */
    public void setData(List<WorkTaskTimeEntity> data, boolean isClear) {
        if (isClear) {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including any values typed into edit rows.
     */
    public List<WorkTaskTimeEntity> getData() {
        return data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    /**
     * Any mode other than 1 gets the editable layout, matching the branch in bindItem.
     */
    private int getLayoutId() {
        if (mode == 1) {
            return R.layout.work_report_adapter_task;
        }
        return R.layout.work_report_adapter_task_edit;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        if (data == null) {
            return;
        }
        holder.titleView.setText(data.get(position).getTitle());
        // Toggles the detail area and flips the arrow icon to match: up when open, down when
        // closed.
        holder.titleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (holder.relativeLayout.getVisibility() == View.VISIBLE) {
                    holder.relativeLayout.setVisibility(View.GONE);
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_icon, 0);
                } else {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow_icon, 0);
                    holder.relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        if (mode == 1) {
            bindNormalItem(holder, position);
        } else {
            bindEditItem(holder, position);
        }
    }

    /**
     * Collapse state is set on every bind, so a row that is rebound returns to the default of open
     * for position 0 and closed for the rest.
     */
    private void bindNormalItem(ViewHolder holder, int position) {
        // Only the first item starts expanded. All others start collapsed.
        if (position != 0) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.down_arrow_icon, 0);
            holder.relativeLayout.setVisibility(View.GONE);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.up_arrow_icon, 0);
            holder.relativeLayout.setVisibility(View.VISIBLE);
        }
        holder.normalTimeText.setText(StringUtils.formatPrice(data.get(position).getNormal()));
        holder.overTimeText.setText(StringUtils.formatPrice(data.get(position).getOverTime()));
        String content = data.get(position).getWorkContent();
        // Empty content is shown as the placeholder text rather than a blank line.
        holder.contentText.setText(TextUtils.isEmpty(content) ? "无" : content);
        holder.contentText.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.VISIBLE);
    }

    private void bindEditItem(ViewHolder holder, final int position) {
        holder.titleView.setText(data.get(position).getTitle());
        // Old watchers are removed before setText so filling a reused holder does not write this
        // row's values into the entity of the row it last showed, nor post stray time events.
        holder.normalTimeEdit.removeTextChangedListener(holder.normalWatcher);
        holder.overTimeEdit.removeTextChangedListener(holder.overWatcher);
        holder.contentEdit.removeTextChangedListener(holder.contentWatcher);
        holder.normalTimeEdit.setText(data.get(position).getNormal());
        holder.overTimeEdit.setText(data.get(position).getOverTime());
        holder.contentEdit.setText(data.get(position).getWorkContent());
        holder.normalWatcher = createTextWatcher(position, 1);
        holder.normalTimeEdit.addTextChangedListener(holder.normalWatcher);
        // Both hour fields share one filter array built from EditInputFilter; the content field
        // gets no filter.
        InputFilter numberFilter = new EditInputFilter();
        InputFilter[] filters = new InputFilter[]{numberFilter};
        holder.normalTimeEdit.setFilters(filters);
        holder.overTimeEdit.setFilters(filters);
        holder.overWatcher = createTextWatcher(position, 2);
        holder.overTimeEdit.addTextChangedListener(holder.overWatcher);
        holder.contentWatcher = createTextWatcher(position, 3);
        holder.contentEdit.addTextChangedListener(holder.contentWatcher);
    }

    @NonNull
    private TextWatcher createTextWatcher(final int position, final int type) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (type == 1) {
                    data.get(position).setNormal(formatDecimal(editable.toString()));
                    // The event carries the type so listeners can tell a normal-hours edit from an
                    // overtime edit.
                    EventBus.getDefault().post(new OnTimeEvent(type));
                } else if (type == 2) {
                    data.get(position).setOverTime(formatDecimal(editable.toString()));
                    EventBus.getDefault().post(new OnTimeEvent(type));
                } else if (type == 3) {
                    data.get(position).setWorkContent(editable.toString());
                }
            }
        };
    }


    /**
     * 格式化时间类型
     */
    private String formatDecimal(String time) {
        // Only input with more than one digit after the point is reformatted: "1.234" becomes
        // "1.23", while "1.5", "2" and "3." are returned as typed.
        if (!TextUtils.isEmpty(time) && time.contains(".")) {
            int length = time.substring(time.indexOf(".") + 1).length();
            if (length > 1) {
                // The pattern keeps at least one integer digit and exactly two decimals, so ".567"
                // becomes "0.57".
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                return decimalFormat.format(Double.parseDouble(time));
            }
        }
        return time;
    }

    /**
     * One holder class serves both layouts, so the views missing from the layout in use come back
     * null and are touched only by the matching bind method.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        EditText normalTimeEdit;
        EditText overTimeEdit;
        EditText contentEdit;
        TextView normalTimeText;
        TextView overTimeText;
        View line;
        TextView contentText;
        View cardView;
        ViewGroup relativeLayout;
        TextWatcher normalWatcher;
        TextWatcher overWatcher;
        TextWatcher contentWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            normalTimeEdit = (EditText) itemView.findViewById(R.id.et_normal_time);
            overTimeEdit = (EditText) itemView.findViewById(R.id.et_over_time);
            contentEdit = (EditText) itemView.findViewById(R.id.et_content);
            normalTimeText = (TextView) itemView.findViewById(R.id.tv_normal_time);
            overTimeText = (TextView) itemView.findViewById(R.id.tv_over_time);
            line = itemView.findViewById(R.id.line2);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            cardView = itemView.findViewById(R.id.cardView);
            relativeLayout = (ViewGroup) itemView.findViewById(R.id.relative);
        }
    }

}
