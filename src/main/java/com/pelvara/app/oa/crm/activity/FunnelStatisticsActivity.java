/*
 * Shows a sales-opportunity funnel for a chosen time range and set of departments or people. Saved
 * choices, or a scope passed in the intent, are restored first. Changing either filter, dismissing
 * the time popup, or receiving an OnOpportunityChangedEvent triggers loadFunnelData, which posts
 * the filters to the server and hands the result to showFunnel for drawing. Tapping a stage, the
 * win count or the loss count opens SaleProgressActivity with the current filters and that stage.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The funnel fields are rebuilt by loadFunnelData and showFunnel, then read by the selection and
 * click handlers; a null funnelData or selectedFunnel makes those handlers do nothing.
 */
public class FunnelStatisticsActivity extends RootActivity {
    @BindView(R.id.layout_funnel)
    FunnelView layout_funnel;
    @BindView(R.id.cover_layout)
    View cover_layout;
    @BindView(R.id.condition_department_choosedata)
    IconCompoundText condition_department_choosedata;//时间选择
    private IconCompoundText departmentView;//部门选择
    @BindView(R.id.textview_funnel_wincount)
    TextView textview_funnel_wincount;//赢单个数
    @BindView(R.id.textview_funnel_lostcount)
    TextView textview_funnel_lostcount;//输单个数
    @BindView(R.id.textview_funnel_name)
    TextView textview_funnel_name;//阶段名称
    @BindView(R.id.textview_funnel_percentage)
    TextView textview_funnel_percentage;//赢率
    @BindView(R.id.textview_funnel_countnumber)
    TextView textview_funnel_countnumber;//阶段个数
    @BindView(R.id.textview_funnel_stageAmount)
    TextView textview_funnel_stageAmount;//阶段金额
    @BindView(R.id.textview_funnel_nodata)
    TextView textview_funnel_nodata;//无数据提示框
    private ContactScopeController contactScopeController;

    private OneLinkagePopupWindow timePopup;

    /**
     * Holds a server time code such as "MONTH_THIS" or "ALL", not the label shown to the user.
     */
    private String timeRange;//时间范围
    /**
     * Contact ids of the chosen departments or people; when it is empty, no request is sent and
     * the no-data state is shown.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();//人员筛选

    /**
     * Opened per user id, so each account on the device keeps its own saved filters.
     */
    private SharedPreferences prefs;//保存时间和人员筛选信息

    private FunnelData funnelData;
    /**
     * Set when a stage is tapped and cleared at each reload, so top_layout opens nothing until the
     * user picks a stage from fresh data.
     */
    private FunnelModel selectedFunnel;
    /**
     * Holds the DEFAULT stages plus one blank trailing model, in the order passed to the funnel
     * view, so a view position maps straight to an index here.
     */
    private List<FunnelModel> funnelStages = new ArrayList<>();

    public static Intent getIntent(Context context) {
        return new Intent(context, FunnelStatisticsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funnel_statistics);
        initToolbar();
        // Paired with the unregister in onDestroy; until then, each OnOpportunityChangedEvent
        // reloads the funnel.
        EventBus.getDefault().register(this);
        setTitle("商机漏斗");
        // Views must be bound before loadPreferences and initViews, which use them.
        ButterKnife.bind(this);
        // prefs and timeRange must be set before initViews. The time picker label and the
        // saved scope restore both read them.
        loadPreferences();
        initViews();
        loadFunnelData();
    }

    private void loadPreferences() {
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        // Falls back to "ALL" when nothing is saved, which toTimeLabel shows as 全部.
        timeRange = prefs.getString("funnel_time", "ALL");
    }

    private void initViews() {
        initTimePicker();
        initDepartmentPicker();

        layout_funnel.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // The position is used as an index into funnelStages, the list drawn in the funnel.
                // The appended blank last slot is not selectable.
                // The stage amount string must parse as a number, or Double.valueOf throws.
                if (funnelData != null && position >= 0 && position < funnelStages.size() - 1) {
                    selectedFunnel = funnelStages.get(position);
                    textview_funnel_name.setText(selectedFunnel.name);
                    textview_funnel_percentage.setText("(赢率" + selectedFunnel.percentage + "%" + ")");
                    textview_funnel_countnumber.setText(selectedFunnel.count + "");
                    textview_funnel_stageAmount.setText(formatAmount(Double.valueOf(selectedFunnel.stageAmount)));
                }
            }
        });

        findView(R.id.top_layout).setOnClickListener(clickListener);
        textview_funnel_wincount.setOnClickListener(clickListener);
        textview_funnel_lostcount.setOnClickListener(clickListener);

        // A deep link's scope replaces the saved scope for this screen only; it is not written
        // back to prefs.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            loadScopeFromIntent();
        } else {
            // Restoring needs departmentView, which initDepartmentPicker assigned just above,
            // because buildScopeText sets its text color.
            String user = prefs.getString("funnelDepContacts", "");
            if (!TextUtils.isEmpty(user)) {
                // The saved string is split on 、 into id strings, then turned into long ids.
                String[] strIds = user.split("、");
                selectedIds.addAll(Contact.toLongIds(Arrays.asList(strIds)));

                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
                String text = buildScopeText(contacts);
                departmentView.setText(text);
            }
        }
    }

    private void loadScopeFromIntent() {
        String strScope = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(strScope)) {
            // The intent scope is a comma-separated id list, e.g. "12,34" gives ids 12 and 34.
            String[] strIds = strScope.split(",");
            selectedIds.addAll(Contact.toLongIds(Arrays.asList(strIds)));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
            String text = buildScopeText(contacts);
            departmentView.setText(text);
        }
    }

    //初始化部门选择
    private void initDepartmentPicker() {
        // A tap loads the allowed contact scope, then opens the contact picker with the current
        // selection pre-checked.
        findViewById(R.id.condition_department).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The controller and its listener are made once, on the first tap; later taps only
                // call loadScope again.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(FunnelStatisticsActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeReady(List<Long> departments, List<Long> users) {
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                    selectedIds, new ContactBookParam.ISelect() {
                                        @Override
                                        public boolean onSelect(List<Long> ids, int type) {
                                            // The picker's result replaces the whole selection; it
                                            // is saved, and the funnel reloads at once.
                                            selectedIds.clear();
                                            selectedIds.addAll(ids);
                                            departmentView.setText(buildScopeText(ContactDoc.getInstance().getContactsByIds(ids)));
                                            prefs.edit().putString("funnelDepContacts", StringUtils.joinLongs(ids)).apply();
                                            loadFunnelData();
                                            return true;
                                        }
                                    });

                            ArrayList<ContactSection> headTree = new ArrayList<>();
                            ArrayList<ContactSection> tree = new ArrayList<>();

                            // The picker lists an optional collapsed 部门 section of allowed
                            // departments first, then the allowed users grouped into sections.
                            if (!departments.isEmpty()) {
                                ContactSection department = new ContactSection();
                                department.collapsed = true;
                                department.title = "部门";
                                department.contacts = ContactDoc.getInstance().getContactsByIds(departments);
                                headTree.add(department);
                            }
                            ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(users), tree);
                            ArrayList<ContactSection> sections = new ArrayList<>();
                            sections.addAll(headTree);
                            sections.addAll(tree);

                            param.sourceSections = sections;
                            param.bGlobalSearch = false;

                            ContactBookActivity.runActivity(FunnelStatisticsActivity.this, param);
                        }
                    });
                }
                contactScopeController.loadScope();
            }
        });
        // Assigned after the listener is set, but before any code that reads it, since taps and
        // scope restore come later.
        departmentView = (IconCompoundText) findViewById(R.id.condition_department);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its size is fixed
        // here at 6×4 dp.
        drawable.setBounds(0, 0, Utils.dpToPx(6.0f), Utils.dpToPx(4.0f));
        departmentView.setCompoundDrawablePadding(Utils.dpToPx(5.0f));
        departmentView.setCompoundDrawables(null, null, drawable, null);
    }

    //初始化时间日期选择
    private void initTimePicker() {
        // Shows the saved range's label and builds a popup of seven ranges with that label
        // preselected.
        condition_department_choosedata.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        String timeRangeDesc = toTimeLabel(timeRange);
        condition_department_choosedata.setText(timeRangeDesc);
        final List<String> timeOptions = new ArrayList<>();
        timeOptions.add("上月");
        timeOptions.add("本月");
        timeOptions.add("上季度");
        timeOptions.add("本季度");
        timeOptions.add("上年");
        timeOptions.add("本年");
        timeOptions.add("全部");

        timePopup = new OneLinkagePopupWindow(this, timeOptions, timeRangeDesc,
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String desc) {
                        // The label is mapped back to its code, e.g. 上季度 becomes "QUARTER_LAST",
                        // and saved; the data reload happens in the dismiss listener below.
                        timeRange = toTimeCode(timeOptions.get(index));
                        condition_department_choosedata.setText(desc);
                        prefs.edit().putString("funnel_time", timeRange).apply();
                        timePopup.dismiss();
                    }
                });
        // Any dismissal, whether by picking a range or not, restores the down arrow, hides the
        // dimming cover and reloads the data.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                condition_department_choosedata.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down),
                        null);
                cover_layout.setVisibility(View.GONE);
                loadFunnelData();
            }
        });
    }

    /**
     * Opening the popup flips the arrow up and shows the cover; the dismiss listener undoes both.
     */
    @OnClick(R.id.condition_department_choosedata)
    public void condition_department_choosedata_Click() {
        condition_department_choosedata.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_up),
                null);
        cover_layout.setVisibility(View.VISIBLE);
        timePopup.showAsDropDown(findView(R.id.divider1));
    }

    /**
     * Besides returning the label, this sets departmentView's color: dark grey for the empty
     * prompt, orange once anything is chosen.
     */
    private String buildScopeText(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }

        departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
        //显示格式为紧凑模式
        StringBuilder buf = new StringBuilder();
        for (Contact contact : contacts) {
            buf.append(contact.getFullName()).append('、');
        }

        // Drops the trailing 、 left by the loop, e.g. "张三、李四、" becomes "张三、李四".
        if (buf.length() > 1 && buf.charAt(buf.length() - 1) == '、') {
            buf.deleteCharAt(buf.length() - 1);
        }
        // Labels longer than eight characters are cut to eight plus "...", e.g. "张三、李四、王五五"
        // becomes "张三、李四、王五...".
        if (buf.length() > 8) {
            return buf.subSequence(0, 8).toString() + "...";
        }
        return buf.toString();
    }

    /**
     * 加载数据
     */
    private void loadFunnelData() {
        // The stage selection and last result are cleared before the request, so taps made while
        // it loads do nothing.
        showLoading();
        selectedFunnel = null;
        funnelData = null;
        // With no scope chosen, no request is sent and the labels and funnel are reset to the
        // empty state.
        if (ArrayUtils.isNotEmpty(selectedIds)) {
            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < selectedIds.size(); i++) {
                    array.put(selectedIds.get(i));
                }
                // The body looks like {"scope":[12,34],"time":"MONTH_THIS"}.
                object.put("scope", array);
                object.put("time", timeRange);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PelvaraRestClient.postRequest("crm/opportunity/statics/funnel")
                    .setJsonBody(String.valueOf(object))
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<FunnelData>>() {

                        @Override
                        public void onSuccess(WbgResponse<FunnelData> wbgResponse) {
                            funnelData = wbgResponse.data;
                            showFunnel(funnelData);
                            dismissLoading();
                            textview_funnel_nodata.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String code, String msg) {
                            Toast.makeText(FunnelStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            dismissLoading();
                            textview_funnel_nodata.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            dismissLoading();
            textview_funnel_nodata.setVisibility(View.VISIBLE);
            textview_funnel_name.setText("暂无数据");//阶段名称
            textview_funnel_percentage.setText("暂无数据");//百分比
            textview_funnel_countnumber.setText("-");//阶段个数
            textview_funnel_stageAmount.setText("-");//阶段金额
            textview_funnel_wincount.setText("");//赢单名称和个数
            textview_funnel_lostcount.setText("");//输单名称和个数
            List<FunnelModel> list = new ArrayList<>();
            // An empty list makes the funnel view draw no stages.
            layout_funnel.setFunnelList(list, false);
        }
    }

    /**
     * Only DEFAULT stages go into the funnel; the SUCCESS and FAIL models are shown as the win and
     * loss labels instead.
     */
    private void showFunnel(FunnelData funnelData) {
        List<FunnelModel> models = funnelData.getItems();
        List<FunnelModel> tmp = new ArrayList<>();//漏斗模型
        for (int position = 0; position < models.size(); position++) {
            FunnelModel model = models.get(position);
            if (model.type.equals("DEFAULT")) {
                tmp.add(model);
            }
        }
        // A blank model is added after the last stage; onSelect's size-1 bound keeps it from being
        // picked.
        FunnelModel lastemp = new FunnelModel();
        lastemp.name = "";
        lastemp.count = 0;
        lastemp.percentage = 0;
        lastemp.type = "";
        lastemp.stageAmount = "";
        tmp.add(lastemp);

        funnelStages = tmp;
        layout_funnel.setFunnelList(tmp, false);
        // findFunnelModel returns the first match, so one SUCCESS and one FAIL entry are shown at
        // most.
        FunnelModel winmodel = findFunnelModel(models, "SUCCESS");
        FunnelModel lossmodel = findFunnelModel(models, "FAIL");

        // Labels read like "赢单   5", name and count split by three spaces, or are blank when the
        // server sent no such model.
        textview_funnel_wincount.setText(winmodel != null ? winmodel.name + "   " + winmodel.count : "");//赢单名称和个数
        textview_funnel_lostcount.setText(lossmodel != null ? lossmodel.name + "   " + lossmodel.count : "");//输单名称和个数
        // Highlights the first stage; the stage labels stay as they were until the user taps a
        // stage.
        layout_funnel.highLightTouch(0);
    }

    //从日期转换
    private String toTimeCode(String s) {
        // Maps a popup label to its server code; any unknown label falls back to "ALL".
        switch (s) {
            case "上月":
                return "MONTH_LAST";
            case "本月":
                return "MONTH_THIS";
            case "上季度":
                return "QUARTER_LAST";
            case "本季度":
                return "QUARTER_THIS";
            case "上年":
                return "YEAR_LAST";
            case "本年":
                return "YEAR_THIS";
            case "全部":
                return "ALL";
            default:
                return "ALL";
        }
    }

    /**
     * The inverse of toTimeCode; an unknown or stale saved code shows as 全部.
     */
    private String toTimeLabel(String codeValue) {
        switch (codeValue) {
            case "MONTH_LAST":
                return "上月";
            case "MONTH_THIS":
                return "本月";
            case "QUARTER_LAST":
                return "上季度";
            case "QUARTER_THIS":
                return "本季度";
            case "YEAR_LAST":
                return "上年";
            case "YEAR_THIS":
                return "本年";
            case "ALL":
                return "全部";
            default:
                return "全部";
        }
    }

    /**
     * Scales the amount to the largest unit that fits and prints two decimals: 9999 gives
     * "9999.00", 123456 gives "12.35万", and 250000000 gives "2.50亿".
     */
    private String formatAmount(double amount) {

        String unit = "";
        if (amount >= 10000D && amount < 100000000D) {
            amount /= 10000D;
            unit = "万";
        } else if (amount >= 100000000D) {
            amount = amount / 10000D / 10000D;
            unit = "亿";
        }
        return String.format("%.2f", amount) + unit;
    }

    /**
     * Returns null for a null or empty list or when no item has the type; TextUtils.equals lets
     * items with a null type be skipped without error.
     */
    private FunnelModel findFunnelModel(List<FunnelModel> funnelModelList, String type) {
        if (ArrayUtils.isNotEmpty(funnelModelList)) {
            for (FunnelModel funnelModel : funnelModelList) {
                if (TextUtils.equals(funnelModel.type, type)) {
                    return funnelModel;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event can trigger a reload after the activity
        // is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this by its method name for each posted OnOpportunityChangedEvent, so funnel
     * changes made elsewhere show up here.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadFunnelData();
    }

    /**
     * OnSingleClickListener is used so that one tap opens at most one SaleProgressActivity.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch(view.getId()){
                case R.id.top_layout:
                    // Needs a stage picked from the current data, since each reload sets
                    // selectedFunnel back to null.
                    if (null != selectedFunnel) {
                        PelvaraAgent.trackEvent("M10274");
                        startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedIds, timeRange, selectedFunnel));
                    }
                    break;
                case R.id.textview_funnel_wincount:
                    // The win and loss drill-downs search the full item list again, not
                    // funnelStages, because only DEFAULT stages are kept there.
                    if (null != funnelData) {
                        FunnelModel winFunnel = findFunnelModel(funnelData.getItems(), "SUCCESS");
                        if (null != winFunnel) {
                            startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedIds, timeRange, winFunnel));
                        }
                    }
                    break;
                case R.id.textview_funnel_lostcount:
                    if (null != funnelData) {
                        FunnelModel lostFunnel = findFunnelModel(funnelData.getItems(), "FAIL");
                        if (null != lostFunnel) {
                            startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedIds, timeRange, lostFunnel));
                        }
                    }
                    break;
            }
        }
    };
}
