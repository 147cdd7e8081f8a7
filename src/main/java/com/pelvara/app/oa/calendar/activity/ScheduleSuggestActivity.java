/*
 * Shows a grid of free and busy time for one day, with a row for each hour and a column for each
 * attendee, so a meeting time can be picked. The launching Intent supplies the start time and the
 * invited contacts. requestSuggest posts the day and the invited users and groups to schedule/sug.
 * fillTable turns the parsed SuggestTimeModel into a status array indexed by hour, attendee and
 * five-minute segment, and refreshTable binds a fresh SuggestAdapter that reads that array, the
 * attendee names and the hour labels. The arrow buttons move dayMillis by one day, and pressing
 * back returns the edited invite list and the last model to the caller.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.calendar.view.SuggestView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.table.BaseTableAdapter;
import com.pelvara.design.widget.table.TableFixHeaders;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleSuggestActivity extends BaseActivity {
    @BindView(R.id.time_content)
    TextView tv_time;
    @BindView(R.id.topbar)
    LinearLayout topbar;
    @BindView(R.id.tableContainer)
    FrameLayout tableContainer;
    @BindView(R.id.empty_tx)
    TextView tv_empty;
    @BindView(R.id.nodata_layout)
    LinearLayout emptyView;

    public static final int ROW_COUNT = 24;//一天24小时，24小时制
    /**
     * Row header text: row i is labeled with hour i+1, so row 0 reads "01:00" and row 22 reads
     * "23:00".
     */
    private List<String> timeLabels;
    private long dayMillis;//凌晨的毫秒数
    /**
     * Start time passed in by the caller; unlike dayMillis it does not move with day navigation,
     * and it only sets the first scroll position.
     */
    private long startAt;

    /**
     * Column count, taken from refUsersInfo in fillTable; the adapter reads it, so fillTable must
     * run before a table is bound.
     */
    private int userCount;
    private int[][][] availability;//某个用户在某个小时的某段时间的状态

    /**
     * Invited users, groups and departments; the picker callback and onBackPressed change this
     * list in place, and it is sent back to the caller.
     */
    private List<Contact> invitedContacts;
    /**
     * Column header names, in the same order as the attendee index of availability.
     */
    private List<String> attendeeNames;

    public static final int RESULT_SUGGEST = 1;
    /**
     * Reused for every request; only its dates and its user and group ids are rewritten.
     */
    private SuggestRequestModel requestModel;
    /**
     * Last parsed response, or null after an empty invite list or a failed parse; loadSchedule
     * reuses it when it holds dayMillis, and onBackPressed returns it only when it is not null.
     */
    private SuggestTimeModel suggestTimeModel;
    /**
     * Created on the first refreshTable and kept; later refreshes only swap its adapter.
     */
    private TableFixHeaders tableView;
    /**
     * Screen density, used to turn the adapter's dp sizes into pixels.
     */
    private float density;

    /**
     * Local contact id of the signed-in user; added when the picker returns nothing and removed
     * from the invites on back.
     */
    private long currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_schedule_time_layout);
        ButterKnife.bind(this);
        requestModel = new SuggestRequestModel();
        density = getResources().getDisplayMetrics().density;
        currentUserId = ContactDoc.getSelfUser().getId();
        Intent data = getIntent();
        // The start time arrives as a string extra and is parsed to millis; dayMillis is derived
        // from it through ScheduleUtil.startOfDay and keys the response data.
        startAt = StringUtils.toLong(data.getStringExtra("startAt"));//开始时间
        dayMillis = ScheduleUtil.startOfDay(startAt);
        // The caller must supply this list, because requestSuggest iterates it and the picker
        // callback and onBackPressed modify it.
        invitedContacts = (List<Contact>) data.getSerializableExtra("invited");
        timeLabels = new ArrayList<String>();//填充二十四个时间点
        for (int i = 0; i < 24; i++) {
            if (i + 1 == 24) {//展示时间标识的时候，展示凌晨12点
                timeLabels.add(String.format(Locale.getDefault(), "%02d:00", 0));//最后要展示“00：00”而不是“24:00”
            } else {
                timeLabels.add(String.format(Locale.getDefault(), "%02d:00", i + 1));
            }
        }
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share = menu.findItem(R.id.notify);
        share.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.notify) {
            // Opens the contact book in multi-select mode, with the ids of the current invites
            // preselected.
            ContactBookParam param = ContactBookParam
                    .buildMultiSelectParam(getResources().getString(R.string.invited),
                            Contact.extractIds(invitedContacts), new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> selectedIds, int totalCount) {
                            // The pick replaces the invites entirely; an empty pick falls back to
                            // the current user alone, so the refetch still has one column to
                            // request.
                            invitedContacts.clear();
                            if (selectedIds.size() == 0) {
                                selectedIds.add(currentUserId);//默认自己
                            }
                            List<Contact> selectContacts =
                                    ContactDoc.getInstance().getContactsByIds(selectedIds);
                            invitedContacts.addAll(selectContacts);
                            requestSuggest();//如果通讯录修改，刷新请求表格
                            return true;
                        }
                    });

            // The signed-in account's id is passed as the picker's selectedGrayIds list.
            ArrayList<Long> grayIds = new ArrayList<>();
            grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            param.selectedGrayIds = grayIds;

            ContactBookActivity.runActivity(this, param);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Status codes stored for each five-minute segment in availability and handed to
     * SuggestView.setData.
     */
    private static final int RESOURCE_USABLE = 0X01;
    private static final int RESOURCE_FULL = 0X02;
    private static final int RESOURCE_PART_USABLE = 0X03;

    private void initView() {
        initToolbar();
        setTitle("日程建议时间");
        tv_time.setText(ScheduleUtil.formatMonthDayWeekday(dayMillis));
        loadSchedule();
    }

    private void loadSchedule() {
        // Fetches when there is no model or the last response has no entry for this day; otherwise
        // it redraws from that response without a network call.
        if (suggestTimeModel == null || suggestTimeModel.data.get(dayMillis) == null) {
            requestSuggest();
        } else {
            fillTable(suggestTimeModel, dayMillis);
            refreshTable();
        }
    }

    private void requestSuggest() {
        // Start and end are both dayMillis, so each request covers a single day and each new
        // response replaces the previous model.
        requestModel.setStartDate(String.valueOf(dayMillis));
        requestModel.setEndDate(String.valueOf(dayMillis));
        List<String> refUsers = new ArrayList<>();
        List<String> refGroups = new ArrayList<>();
        // User contacts go to refUsers and group or department contacts go to refGroups, both by
        // their string id.
        for (Contact contact : invitedContacts) {
            if (contact.isUser())
                refUsers.add(contact.getSId());
            if (contact.isGroup() || contact.isDepart())
                refGroups.add(contact.getSId());
        }
        requestModel.setRefUsers(refUsers);
        requestModel.setRefGroups(refGroups);
        // With no invites the table is hidden, an empty message shows and the model is cleared, so
        // no request is sent and back returns no model.
        if (invitedContacts == null || invitedContacts.size() == 0) {

            topbar.setVisibility(View.GONE);
            tableContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            tv_empty.setText(getString(R.string.schedule_no_invite));

            suggestTimeModel = null;
            return;
        }
        // The dialog shown here is dismissed in both branches of the response handler.
        showDialog();

        PelvaraRestClient.post(this, "schedule/sug", null, SuggestRequestModel.buildPostString(requestModel), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String code, JSONObject response, JSONArray results, String totalPage) {
                //建议日程时间
                suggestTimeModel = SuggestTimeModel.parseResponse(response);
                // A missing model or missing refUsersInfo is handled as a failure: the error view
                // shows and the model is cleared, because fillTable sizes the columns from
                // refUsersInfo.
                if (suggestTimeModel == null || suggestTimeModel.refUsersInfo == null) {
                    suggestTimeModel = null;
                    topbar.setVisibility(View.GONE);
                    tableContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    tv_empty.setText(getString(R.string.schedule_error));
                } else {
                    topbar.setVisibility(View.VISIBLE);
                    tableContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // fillTable must run before refreshTable, because the new adapter reads
                    // userCount, availability and attendeeNames.
                    fillTable(suggestTimeModel, dayMillis);
                    refreshTable();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Builds the grid for one day from the response. The day's map is keyed by segment index
     * i*12+k; for example, 09:35 is row 9, segment 7, key 115. Attendee j is looked up by the same
     * index j in refUsers and refUsersInfo.
     */
    private void fillTable(SuggestTimeModel suggestTimeModel, long dayMillis) {
        //24小时，每小时12段，每段5分钟，12=60/5
        HashMap<Integer, List<String>> suggestDaySchedule = suggestTimeModel.data.get(dayMillis);
        userCount = suggestTimeModel.refUsersInfo.size();//人数就是列数
        // Reallocated on every fill, so its size follows the current attendee count.
        availability = new int[ROW_COUNT][userCount][12];//表格数据：小时，人，每段
        for (int i = 0; i < ROW_COUNT; i++) {//0-23，每小时
            for (int j = 0; j < userCount; j++) {//人员index
                for (int k = 0; k < 12; k++) {//0-11：每段
                    List<String> busyUsers = suggestDaySchedule.get(i * 12 + k);
                    // A missing or empty list gives RESOURCE_FULL; otherwise the attendee gets
                    // RESOURCE_PART_USABLE when their id is in the list and RESOURCE_USABLE when
                    // it is not.
                    if (busyUsers != null) {
                        if (busyUsers.size() == 0) {
                            availability[i][j][k] = RESOURCE_FULL;
                        } else if (busyUsers.contains(suggestTimeModel.refUsers.get(j))) {
                            availability[i][j][k] = RESOURCE_PART_USABLE;
                        } else {
                            availability[i][j][k] = RESOURCE_USABLE;
                        }
                    } else {
                        availability[i][j][k] = RESOURCE_FULL;
                    }
                }
            }
        }
        //列标题
        attendeeNames = new ArrayList<>();
        for (int j = 0; j < userCount; j++)
            attendeeNames.add(suggestTimeModel.refUsersInfo.get(j).fullname);
    }

    private void refreshTable() {
        // A new adapter makes the table ask again for sizes and cells from the fresh fields.
        SuggestAdapter adapter = new SuggestAdapter();
        // The table is added to the container only once; later calls just give the existing table
        // the new adapter below.
        if (tableView == null) {
            tableView = new TableFixHeaders(getApplicationContext());
            tableView.setAdapter(adapter);
            tableContainer.removeAllViews();
            tableContainer.addView(tableView);
            // Posted so the scroll runs after the table is attached, and only when the table is
            // first created; it sums the heights of the rows above startAt's hour, e.g. 09:30 at
            // density 2 gives 9 × 80 = 720 pixels.
            tableView.post(new Runnable() {
                @Override
                public void run() {//开始滑到对应的小时位置，
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startAt);
                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                    int y = 0;
                    for (int n = 0; n < h; n++)
                        y += adapter.getHeight(n);
                    tableView.scrollTo(0, y);
                }
            });
        }
        tableView.setAdapter(adapter);
        // Keeps the date label in step with dayMillis after navigation.
        tv_time.setText(ScheduleUtil.formatMonthDayWeekday(dayMillis));
    }

    @OnClick(R.id.time_pre)
    public void clickLeft(View v) {
        // Steps one calendar day, then loads from cache or fetches.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dayMillis = calendar.getTimeInMillis();
        loadSchedule();
    }

    @OnClick(R.id.time_next)
    public void clickRight(View v) {
        // Same as clickLeft but one day forward; Calendar.add handles month rollover, e.g. 31
        // January becomes 1 February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayMillis = calendar.getTimeInMillis();
        loadSchedule();
    }

    /**
     * Feeds TableFixHeaders, where a row or column index of -1 means a header; cells read
     * availability, attendeeNames and timeLabels from the activity, so fillTable must have run
     * first.
     */
    public class SuggestAdapter extends BaseTableAdapter {
        @Override
        public int getColumnCount() {
            return userCount;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(row, column);
            // Type 0 is the corner, 1 the attendee name row, 2 the hour label column and 3 a body
            // cell, as getItemViewType assigns them.
            switch (itemViewType) {
                case 0:
                    convertView = firstHeaderView(convertView, parent);
                    break;
                case 1:
                    convertView = horizontalHeaderView(column, convertView, parent);
                    break;
                case 2:
                    convertView = verticalHeaderView(row, convertView, parent);
                    break;
                case 3:
                    convertView = bodyView(row, column, convertView, parent);
                    break;
                default:
                    throw new IllegalStateException("wtf");
            }
            return convertView;
        }

        private View firstHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_first_header, parent, false);
            }
            return convertView;
        }

        private View horizontalHeaderView(int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_h_header, parent, false);
            }
            TextView nameTV = (TextView) convertView.findViewById(R.id.name);
            nameTV.setText(attendeeNames.get(column));
            return convertView;
        }

        private View verticalHeaderView(int row, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_v_header, parent, false);
            }
            TextView timeTV = (TextView) convertView.findViewById(R.id.time);
            timeTV.setText(timeLabels.get(row));
            return convertView;
        }

        private View bodyView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_body, parent, false);
            }
            // The body layout's root must be a SuggestView, because the view is cast directly.
            SuggestView suggestView = (SuggestView) convertView;
            // Passes the 12 five-minute statuses for this hour and attendee.
            suggestView.setData(availability[row][column]);
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // The header column is 64 dp and each attendee column is 50 dp, truncated by the int
            // cast: at density 1.5 they are 96 and 75 pixels.
            if (column == -1)
                return (int) (64 * density);//列标头宽
            return (int) (50 * density);
        }

        @Override
        public int getHeight(int row) {
            return (int) (40 * density);//行高
        }

        @Override
        public int getRowCount() {
            return ROW_COUNT;//24小时
        }

        @Override
        public int getItemViewType(int row, int column) {
            int viewType;
            if (row == -1 && column == -1) {
                viewType = 0;
            } else if (row == -1) {
                viewType = 1;
            } else if (column == -1) {
                viewType = 2;
            } else {
                viewType = 3;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Contact contact = ContactDoc.getInstance().getContact(currentUserId);
        // Removes the current user's own contact from the list the activity holds before returning
        // it.
        invitedContacts.remove(contact);
        intent.putExtra("invited", (Serializable) invitedContacts);
        // The model is attached only when a response is held; the result code is RESULT_SUGGEST
        // either way.
        if (suggestTimeModel != null) {
            intent.putExtra("suggestTimeModel", suggestTimeModel);
        }
        setResult(RESULT_SUGGEST, intent);
        super.onBackPressed();
    }
}
