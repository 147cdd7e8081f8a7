/*
 * Renders each CustomerSceneModel as a row with a check box, a name and a default tag, and
 * forwards row taps to a RecyclerViewOnItemClickListener. The row whose id equals selectedId is
 * checked. The scene list is the caller's own instance, so the caller changes it and then
 * notifies. setSelectedId only stores the id, so a notify call is needed afterward for the check
 * marks to move.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class SceneManagerAdapter extends RecyclerView.Adapter {
    private List<CustomerSceneModel> scenes;
    private Context context;
    private long selectedId;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SceneManagerAdapter(Context context, List<CustomerSceneModel> scenes,long selectId) {
        this.scenes = scenes;
        this.context = context;
        this.selectedId = selectId;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_scene_list, parent, false);
        return new MyViewHolder(itemView);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView defaultTagView;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_scene_manager);
            nameView = (TextView) itemView.findViewById(R.id.tv_scene_name);
            defaultTagView = (TextView) itemView.findViewById(R.id.tv_default_scene);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes MyViewHolder, so this check always passes for rows this
        // adapter creates.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            // The index is captured when the row is bound, so a tap reports the position as of the
            // last bind, which is also the index used to read scenes.
            final int adapterPosition = holder.getAdapterPosition();
            CustomerSceneModel sceneModel = scenes.get(adapterPosition);
            viewHolder.checkBox.setChecked(sceneModel.id == selectedId);
            viewHolder.nameView.setText(sceneModel.name);
            // isDefault is compared to 1; any other value hides the tag.
            viewHolder.defaultTagView.setVisibility(sceneModel.isDefault == 1 ? View.VISIBLE : View.GONE);
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null scene list yields no rows instead of failing.
        return scenes == null ? 0 : scenes.size();
    }
}
