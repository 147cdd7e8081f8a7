/*
 * Shows a list of selected outdoor records passed through the intent. When deletion is allowed,
 * the user can remove entries, and the remaining list is handed back through a callback.
 * runActivity puts the list and the delete flag in the extras and stashes the callback in App
 * keyed by this class, and onCreate takes the callback back. The adapter shares selectedList with
 * the activity, so deletions made in the rows change the very list that onConfirm receives.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedOutdoorActivity extends BaseActivity {

    @BindView(R.id.outdoor_list)
    RecyclerView mOutdoorList;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    private List<OutdoorListItem> selectedList = new ArrayList<>();
    private SelectedOutdoorAdapter adapter;
    private OnConfirmCallback confirmCallback;

    private boolean canDelete;

    /**
     * The list is cast to Serializable, so the List implementation passed in must be serializable
     * at runtime. The callback cannot travel in a Bundle, so it is stashed under this class and
     * taken back in onCreate.
     */
    public static void runActivity(Context context, List<OutdoorListItem> data, boolean canDelete, OnConfirmCallback callback) {
        Intent intent = new Intent(context, ShowSelectedOutdoorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_outdoor", (Serializable) data);
        App.stashObject(ShowSelectedOutdoorActivity.class, callback);
        bundle.putBoolean("can_delete",canDelete);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Read-only entry: the records are converted from the associate type, deletion is off, and no
     * callback is stashed.
     */
    public static void runActivity(Context context,OutdoorAssociateType type){
        Intent intent = new Intent(context, ShowSelectedOutdoorActivity.class);
        List<OutdoorListItem> data = OutdoorListItem.convertAssociate2(type.getData());
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_outdoor", (Serializable) data);
        bundle.putBoolean("can_delete",false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_outdoot);
        ButterKnife.bind(this);
        // If the extra is null or empty, selectedList stays empty and the empty view is shown.
        List<OutdoorListItem> data = (List<OutdoorListItem>) getIntent().getSerializableExtra("selected_outdoor");
        if (ArrayUtils.isNotEmpty(data)) {
            selectedList.addAll(data);
        }
        canDelete = getIntent().getBooleanExtra("can_delete",false);
        // Taken after the stash made by runActivity. confirmCallback may be null, so
        // onOptionsItemSelected checks it.
        confirmCallback = (OnConfirmCallback) App.takeObject(ShowSelectedOutdoorActivity.class);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem item = menu.findItem(R.id.ok);
        item.setIcon(R.drawable.ic_check_black);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm item is made visible only when deletion is allowed. Otherwise its visibility
        // is left as the menu resource defines it.
        if(canDelete){
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any selected menu item delivers the current list to the
        // callback and closes the screen.
        if (confirmCallback != null){
            confirmCallback.onConfirm(selectedList);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        initToolbar();
        setTitle("已选外勤");
        mOutdoorList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedOutdoorAdapter(this, selectedList);
        mOutdoorList.setAdapter(adapter);
        mEmptyView.setImage(R.drawable.empty_outdoor);
        mEmptyView.setTitle("暂无外勤");
        mEmptyView.setMessage("");
        // Covers only the starting state. After that, the delete handler updates the visibility.
        if (selectedList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private class SelectedOutdoorAdapter extends RecyclerView.Adapter<ViewHolder> {
        private Context context;
        private List<OutdoorListItem> items;

        /**
         * Keeps the same list object as selectedList rather than a copy, so removals made through
         * selectedList show up here.
         */
        public SelectedOutdoorAdapter(Context context, List<OutdoorListItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ShowSelectedOutdoorActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.od_associate_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShowSelectedOutdoorActivity.ViewHolder holder, int position) {
            // The position is captured at bind time. After a delete, notifyDataSetChanged rebinds
            // every row, so the captured positions are recomputed.
            final int adapterPosition = holder.getAdapterPosition();
            final OutdoorListItem item = items.get(adapterPosition);
            holder.mTitleTv.setText(item.title);
            holder.mDeleteBtn.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The bounds check ignores stale positions, for example a second tap before
                    // the rows are rebound.
                    if (ArrayUtils.isNotEmpty(selectedList) && adapterPosition >= 0 && adapterPosition < selectedList.size()) {
                        selectedList.remove(adapterPosition);
                        notifyDataSetChanged();
                        mEmptyView.setVisibility(selectedList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
            holder.mView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    OutdoorDetailActivity.runActivity(context, item.id + "", false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }


    /**
     * An inner class, so it can read the activity's canDelete. Each row shows only its title, plus
     * the delete button when deletion is allowed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.outdoor_item)
        View mView;
        @BindView(R.id.outdoor_title)
        TextView mTitleTv;
        @BindView(R.id.outdoor_time)
        TextView mTimeTv;
        @BindView(R.id.outdoor_location)
        TextView mLocationTv;
        @BindView(R.id.outdoor_type)
        ImageView mTypeIv;
        @BindView(R.id.delete_image)
        ImageView mDeleteBtn;
        @BindView(R.id.select_outdoor_btn)
        CheckBox mCheckbox;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mTypeIv.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);
            mLocationTv.setVisibility(View.GONE);
            mCheckbox.setVisibility(View.GONE);
            if(canDelete){
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnConfirmCallback {
        /**
         * Receives the activity's live list, after any deletions.
         */
        void onConfirm(List<OutdoorListItem> selectedList);
    }

}
