/*
 * Backs an expandable list of projects grouped under headers. Group order comes from a list of
 * keys, and each key maps to that group's projects in a separate map. A group row splits its key
 * on a backtick into a display name and an optional team, and hides its arrow for one fixed name.
 * Any other group opens the all-projects or team-projects screen, depending on which string
 * resource its name matches. A child row shows a project's title, remaining days, archive and
 * attention markers and a task progress bar, and opens the project's detail on tap.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectListActivity;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Position i in this list is group i; each key needs an entry in childrenByGroup, because the
     * count and child lookups read that entry without a null check.
     */
    private ArrayList<String> groupNames;
    private HashMap<String, ArrayList<ProjectModel>> childrenByGroup;


    public ProjectListAdapter(Context context, ArrayList<String> groupNames,
                              HashMap<String, ArrayList<ProjectModel>> childrenByGroup) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildModel(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is the sum of the two positions, for example group 2, child 3 gives 5;
        // hasStableIds returns false, so these ids are not treated as stable.
        return groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public String getGroupTitle(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    public ProjectModel getChildModel(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Only a newly inflated group row looks up its views; a recycled one takes its holder from
        // the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.project_list_group_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.group_img);
            holder.title = (TextView) view.findViewById(R.id.group_title);
            holder.arrow = view.findViewById(R.id.group_arrow);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // Group keys have the form "name" or "name`team"
        final String name, team, str = getGroupTitle(groupPosition);
        // Example: "Team`42" splits to length 2, giving the name "Team" and the team "42"; a key
        // with no backtick splits to length 1, giving the whole key as the name and a null team.
        int index = str.split("`").length;
        if (index > 1) {
            name = str.split("`")[0];
            team = str.split("`")[1];
        } else {
            name = str.split("`")[0];
            team = null;
        }
        // A group with this fixed literal as its name gets no arrow and no click handler; the
        // listener is cleared explicitly because the view may be recycled from a clickable group.
        if ("项目".equals(name)) {
            holder.arrow.setVisibility(View.GONE);
            view.setOnClickListener(null);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A name matching neither resource string does nothing on tap, although its
                    // arrow is still shown.
                    if (context.getString(R.string.project_all).equals(name)) {
                        ProjectListActivity.allProjects(context);
                    } else if (context.getString(R.string.project_team).equals(name)) {
                        ProjectListActivity.teamProjects(context, team);
                    }
                }
            });
        }

        // Only the all-projects name gets its own icon; every other name, the fixed literal
        // included, gets the team icon.
        int id = context.getString(R.string.project_all).equals(name) ?
                R.drawable.project_all_icon : R.drawable.project_team_icon;
        holder.icon.setImageResource(id);
        holder.icon.setVisibility(View.VISIBLE);
        holder.title.setText(name);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_project_list, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.project_star);
            holder.title = (TextView) view.findViewById(R.id.tv_name);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.progress = (ProjectProgressView) view.findViewById(R.id.progress);
            holder.progressText = (TextView) view.findViewById(R.id.progress_text);
            holder.archive = view.findViewById(R.id.archive);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // Looks up the project through the group key and the child position, the same path
        // getChild uses.
        final ProjectModel model = getChildModel(groupPosition, childPosition);
        holder.title.setText(model.title);
        TaskListAdapterHelper.setRemainingDays(holder.date, model.dueDate, false);
        holder.archive.setVisibility(model.isArchived() ? View.VISIBLE : View.GONE);
        holder.icon.setVisibility(model.attention ? View.VISIBLE : View.GONE);
        // The tap reads the model again by position at click time rather than using the captured
        // model, so it opens whatever the adapter holds at that position then.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectInvokeHelper.openProjectDetail(String.valueOf(getChildModel(groupPosition, childPosition).id));
            }
        });

        // Overdue means a nonzero due date earlier than now; a due date of 0 counts as no due date
        // and always gets the normal colour.
        boolean isOverDue = (model.dueDate != 0 && (model.dueDate - System.currentTimeMillis() < 0));
        holder.progress.setProgressColor(Color.parseColor(isOverDue ? "#FF7979" : "#48C2A9"));
        // Without task statistics the bar and its text are reset to 0 of 0, so a recycled row does
        // not keep the previous project's progress.
        if (model.taskStat == null) {
            holder.progress.setMaxProgress(0);
            holder.progress.setProgress(0);
            holder.progressText.setText("0/0");
        } else {
            holder.progress.setMaxProgress(model.taskStat.total);
            holder.progress.setProgress(model.taskStat.done);
            holder.progressText.setText(model.taskStat.done + "/" + model.taskStat.total);
        }
        // Requests a redraw so that the new colour, maximum and progress appear.
        holder.progress.invalidate();
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group rows fill only icon, title and arrow, while child rows fill icon as the attention star
     * plus title, date, progress, progressText and archive; each kind leaves the other's fields
     * null.
     */
    private static class ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;
        ProjectProgressView progress;
        TextView progressText;
        View arrow;
        View archive;
    }

}
