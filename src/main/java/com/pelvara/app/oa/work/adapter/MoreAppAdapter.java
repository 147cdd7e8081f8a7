/*
 * Lists the workbench's more-console apps in a RecyclerView and lets the user move each one to the
 * main console. The constructor loads the Workbench through WorkbenchController, hands the more
 * list and moreItems to filterUnsupported, and requires the hosting Context to be an
 * OnDataChangeListener. That listener receives the more list at construction and again after every
 * move. Rows are bound straight from the workbench's more list, so a move edits that list, sets
 * the changed flag and animates the removal. buildWorkbench returns a deep copy with moreItems
 * appended to its more list.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.module.FeatureDisableDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * More App adapter on more application page
 */

public class MoreAppAdapter extends BaseRecyclerAdapter{

    private Context context;

    /**
     * Filled only by filterUnsupported in the constructor; it is never bound to rows and is read
     * again only when buildWorkbench appends it.
     */
    private List<OfficeAppItem> moreItems;
    private Workbench workbench;
    /**
     * Set to true by the first move and read through isChanged; nothing here resets it except an
     * explicit setChanged call.
     */
    private boolean changed = false;

    private OnDataChangeListener dataChangeListener;

    public MoreAppAdapter(Context context) {
        this.context = context;
        moreItems = new ArrayList<>();
        this.workbench = WorkbenchController.loadWorkbench(this.context);
        // 从更多控制台种刨除未支持的项
        WorkbenchController.filterUnsupported(workbench.getMoreConsoleComponentList(), moreItems);
        try {
            // The cast fails for any Context that does not implement OnDataChangeListener, and the
            // catch rethrows with the class name so the crash message states the requirement.
            dataChangeListener = (OnDataChangeListener) context;
            dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement OnDataChangeListener");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;
        public TextView name;
        public TextView brief;
        public TextView addButton;


        public ViewHolder(View view) {
            super(view);

            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            brief = (TextView) view.findViewById(R.id.brief);
            addButton = (TextView) view.findViewById(R.id.add);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView( (ViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.more_app_list_item, parent, false);
        ViewHolder itemViewHolder = new ViewHolder(rootView);
        return itemViewHolder;
    }

    public void bindItemView(final ViewHolder holder, int position) {

        // Rows index the more list directly, the same list that getItemCount counts and
        // moveToMainConsole edits, so positions stay in step with it.
        final OfficeAppItem item = workbench.getMoreConsoleComponentList().get(position);

        if (item != null) {
            WorkbenchController.loadIcon(holder.icon, item);
            holder.name.setText(item.getDisplayTitle());
            holder.brief.setText(item.getBrief());
            holder.itemView.setOnClickListener(new OnSingleClickListener(){
                @Override
                public void onSingleClick(View view) {
                    if(WorkbenchController.isModuleDisabled(item.getCode()))
                        new FeatureDisableDialog(context).show();
                    else
                        WorkbenchController.openOfficeApp(context, item);
                }
            });
            holder.addButton.setOnClickListener(new OnSingleClickListener(){

                @Override
                public void onSingleClick(View view) {
                    // The item captured at bind time is passed rather than the position, so
                    // moveToMainConsole finds its current index even after earlier rows were
                    // removed.
                    moveToMainConsole(item);
                    Toast.makeText(context, R.string.in_workbench_text, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // A null entry gets no click handlers, so its row does nothing when tapped.
            PelvaraLog.debug("work", "null object in Collection: " + position);
        }
    }

    private void moveToMainConsole(OfficeAppItem item) {
        // The index must be taken before remove because notifyItemRemoved needs the old position.
        // For example, moving the item at index 2 of 5 appends it to the main list and animates
        // row 2 away, leaving 4 rows.
        int position = workbench.getMoreConsoleComponentList().indexOf(item);

        workbench.getMainConsoleComponentList().add(item);
        workbench.getMoreConsoleComponentList().remove(item);
        setChanged(true);
        notifyItemRemoved(position);
        dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(workbench.getMoreConsoleComponentList());
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public Workbench buildWorkbench() {
        // Working on a copy leaves the live workbench untouched; the entries set aside in
        // moreItems go after those the user left in the more list.
        Workbench newWorkbench = workbench.deepClone();
        // 刨除删除动作影响（合并unsupported项)
        newWorkbench.getMoreConsoleComponentList().addAll(moreItems);
        return newWorkbench;
    }

    public interface OnDataChangeListener {
        void onDataChange(List<OfficeAppItem> data);
    }
}
