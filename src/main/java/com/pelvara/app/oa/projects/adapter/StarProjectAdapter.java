/*
 * BaseAdapter for starred-project cards. It reuses the convertView and a holder stored in its tag,
 * then binds the title, a mid-size background image, an optional card tint from clientColor,
 * remaining days and task progress. Tapping a card opens the project's detail screen. setData
 * replaces the shown list only when given a non-null list.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StarProjectAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProjectModel> mData;

    public StarProjectAdapter(Context context) {
        this.mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current cards stay. An empty list clears them.
     */
    public void setData(List<ProjectModel> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        StarProjectViewHodler viewHodler;
        // Inflates and tags a holder only for fresh views. Recycled views get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.project_home_header_item, parent, false);
            viewHodler = new StarProjectViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (StarProjectViewHodler) convertView.getTag();
        }
        final ProjectModel project = mData.get(position);
        if (project != null) {
            viewHodler.titleView.setText(project.title);
            TaskListAdapterHelper.loadImage(viewHodler.bgView, ImageUtil.buildUrl(project.bgMiddleUrl, ImageUtil.ImageType.IMAGE_MID));
            // The card is tinted only when clientColor is set and the background is a
            // GradientDrawable. mutate() stops the new color and 1 dp stroke from leaking into
            // other views that share the drawable's state.
            if (!TextUtils.isEmpty(project.clientColor)) {
                Drawable drawable = convertView.getBackground();
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
                    gradientDrawable.setColor(Color.parseColor(project.clientColor));
                    gradientDrawable.setStroke(Utils.dpToPx(1.0F), Color.parseColor("#08000000"));
                }
            }

            TaskListAdapterHelper.setRemainingDays(viewHodler.dueDateView, project.dueDate, false);

            convertView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(project.id));
                }
            });

            // The same overdue rule as the project list: a nonzero dueDate already in the past
            // picks the red value, and anything else picks green.
            int color = Color.parseColor(project.dueDate != 0 && project.dueDate - System.currentTimeMillis() < 0 ? "#FF7979": "#48C2A9");
            viewHodler.progressView.setProgressColor(color);
            // Missing statistics draw an empty bar with "0/0" instead of hiding it, so every card
            // keeps the same layout.
            if (project.taskStat == null) {
                viewHodler.progressView.setMaxProgress(0);
                viewHodler.progressView.setProgress(0);

                viewHodler.progressTextView.setText("0/0");
            } else {
                viewHodler.progressView.setMaxProgress(project.taskStat.total);
                viewHodler.progressView.setProgress(project.taskStat.done);

                viewHodler.progressTextView.setText(project.taskStat.done + "/" + project.taskStat.total);
            }
            viewHodler.progressView.invalidate();
        }
        return convertView;
    }

    static class StarProjectViewHodler {
        SimpleDraweeView bgView;
        TextView titleView;
        TextView dueDateView;
        TextView progressTextView;
        ProjectProgressView progressView;
        public StarProjectViewHodler(View itemView) {
            bgView = (SimpleDraweeView) itemView.findViewById(R.id.project_bg);
            titleView = (TextView) itemView.findViewById(R.id.project_title);
            dueDateView = (TextView) itemView.findViewById(R.id.project_due_date);
            progressTextView = (TextView) itemView.findViewById(R.id.progress_text);
            progressView = (ProjectProgressView) itemView.findViewById(R.id.progress);
            // The translucent track color is set once when the holder is created, not on every
            // bind.
            progressView.setBackgroundColor(Color.parseColor("#3C000000"));
        }
    }
}
