/*
 * Adapter for a list of selectable items that works in either single-select or multi-select mode.
 * In single mode, tapping a row stores its id, redraws, and ends the hosting activity with an OK
 * result carrying the id, title and desc. If enableEventMode was called, it first posts an
 * EventBus event. In multi mode, taps add or remove ids in selectedIds, which callers read back
 * through getSelectedIds. setItems sets the single selected id, while setItemsAndSelection sets
 * the mode, the id list and whether descriptions are hidden.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectSingleAdapter extends RecyclerView.Adapter{
    /**
     * Rows are only ever appended to or cleared from this one list, and the list object is never
     * replaced.
     */
    private List<MutiSelectModel> items = new ArrayList<>(); //item must contains title field
    private BaseActivity activity;
    private boolean sendEvent; //是否发EventBus
    /**
     * Returns the field itself rather than a copy, so toggles made later still show up in the list
     * the caller holds.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * False by default, and only setItemsAndSelection changes it. It decides whether bindHolder
     * reads selectedIds or selectedId.
     */
    private boolean multiSelect;
    /**
     * setItemsAndSelection replaces this with the caller's list, so toggleSelection then changes
     * that caller-owned list directly.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Single-mode selection, compared with TextUtils.equals, so a null here matches only items
     * whose id is also null.
     */
    private String selectedId;
    private OnRightArrowClickListener rightArrowListener;

    private boolean hideDesc;

    private String eventKey;

    public ProjectSingleAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * With clear false the new items are appended after the existing rows. A null list adds
     * nothing. selectedId is overwritten even when selectId is null, which deselects the previous
     * row.
     */
    public void setItems(List<MutiSelectModel> items, boolean clear, String selectId) {
        if (clear) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        this.selectedId = selectId;
        notifyDataSetChanged();
    }

    /**
     * Leaves selectedId untouched. In multi mode the check marks come only from the selectedIds
     * list passed here.
     */
    public void setItemsAndSelection(List<MutiSelectModel> items, boolean clear, boolean multiSelect, List<String> selectedIds, boolean hideDesc) {
        if (clear) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        this.selectedIds = selectedIds;
        this.multiSelect = multiSelect;
        this.hideDesc = hideDesc;
        notifyDataSetChanged();
    }

    public List<MutiSelectModel> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType){
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.project_single_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(final ViewHolder holder, final int position){

        if (items == null) {
            return;
        }

        holder.titleText.setText(items.get(position).getTitle());

        // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not a
        // row is checked.
        if (multiSelect) {
            holder.checkIcon.setVisibility(isMultiSelected(items.get(position).getId()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.checkIcon.setVisibility(isSingleSelected(items.get(position).getId()) ? View.VISIBLE : View.INVISIBLE);
        }

        // The description row is removed from layout when it is empty or hideDesc is set. GONE,
        // unlike INVISIBLE, takes no space.
        if (!TextUtils.isEmpty(items.get(position).getDesc()) && ! hideDesc){
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(items.get(position).getDesc());
        }else{
            holder.descText.setVisibility(View.GONE);
        }

        /** 让最后一条不显示下边线*/
        holder.divider.setVisibility(position == items.size()-1? View.GONE:View.VISIBLE);

        // The right-arrow area is offered only in single mode and only when a listener has been
        // registered.
        if (rightArrowListener != null && !multiSelect) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    rightArrowListener.onRightArrowClick(items.get(position));
                }
            });
        } else {
            holder.rightLayout.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A multi-select tap only toggles and redraws. In single mode selectedId must be
                // set before finishWithSelection, because both the event and the result intent
                // read it.
                if (multiSelect) {
                    toggleSelection(items.get(position).getId());
                    notifyDataSetChanged();
                } else {
                    selectedId = items.get(position).getId();
                    notifyDataSetChanged();
                    finishWithSelection(items.get(position));
                }
            }
        });
    }

    /**
     * Works by equals on the id string. A tap on an id already in the list removes it, and any
     * other tap appends it.
     */
    public void toggleSelection(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
    }

    private boolean isSingleSelected(String id) {
        return TextUtils.equals(selectedId, id);
    }

    private boolean isMultiSelected(String id) {
        return selectedIds.contains(id);
    }

    /**
     * The event is posted before the activity finishes. With a null activity only the event goes
     * out, and without event mode only the result is set.
     */
    private void finishWithSelection(MutiSelectModel item) {
        if (sendEvent) {
            OnSimpleIdNameEvent event =
                    new OnSimpleIdNameEvent(eventKey, selectedId, item.getTitle(),
                            item.getLeadersInfo(), item.getPredictWorkload(), item.getCreatedByIdInfo());
            EventBus.getDefault().post(event);
        }

        if (activity != null) {
            Intent result = new Intent();
            result.putExtra("single_select_id_key", selectedId);
            result.putExtra("single_select_title_key", item.getTitle());
            result.putExtra("single_select_desc_key",item.getDesc());
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setRightArrowClickListener(OnRightArrowClickListener listener) {
        this.rightArrowListener = listener;
    }

    /**
     * Nothing in this class turns event mode off again once it is enabled.
     */
    public void enableEventMode(String eventKey) {
        this.sendEvent = true;
        this.eventKey = eventKey;
    }

    public interface OnRightArrowClickListener {
        void onRightArrowClick(MutiSelectModel item);
    }


    /**
     * Caches the row's child views so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView titleText;
        TextView descText;
        View divider;
        View rootView;
        View rightLayout;

        public ViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.img_select);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            descText = (TextView) view.findViewById(R.id.tv_desc);
            divider =  view.findViewById(R.id.divider);
            rootView = view.findViewById(R.id.rootView);
            rightLayout = view.findViewById(R.id.right_layout);
        }
    }
}
