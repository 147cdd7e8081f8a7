/*
 * Shows the options of one contract field as a list, lets the user pick one or several, and
 * reports the picks back. A caller builds the launch Intent with one of the two getIntent
 * overloads. onCreate reads those extras, drops options without a name, restores the earlier
 * picks, and wires the list, the OK button and two optional checkboxes. selectedItems is one
 * shared list that the adapter, both checkboxes and the click handler all edit in place.
 * confirmSelection copies the result into the filter bean when one was passed, then either calls
 * the stashed callback or posts an OnSelectContractDictEvent, and closes the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.projects.adapter.ContractCustomSelectAdapter;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractDictsActivity extends RootActivity {

    /**
     * Bound in onCreate by ButterKnife. The two checkbox rows are shown only when isShowNull is
     * set, so their listeners can fire only in that case.
     */
    @BindView(R.id.select_null_btn)
    CheckBox selectNullBtn;
    @BindView(R.id.rlNullLayout)
    RelativeLayout rlNullLayout;
    @BindView(R.id.select_delete_btn)
    CheckBox selectDeleteBtn;
    @BindView(R.id.rlDeleteLayout)
    RelativeLayout rlDeleteLayout;
    private Button okButton;

    /**
     * The list the adapter renders as checked. The click handler and both checkbox listeners
     * change this same instance, so each change must be followed by notifyDataSetChanged and
     * updateConfirmButton to keep the screen in step.
     */
    private ArrayList<OptionsBean> selectedItems = new ArrayList<>();
    /**
     * Only the options that have a non-empty name, so list positions in onItemClick index this
     * filtered list.
     */
    private ArrayList<OptionsBean> allItems = new ArrayList<>();
    private String title;
    private boolean singleMode, isRequired, isShowNull;
    private ContractCustomSelectAdapter adapter;
    private int requestCode;
    /**
     * Taken from App.takeObject in onCreate. When it is non-null, confirmSelection hands the
     * filter bean to it instead of posting an EventBus event.
     */
    private OnUpdateCallback updateCallback;
    /**
     * Null when the screen was opened through the first getIntent overload. Its deleteField is set
     * to 1 by the delete checkbox and to 0 by any other pick, and confirmSelection reads it.
     */
    private CustomFieldsBean filterBean;

    public interface OnUpdateCallback {
        void onUpdate(CustomFieldsBean data);
    }

    /**
     * Plain launch without a filter bean, callback or isShowNull flag, so the checkbox rows stay
     * hidden and the result is always posted on EventBus, tagged with requestCode.
     */
    public static Intent getIntent(Context fromActivity, ArrayList<OptionsBean> selected, ArrayList<OptionsBean> all, boolean isSingleMode, String title, boolean isRequired, int requestCode) {
        Intent intent = new Intent(fromActivity, ContractDictsActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList("selected", selected);
        data.putParcelableArrayList("allItems", all);
        data.putBoolean("singleMode", isSingleMode);
        data.putString("title", title);
        data.putBoolean("isRequired", isRequired);
        data.putInt("requestCode", requestCode);//作为跳转参数
        intent.putExtras(data);
        return intent;
    }

    /**
     * Launch for a custom field bean. bean.selectedItems and getOptions() must be ArrayLists at
     * runtime, or the casts below throw ClassCastException.
     */
    public static Intent getIntent(Context context, CustomFieldsBean bean, boolean isSingleMode, boolean isRequired, int requestCode, boolean isShowNull, OnUpdateCallback callback) {
        // When deleteField is already 1, the caller's own bean loses its picks, so the screen
        // opens with nothing selected and initSelectButtons checks the delete box.
        if (bean.deleteField == 1) {
            bean.selectedItems.clear();
        }
        Intent intent = new Intent(context, ContractDictsActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("filter", bean);
        data.putParcelableArrayList("selected", (ArrayList<? extends Parcelable>) bean.selectedItems);
        data.putParcelableArrayList("allItems", (ArrayList<? extends Parcelable>) bean.getOptions());
        data.putBoolean("singleMode", isSingleMode);
        data.putString("title", bean.getName());
        data.putBoolean("isRequired", isRequired);
        data.putBoolean("isShowNull", isShowNull);
        data.putInt("requestCode", requestCode);//作为跳转参数
        // The callback goes through App.stashObject under this class's key, and onCreate reads it
        // back with takeObject.
        App.stashObject(ContractDictsActivity.class, callback);
        intent.putExtras(data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_dicts);
        ButterKnife.bind(this);
        initToolbar();

        // Read before any UI wiring, because confirmSelection can run from the first item click in
        // single mode.
        updateCallback = (OnUpdateCallback) App.takeObject(ContractDictsActivity.class);
        isRequired = getIntent().getBooleanExtra("isRequired", false);
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        isShowNull = getIntent().getBooleanExtra("isShowNull", false);
        title = getIntent().getExtras().getString("title", "");
        requestCode = getIntent().getExtras().getInt("requestCode", -1);
        filterBean = (CustomFieldsBean) getIntent().getSerializableExtra("filter");
        setTitle(title);

        rlDeleteLayout.setVisibility(isShowNull ? View.VISIBLE : View.GONE);
        rlNullLayout.setVisibility(isShowNull ? View.VISIBLE : View.GONE);

        // Only multi-select gets the OK button. In single mode okButton stays null and a row tap
        // confirms at once.
        if (!singleMode) {
            okButton = (Button) findViewById(R.id.btn_ok);
            findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            okButton.setBackground(getResources().getDrawable(R.drawable.project_okbtn_selector));
            okButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Required fields in multi mode cannot be confirmed with an empty selection; a
                    // toast names the field instead.
                    if (isRequired && selectedItems.isEmpty()) {
                        Toast.makeText(ContractDictsActivity.this, title + "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmSelection();
                    }
                }
            });
            updateConfirmButton();
        }

        ListView listView = (ListView) findViewById(R.id.customer_select_listView);
        List<OptionsBean> allRes = getIntent().getExtras().getParcelableArrayList("allItems");
        if (allRes != null) {
            for (OptionsBean b : allRes) {
                // Unnamed options are skipped. For example, options named A, an empty name and C
                // give allItems [A, C], and position 1 is C.
                if (!TextUtils.isEmpty(b.getName()))
                    allItems.add(b);
            }
        }
        List<OptionsBean> selectedRes = getIntent().getParcelableArrayListExtra("selected");
        if (selectedRes != null) {
            selectedItems.addAll(selectedRes);
            // Refreshes the OK button count after the earlier picks are restored.
            updateConfirmButton();
        }

        // The adapter gets the same two list instances, so later edits to selectedItems show up
        // after notifyDataSetChanged.
        adapter = new ContractCustomSelectAdapter(this, allItems, selectedItems);
        adapter.setSelectMode(singleMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final OptionsBean bean = allItems.get(i);
                // Single mode replaces the whole selection with the tapped option and confirms
                // right away.
                if (singleMode) {
                    if (filterBean != null) {
                        filterBean.deleteField = 0;
                    }
                    selectedItems.clear();
                    selectedItems.add(bean);
                    adapter.notifyDataSetChanged();
                    confirmSelection();
                } else {
                    if (isShowNull) {
                        // setChecked(false) runs the delete listener only if the box was checked.
                        // That listener clears selectedItems before the toggle below.
                        selectDeleteBtn.setChecked(false);
                    }
                    if (filterBean != null) {
                        filterBean.deleteField = 0;
                    }
                    // The adapter returns the matching entry from selectedItems, or null. That
                    // returned entry, not the tapped bean, is what gets removed.
                    final OptionsBean selectedBean = adapter.isSelected(bean);
                    if (selectedBean != null) {
                        selectedItems.remove(selectedBean);
                    } else {
                        selectedItems.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
            }
        });
        // Runs after the adapter exists, because the checkbox listeners call
        // adapter.notifyDataSetChanged.
        initSelectButtons();
    }

    /**
     * 初始化选择按钮
     */
    private void initSelectButtons() {
        //选中状态
        for (OptionsBean b : selectedItems) {
            // The initial checked states are set before the listeners are attached. This keeps the
            // clearing logic in those listeners from running while the earlier state is restored.
            if (b.getId() == -1) {
                selectNullBtn.setChecked(true);
            }
        }
        if (filterBean != null && filterBean.deleteField == 1) {
            selectDeleteBtn.setChecked(true);
        }

        selectDeleteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every toggle of the delete box empties the selection, checked or not. Only
                // checking it also refreshes the list and unchecks the null box.
                selectedItems.clear();
                if (b) {
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                    selectNullBtn.setChecked(false);
                }
                if (filterBean != null) {
                    filterBean.deleteField = b ? 1 : 0;
                }
            }
        });

        // One shared marker option with id -1 stands for the empty choice. hasNullOption matches
        // by id, so a -1 entry passed in by the caller also counts.
        final OptionsBean nullOption = new OptionsBean();
        nullOption.setId(-1);
        nullOption.setName("");
        selectNullBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Unchecking the delete box first fires its listener, which clears the
                    // selection. For example, with delete checked, tapping null leaves
                    // selectedItems holding just the marker, and the button shows 1.
                    selectDeleteBtn.setChecked(false);
                    if (!hasNullOption()) {
                        selectedItems.add(nullOption);
                    }
                    if (filterBean != null) {
                        filterBean.deleteField = 0;
                    }
                } else {
                    // Removes the entry found by id, which may be the caller's own -1 object
                    // rather than nullOption.
                    if (hasNullOption() && getNullOption() != null) {
                        selectedItems.remove(getNullOption());
                    }
                }
                updateConfirmButton();
            }
        });
    }

    /**
     * 判断选中列表是否存在空值
     */
    private boolean hasNullOption() {
        for (OptionsBean b : selectedItems) {
            if (b.getId() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取空选项对象
     */
    private OptionsBean getNullOption() {
        for (OptionsBean b : selectedItems) {
            if (b.getId() == -1) {
                return b;
            }
        }
        return null;
    }

    /**
     * Shows the current selection size on the OK button, for example 3 picks gives 确定(3). When
     * okButton is null this does nothing.
     */
    private void updateConfirmButton() {
        if (okButton != null)
            okButton.setText("确定(" + selectedItems.size() + ")");
    }

    private void confirmSelection() {
        if (filterBean != null) {
            // With the delete box on, the bean's result is every named option, not the (empty)
            // selection.
            if (filterBean.deleteField == 1) {
                filterBean.selectedItems.clear();
                filterBean.selectedItems.addAll(allItems);
            } else {
                filterBean.selectedItems.clear();
                filterBean.selectedItems.addAll(selectedItems);
            }
        }
        // The callback receives filterBean, which is null on the first overload's path. The event
        // carries selectedItems itself, not filterBean's copy.
        if (updateCallback != null) {
            updateCallback.onUpdate(filterBean);
        } else {
            EventBus.getDefault().post(new OnSelectContractDictEvent(selectedItems, requestCode));
        }
        finish();
    }
}
