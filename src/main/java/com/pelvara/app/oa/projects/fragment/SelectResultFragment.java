/*
 * Lists associated items passed in as fragment arguments and opens TaskDetailActivity when one is
 * tapped. The fragment copies the serialized list into its own items, which the inner adapter
 * reads and edits directly. In editable mode each row shows a delete icon that reports the removed
 * id to the host activity and then drops the row locally. The host must implement
 * ItemDeleteListener. Rows marked isFromControl never show the icon.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectResultFragment extends BaseFragment {
    private boolean editable;


    private List<AssociateData> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_list, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);
        Bundle bundle = getArguments();
        // Without arguments the list stays empty and editing stays off.
        if (bundle != null) {
            editable = bundle.getBoolean("argus.flag.editable");
            // Cleared first so that a recreated view does not add a second copy of the same data
            // to the retained list.
            items.clear();
            List<AssociateData> arrayList = (List<AssociateData>) bundle.getSerializable("argus.data");
            if(arrayList!=null)items.addAll(arrayList);
        }

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        MAdapter adapter = new MAdapter(editable);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
                // Passes the tapped item's id as the "id" extra.
                intent.putExtra("id",items.get(position).id);
                getActivity().startActivity(intent);
            }
        });
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Implemented by the host activity to learn which id the user removed.
     */
    public interface ItemDeleteListener{
        void onItemDelete(String id);
    }

    private class MViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView titleView;
        ImageView deleteView;

        public MViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            deleteView = (ImageView) itemView.findViewById(R.id.icon_delete);
        }
    }

    /**
     * Uses the onItemClickListener field from BaseRecyclerAdapter, while the count and the binding
     * come from the outer items list.
     */
    private class MAdapter extends BaseRecyclerAdapter {

        private boolean editable;
        private ItemDeleteListener deleteListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        /**
         * The host activity is cast here, so a host that does not implement ItemDeleteListener
         * throws ClassCastException when the view is created.
         */
        public MAdapter(boolean editable) {
            this.editable = editable;
           deleteListener = (ItemDeleteListener) getActivity();
        }

        public MViewHolder createItem(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, leaving the RecyclerView to add the
            // row itself.
            View rootView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_associate_list_item, parent, false);
            MViewHolder vh = new MViewHolder(rootView);
            return vh;
        }

        public void bindItem(final MViewHolder holder, int position) {
            if (editable) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The position is read at click time because rows shift after removals; -1
                        // means the holder is no longer bound, and the click is then ignored.
                        int position = holder.getAdapterPosition();
                        if (deleteListener != null && position != -1) {
                            // The listener receives the id before the item is removed, and
                            // notifyDataSetChanged rebinds every row so later positions line up
                            // again.
                            deleteListener.onItemDelete(items.get(position).id);
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // Checked after the editable branch so it overrides it: an item with isFromControl
            // hides the icon even in editable mode.
            if(items.get(position).isFromControl){
                holder.deleteView.setVisibility(View.GONE);
            }

            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != -1) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.titleView.setText(items.get(position).title);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
