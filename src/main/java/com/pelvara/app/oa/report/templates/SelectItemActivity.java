/*
 * Lets the user view or pick items from a list and hands the picked ones to a callback. Callers go
 * through selectItems, which stashes the callback and the list with App.stashObject under this
 * class and passes the title and two flags as extras. onCreate takes them back, or gets them from
 * the retained instance after a configuration change, and finishes at once if no list arrives. The
 * adapter binds each item's text, check state and optional extra input and writes user changes
 * straight into the item objects. The OK action then collects the selected items and passes them
 * to callback.onSelect.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class SelectItemActivity extends BaseActivity {

    /**
     * Selection state and added input text are written into these objects while the user works.
     */
    private List<BasicSelectable> items;//数据源

    private boolean editable = false;//是否能修改 如果不能修改就能读取
    private boolean singleChoice = false;//是否是单选

    private ISelectCallback callback;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    /**
     * The stash order, callback first and list second, must match the order of the two takeObject
     * calls in onCreate.
     */
    public static void selectItems(Context context, String title, List<? extends BasicSelectable> items, ISelectCallback callback, boolean singleChoice, boolean editable) {
        App.stashObject(SelectItemActivity.class, callback);
        App.stashObject(SelectItemActivity.class, items);
        Intent intent = new Intent(context, SelectItemActivity.class);
        intent.putExtra("single_choice", singleChoice);
        intent.putExtra("is_editable", editable);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        editable = getIntent().getBooleanExtra("is_editable", false);
        singleChoice = getIntent().getBooleanExtra("single_choice", false);
        // Taken in the order selectItems stored them, callback first, then the list. A screen
        // recreated after a configuration change (a rotation) gets both back from the one before.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        // Index 0 is the callback and index 1 the list, matching the array built in
        // onRetainCustomNonConfigurationInstance.
        callback = (ISelectCallback) (retained != null ? retained[0] : App.takeObject(SelectItemActivity.class));
        items = (List) (retained != null ? retained[1] : App.takeObject(SelectItemActivity.class));
        // Finishing here, before setContentView, means setupList never runs against a null list.
        if (items == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_select_item);
        setTitle(title);
        initToolbar();
        setupList();
        enableTouchHideKeyboard();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The element order is part of the contract with onCreate, which reads them back by index.
        return new Object[]{callback, items};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The OK action is hidden in read-only mode, so callback.onSelect can only be reached when
        // editable is true.
        if (!editable) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // The callback receives a new list holding only the selected items, in list order; it
            // is empty when nothing is selected.
            callback.onSelect(getSelectedItems());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        inflater = getLayoutInflater();
        recyclerView = (RecyclerView) findViewById(R.id.select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.layout_item_select, parent, false);
                return new MViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Held as final so the listeners created below write into this row's own item.
                final BasicSelectable item = items.get(position);
                MViewHolder m = (MViewHolder) holder;
                m.content.setText(item.getValue());
                m.checkBox.setVisibility(View.VISIBLE);
                if (editable) {
                    // editable
                    m.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
                        @Override
                        public void onCheckChanged(CheckBox checkBox, boolean isChecked) {
                            if (isChecked == item.isSelected()) {
                                return;
                            }
                            if (singleChoice) {
                                clearSelection();
                            }
                            item.setSelected(isChecked);
                        }
                    });
                    if (item.isAddInput()) {
                        m.editLayout.setVisibility(View.VISIBLE);
                        m.rightHint.setText(item.getAddInputText());
                        // Holders are recycled, so the watcher left from the previous item is
                        // removed first. Otherwise setText would write this item's text into the
                        // previous item.
                        if (m.watcher != null) {
                            m.editText.removeTextChangedListener(m.watcher);
                        }
                        m.editText.setText(item.getAddContent());
                        m.watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                item.setAddContent(s.toString());
                            }
                        };
                        // Attached after setText so loading the stored text is not recorded as an
                        // edit.
                        m.editText.addTextChangedListener(m.watcher);
                    } else {
                        m.editLayout.setVisibility(View.GONE);
                    }
                } else {
                    // readonly
                    m.checkBox.setEnabled(false);
                    // editable is fixed for the life of the screen, so a recycled holder never
                    // moves between the editable and read-only branches. No check listener is set
                    // in this mode.
                    if (item.isAddInput()) {
                        m.editLayout.setVisibility(View.VISIBLE);
                        m.editText.setText(item.getAddContent());
                        m.editText.setEnabled(false);
                        m.rightHint.setText(item.getAddInputText());
                    } else {
                        m.editLayout.setVisibility(View.GONE);
                    }
                }
                // Applied last, after the listener and input views are in place for this item.
                m.checkBox.setChecked(items.get(position).isSelected());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            class MViewHolder extends RecyclerView.ViewHolder {

                TextView content;
                CheckBox checkBox;
                View editLayout;
                TextView rightHint;

                EditText editText;
                /**
                 * Kept on the holder so the next bind can detach it.
                 */
                TextWatcher watcher;

                public MViewHolder(View itemView) {
                    super(itemView);
                    content = (TextView) itemView.findViewById(R.id.item_content);
                    checkBox = (CheckBox) itemView.findViewById(R.id.item_check);
                    editLayout = itemView.findViewById(R.id.item_edit_layout);
                    editText = (EditText) itemView.findViewById(R.id.item_edit_text);
                    rightHint = (TextView) itemView.findViewById(R.id.right_hint);
                }
            }
        });
    }


    /**
     * Every item is unset and the whole list is redrawn, because the previously selected row may
     * be anywhere in the list.
     */
    private void clearSelection() {
        for (ISelectable selectable : items) {
            selectable.setSelected(false);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Walks the full list and keeps the items whose selected flag is set.
     */
    private List<ISelectable> getSelectedItems() {
        List<ISelectable> selectableList = new ArrayList<>();
        for (ISelectable selectable : items) {
            if (selectable.isSelected()) {
                selectableList.add(selectable);
            }
        }
        return selectableList;
    }
}
