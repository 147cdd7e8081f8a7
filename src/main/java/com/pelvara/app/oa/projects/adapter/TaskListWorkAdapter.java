/*
 * Fills a ListView-style BaseAdapter from a List of TaskDetail, inflating the same row layout as
 * the swipe list and delegating all field binding to TaskListAdapterHelper.bind. Rows are recycled
 * through a holder stored in each view's tag, and taps are reported to an optional
 * OnItemClickListener with the row position.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * Description:任务列表适配器
 */
public class TaskListWorkAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The list is read directly by getCount and getItem, so changes to it need
     * notifyDataSetChanged to appear.
     */
    private List<TaskDetail> mLists;
    private OnItemClickListener listener;

    public TaskListWorkAdapter(Context context, List<TaskDetail> datas) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mLists = datas;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public TaskDetail getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskListAdapterHelper.ViewHolder holder;
        // A row is inflated only when there is no view to recycle; its holder is stored in the tag
        // so later calls skip the findViewById work.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_report_item_layout, parent, false);
            holder = new TaskListAdapterHelper.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskListAdapterHelper.ViewHolder) convertView.getTag();
        }
        final TaskDetail item = getItem(position);
        // A recycled view whose tag is not a holder yields null, and the row is then returned
        // unbound.
        if (holder != null) {
            // The task id and the project id (as a String) are stored on the layout view under
            // resource keys, so code holding that view can read them.
            holder.layout.setTag(R.id.task_id, item.id);
            holder.layout.setTag(R.id.project_id, String.valueOf(item.projectId));
            TaskListAdapterHelper.bind(mContext, holder, item);
            holder.taskLine.setVisibility(View.VISIBLE);
            holder.layout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        // The position passed is the one captured when the row was last bound.
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
