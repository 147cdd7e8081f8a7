/*
 * A full-width popup that lists DictModel entries in a RecyclerView, marks the entry matching the
 * current selection and reports a tapped entry to the callback. Each constructor stores the list,
 * the icon resource and the callback, then initViews builds the list and caps its height. The
 * selectedModel field is shared by setSelectedModel and the row click handler, and both rebind
 * every row so that at most one row shows the selected icon. The static selectedIconRes is shared
 * by every instance and is read when row holders are created.
 */
package com.pelvara.app.oa.projects.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ProjectListPopupWindow extends PopupWindow {

    private DictModel selectedModel;
    private Callback<DictModel> callback;
    private SingleListAdapter adapter;
    private List<DictModel> models;
    /**
     * Static so the static ViewHolder can read it. Each constructor overwrites it, so the most
     * recently constructed popup decides the icon for holders created afterwards; 0 keeps the icon
     * set in the item layout.
     */
    private static int selectedIconRes;

    /**
     * Resets the shared icon resource to 0, so rows keep the layout's default selected icon.
     */
    public ProjectListPopupWindow(BaseActivity activity, List<DictModel> models, Callback<DictModel> callback) {
        super(activity);
        this.models = models;
        selectedIconRes = 0;
        this.callback = callback;
        initViews(activity);
    }

    /**
     * type is used as a drawable resource id for the selected icon, not as a mode switch; passing
     * 0 behaves like the other constructor.
     */
    public ProjectListPopupWindow(BaseActivity activity, List<DictModel> models, int type, Callback<DictModel> callback) {
        super(activity);
        this.models = models;
        selectedIconRes = type;
        this.callback = callback;
        initViews(activity);
    }

    private void initViews(BaseActivity activity) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_simple_select_project, null);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        adapter = new SingleListAdapter(activity);
        rv.setAdapter(adapter);
        setContentView(view);

        // Measures the list before it is shown and converts the height to dp so it can be compared
        // with a dp limit. For example, ten 48dp rows measure 480dp, which is over 380, so the
        // height is fixed at 380dp in pixels and the list scrolls; shorter lists keep
        // WRAP_CONTENT. This runs once, so later changes to the list are not re-measured.
        Utils.measureView(rv);
        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
        int measuredHeight = Utils.pxToDp(rv.getMeasuredHeight());
        if (measuredHeight > 380) {
            layoutParams.height = Utils.dpToPx(380.0F);
            rv.setLayoutParams(layoutParams);
        }
    }


    /**
     * Stores the selection and rebinds every row so the marked row follows it; null clears every
     * mark.
     */
    public void setSelectedModel(DictModel model) {
        this.selectedModel = model;
        adapter.notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView selectedIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_text);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            if (selectedIconRes != 0){
                selectedIcon.setImageResource(selectedIconRes);
            }
        }
    }

    private class SingleListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        public SingleListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_select_single_project, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reads the list passed to the constructor directly, so changes to that list appear on
            // the next rebind.
            return models.size();
        }

        public void bindItemView(ViewHolder holder, int position) {
            final DictModel item = models.get(position);
            holder.titleText.setText(item.name);
            // Matches by id rather than by object, so a different DictModel with the same id still
            // shows as selected. INVISIBLE keeps the icon's space so rows stay the same width.
            if (selectedModel != null && item.id == selectedModel.id) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            // A tap sets the selection and rebinds every row before the callback runs, so the mark
            // has already moved when the caller is told. The popup is not dismissed here.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    selectedModel = item;
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.onResult(selectedModel);
                    }
                }
            });
        }

    }

}
