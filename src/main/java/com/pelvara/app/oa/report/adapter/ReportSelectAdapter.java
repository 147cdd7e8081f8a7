/*
 * Binds report search results to rows showing a checkbox, type label, highlighted title, time and
 * creator name. Check state is not stored in the rows. Each bind asks the ItemCheckListener
 * whether the report id is checked, and each toggle is reported back to it with the item, so the
 * listener holds the selection. Tapping anywhere on a row toggles its checkbox, which goes through
 * the same callback.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ReportSelectAdapter extends BaseRecyclerAdapter {


    /**
     * Held by reference, not copied. ReportSearchFragment fills this same list and then calls
     * notifyDataSetChanged.
     */
    private List<SelectDataWrapper> data;
    private ItemCheckListener checkListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView typeView;
        public TextView titleView;
        public TextView timeView;
        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            typeView = (TextView) itemView.findViewById(R.id.reportType);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            nameView = (TextView) itemView.findViewById(R.id.createrName);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ReportSelectAdapter(List<SelectDataWrapper> data) {
        this.data = data;
    }


    public List<SelectDataWrapper> getData() {
        return data;
    }

    public void setCheckListener(ItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.report_select_list_item, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }


    public void bindViewHolder(final ViewHolder holder, int position) {
        final SelectDataWrapper item = data.get(position);
        // A non-empty template name takes priority over the numeric type. Otherwise types 0 to 3
        // each pick one of four string resources.
        if (!TextUtils.isEmpty(item.getTemplateName())) {
            holder.typeView.setText(item.getTemplateName());
        } else {
            switch ((int) item.getType()) {
                case 0:
                    holder.typeView.setText(R.string.common);
                    break;
                case 1:
                    holder.typeView.setText(R.string.daily);
                    break;
                case 2:
                    holder.typeView.setText(R.string.weekly);
                    break;
                case 3:
                    holder.typeView.setText(R.string.monthly);
                    break;
            }
        }
        String time = String.valueOf(item.getCreatedAt());
        // The numeric createdAt is passed as text to DateUtils.formatSmartTime.
        holder.timeView.setText(DateUtils.formatSmartTime(time));
        holder.titleView.setText(formatHighlight(item.getTitle()));
        holder.nameView.setText(item.getCreatorName());

        //防止频繁走回调
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener was dropped first because setChecked fires it. Otherwise, restoring
        // state on a recycled holder would report a toggle for the item it showed before. Without
        // a check listener, every row shows unchecked.
        if(checkListener != null && checkListener.isReportChecked(item.getId())){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap only flips the checkbox; the checkbox listener set below then reports
                // the change.
                boolean checked = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(checked);
            }
        });

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position is read when the callback fires. NO_POSITION means the holder is no
                // longer bound to a row, so the change is ignored.
                int position = holder.getAdapterPosition();
                if (checkListener != null && position != RecyclerView.NO_POSITION) {
                    checkListener.onItemChecked(data.get(position), b);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Turns em markers in the title into font tags with a fixed highlight color, then parses the
     * result as HTML so matched words render colored. For example, "Q<em>3</em> plan" becomes
     * "Q<font color=...>3</font> plan" with "3" colored. A null title gives an empty Spanned.
     */
    private Spanned formatHighlight(String input) {
        if (input == null) {
            input = "";
        }
        String content = input.replace("<em>", "<font color=\"#289bf0\">");
        content = content.replace("</em>", "</font>");
        Spanned htmlString = Html.fromHtml(content);
        return htmlString;
    }

    /**
     * onItemChecked receives the wrapped item and its new state on each toggle. isReportChecked is
     * asked by id on each bind and must answer from the listener's own record.
     */
    public interface ItemCheckListener {

        public void onItemChecked(SelectDataWrapper item, boolean isChecked);

        public boolean isReportChecked(String id);
    }
}
