/*
 * Shows a checkable list of MutiSelectModel items and returns the chosen ones to the caller as an
 * activity result. A caller starts it through startAction or startActivity, which hand the full
 * and preselected lists over via App.stashObject; onCreate reads them back with App.takeObject,
 * fills missing titles, seeds selectedModels and then calls setData and fillView. Row taps, the
 * header checkbox and selectAll/deselectAll all edit the shared selectedModels list, and the
 * adapter redraws each row's tick from it by id. Tapping the OK button puts selectedModels in the
 * launching intent and finishes with RESULT_OK.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectMutiSelectActivity extends BaseActivity {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.ok_btn)
    Button ok_btn;
    @BindView(R.id.tvPermission)
    TextView tvPermission;

    protected View emptyView;

    /**
     * True after selectAll and reset by any single deselection; the header checkbox listener reads
     * it so that unchecking the box clears everything only when the whole list had been selected.
     */
    protected boolean isAllSelected = false;
    protected boolean fromPermission = false;
    protected List<MutiSelectModel> selectedModels = new ArrayList<>();
    protected List<MutiSelectModel> allModels = new ArrayList<>();

    protected MyAdapter adapter;

    /**
     * Leaves isFromPermission unset, so onCreate reads false and hides tvPermission.
     */
    public static void startAction(Activity activity, String pageTitle, List<MutiSelectModel> models, List<MutiSelectModel> selectModels, int requestCode) {
        Intent intent = new Intent(activity, ProjectMutiSelectActivity.class);
        App.stashObject("models", models);
        App.stashObject("selectModels", selectModels);
        intent.putExtra("pageTitle", pageTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as startAction, plus the isFromPermission flag that onCreate uses to show
     * tvPermission.
     */
    public static void startActivity(Activity activity, String pageTitle, List<MutiSelectModel> models, List<MutiSelectModel> selectModels, int requestCode, boolean isFromPermission) {
        Intent intent = new Intent(activity, ProjectMutiSelectActivity.class);
        App.stashObject("models", models);
        App.stashObject("selectModels", selectModels);
        intent.putExtra("pageTitle", pageTitle);
        intent.putExtra("isFromPermission", isFromPermission);
        activity.startActivityForResult(intent, requestCode);
     }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_muti_select_layout);
        ButterKnife.bind(this);

        initToolbar();
        setTitle(getIntent().getStringExtra("pageTitle"));
        fromPermission = getIntent().getBooleanExtra("isFromPermission", false);
        tvPermission.setVisibility(fromPermission ? View.VISIBLE : View.GONE);

        cardView.setOnClickListener(okClickListener);
        ok_btn.setOnClickListener(okClickListener);

        // Checking the box, whether by the user or by code, always goes through selectAll, which
        // rebuilds the selection from allModels.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    selectAll();
                } else {
                    // Guards against row taps: they uncheck the box after clearing isAllSelected,
                    // so only the tapped item is removed and the rest of the selection stays.
                    if (isAllSelected) {
                        deselectAll();
                    }
                }
            }
        });

        initEmptyView();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                MutiSelectModel model = (MutiSelectModel) parent.getItemAtPosition(position);
                if (!isSelected(model.getId())) {
                    selectedModels.add(model);
                    // Example: with 3 items and 2 selected, tapping the third makes the size 3, so
                    // the box is checked; its listener runs selectAll, which refreshes the list
                    // and button, so the return skips doing it twice.
                    if (selectedModels.size() == getDataCount()) {
                        mCheckBox.setChecked(true);
                        return;
                    }
                } else {
                    removeSelected(model);
                    // Must come before setChecked(false), otherwise the checkbox listener would
                    // see isAllSelected true and clear the whole selection.
                    isAllSelected = false;
                    mCheckBox.setChecked(false);
                }
                updateOkButton();
                adapter.notifyDataSetChanged();
            }
        });


        List<MutiSelectModel> models = (List<MutiSelectModel>) App.takeObject("models");
        List<MutiSelectModel> selectModels = (List<MutiSelectModel>) App.takeObject("selectModels");

        // Fill in missing titles of the preselected models from the full list
        if (models != null && selectModels != null) {
            for(MutiSelectModel model : models) {
                for(MutiSelectModel selectModel : selectModels) {
                    if(TextUtils.equals(selectModel.getId(), model.getId()) && TextUtils.isEmpty(selectModel.getTitle())) {
                        selectModel.setTitle(model.getTitle());
                    }
                }
            }
        }

        if (selectModels != null) {
            selectedModels.addAll(selectModels);
        }
        if(models != null) {
            setData(models);
        }
        // Called even when models is null, so the empty view and the button count are still set
        // up.
        fillView();
    }


    protected int getDataCount() {
        return allModels.size();
    }

    public void fillView() {
        emptyView.setVisibility(allModels.size() == 0 ? View.VISIBLE : View.GONE);
        updateOkButton();
    }

    protected void updateOkButton() {
        // The button label is the string resource formatted with the current selection count, e.g.
        // 2 selected items give the count 2.
        ok_btn.setText(getString(R.string.choose_file_submit, selectedModels.size()));
    }

    public void setData(List<MutiSelectModel> dataList) {

        allModels.clear();
        allModels.addAll(dataList);

        adapter.notifyDataSetChanged();
        emptyView.setVisibility(allModels.size() == 0 ? View.VISIBLE : View.GONE);

        // Compares counts only, not ids; e.g. 2 preselected and 2 models check the box, and
        // selectAll then replaces the selection with allModels.
        if (selectedModels.size() != 0 && selectedModels.size() == getDataCount()) {
            mCheckBox.setChecked(true);
        }
    }


    protected void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ImageView image = (ImageView) findViewById(R.id.empty_image);
        image.setImageResource(R.drawable.empty_project);

        TextView title = (TextView) findViewById(R.id.tv_empty_title);
        title.setText("暂无数据");

        TextView hint = (TextView) findViewById(R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
    }


    /**
     * Keeps the last matching index while scanning, so if the same id appears more than once, only
     * one entry, the last, is removed per call.
     */
    protected void removeSelected(MutiSelectModel model) {
        int index = -1;
        for (int i = 0; i < selectedModels.size(); i++) {
            if (TextUtils.equals(selectedModels.get(i).getId(), model.getId())) {
                index = i;
            }
        }
        if (index != -1) {
            selectedModels.remove(index);
        }
    }

    /**
     * Matching is by id alone; TextUtils.equals treats two null ids as equal.
     */
    protected boolean isSelected(String id) {
        for (MutiSelectModel model : selectedModels) {
            if (TextUtils.equals(id, model.getId())) {
                return true;
            }
        }
        return false;
    }

    private void selectAll() {
        selectedModels.clear();
        isAllSelected = true;
        // Clearing first keeps the list free of duplicates when items were already selected.
        selectedModels.addAll(allModels);
        ok_btn.setEnabled(true);
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    private void deselectAll() {
        selectedModels.clear();
        isAllSelected = false;
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip repeated findViewById
     * calls.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView title;
        SimpleDraweeView avatar;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allModels.size();
        }

        @Override
        public Object getItem(int position) {
            return allModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; selection tracking uses the model id instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ProjectMutiSelectActivity.this).inflate(R.layout.project_muti_select_item, parent, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.title = (TextView) convertView.findViewById(R.id.item_txt);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.mAvatarView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row checkbox is display-only and cannot take focus or clicks, so taps reach the
            // ListView item click listener, which owns the selection state.
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            holder.checkBox.setChecked(isSelected(allModels.get(position).getId()));
            holder.title.setText(allModels.get(position).getTitle());
            // The avatar is hidden explicitly when there is no URL, because a recycled row could
            // otherwise keep the previous item's visibility.
            if (!TextUtils.isEmpty(allModels.get(position).getUrl())) {
                holder.avatar.setImageURI(allModels.get(position).getUrl());
                holder.avatar.setVisibility(View.VISIBLE);
            } else {
                holder.avatar.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private OnSingleClickListener okClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The listener is also set on the bottom bar, but only the OK button returns a result.
            if (v == ok_btn) {
                Intent intent = getIntent();
                // The launching intent is reused as the result; the cast works because
                // selectedModels is an ArrayList.
                intent.putExtra("muti_select_data_key", (Serializable) selectedModels);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };
}
