/*
 * Shows a single-choice list of document types and reports the picked one back through EventBus. A
 * caller starts it with runActivityForResult, passing the currently selected type strings.
 * onCreate builds the list and pre-checks rows whose type is in that selection; a tap replaces the
 * selection with the tapped type, posts a SelectDocTypeResultEvent carrying its display name, and
 * closes the screen.
 */
package com.pelvara.app.oa.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.search.ListItemChoiceView;
import com.pelvara.app.oa.search.SearchConsts;
import com.pelvara.app.oa.search.SelectDocTypeResultEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectDocTypeActivity extends BaseActivity {


    /**
     * Current selection as raw type strings; replaced by the list from the launching Intent when
     * one is present, then emptied and refilled with one entry on each tap.
     */
    ArrayList<String> selectedTypes = new ArrayList<>();

    /**
     * Stores the list under the "types" key that setupListView reads back; a null mTypes leaves
     * the empty default selection in place.
     */
    public static void runActivityForResult(Activity activity, ArrayList<String> mTypes, int requestCode) {
        Intent intent = new Intent(activity, SelectDocTypeActivity.class);
        intent.putExtra("types", mTypes);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doc_type);
        initToolbar();
        setupListView();
    }


    private void setupListView() {

        ArrayList<String> passedValues = getIntent().getStringArrayListExtra("types");
        // Without this check a launch with no extra would leave selectedTypes null and the
        // contains calls below would throw.
        if (passedValues != null) {
            selectedTypes = passedValues;
        }

        setTitle(getString(R.string.choose_doc_type));

        ListView mListView = (ListView) findViewById(R.id.list_view);
        // Single choice matches the click handler, which always leaves exactly one type in the
        // selection.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTypes.clear();
                selectedTypes.add(SearchConsts.docTypes[position]);
                // The event carries the display name and the selection list itself, which is the
                // same object taken from the Intent when one was passed.
                EventBus.getDefault().post(new SelectDocTypeResultEvent(getDocTypeName(SearchConsts.docTypes[position]), selectedTypes));
                finish();
            }
        });

        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SearchConsts.docTypes.length;
            }

            @Override
            public Object getItem(int i) {
                return SearchConsts.docTypes[i];
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0, so only position identifies a row, as the click handler
                // uses it.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ListItemChoiceView mListItemChoiceView;

                // The cast on reuse holds because this adapter creates every row as a
                // ListItemChoiceView.
                if (convertView == null) {
                    mListItemChoiceView = new ListItemChoiceView(SelectDocTypeActivity.this);
                } else {
                    mListItemChoiceView = (ListItemChoiceView) convertView;
                }
                // Row check marks come from selectedTypes, not from the ListView's own checked
                // state; the loop below sets that state to match on first display.
                if (selectedTypes.contains(SearchConsts.docTypes[position])) {
                    PelvaraLog.debug("doc" + TAG, "checked " + position);
                    mListItemChoiceView.setChecked(true);
                } else {
                    PelvaraLog.debug("doc" + TAG, "unchecked " + position);
                    mListItemChoiceView.setChecked(false);
                }

                mListItemChoiceView.setText(getDocTypeName(SearchConsts.docTypes[position]));

                return mListItemChoiceView;
            }

        });

        // Sets the ListView's checked positions for each selected type found in
        // SearchConsts.docTypes; selected types not in that array are ignored.
        for (int i = 0; i < SearchConsts.docTypes.length; i++) {
            if (selectedTypes.contains(SearchConsts.docTypes[i])) {
                mListView.setItemChecked(i, true);
            }

        }


        // With no prior selection the first row is marked checked in the ListView, while the row
        // views still render from the empty selectedTypes.
        if (CollectionUtils.isNullOrEmptyList(selectedTypes)) {
            mListView.setItemChecked(0, true);
        }
    }

    /**
     * Maps a type string to its display label; an empty type and any unlisted type, for example
     * "pdf", both get the same label. docType must not be null, since switch on a null String
     * throws.
     */
    private String getDocTypeName(String docType) {
        String result = "";
        switch (docType) {
            case "video":
                result = "视频";
                break;
            case "image":
                result = "图片";
                break;
            case "audio":
                result = "音频";
                break;
            case "archived":
                result = "压缩文件";
                break;

            case "doc":
                result = "文档";
                break;
            case "":
                result = "全部";
                break;
            case "other":
                result = "其他";
                break;

            default:
                result = "全部";
                break;
        }
        return result;
    }

}
