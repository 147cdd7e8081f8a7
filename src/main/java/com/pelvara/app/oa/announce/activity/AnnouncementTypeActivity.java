/*
 * Shows announcement types fetched from the server, split into active and deleted ones, and
 * returns the user's choice to the calling activity as a result. runActivity starts the screen
 * with a single- or multi-select flag, a flag that enables the deleted section, and the types
 * already chosen. onCreate reads those extras before building the list, and the list then issues
 * the request. The response callback sorts types by status into normalTypes and deletedTypes, and
 * refreshList rebuilds the adapter sections from those lists, selectedTypes and the showDeleted
 * flag. A row tap returns at once in single mode; in multi mode taps toggle rows and the menu's ok
 * item returns the whole list.
 */
package com.pelvara.app.oa.announce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.model.AnnouncementTypeModel;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.report.adapter.PinnedAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公告类型选择列表
 */
public class AnnouncementTypeActivity extends BaseActivity {
    /**
     * Request code used by runActivity, so the caller can match this screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 2333;
    /**
     * Result extra key: in single mode it holds one AnnouncementTypeModel, in multi mode the whole
     * selectedTypes list.
     */
    public static final String INTENT_RESULT = "result";

    private String announcementTypeName;
    private RecyclerView recyclerView;
    private AnnouncementTypeAdapter adapter;

    /**
     * Both flags are read from the intent in readIntentExtras; chooseDeleted decides whether the
     * active types get a titled header that carries the show-deleted checkbox.
     */
    private boolean singleCheck;
    private boolean chooseDeleted;
    /**
     * Toggled only by the header checkbox; false at start, so deleted types stay hidden until the
     * user ticks it.
     */
    private boolean showDeleted;

    private List<AnnouncementTypeModel> normalTypes = new ArrayList<>();
    private List<AnnouncementTypeModel> deletedTypes = new ArrayList<>();
    /**
     * Replaced by the list passed in the intent; row check marks and the returned result both read
     * it.
     */
    private List<AnnouncementTypeModel> selectedTypes = new ArrayList<>();

    /**
     * The varargs array is copied into an ArrayList, because the extra must be Serializable and
     * readIntentExtras casts it back to a List.
     */
    public static void runActivity(Activity activity, boolean singleCheck, boolean chooseDeleted, AnnouncementTypeModel... selectedTypes) {
        Intent intent = new Intent(activity, AnnouncementTypeActivity.class);
        intent.putExtra("single_check", singleCheck);
        intent.putExtra("choose_deleted", chooseDeleted);
        intent.putExtra("selected_data", new ArrayList<>(Arrays.asList(selectedTypes)));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_type);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initToolbar();
        setTitle(R.string.announcement_type);
        announcementTypeName = getString(R.string.announcement_type);

        readIntentExtras();
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The ok item is made visible only in multi-select mode, because in single mode a row tap
        // already returns the result.
        if (!singleCheck) {
            // 多选需要完成按钮
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            submitResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void readIntentExtras() {
        // Both flags default to true when the extra is missing.
        singleCheck = getIntent().getBooleanExtra("single_check", true);
        chooseDeleted = getIntent().getBooleanExtra("choose_deleted", true);
        selectedTypes = (List<AnnouncementTypeModel>) getIntent().getSerializableExtra("selected_data");
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        dividerItemDecoration.setPadding(Utils.dpToPx(48.0F), 0, 0, 0);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new AnnouncementTypeAdapter();
        recyclerView.setAdapter(adapter);
        loadAnnouncementTypes();
    }

    /**
     * Called once from initRecyclerView, so the lists are filled only once. A response status of
     * "0" means success; type status "0" goes to normalTypes, "1" to deletedTypes, and any other
     * status is dropped.
     */
    private void loadAnnouncementTypes() {
        PelvaraRestClient.getRequest("announcementType/allList")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<AnnouncementTypeModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnouncementTypeModel>> response) {
                        super.onSuccess(response);
                        if (!"0".equals(response.status) || response.data == null) {
                            App.showToast("获取公告类型失败");
                            return;
                        }
                        List<AnnouncementTypeModel> items = response.data.items;
                        for (AnnouncementTypeModel item : items) {
                            if ("0".equals(item.getStatus())) {
                                normalTypes.add(item);
                            } else if ("1".equals(item.getStatus())) {
                                deletedTypes.add(item);
                            }
                        }
                        refreshList();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        App.showToast(message);
                    }
                });
    }

    /**
     * Rebuilt from scratch each time showDeleted changes. Example: with chooseDeleted true and
     * showDeleted false there is one section titled with the announcement type name; ticking its
     * checkbox adds a second "already deleted" section, but only if deletedTypes is not empty.
     */
    private void refreshList() {
        adapter.clear();
        if (chooseDeleted) {
            adapter.addSection(announcementTypeName, normalTypes);
        } else {
            // Without a section title no header row is added, so the checkbox never appears and
            // the deleted section cannot be switched on.
            adapter.addData(normalTypes);
        }
        if (showDeleted && !deletedTypes.isEmpty()) {
            adapter.addSection(getString(R.string.already_delete), deletedTypes);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * In single mode the list holds exactly the model just tapped, so its first element is the
     * choice.
     */
    private void submitResult() {
        Intent intent = new Intent();
        if (singleCheck) {
            intent.putExtra(INTENT_RESULT, selectedTypes.get(0));
        } else {
            intent.putExtra(INTENT_RESULT, (Serializable) selectedTypes);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * PinnedAdapter calls the header methods for section titles and the data methods for type
     * rows.
     */
    private class AnnouncementTypeAdapter extends PinnedAdapter {

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            this.bindDivider((DivideViewHolder) holder, position, (String) data);
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            this.bindNormal((NormalViewHolder) holder, position, (AnnouncementTypeModel) data);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_pin, parent, false);
            return new DivideViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_item, parent, false);
            return new NormalViewHolder(view);
        }

        public void bindDivider(DivideViewHolder holder, int position, String title) {
            // Only the header whose title matches announcementTypeName shows the show-deleted
            // checkbox.
            holder.bind(title, announcementTypeName.equals(title)); // 公告类型需要显示是否显示已删除的选项
        }

        /**
         * The check mark comes from selectedTypes.contains, so matching follows
         * AnnouncementTypeModel's equals. In multi mode a tap toggles the holder's icon directly
         * instead of notifying the adapter.
         */
        public void bindNormal(final NormalViewHolder holder, int originPosition, final AnnouncementTypeModel model) {
            if (model == null) return;
            holder.setChecked(selectedTypes.contains(model));
            holder.setName(model.getAnnTypeName());
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (singleCheck) {
                        // Tapping the already selected type keeps the selection and still submits
                        // it.
                        if (!selectedTypes.contains(model)) {
                            selectedTypes.clear();
                            selectedTypes.add(model);
                        }
                        submitResult();
                    } else if (selectedTypes.contains(model)) {
                        holder.setChecked(false);
                        selectedTypes.remove(model);
                    } else {
                        holder.setChecked(true);
                        selectedTypes.add(model);
                    }
                }
            });
        }

        /**
         * All type rows share one view type, so createDataViewHolder always builds a
         * NormalViewHolder.
         */
        @Override
        public int getDataViewType(int position) {
            return 0;
        }
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView nameView;

        NormalViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void setChecked(boolean isChecked) {
            if (isChecked) {
                checkIcon.setImageResource(R.drawable.ic_check_blue);
            } else {
                checkIcon.setImageDrawable(null);
            }
        }

        public void setName(String name) {
            nameView.setText(name);
        }
    }

    private class DivideViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CheckBox checkBox;

        DivideViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_pin);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setText(R.string.show_deleted_type);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bind calls setChecked(showDeleted), which fires this listener; returning
                    // when nothing changed stops rebinding from calling refreshList again in a
                    // loop.
                    if (showDeleted == isChecked) return;
                    showDeleted = isChecked;
                    refreshList();
                }
            });
        }

        public void bind(String title, boolean showCheckView) {
            titleView.setText(title);
            checkBox.setChecked(showDeleted);
            // The checkbox header is 44dp tall and other headers 30dp; INVISIBLE keeps the
            // checkbox's space in the layout, unlike GONE.
            if (showCheckView) {
                itemView.getLayoutParams().height = Utils.dpToPx(44.0F);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                itemView.getLayoutParams().height = Utils.dpToPx(30.0F);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }
}
