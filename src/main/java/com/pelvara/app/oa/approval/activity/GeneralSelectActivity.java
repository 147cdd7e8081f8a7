/*
 * Receives a field's options, its current choices, the choice type, the field key and an editable
 * flag through intent extras, and keeps the choices in a map keyed by option index. Each list row
 * rebuilds its views from that map. toggle changes the map and then refreshes the list, and text
 * typed into an option's input is written straight into the map's SelectData. confirm walks the
 * options in index order, gathers the chosen ones and posts them on the default EventBus before
 * closing. The field that opened the picker must therefore be registered for a SelectEvent with
 * the same key.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the options of a single ("radio") or multiple ("checkbox") choice field. An option marked
 * for input takes a text. "确定" posts a SelectEvent with the field's key and the options chosen;
 * in a single choice a tap on an option without input confirms at once. Read-only opens only show.
 */
public class GeneralSelectActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the list carried in the intent; it stays empty when that extra is
     * not a list.
     */
    private List<ElementPropertyItem> items = new ArrayList<>();
    /**
     * Chosen options keyed by their index into items; after a tap in a single choice it holds at
     * most one entry. Insertion order is kept, but confirm orders the result by index anyway.
     */
    private final Map<Integer, SelectData> checked = new LinkedHashMap<>();
    private String type;
    private String key;
    private boolean editable;
    private BaseAdapter adapter;

    /**
     * Both lists are copied into ArrayLists, which are Serializable, so they can travel as extras.
     * A null list becomes an empty one, so the picker opens with no options or no choices.
     */
    public static void navGeneralSelectActivity(Context context, List<ElementPropertyItem> items, List<SelectData> selected,
                                                String type, String key, boolean editable, String title) {
        Intent intent = new Intent(context, GeneralSelectActivity.class);
        intent.putExtra("items", new ArrayList<>(items == null ? new ArrayList<ElementPropertyItem>() : items));
        intent.putExtra("selected", new ArrayList<>(selected == null ? new ArrayList<SelectData>() : selected));
        intent.putExtra("type", type);
        intent.putExtra("key", key);
        intent.putExtra("editable", editable);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Any type other than "checkbox", including null, is treated as a single choice.
     */
    private boolean isSingle() {
        return !"checkbox".equals(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_select_layout);
        initToolbar();
        Intent intent = getIntent();
        Serializable itemExtra = intent.getSerializableExtra("items");
        if (itemExtra instanceof List) {
            items = (List<ElementPropertyItem>) itemExtra;
        }
        Serializable selectedExtra = intent.getSerializableExtra("selected");
        if (selectedExtra instanceof List) {
            // Entries with a negative index are dropped because the index is the map key that rows
            // are matched against. A later entry with the same index replaces an earlier one.
            for (SelectData data : (List<SelectData>) selectedExtra) {
                if (data != null && data.getIndex() >= 0) {
                    checked.put(data.getIndex(), data);
                }
            }
        }
        type = intent.getStringExtra("type");
        key = intent.getStringExtra("key");
        // Defaults to editable when the extra is absent.
        editable = intent.getBooleanExtra("editable", true);
        String title = intent.getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "请选择" : title);

        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * A tap on a chosen option unchooses it. Otherwise the option is added, and in a single choice
     * the previous choice is cleared first. For example, in a radio field with option 0 chosen,
     * tapping option 2 leaves only {2}; if option 2 takes no input, the picker closes at once with
     * [2].
     */
    private void toggle(int index) {
        if (!editable) {
            return;
        }
        if (checked.containsKey(index)) {
            checked.remove(index);
        } else {
            if (isSingle()) {
                checked.clear();
            }
            // New entries start with no content; the row shows its input only after the refresh
            // below.
            checked.put(index, new SelectData(index).setChecked(true));
        }
        adapter.notifyDataSetChanged();
        ElementPropertyItem item = items.get(index);
        // A single choice whose option takes input stays open so the text can be typed before
        // "确定". Unchoosing never confirms.
        if (isSingle() && checked.containsKey(index) && (item == null || !item.isEdit())) {
            confirm();
        }
    }

    /**
     * Iterating over item indices rather than the map gives the result in option order and leaves
     * out any stored index beyond the option list.
     */
    private void confirm() {
        List<SelectData> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked.containsKey(i)) {
                result.add(checked.get(i));
            }
        }
        EventBus.getDefault().post(new SelectEvent(key, result));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only opens get no confirm button, so leaving them posts no event.
        if (editable) {
            menu.add(Menu.NONE, 1, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the id given to the "确定" item in onCreateOptionsMenu.
        if (item.getItemId() == 1) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ElementPropertyItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are built fresh on every call instead of reusing convertView, so each row's
            // click listener and text watcher belong to that row alone.
            LinearLayout row = new LinearLayout(GeneralSelectActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(15), dp(12), dp(15), dp(12));
            LinearLayout line = new LinearLayout(GeneralSelectActivity.this);
            line.setGravity(Gravity.CENTER_VERTICAL);
            CheckBox box = new CheckBox(GeneralSelectActivity.this);
            box.setChecked(checked.containsKey(position));
            // The box only mirrors the map. Taps are handled by the line's listener, so the check
            // state always comes from toggle.
            box.setClickable(false);
            box.setFocusable(false);
            line.addView(box);
            TextView text = new TextView(GeneralSelectActivity.this);
            ElementPropertyItem item = getItem(position);
            text.setText(item == null ? "" : item.getValue());
            text.setTextColor(Color.parseColor("#333333"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            line.addView(text);
            row.addView(line);
            // The input appears only for a chosen option that takes text, and it is disabled in
            // read-only mode.
            if (item != null && item.isEdit() && checked.containsKey(position)) {
                final EditText input = new EditText(GeneralSelectActivity.this);
                input.setHint("请输入");
                input.setEnabled(editable);
                SelectData data = checked.get(position);
                input.setText(data.getContent());
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The entry is looked up again at each change because it may have been
                        // removed or replaced since the row was built.
                        SelectData current = checked.get(position);
                        if (current != null) {
                            current.setContent(s.toString());
                        }
                    }
                });
                row.addView(input);
            }
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            return row;
        }
    }
}
