/*
 * Adapter for a list of project rows whose layout depends on the viewType given to the
 * constructor. Value 2 shows the owner name and, with unarchive permission, a restore button.
 * Other values show remaining days, and 0 also marks archived projects. Tapping a row opens the
 * project's detail screen. The restore button opens a confirmation dialog and hands the project to
 * restoreCallback. A progress bar turns red for overdue projects and shows done over total tasks.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Callback;

import java.util.List;

public class PublicProjectAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    private List<ProjectModel> projects;
    private Context mContext;
    /**
     * The display mode from the constructor. The viewType parameter of onCreateViewHolder is a
     * separate value, and every row inflates the same layout.
     */
    private int viewType;
    private Callback<ProjectModel> restoreCallback;

    /**
     * The list is kept by reference, so getItemCount reads the caller's current list size.
     */
    public PublicProjectAdapter(Context context, List<ProjectModel> list,int viewType,Callback<ProjectModel> restoreCallback){
        this.inflater = LayoutInflater.from(context);
        this.projects = list;
        this.mContext = context;
        this.viewType = viewType;
        this.restoreCallback = restoreCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType){
        return new MyViewHolder(inflater.inflate(R.layout.item_project_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder) holder, position);
    }

    public void bindHolder(MyViewHolder myViewHolder, int position){
        final ProjectModel project = projects.get(position);
        if (project != null) {
            myViewHolder.titleView.setText(project.title);
            // Mode 2 swaps the due-date text for the owner title. Every other mode shows remaining
            // days instead.
            if (viewType == 2){
                myViewHolder.teamNameView.setVisibility(View.VISIBLE);
                myViewHolder.dateView.setVisibility(View.GONE);
                myViewHolder.teamNameView.setText(project.ownerTitle);
            }else {
                myViewHolder.teamNameView.setVisibility(View.GONE);
                myViewHolder.dateView.setVisibility(View.VISIBLE);
                TaskListAdapterHelper.setRemainingDays(
                        myViewHolder.dateView,
                        project.dueDate,
                        viewType == 2
                );
            }
            // The archive marker appears only in mode 0, so archived projects in other modes show
            // no marker.
            if (viewType == 0 && project.isArchived()){
                myViewHolder.archiveView.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.archiveView.setVisibility(View.GONE);
            }

            // The star is shown only for followed projects outside mode 2.
            myViewHolder.starView.setVisibility(viewType == 2 || !project.attention ? View.GONE:View.VISIBLE);
            // The restore button is visible only in mode 2 and only when the project's
            // userPermission allows unarchiving.
            myViewHolder.recoverView.setVisibility(viewType == 2
                    && ProjectUtils.hasUnarchivePermission(project.userPermission) ? View.VISIBLE : View.GONE);
            myViewHolder.recoverView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Permission is checked again at click time against the same project object,
                    // so the dialog opens only while the check still passes.
                    if (ProjectUtils.hasUnarchivePermission(project.userPermission)){
                        new MaterialDialog.Builder(mContext)
                                .content(mContext.getString(R.string.restore_archive_toast))
                                .positiveText(mContext.getString(R.string.restore))
                                .negativeText(mContext.getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // With no callback, confirming just closes the dialog.
                                        if (restoreCallback != null)
                                            restoreCallback.onResult(project);
                                    }
                                }).build().show();
                    }
                }
            });
            myViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(project.id));
                }
            });
            // A dueDate of 0 means no deadline and stays green. For example, a dueDate one hour
            // before now gives a negative difference and picks the red value.
            int color = Color.parseColor(project.dueDate != 0 && project.dueDate - System.currentTimeMillis() < 0 ? "#FF7979": "#48C2A9");
            myViewHolder.progressView.setProgressColor(color);
            // Without task statistics both the bar and its text are hidden rather than showing
            // zero.
            if (project.taskStat == null) {
                myViewHolder.progressTextView.setVisibility(View.GONE);
                myViewHolder.progressView.setVisibility(View.GONE);
            } else {
                myViewHolder.progressTextView.setVisibility(View.VISIBLE);
                myViewHolder.progressView.setVisibility(View.VISIBLE);

                // For example, total 8 and done 3 draw a bar three eighths full and the text
                // "3/8".
                myViewHolder.progressView.setMaxProgress(project.taskStat.total);
                myViewHolder.progressView.setProgress(project.taskStat.done);

                myViewHolder.progressTextView.setText(project.taskStat.done + "/" + project.taskStat.total);
            }
            // Forces a redraw so the new color and progress values are painted on recycled
            // holders.
            myViewHolder.progressView.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView titleView, dateView, recoverView, teamNameView;
        ImageView starView;
        TextView progressTextView;
        ProjectProgressView progressView;
        View archiveView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            recoverView = (TextView) itemView.findViewById(R.id.project_recover);
            teamNameView = (TextView) itemView.findViewById(R.id.teamName);
            starView = (ImageView) itemView.findViewById(R.id.project_star);
            progressView = (ProjectProgressView) itemView.findViewById(R.id.progress);
            progressTextView = (TextView) itemView.findViewById(R.id.progress_text);
            archiveView = itemView.findViewById(R.id.archive);
        }
    }
}
