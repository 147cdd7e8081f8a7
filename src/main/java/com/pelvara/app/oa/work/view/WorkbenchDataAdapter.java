/*
 * Groups the workbench's main console items into ordered sections keyed by group id. It builds one
 * section view per section for WorkbenchGridView and turns drags and item moves inside the grids
 * into changes on the Workbench model. Sections are rebuilt from the model on construction and on
 * setWorkbench, with group "0" moved last. Edits set a changed flag the host reads before saving a
 * snapshot. Registered observers hear of full data changes and of single section changes.
 */
package com.pelvara.app.oa.work.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.interfaces.OnWorkbenchGridPositionChangedListener;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkbenchDataAdapter implements OnWorkbenchGridPositionChangedListener {
    private Context context;

    /**
     * The result of WorkbenchController.filterUnsupported, which also receives the previous value.
     * buildSnapshot appends it to the cloned main list.
     */
    private List<OfficeAppItem> mainItems;

    private Workbench workbench;
    /**
     * Set by the drag and move callbacks, cleared by the host after it saves.
     */
    private boolean changed = false;
    private List<Observer> observers = new ArrayList<>();

    /**
     * LinkedHashMap keeps insertion order, which is the display order; positions are mapped to
     * keys by copying the key set to a list.
     */
    private LinkedHashMap<String, WorkbenchSectionMeta> sectionMap;

    /**
     * Holds listeners until getView hands them to each newly created grid.
     */
    private ListenerInfo listenerInfo = new ListenerInfo();

    public WorkbenchDataAdapter(Context context, Workbench workbench) {
        this.context = context;
        this.workbench = workbench;
        refreshMainItems();
        rebuildSections();
    }

    /**
     * position indexes the section map's key order. A reused convertView carries its ViewHolder as
     * a tag keyed by the view's own id.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position at or past the section count throws IndexOutOfBoundsException.
        List<String> keys = new ArrayList<>(sectionMap.keySet());
        WorkbenchSectionMeta meta = sectionMap.get(keys.get(position));
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.workbench_grid_section, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_section_title);
            viewHolder.gridView = (DragGridView) convertView.findViewById(R.id.grid_section);

            // A grid adapter is created only with a new view; reused views get the new section
            // through setData below.
            OfficeAppAdapter adapter = new OfficeAppAdapter(context, meta, false);
            adapter.setOnGridItemPositionChangedListener(this);
            viewHolder.gridView.setLastItemDragable(true);
            viewHolder.gridView.setAdapter(adapter);
            viewHolder.gridView.setOnImageScrollListener(listenerInfo.getScrollListener());
            viewHolder.gridView.setDragStateListener(listenerInfo.getDragStateListener());
            viewHolder.gridView.setOnItemPositionChangeListener(adapter);
            // The context must be an Activity, or this cast throws.
            viewHolder.gridView.setOnItemClickListener(new OfficeAppAdapter.OfficeAppItemClickListener((Activity) context));

            convertView.setTag(convertView.getId(), viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(convertView.getId());
        }

        // A reused view may have been hidden earlier when its section was empty.
        convertView.setVisibility(View.VISIBLE);

        // Any exception here is logged and the view is still returned.
        try {
            viewHolder.titleView.setText(meta.groupName);
            ((OfficeAppAdapter) viewHolder.gridView.getAdapter()).setData(meta);
            // An emptied section is hidden, detached and dropped from the map. When no sections
            // remain, observers are told so the grid view can show its empty view.
            if (meta.getItems().size() == 0) {
                convertView.setVisibility(View.GONE);
                parent.removeView(convertView);
                sectionMap.remove(meta.getGroupId());

                if (sectionMap.size() == 0) {
                    notifyDataChanged();
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return convertView;
    }

    public int getSectionCount() {
        return sectionMap.size();
    }

    void setChanged(boolean changed) {
        this.changed = changed;
    }

    boolean isChanged() {
        return changed;
    }

    /**
     * null is ignored. Otherwise main items and sections are re-derived and observers are told.
     */
    public void setWorkbench(Workbench workbench) {
        if (workbench == null) {
            return;
        }
        this.workbench = workbench;

        refreshMainItems();
        rebuildSections();
        notifyDataChanged();
    }

    /**
     * The snapshot is a deep clone of the model with mainItems appended to its main console list.
     */
    Workbench buildSnapshot() {
        Workbench snapshot = workbench.deepClone();
        snapshot.getMainConsoleComponentList().addAll(mainItems);
        return snapshot;
    }

    /**
     * Duplicates, by equals, are ignored.
     */
    void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifyDataChanged() {
        for (Observer observer : observers) {
            observer.onDataChanged();
        }
    }

    // group changed
    public void notifySectionRemoved(int position) {
        for (Observer observer : observers) {
            observer.onSectionRemoved(position);
        }
    }

    @Override
    public void onPositionChanged(int oldPosition, int newPosition, String groupId) {
        // The swap happens in the section, but the move is applied to the full main list by the
        // items' indices there. With main [A1, B1, A2] and section A [A1, A2], dragging 0 to 1
        // passes indices 0 and 2 to CollectionUtils.move. An unknown groupId throws
        // NullPointerException.
        List<OfficeAppItem> items = sectionMap.get(groupId).getItems();
        OfficeAppItem item1 = items.get(oldPosition);
        OfficeAppItem item2 = items.get(newPosition);

        List<OfficeAppItem> allItems = workbench.getMainConsoleComponentList();
        CollectionUtils.move(allItems, allItems.indexOf(item1), allItems.indexOf(item2));

        setChanged(true);
    }

    @Override
    public void onGridItemChanged(int position, String groupId) {
        // The item leaves both the main list and its section and joins the more list. Observers
        // then get the section's index so it is redrawn, or removed by getView if it is now empty.
        OfficeAppItem item = sectionMap.get(groupId).getItems().get(position);
        workbench.getMainConsoleComponentList().remove(item);
        workbench.getMoreConsoleComponentList().add(item);
        sectionMap.get(groupId).getItems().remove(item);

        setChanged(true);
        // The key is still in the map at this point, so the index is valid.
        List<String> keys = new ArrayList<>(sectionMap.keySet());
        notifySectionRemoved(keys.indexOf(groupId));
    }

    private void refreshMainItems() {
        // mainItems is null on the first call.
        mainItems = WorkbenchController.filterUnsupported(workbench.getMainConsoleComponentList(), mainItems);
    }

    private void rebuildSections() {
        // Created lazily and cleared each time, so a rebuild never keeps stale sections.
        if (sectionMap == null) {
            sectionMap = new LinkedHashMap<>();
        }
        sectionMap.clear();
        for (OfficeAppItem item : workbench.getMainConsoleComponentList()) {
            // Null items are logged and skipped.
            if (item == null) {
                PelvaraLog.error("workbench", "item is null");
                continue;
            }
            // Sections appear in order of each group id's first item, and that item supplies the
            // group name.
            if (sectionMap.containsKey(item.getGroupId())) {
                sectionMap.get(item.getGroupId()).getItems().add(item);
            } else {
                WorkbenchSectionMeta sectionMeta = new WorkbenchSectionMeta();
                sectionMeta.groupId = item.getGroupId();
                sectionMeta.groupName = item.getGroupName();
                sectionMeta.items = new ArrayList<>();
                sectionMeta.items.add(item);
                sectionMap.put(item.getGroupId(), sectionMeta);
            }
        }

        // 将 "0" 组移到最后
        WorkbenchSectionMeta installedApps = sectionMap.get("0");
        // put on an existing key keeps its place in a LinkedHashMap, so the entry is removed first
        // and re-put to reach the end. Keys [0, 5, 7] become [5, 7, 0].
        if (installedApps != null && sectionMap.size() > 0) {
            sectionMap.remove("0");
            sectionMap.put(installedApps.getGroupId(), installedApps);
        }
    }

    /**
     * Must be set before getView creates grids, because existing grids never see later changes.
     */
    public void setOnImageScrollListener(DragGridView.OnImageScrollListener listener) {
        listenerInfo.scrollListener = listener;
    }

    public void setDragStateListener(DragGridView.DragStateChangeListener dragStateListener) {
        listenerInfo.dragStateListener = dragStateListener;
    }

    /**
     * Caches the title and grid of a section view.
     */
    private class ViewHolder {
        TextView titleView;
        DragGridView gridView;
    }

    private class ListenerInfo {
        private DragGridView.OnImageScrollListener scrollListener;
        private DragGridView.DragStateChangeListener dragStateListener;

        DragGridView.OnImageScrollListener getScrollListener() {
            return scrollListener;
        }

        DragGridView.DragStateChangeListener getDragStateListener() {
            return dragStateListener;
        }
    }

    /**
     * onDataChanged asks for a full re-sync. onSectionRemoved passes the index of one section to
     * rebind.
     */
    interface Observer {

        void onDataChanged();

        void onSectionRemoved(int index);
    }

}
