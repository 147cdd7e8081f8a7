/*
 * Bottom-sheet dialog that shows association types in a four-column grid; picking one runs that
 * type's onClick in editable mode and closes the dialog. showAssociateTypes copies the map's
 * values into the list behind the grid adapter and then shows the dialog. On the first show,
 * onCreate builds the layout and the adapter.
 */
package com.pelvara.app.oa.associate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AssociateSelectViewImpl extends Dialog implements IAssociateSelectView {
    private Context context;
    /**
     * Backs the adapter and is refilled on each showAssociateTypes call, in the map's value
     * iteration order.
     */
    private List<AssociateType> associateTypes = new LinkedList<>();
    /**
     * Stays null until onCreate runs, which Dialog does on the first show.
     */
    private SelectGridAdapter adapter;

    public AssociateSelectViewImpl(Context context) {
        super(context, R.style.Theme_at_her);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associate_default_select_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // Pins the window to the bottom edge at full width and applies the window animation style.
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new SelectGridAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void showAssociateTypes(Map<String, AssociateType> map) {
        // Does nothing while the dialog is showing, so a new map has no effect until the dialog is
        // dismissed.
        if (isShowing()) return;
        associateTypes.clear();
        associateTypes.addAll(map.values());
        // Before the first show the adapter does not exist yet, but the list is already filled
        // when onCreate creates it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        show();
    }

    private class SelectGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.associate_default_select_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AssociateType type = associateTypes.get(position);
            holder.bind(type);
        }

        @Override
        public int getItemCount() {
            return associateTypes.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(final AssociateType type) {
            iconView.setImageResource(type.getSelectResId());
            titleView.setText(type.getSelectTitle());
            // Relative compound drawables need API 17. The drawable is reset first because holders
            // are recycled, and a reused row would otherwise keep an earlier required marker; only
            // control type 1 gets icon_required.
            if (Build.VERSION.SDK_INT >= 17) {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                if (type.getControlType() == 1) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context passed to the constructor, always passes editable as true,
                    // and dismisses the dialog afterwards.
                    type.onClick(context, type, true);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }
}
