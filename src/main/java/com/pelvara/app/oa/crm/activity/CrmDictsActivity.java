/*
 * Lets the user pick one or several DictItem entries from a list passed in through the launching
 * Intent, then posts the choice on EventBus. getIntent packs the full list, the preselected items
 * and the mode flags into extras. onCreate unpacks them into allItems and selectedItems, which the
 * CrmDictAdapter shares and renders. In single mode a row tap replaces the selection and returns
 * at once; in multi mode taps toggle items, and the confirm button, which shows the running count,
 * sends the result. postSelection is the only path that reports a choice, and it finishes the
 * activity.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmDictAdapter;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CrmDictsActivity extends RootActivity {

    private CrmDictAdapter adapter;

    /**
     * Shared with the adapter, which reads it to mark rows; each change here is followed by
     * notifyDataSetChanged so the list shows it.
     */
    private ArrayList<DictItem> selectedItems = new ArrayList<>();
    private ArrayList<DictItem> allItems = new ArrayList<>();

    /**
     * Assigned only in multi-select mode and stays null in single mode, where no confirm button is
     * shown.
     */
    private Button confirmButton;
    private boolean isRequired;

    private String title;

    private boolean singleMode;

    /**
     * Sent back in the posted event; it is -1 when the launcher did not set it.
     */
    private int requestCode;

    /**
     * The extra keys used here must match the ones onCreate reads; isRequired blocks confirming an
     * empty selection, and that check exists only in multi mode.
     */
    public static Intent getIntent(Context context, ArrayList<DictItem> selected,
                                   ArrayList<DictItem> all,
                                   boolean singleMode, String title,
                                   boolean isRequired, int requestCode) {
        Intent intent = new Intent(context, CrmDictsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected", selected);
        bundle.putParcelableArrayList("allItems", all);
        bundle.putBoolean("singleMode", singleMode);
        bundle.putString("title", title);
        bundle.putBoolean("isRequired", isRequired);
        bundle.putInt("requestCode", requestCode);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_dicts);
        initToolbar();

        isRequired = getIntent().getBooleanExtra("isRequired", false);
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        title = getIntent().getExtras().getString("title", "");
        requestCode = getIntent().getExtras().getInt("requestCode", -1);
        setTitle(title);

        if (!singleMode) { // 多选
            confirmButton = (Button) findViewById(R.id.btn_ok);
            findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (isRequired && selectedItems.isEmpty()) {
                        Toast.makeText(CrmDictsActivity.this, title + "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        postSelection();
                    }
                }
            });
            updateConfirmButton();
        }

        ListView customerListView = (ListView) findViewById(R.id.customer_select_listView);

        ArrayList<DictItem> dictItems = getIntent().getExtras().getParcelableArrayList("allItems");
        if (dictItems != null) {
            allItems.addAll(dictItems);
        }
        // Blank names are replaced with 无 in place, so the row shows a label, and items picked
        // from this list carry that name in the posted selection.
        for (DictItem item: this.allItems) {
            if (TextUtils.isEmpty(item.getName())) {
                item.setName("无");
            }
        }

        ArrayList<DictItem> dictItemsSelected = getIntent().getParcelableArrayListExtra("selected");
        if (dictItemsSelected != null) {
            selectedItems.addAll(dictItemsSelected);
            // This is safe in single mode because updateConfirmButton skips a null button.
            updateConfirmButton();
        }

        adapter = new CrmDictAdapter(this, allItems, selectedItems);
        adapter.setSelectMode(singleMode);
        customerListView.setAdapter(adapter);
        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictItem item = allItems.get(position);
                if (singleMode) {
                    selectedItems.clear();
                    selectedItems.add(item);
                    adapter.notifyDataSetChanged();
                    postSelection();
                } else {
                    // isSelected returns the matching entry already in selectedItems, or null.
                    // That entry is removed rather than item because preselected entries arrive
                    // through a separate extra and need not be the same objects as those in
                    // allItems.
                    DictItem temp = adapter.isSelected(item);
                    if (temp != null) {
                        selectedItems.remove(temp);
                    } else {
                        selectedItems.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
            }
        });
    }

    /**
     * The label shows the count, so three picks give 确定(3).
     */
    private void updateConfirmButton() {
        if (confirmButton != null)
            confirmButton.setText("确定(" + this.selectedItems.size() + ")");
    }

    private void postSelection() {
        OnSelectDictEvent onSelectDictEvent = new OnSelectDictEvent(selectedItems, requestCode);
        EventBus.getDefault().post(onSelectDictEvent);
        finish();
    }
}
