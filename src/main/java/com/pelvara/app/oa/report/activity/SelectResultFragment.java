/*
 * Lists the chosen reports handed over in its arguments and opens a report's detail on tap. When
 * the editable flag is set, each row gets a delete icon. Tapping it first tells the host activity,
 * cast to ItemDeleteListener, which id to drop, then removes the row from the fragment's own copy
 * of the list.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectResultFragment extends BaseFragment {

    /**
     * The fragment's own copy, filled from the arguments and trimmed on delete.
     */
    private List<AssociateData> chosenData = new ArrayList<>();
    private boolean editable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_recycler_list, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.list);
        Bundle args = getArguments();
        // Arguments are read again each time the view is created, and the list is cleared first so
        // rows aren't doubled. Without arguments the list is empty and not editable.
        if (args != null) {
            editable = args.getBoolean("argus.flag.editable");
            chosenData.clear();
            List<AssociateData> data = (List<AssociateData>) args.getSerializable("argus.data");
            if (data != null) chosenData.addAll(data);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        MAdapter adapter = new MAdapter(editable);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The adapter position indexes chosenData directly, since the adapter shows that
                // list in order.
                ReportDetailActivity.runActivity(getContext(), chosenData.get(pos).id);
            }
        });
        recyclerView.setAdapter(adapter);
        return root;
    }

    /**
     * Implemented by the hosting activity, which is told the id of a row before the row is
     * removed.
     */
    public interface ItemDeleteListener {
        void onItemDelete(String reportId);
    }

    private class MViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View rootView;
        ImageView deleteIcon;

        public MViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            deleteIcon = (ImageView) itemView.findViewById(R.id.icon_delete);
        }
    }

    private class MAdapter extends BaseRecyclerAdapter<MViewHolder> {

        private boolean deletable;
        private ItemDeleteListener deleteListener;

        public MAdapter(boolean deletable) {
            this.deletable = deletable;
            // Null when the fragment isn't attached; delete taps are then ignored.
            deleteListener = (ItemDeleteListener) getActivity();
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.layout_associate_list_item, parent, false);
            return new MViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            if (deletable) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // -1 means the holder no longer has a position, for example while it is
                        // being removed; such taps are ignored.
                        int pos = holder.getAdapterPosition();
                        if (deleteListener != null && pos != -1) {
                            // The id is read before the removal so the activity drops the same
                            // report that disappears here.
                            deleteListener.onItemDelete(chosenData.get(pos).id);
                            chosenData.remove(pos);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (onItemClickListener != null && pos != -1) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
            // Rows show only the report's title; a tap opens its detail through the fragment's
            // item listener.
            holder.titleView.setText(chosenData.get(position).title);
        }

        @Override
        public int getItemCount() {
            return chosenData.size();
        }
    }
}
