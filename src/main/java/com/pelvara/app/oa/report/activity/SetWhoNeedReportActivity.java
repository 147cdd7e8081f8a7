/*
 * Shows and edits the ids whose reports the current user receives. loadSubordinates fetches
 * individual and group ids and merges them into subordinateIds. Through refreshHandler it then
 * calls refreshSubList, which shows either the list or the empty view and relabels the menu item.
 * Tapping that item opens a multi-select contact picker preloaded with subordinateIds. The
 * selection replaces both id lists and is posted by postReportSubmitRequest; on success a
 * RefreshEvent is broadcast on EventBus.
 */
package com.pelvara.app.oa.report.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.SubCommitAdapter;
import com.pelvara.app.oa.report.data.RefreshEvent;
import com.pelvara.app.oa.report.model.ReportSubModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWhoNeedReportActivity extends BaseActivity {
    private Menu menu;
    private SubCommitAdapter subAdapter;
    private ListView listView;
    private ReportSubModel reportSubModel;
    private LinearLayout emptyView;
    /**
     * Ids last chosen in the picker; only this list is sent to the server.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Ids backing the list view. After loading it holds subordinates followed by group ids; after
     * picking it holds the selection.
     */
    private List<String> subordinateIds = new ArrayList<>();
    private List<String> subordinateGroupIds = new ArrayList<>();


    /**
     * Bound to the looper of the thread that constructs the activity, so the dialog dismissal and
     * refreshSubList run as a later message on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            refreshSubList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportsubdiaplay);
        initToolbar();
        initViews();
        loadSubordinates();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.report_sub);
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_nosub_view);
        listView = (ListView) findViewById(R.id.subreport_listview);
    }

    private void refreshSubList() {
        // Requires that onCreateOptionsMenu has already stored menu, because both branches relabel
        // its add item. Non-empty ids get a fresh SubCommitAdapter; otherwise the empty view
        // replaces the list.
        if (subordinateIds != null && subordinateIds.size() > 0) {
            menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.change);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            subAdapter = new SubCommitAdapter(this, subordinateIds);
            listView.setAdapter(subAdapter);
        } else {
            menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.add);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        this.menu = menu;
        menu.findItem(R.id.menu_item_report_text_add).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_text_add) {
            openContactPicker();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadSubordinates() {
        showDialog();
        // The type is fixed at "1", which is the same type that postReportSubmitRequest posts.
        PelvaraRestClient.get(this, "reports/subordinates/get", Collections.singletonMap("type", "1"), new WbgResponseCallback<WbgResponse<ReportSubModel>>() {
            @Override
            public void onSuccess(WbgResponse<ReportSubModel> result) {
                reportSubModel = result.data;
                // When subordinates are present, subordinateIds becomes the response's own list,
                // so the addAll below appends group ids into that same list object. Example:
                // subordinates [a, b] and groups [g] give [a, b, g]; with no subordinates, the
                // initial empty list receives [g].
                if (reportSubModel != null && reportSubModel.subordinates != null && reportSubModel.subordinates.size() > 0) {
                    subordinateIds = reportSubModel.subordinates;
                } else {
                    // These visibility changes are provisional. refreshSubList runs afterwards and
                    // shows the list again if subordinateIds ends up non-empty, for example when
                    // subordinates exist but groups do not.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (reportSubModel != null && reportSubModel.subordinateGroups != null && reportSubModel.subordinateGroups.size() > 0) {
                    subordinateGroupIds = reportSubModel.subordinateGroups;
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                subordinateIds.addAll(subordinateGroupIds);
                // Dismissing the dialog and refreshing the views happen only when the handler
                // processes this message.
                refreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(String code, String desc) {
                // On error the item is labelled add and the empty view is shown, while
                // subordinateIds is left unchanged.
                menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.add);
                dismissDialog();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void openContactPicker() {
        // The current ids are converted to longs so the picker opens with them preselected.
        ContactBookActivity.runActivity(this, ContactBookParam.buildMultiSelectParam(getResources()
                .getString(R.string.report_sub), Contact.toLongIds(subordinateIds), new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selecteds, int type) {
                selectedIds.clear();
                selectedIds.addAll(Contact.toStringIds(selecteds));
                // subordinateIds is refilled in place rather than replaced, and
                // notifyDataSetChanged is then called on the existing adapter.
                subordinateIds.clear();
                subordinateIds.addAll(Contact.toStringIds(selecteds));
                // The request is queued before the views update. It is sent even for an empty
                // selection, which posts an empty subordinates array.
                postReportSubmitRequest();
                if (selectedIds.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (subAdapter == null) {
                        subAdapter = new SubCommitAdapter(SetWhoNeedReportActivity.this, subordinateIds);
                        listView.setAdapter(subAdapter);
                    } else {
                        subAdapter.notifyDataSetChanged();
                    }
                }

                return true;
            }
        }));

    }

    public void postReportSubmitRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try {
            // The body has the shape {"type":"1","subordinates":[ids...]}. A JSON exception is
            // only logged, and the post still goes out.
            jsonObject.put("type", "1");
            jsonArray = new JSONArray();
            for (String id : selectedIds) {
                jsonArray.put(id);
            }
            jsonObject.put("subordinates", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "reports/subordinates/addOrUpdate", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> result) {
                Toast.makeText(SetWhoNeedReportActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                // The RefreshEvent with requestCode 111 is posted on the default EventBus only
                // after the server accepts the change; the activity stays open.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.requestCode = 111;
                EventBus.getDefault().post(refreshEvent);
            }

            @Override
            public void onError(String code, String desc) {
                // On failure only a toast appears, while the list already shows the new selection.
                Toast.makeText(SetWhoNeedReportActivity.this, desc, Toast.LENGTH_SHORT).show();

            }
        });
    }


}
