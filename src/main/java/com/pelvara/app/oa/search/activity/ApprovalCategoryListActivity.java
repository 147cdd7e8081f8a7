/*
 * Shows a pick-list of approval form categories and reports the user's choice over EventBus before
 * closing. Callers start it through navApprovalCategoryListActivity, passing the current selection
 * and a search type. onCreate binds the views and builds the adapter, then loadCategories fills
 * the shared categories list from a request that depends on that type. The adapter puts a
 * synthetic "all" row at position 0 ahead of the list, so list index equals adapter position minus
 * one. Tapping an unchecked row sets selectedModel, tapping a checked row clears it to null, and
 * either way a CategoryEvent is posted and the activity finishes.
 */
package com.pelvara.app.oa.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalCategoryListActivity extends BaseActivity {

    /**
     * Intent extra keys shared by navApprovalCategoryListActivity, which writes them, and
     * loadCategories, which reads them.
     */
    public static final String INTENT_SELECT_DATA = "_last_Select_data";
    public static final String INTENT_SEARCH_TYPE = "_last_search_type";

    @BindView(R.id.list)
    RecyclerView listView;

    /**
     * Filled by the response callbacks and read by the adapter at index position - 1, because row
     * 0 is the "all" row.
     */
    List<ApprovalOptionsModel> categories = new ArrayList<>();

    CategorySelectAdapter adapter;

    /**
     * Current choice: null means nothing is chosen, and an id of "-1" marks the synthetic "all"
     * row.
     */
    ApprovalOptionsModel selectedModel;

    /**
     * Used when the intent carries no search type; only 7 and 10 trigger a request.
     */
    int searchType = 7;

    public static void navApprovalCategoryListActivity(Context context, ApprovalOptionsModel model, int searchType) {
        Intent intent = new Intent(context, ApprovalCategoryListActivity.class);
        intent.putExtra(INTENT_SELECT_DATA, model);
        intent.putExtra(INTENT_SEARCH_TYPE, searchType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        // Binding must happen before initViews, which uses the bound listView.
        ButterKnife.bind(this);
        initToolbar();

        initViews();
        // initViews runs first because both response callbacks call adapter.notifyDataSetChanged.
        loadCategories();
    }

    private void initViews() {
        setTitle("选择表单");
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategorySelectAdapter();
        listView.setAdapter(adapter);

    }

    private void loadCategories() {

        // Only an ApprovalOptionsModel instance is taken as the prior selection; any other extra
        // leaves selectedModel null.
        if (getIntent().hasExtra(INTENT_SELECT_DATA)) {
            Serializable serializable = getIntent().getSerializableExtra(INTENT_SELECT_DATA);
            if (serializable instanceof ApprovalOptionsModel) {
                selectedModel = (ApprovalOptionsModel) serializable;
            }
        }
        if (getIntent().hasExtra(INTENT_SEARCH_TYPE)) {
            searchType = getIntent().getIntExtra(INTENT_SEARCH_TYPE, 7);
        }

        // The dialog is dismissed inside the response callback for types 7 and 10, and at once for
        // any other type.
        showDialog();
        if (searchType == 7) {
            if (categories != null) {
                // These two locally built entries are added before the request, so server entries
                // always follow them in the list.
                categories.add(ApprovalOptionsModel.buildApprovalOptionModel("报销", "reimburse"));
                categories.add(ApprovalOptionsModel.buildApprovalOptionModel("请假", "vacate"));
            }
            // The whole response is parsed as one ApprovalOptionsModel, and only its direct
            // children are appended to categories.
            PelvaraRestClient.get(ApprovalCategoryListActivity.this, "options/general?depth=1", null, new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onObject(final String tag, final JSONObject response) {

                    dismissDialog();

                    ApprovalOptionsModel model = Convert.fromJson(response.toString(), ApprovalOptionsModel.class);
                    if (model != null && model.getChildren() != null) {
                        categories.addAll(model.getChildren());
                        if (categories != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (searchType == 10) {
            // The response's "items" array is flattened: every child of every item goes into
            // categories in order and the grouping is dropped, e.g. items
            // [{children:[a,b]},{children:[c]}] gives a, b, c.
            PelvaraRestClient.get(ApprovalCategoryListActivity.this, "bpm/options/general/withClassification", null, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(String tag, JSONObject response, JSONArray array, String responseStr) {
                    dismissDialog();
                    if (response != null) {
                        JSONArray itemJsonArray = JsonHelp.getJSONArray(response, "items");
                        for (int i = 0; i < itemJsonArray.length(); i++) {
                            // The JsonHelp path "i/children" addresses the children array of item
                            // i.
                            JSONArray childrenObject = JsonHelp.getJSONArray(itemJsonArray, i + "/children");
                            for (int j = 0; j < childrenObject.length(); j++) {
                                JSONObject childObject = JsonHelp.getJSONObject(childrenObject, j + "");
                                ApprovalOptionsModel model = Convert.fromJson(childObject.toString(), ApprovalOptionsModel.class);
                                categories.add(model);
                            }
                        }

                        if (categories != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            });

        } else {
            dismissDialog();
        }
    }

    class CategorySelectAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // One extra row for "all"; with no categories loaded, only the "all" row shows.
            return categories.size() + 1;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CategorySelectViewHolder) holder, position);
        }

        public CategorySelectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new CategorySelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_approval_category_list_item, parent, false));
        }

        public void bindItem(final CategorySelectViewHolder holder, final int position) {
            // Row 0 is checked only when the prior selection carries the "all" id "-1".
            if (position == 0) {
                holder.name.setText("全部");
                if (selectedModel != null && "-1".equals(selectedModel.getId())) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
            } else {
                // Shift past the "all" row, e.g. adapter position 3 reads categories index 2.
                ApprovalOptionsModel model = categories.get(position - 1);
                if (model != null) {
                    holder.name.setText(model.getName());
                    // The check mark follows ApprovalOptionsModel.equals against the current
                    // selection.
                    if (model.equals(selectedModel)) {
                        holder.check.setChecked(true);
                    } else {
                        holder.check.setChecked(false);
                    }
                }
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The position is read at click time with getAdapterPosition, not taken from
                    // the bind-time position; a tap toggles the row between selected and cleared.
                    if (!holder.check.isChecked()) {
                        if (holder.getAdapterPosition() == 0) {
                            // A fresh model with id "-1" is built so that bindItem recognises the
                            // "all" choice when it is passed back in later.
                            selectedModel = new ApprovalOptionsModel();
                            selectedModel.setId("-1");
                            selectedModel.setName("全部");
                        } else {
                            selectedModel = categories.get(holder.getAdapterPosition() - 1);
                        }
                        holder.check.setChecked(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        holder.check.setChecked(false);
                        selectedModel = null;
                    }
                    // A deselection posts an event whose model is null; the activity closes after
                    // every tap.
                    EventBus.getDefault().post(CategoryEvent.create(selectedModel));
                    finish();
                }
            });
        }


    }

    class CategorySelectViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.check)
        public CheckBox check;


        public CategorySelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The payload posted on EventBus; a null model means the selection was cleared.
     */
    static class CategoryEvent {

        public ApprovalOptionsModel model;

        public static CategoryEvent create(ApprovalOptionsModel model) {
            CategoryEvent categoryEvent = new CategoryEvent();
            categoryEvent.model = model;
            return categoryEvent;
        }
    }
}
