/*
 * Flattens a tree of TreeModel nodes into ListView rows, with expand and fold on the header and
 * single- or multi-select checkboxes. mData holds the rows on screen in order, while mOriginData
 * keeps the top-level nodes so the list can be rebuilt. Each node's index field stores its fold
 * state, so nested expansion is remembered across folds. The selection is a list of node ids
 * shared with the caller and edited in place. Keyword search replaces the rows with a flat list of
 * matching nodes that cannot be folded or expanded.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectAdapter extends BaseAdapter {

    /**
     * These states are stored through TreeModel.setIndex; STATE_UNCLICKABLE marks search results,
     * and the header click handles neither fold nor expand for them.
     */
    private static final int STATE_FOLD = 0;
    private static final int STATE_EXPAND = 1;
    private static final int STATE_UNCLICKABLE = 2;

    private Context mContext;
    private LayoutInflater mInflater;

    // view data
    private List<TreeModel> mData = new ArrayList<>();

    // origin adapter data
    private List<TreeModel> mOriginData;

    // selected data
    private List<String> mSelectedData;

    private boolean isSingleCheck;

    /**
     * @param originData     adapter的原数据
     * @param selectedKeyIds 选中的数据key
     * @param isSingleCheck  是否单选
     */
    public TreeSelectAdapter(Context context, List<TreeModel> originData, List<String> selectedKeyIds, boolean isSingleCheck) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mOriginData = originData;
        mSelectedData = selectedKeyIds;
        this.isSingleCheck = isSingleCheck;
        prepareData(0, originData);
    }

    /**
     * Inserts list at index, then expands each node that has a selected descendant by inserting
     * its children right after it, recursively. For example, root A holding B, which holds
     * selected C, gives rows A, B, C with A and B expanded and C folded.
     */
    private void prepareData(int index, List<TreeModel> list) {
        mData.addAll(index, list);
        int position;
        for (TreeModel model : list) {
            if (ifChildChecked(false, model)) {
                model.setIndex(STATE_EXPAND);
                // The position is looked up again because earlier siblings' expansions have
                // already shifted the rows below them.
                position = mData.indexOf(model) + 1;
                prepareData(position, model.getChildren());
            } else {
                model.setIndex(STATE_FOLD);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TreeModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.tree_select_item, parent, false);
        }

        final TreeModel model = getItem(position);

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header);
        TextView indent = (TextView) view.findViewById(R.id.indent);
        TextView name = (TextView) view.findViewById(R.id.name);
        final ImageView state = (ImageView) view.findViewById(R.id.state);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        indent.setText(getIndent(model.getLevel()));
        name.setText(model.getName());
        if (model.hasChildren()) {
            state.setVisibility(View.VISIBLE);
            if (model.getIndex() == STATE_FOLD) {
                state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_fold));
            } else {
                state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_expand));
            }
        } else {
            state.setVisibility(View.INVISIBLE);
        }
        // Checkbox state is recomputed from the id list on every bind, since row views are reused.
        checkBox.setChecked(mSelectedData.contains(model.getNodeId()));

        // 展开，折叠
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.hasChildren()) {
                    if (model.getIndex() == STATE_FOLD) { // 折叠状态
                        model.setIndex(STATE_EXPAND);
                        state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_expand));
                        // The children go right after the clicked row, at position + 1.
                        expandItem(position + 1, model);
                    } else if (model.getIndex() == STATE_EXPAND) { // 展开状态
                        model.setIndex(STATE_FOLD);
                        state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_tree_fold));
                        foldItem(model);
                    }
                }
            }
        });

        // 选中
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // In single mode, checking a node clears every other id and redraws the list;
                // unchecking removes only this id, which leaves nothing selected.
                if (isSingleCheck) { // 单选
                    if (checked) { // 选中当前节点
                        mSelectedData.clear();
                        mSelectedData.add(model.getNodeId());
                        notifyDataSetChanged(); // 重绘其他条目，使其他条目checkbox不选中
                    } else {  // 取消选中当前节点
                        mSelectedData.remove(model.getNodeId());
                    }
                } else { // 多选
                    if (checked) {
                        mSelectedData.add(model.getNodeId());
                    } else {
                        mSelectedData.remove(model.getNodeId());
                    }
                }
            }
        });

        return view;
    }

    // 判断节点的子节点或自身是否被选中
    private boolean ifChildChecked(boolean isJump, TreeModel model) {
        // isJump is false only for the node where the check starts, so that node's own selection
        // is ignored and only its descendants count.
        if (mSelectedData.contains(model.getNodeId()) && isJump) {
            return true;
        }
        if (model.hasChildren()) {
            for (TreeModel child : model.getChildren()) {
                if (ifChildChecked(true, child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Level 1 gets no prefix; level 3, for example, gets two copies of R.string.prefix.
     */
    private String getIndent(int level) {
        String indent = "";
        for (int i = 1; i < level; i++) {
            indent += mContext.getResources().getString(R.string.prefix);
        }
        return indent;
    }

    private void expandItem(int position, TreeModel model) {
        // Children are inserted only if they are not all already visible. Then any child still
        // marked expanded reopens its own children, which restores the earlier layout.
        if (!mData.containsAll(model.getChildren())) {
            mData.addAll(position, model.getChildren());
        }
        for (TreeModel child : model.getChildren()) {
            if (child.getIndex() == STATE_EXPAND && child.hasChildren()) {
                expandItem(mData.indexOf(child) + 1, child);
            }
        }
        notifyDataSetChanged();
    }

    private void foldItem(TreeModel model) {
        // This removes the children and, through recursion, every deeper descendant; their fold
        // states are left as they were, so expanding again restores them.
        if (mData.containsAll(model.getChildren())) {
            mData.removeAll(model.getChildren());
        }
        for (TreeModel child : model.getChildren()) {
            foldItem(child);
        }
        notifyDataSetChanged();
    }

    /**
     * 显示所有条目
     */
    public void showAllItem() {
        // Only the fold states of visible rows are reset. The rows are then rebuilt from the
        // roots, and prepareData expands the paths to selected nodes again.
        for (TreeModel model : mData) {
            model.setIndex(STATE_FOLD);
        }
        mData.clear();
        prepareData(0, mOriginData);
        notifyDataSetChanged();
    }

    /**
     * 根据关键字显示条目
     */
    public void showAllItemByKeyword(String keyword) {
        // Before a new search, the marker left by the previous search is cleared on the rows that
        // are still visible.
        for (TreeModel model : mData) {
            if (model.getIndex() == STATE_UNCLICKABLE) {
                model.setIndex(STATE_FOLD);
            }
        }
        mData.clear();
        for (TreeModel model : mOriginData) {
            mData.addAll(getTreeModelsByKeyword(model, keyword));
        }
        notifyDataSetChanged();
    }

    private List<TreeModel> getTreeModelsByKeyword(TreeModel model, String keyword) {
        List<TreeModel> list = new ArrayList<>();
        // The match is a case-sensitive substring test, so an empty keyword matches every name.
        // Matches come out in depth-first order without their non-matching ancestors, and are
        // marked unclickable.
        if (model.getName().contains(keyword)) {
            list.add(model);
            model.setIndex(STATE_UNCLICKABLE);
        }
        if (model.hasChildren()) {
            for (TreeModel child : model.getChildren()) {
                list.addAll(getTreeModelsByKeyword(child, keyword));
            }
        }
        return list;
    }

    public List<String> getSelectedData() {
        // This returns the live list, not a copy, so it reflects every later checkbox click.
        return mSelectedData;
    }
}
