/*
 * Converts an options model's value into a list of work-time entries and shows the projects of the
 * first entry as a vertical list. The constructor round-trips options.getValue() through Gson to
 * get typed WorkTimeEntity objects. getView inflates the layout once, sums each project's task
 * hours into that project and hands the projects to a WorkProjectAdapter. getValue returns the
 * same list the constructor parsed, so once the view has been built the totals written by
 * setupView can be read from it.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.app.oa.workreport.adapter.WorkProjectAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkProjectElement implements IElement {
    private RecyclerView recyclerView;
    private Context context;
    private ApprovalOptionsModel options;
    private WorkProjectAdapter adapter;
    protected View itemView;
    private ArrayList<WorkTimeEntity> timeEntities;

    public WorkProjectElement(Context context, ApprovalOptionsModel options, boolean isEdit) {
        this.options = options;
        this.context = context;
        // Serialising the raw value back to JSON and parsing it with a TypeToken turns untyped
        // content, such as maps from an earlier Gson parse, into WorkTimeEntity objects. A null
        // value becomes the JSON text "null", which parses back to a null list, and setupView
        // handles that case.
        Gson gson = new Gson();
        timeEntities = gson.fromJson(gson.toJson(options.getValue()), new TypeToken<ArrayList<WorkTimeEntity>>() {
        }.getType());
    }

    public ArrayList<WorkTimeEntity> getTimeEntities() {
        return timeEntities;
    }


    @Override
    public String getName() {
        return "dates";
    }

    @Override
    public String getPosition() {
        return null;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return null;
    }

    @Override
    public Object getValue() {
        // Returns the parsed list itself rather than a copy, so the per-project totals set in
        // setupView show up here after getView has run.
        return getTimeEntities();
    }

    @Override
    public View getView() {
        // The view is created on the first call and reused afterwards, so setupView, and the total
        // calculation inside it, runs at most once per element.
        if (itemView == null)
            setupView();
        return itemView;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }


    private void setupView() {
        // Inflated without a parent, so the layout's root params take effect only when a container
        // adds the view; WorkReportForm adds it to its vertical LinearLayout.
        itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_recycler_list, null);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WorkProjectAdapter(context);
        recyclerView.setAdapter(adapter);

        // With no entries the adapter stays attached but empty. Only the first WorkTimeEntity is
        // displayed, and any later entries are ignored by this view.
        if (timeEntities == null || timeEntities.isEmpty()) {
            return;
        }
        WorkTimeEntity entity = timeEntities.get(0);
        if (entity == null || entity.getWorkProjects() == null || entity.getWorkProjects().isEmpty()) {
            return;
        }
        List<WorkProjectEntity> projectEntities = entity.getWorkProjects();
        double normalTotal = 0;
        double overTimeTotal = 0;
        List<WorkTaskEntity> taskEntities;
        for (WorkProjectEntity projectEntity : projectEntities) {
            taskEntities = projectEntity.getWorkTask();
            // Both sums restart for every project, so one project's hours never carry into the
            // next.
            normalTotal = 0;
            overTimeTotal = 0;
            for (WorkTaskEntity taskEntity : taskEntities) {
                normalTotal += taskEntity.getNormalTotalDou();
                overTimeTotal += taskEntity.getOverTimeTotalDou();
            }
            // Each project receives the totals of its own tasks. With two projects of 3 and 5 normal
            // hours, the first shows 3 and the second shows 5.
            projectEntity.setNormalTotal(StringUtils.formatTwoDecimals(normalTotal));
            // The totals are stored as the strings StringUtils.formatTwoDecimals returns, not as
            // numbers.
            projectEntity.setOverTimeTotal(StringUtils.formatTwoDecimals(overTimeTotal));
        }
        adapter.setData(projectEntities, true);
    }

    @Override
    public void reset() {
        // WorkReportForm.onDestroy calls this on every element it created.
        EventBus.getDefault().unregister(this);
    }
}
