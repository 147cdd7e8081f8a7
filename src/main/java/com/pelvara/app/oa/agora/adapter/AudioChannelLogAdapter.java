/*
 * Shows a list of log entries as single TextView rows built in code, with no layout inflated.
 * setData swaps in the caller's list and redraws every row. Binding a row marks its entry read and
 * sets the text to whatever LogInfo.getLog returns for it. Read marks are therefore set on the
 * shared models as rows are bound, not when the data is handed in.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * The event log of an audio channel, one line per entry, shown under the participants of the call
 * screen. Entries shown are marked read.
 */
public class AudioChannelLogAdapter extends RecyclerView.Adapter<AudioChannelLogAdapter.LogViewHolder> {

    /**
     * Used only to construct the row TextViews.
     */
    private final Context context;
    /**
     * Null until setData is called. getItemCount reports 0 while it is null, so onBindViewHolder
     * is not reached.
     */
    private List<LogInfo.LogModel> logs;

    public AudioChannelLogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list, not a copy. A null list gives no rows.
     */
    public void setData(List<LogInfo.LogModel> logs) {
        // Later changes the caller makes to this list do not show until setData or a notify call
        // runs again.
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own TextView, sized to the full parent width and to the height of
        // its text.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.WHITE);
        // Sides get four times this value. If dpToPx returns 8, the left and right padding are 32
        // px and the top and bottom 8 px.
        int padding = Utils.dpToPx(4.0F);
        textView.setPadding(padding * 4, padding, padding * 4, padding);
        return new LogViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        // Setting isRead changes the caller's model object. An entry counts as read once its row
        // is bound, for example when it scrolls into view.
        LogInfo.LogModel log = logs.get(position);
        log.isRead = true;
        holder.text.setText(LogInfo.getLog(log));
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return logs == null ? 0 : logs.size();
    }

    /**
     * The row view itself is the TextView, so no id lookup is needed.
     */
    static class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        LogViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
