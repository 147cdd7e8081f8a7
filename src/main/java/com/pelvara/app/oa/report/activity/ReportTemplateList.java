/*
 * Shows report templates in pinned sections and returns the tapped one to the caller through
 * setResult with its id and name. Two requests run together: the admin template list, split into
 * usable and stopped, and the deleted list. Each success rebuilds the sections through
 * refreshAdapter. The first section's header carries a checkbox that toggles showDeleted and
 * rebuilds again. The template whose id matches the one passed in is drawn with a check mark.
 */
package com.pelvara.app.oa.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.report.adapter.PinnedAdapter;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择汇报模板列表
 */

public class ReportTemplateList extends BaseActivity {

    /**
     * Same key for the incoming id and for the result extra; callers read the result with
     * SELECTED_ID and SELECTED_NAME.
     */
    public static final String SELECTED_ID = ".selected.id";
    public static final String SELECTED_NAME = ".selected.name";
    MAdapter adapter;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Off at start, so deleted templates stay hidden until the header checkbox is ticked.
     */
    boolean showDeleted;
    List<Template> usableTemplates = new ArrayList<>();
    List<Template> stoppedTemplates = new ArrayList<>();
    List<Template> deletedTemplates = new ArrayList<>();
    String selectedId;
    /**
     * Title of the first section; bindPinItem also compares header text against it to decide which
     * header gets the checkbox.
     */
    String defaultName;


    /**
     * The caller gets the choice in onActivityResult under requestCode; leaving with Back sets no
     * result, so the caller sees RESULT_CANCELED.
     */
    public static void runActivity(Activity activity, String selectedId, int requestCode) {
        Intent intent = new Intent(activity, ReportTemplateList.class);
        intent.putExtra(SELECTED_ID, selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_template_list);
        ButterKnife.bind(this);
        selectedId = getIntent().getStringExtra(SELECTED_ID);
        defaultName = getString(R.string.report_template);
        initToolbar();
        setTitle(R.string.report_template);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1);
        decoration.setPadding(Utils.dpToPx(48.0F), 0, 0, 0);
        mRecyclerView.addItemDecoration(decoration);
        adapter = new MAdapter();
        mRecyclerView.setAdapter(adapter);
        loadTemplates();
    }

    private void loadTemplates() {
        // Only the first request's onFinish dismisses the dialog, so the deleted-list request can
        // arrive later and rebuild the list again.
        showDialog();
        PelvaraRestClient.getRequest("reports/templates")
                .addParam("admin", "true")
                .enqueue(new WbgResponseCallback<WbgResponse<List<Template>>>() {

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        showToast(R.string.get_template_failed);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<Template>> response) {
                        super.onSuccess(response);
                        if (response.data != null) {
                            // These two lists are appended to without clearing; loadTemplates runs
                            // once, from onCreate via setupRecyclerView.
                            for (Template template : response.data) {
                                if (template.isUsable()) {
                                    usableTemplates.add(template);
                                } else {
                                    stoppedTemplates.add(template);
                                }
                            }
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        super.onFinish();
                    }
                });

        PelvaraRestClient.getRequest("reports/templates/deleted")
                .enqueue(new WbgResponseCallback<WbgResponse<List<Template>>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        showToast(R.string.get_template_failed);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<Template>> response) {
                        super.onSuccess(response);
                        if (response.data != null) {
                            // Cleared first, so the list holds exactly the latest response.
                            deletedTemplates.clear();
                            deletedTemplates.addAll(response.data);
                            refreshAdapter();
                        }
                    }
                });
    }

    /**
     * Rebuilds every section from the three lists, so either request may finish first with the
     * same result. With 3 usable, none stopped and the box off, only the first section appears,
     * holding 3 rows.
     */
    private void refreshAdapter() {
        adapter.clear();
        // The first section is always added, even when empty, so its header and checkbox stay
        // visible.
        adapter.addSection(defaultName, usableTemplates);
        if (!stoppedTemplates.isEmpty()) {
            adapter.addSection(getString(R.string.already_stopped), stoppedTemplates);
        }
        if (showDeleted) adapter.addSection(getString(R.string.already_delete), deletedTemplates);
        adapter.notifyDataSetChanged();
    }

    private void setResultTemplate(Template template) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_ID, template.getId());
        intent.putExtra(SELECTED_NAME, template.getName());
        setResult(RESULT_OK, intent);
    }

    private class MAdapter extends PinnedAdapter {
        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            final View root = getLayoutInflater().inflate(R.layout.report_template_list_pin, parent, false);
            return new PinViewHolder(root);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            final View root = getLayoutInflater().inflate(R.layout.report_template_list_item, parent, false);
            return new BaseViewHolder(root);
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, Object data) {
            bindPinItem((PinViewHolder) holder, section, (String) data);
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int pos, Object data) {
            bindTemplateItem((BaseViewHolder) holder, pos, (Template) data);
        }

        @Override
        public int getDataViewType(int pos) {
            // Every template row uses the same view type.
            return 0;
        }

        public void bindPinItem(PinViewHolder holder, int section, String pinText) {
            // Only a header whose text equals defaultName shows the checkbox.
            boolean defaultName = ReportTemplateList.this.defaultName.equals(pinText);
            holder.bind(pinText, defaultName);
        }

        public void bindTemplateItem(BaseViewHolder holder, int pos, final Template template) {
            if (template == null) return;
            // Check mark goes on the template that was selected when the screen was opened.
            holder.setChecked(TextUtils.equals(selectedId, template.getId()));
            holder.setName(template.getName());
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The result is set before finish so the caller receives it.
                    setResultTemplate(template);
                    finish();
                }
            });
        }
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView nameText;

        public BaseViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                checkIcon.setImageResource(R.drawable.ic_check_blue);
            } else {
                // Clearing the drawable matters because holders are recycled and may still show an
                // earlier check.
                checkIcon.setImageDrawable(null);
            }
        }

        public void setName(String name) {
            nameText.setText(name);
        }
    }

    private class PinViewHolder extends RecyclerView.ViewHolder {
        TextView pinText;
        CheckBox checkBox;

        public PinViewHolder(View itemView) {
            super(itemView);
            pinText = (TextView) itemView.findViewById(R.id.tv_pin);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bind pushes showDeleted into the box, and this guard keeps a change that
                    // already matches the flag from rebuilding the list again.
                    if (showDeleted == isChecked) return;
                    showDeleted = isChecked;
                    refreshAdapter();
                }
            });
        }

        public void bind(String pinText, boolean showBox) {
            this.pinText.setText(pinText);
            // The checkbox header is 44 dp tall and the others 30 dp; INVISIBLE keeps the box's
            // space in the layout.
            if (showBox) {
                itemView.getLayoutParams().height = Utils.dpToPx(44.0F);
                // Restores the box from the flag, since a recycled header holder may show an old
                // state.
                checkBox.setChecked(showDeleted);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                itemView.getLayoutParams().height = Utils.dpToPx(30.0F);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }
}
