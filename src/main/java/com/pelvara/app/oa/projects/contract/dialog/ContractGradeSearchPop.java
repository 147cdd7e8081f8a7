/*
 * Builds a filter popup for contract lists. The scene and direction passed in decide which labels
 * and rows show, and each row opens a picker screen through the host activity. The host must
 * forward picker results to onActivityResult and date picks to onDateSelected, which store the
 * chosen ids in fields and show their titles. Confirm copies those fields into one map, hands it
 * to the listener set with setOnPopSelectedClickListener, then dismisses; until that listener is
 * set, every click in the popup is ignored. Reset clears the texts, the map and the stored
 * choices.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractSelectTimeActivity;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.model.ContractSubPersonModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同阶梯-自定义搜索弹窗
 */
public class ContractGradeSearchPop extends PopupWindow{

    private TextView contractTypeText;
    private TextView signDateText;
    private TextView contractStatusText;
    /**
     * Receives the filter map on confirm; while it is null, the click handler returns before
     * acting on any row or button.
     */
    public OnPopSelectedClickListener selectedListener;
    /**
     * Filled by loadSubordinates in the background and null until that request succeeds with data;
     * once set, it limits the multi-select picker to these contacts.
     */
    private List<Long> subordinateIds;
    private TextView personValueText, projectValueText, dateText, personLabel,statusText,nameText;
    private View personLine,projectLine;
    private View projectLayout;
    private View personLayout;
    private View typeLine;
    /**
     * Holds the people chosen in the multi-select picker. The picker callback replaces this list,
     * onActivityResult turns it into names, and buildSubsParam turns it into the subs value.
     */
    private List<Long> selectedPersonIds;
    /**
     * Id from the single-select picker; 0 means none and is sent as an empty payPsn value.
     */
    private long payerId;
    /**
     * Range bounds read from the date results; 0 means unset and is sent as an empty string.
     */
    private long signStart;
    private long signEnd;
    private BaseActivity activity;
    /**
     * Starts as "0", which result handling treats as no choice and shows as empty text; reset sets
     * it to the empty string instead.
     */
    private String contractType = "0";
    private String contractStatus = "0";
    private View contractTypeLayout;
    private String projectId;
    /**
     * Defaults that stay in place when the constructor receives -1.
     */
    private int scene = 8;
    private int direction = 2;
    /**
     * Reused for every confirm, and the listener receives this map object itself rather than a
     * copy.
     */
    private Map<String, String> filterParams = new HashMap<>();

    /**
     * Passing -1 for scene or direction keeps the field defaults.
     */
    public ContractGradeSearchPop(int scene,int direction,BaseActivity activity) {
        super(activity);
        this.activity = activity;
        if (scene != -1){
            this.scene = scene;
        }
        if(direction!=-1){
            this.direction = direction;
        }
        selectedPersonIds = new ArrayList<>();
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.contract_search_pop_layout, null);
        setContentView(contentView);
        dateText = (TextView) contentView.findViewById(R.id.date_txt);
        statusText = (TextView) contentView.findViewById(R.id.status_txt);
        nameText = (TextView) contentView.findViewById(R.id.tv_name);
        personLabel = (TextView) contentView.findViewById(R.id.person_txt);
        contractTypeLayout = contentView.findViewById(R.id.contract_type_layout);
        signDateText = (TextView) contentView.findViewById(R.id.sign_date_text);
        // Each value TextView gets a watcher that hides it while it is empty, so clearing a value
        // also hides its text.
        signDateText.addTextChangedListener(new MyTextWatcher(signDateText));
        //合同状态
        contractStatusText = (TextView) contentView.findViewById(R.id.contract_status_text);
        contractStatusText.addTextChangedListener(new MyTextWatcher(contractStatusText));
        //合同类型
        contractTypeText = (TextView) contentView.findViewById(R.id.contract_type_text);
        contractTypeText.addTextChangedListener(new MyTextWatcher(contractTypeText));
        //负责人、签约人
        personValueText = (TextView) contentView.findViewById(R.id.person_value);
        personValueText.addTextChangedListener(new MyTextWatcher(personValueText));
        //项目
        projectValueText = (TextView) contentView.findViewById(R.id.project_value);
        projectValueText.addTextChangedListener(new MyTextWatcher(projectValueText));

        contractTypeLayout.setOnClickListener(clickListener);
        typeLine = contentView.findViewById(R.id.type_line);
        //负责人或签约人
        personLine = contentView.findViewById(R.id.person_line);
        personLayout = contentView.findViewById(R.id.person_layout);
        projectLayout = contentView.findViewById(R.id.project_layout);
        projectLine = contentView.findViewById(R.id.project_line);

        projectLayout.setOnClickListener(clickListener);

        contentView.findViewById(R.id.contract_status_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.sign_date_layout).setOnClickListener(clickListener);
        personLayout.setOnClickListener(clickListener);
        //清空
        contentView.findViewById(R.id.reset).setOnClickListener(clickListener);
        //确定
        contentView.findViewById(R.id.ok).setOnClickListener(clickListener);
        // Called last because it relabels and shows or hides views that are looked up above.
        applyMode();
    }

    /**
     * Scenes 9 and 14 hide the contract-type row and relabel status and date. Scene 9 also shows
     * the person row, and direction 2 picks the first string of each pair. Scene 11 relabels name,
     * status and date. Scene 8 shows the subordinate row and loads subordinates when
     * ContractConstant.count equals 1, and the project row otherwise. Other scenes keep the
     * inflated layout.
     */
    private void applyMode() {
        if(scene==9){
            statusText.setText(activity.getString(direction==2?R.string.contract_amount_status:R.string.contract_payment_status));
            dateText.setText(activity.getString(direction==2?R.string.contract_receive_date:R.string.contract_payment_date));
            personLabel.setText(activity.getString(direction==2?R.string.contract_gathering_str:R.string.contract_payment_str));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
            personLayout.setVisibility(View.VISIBLE);
            personLine.setVisibility(View.VISIBLE);
        }else if(scene==14){
            statusText.setText(activity.getString(R.string.contract_invoice_status));
            dateText.setText(activity.getString(R.string.contract_invoice_time1));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
        }else if(scene==11){
            nameText.setText(ContractUtils.getPlanTitle(activity,direction));
            statusText.setText(activity.getString(R.string.contract_terms_status));
            dateText.setText(activity.getString(R.string.contract_execute_date));
        }else if(scene==8){
            if(ContractConstant.count == 1){
                personLayout.setVisibility(View.VISIBLE);
                personLine.setVisibility(View.VISIBLE);
                personLabel.setText("下属成员");
                loadSubordinates();
            }else{
                projectLayout.setVisibility(View.VISIBLE);
                projectLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The popup works before this returns; in that case the person picker simply gets no source
     * list.
     */
    private void loadSubordinates() {
        ContractsNetController.getObserverPerson(new IResponseData<ContractSubPersonModel>() {
            @Override
            public void onSuccess(ContractSubPersonModel data) {
                if(data != null){
                    subordinateIds = data.subordinate;
                }
            }
        });
    }


    /**
     * Joins the ids with "&subs=" between them and no prefix before the first. For example, ids 5,
     * 7 and 9 give "5&subs=7&subs=9", a single id gives "5", and an empty or null list gives "".
     */
    private String buildSubsParam() {
        StringBuilder stringBuilder = new StringBuilder("");
        if(selectedPersonIds==null||selectedPersonIds.size()<=0){
            return stringBuilder.toString();
        }
        for (int i = 0; i < selectedPersonIds.size(); i++) {
            if (i == 0){
                stringBuilder.append(String.valueOf(selectedPersonIds.get(i)));
            }
            else {
                stringBuilder.append("&");
                stringBuilder.append("subs");
                stringBuilder.append("=");
                stringBuilder.append(String.valueOf(selectedPersonIds.get(i)));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Scene 9 gets the signer title; every other scene gets the subordinate-member title.
     */
    private String getPersonPickerTitle(){
        if(scene == 9){
            return "签约人";
        }else{
            return "选择下属成员";
        }
    }

    /**
     * Shared by every row and both buttons. Pickers are started on the activity, so their results
     * arrive there and only reach this popup if the host passes them on.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (selectedListener==null){
                return;
            }
            switch (v.getId()) {

                case R.id.contract_type_layout://合同类型
                    // Both pickers receive the current contractType as the preselected value;
                    // scene 11 uses a dictionary picker with its own page title.
                    if(scene==11){//替换选择页标题
                        ProjectSingleHelper.getInstance().openSupplierDictPicker(activity, contractType,1,"选择收款类型");
                    }else{
                        ProjectSingleHelper.getInstance().openContractTypePicker(activity, contractType);
                    }
                    break;

                case R.id.sign_date_layout://日期layout
                    // The current range is passed in so the picker can start from it.
                    ContractSelectTimeActivity.startSelectTime(activity, signStart,signEnd);
                    break;

                case R.id.contract_status_layout://合同状态
                   ProjectSingleHelper.getInstance().openContractStatusPicker(activity, scene, direction, contractStatus);

                    break;

                case R.id.person_layout://人员列表
                    ContactBookParam param;
                    // Scene 8 multi-selects subordinates, preselected with the current list; every
                    // other scene single-selects one person.
                    if(scene==8){//多选下属成员
                        ContactBookParam.ISelect listener = new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> list, int i) {
                                // Replaces the list rather than merging, so it matches the latest
                                // picker selection.
                                selectedPersonIds = list;
                                return true;
                            }
                        };
                        param = ContactBookParam.buildMultiSelectParam(getPersonPickerTitle(), selectedPersonIds, listener);
                        // If subordinates have not loaded yet, sourceItems is left unset.
                        if(subordinateIds != null){
                            param.sourceItems = ContactDoc.getInstance().getContactsByIds((Collection) subordinateIds);
                        }
                    }else{//单选签约人
                        ContactBookParam.ISelect listener = new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> list, int i) {
                                if(list != null && list.size() > 0){
                                    // Takes only the first id; an empty selection keeps the
                                    // previous payerId.
                                    payerId = list.get(0);
                                }
                                return true;
                            }
                        };
                        param = ContactBookParam.buildSingleUserSelectParam(getPersonPickerTitle(),listener);
                    }
                    // Request code 1002 is what onActivityResult checks before refreshing the
                    // person text.
                    ContactBookActivity.runActivityForResult(activity, param, 1002);
                    break;
                case R.id.reset://清空
                    contractStatusText.setText("");
                    contractTypeText.setText("");
                    signDateText.setText("");
                    personValueText.setText("");
                    projectValueText.setText("");

                    // Because the listener got this same map object, clearing it here also empties
                    // the map handed out by an earlier confirm.
                    filterParams.clear();
                    // After reset these hold "" rather than the initial "0", and confirm sends
                    // them that way.
                    contractType = contractStatus =  "";
                    signStart = signEnd = payerId =  0;
                    if (selectedPersonIds!=null){
                        selectedPersonIds.clear();
                    }
                    break;

                case R.id.project_layout:
                    // Gives the project picker a label for its default entry and a page title.
                    HashMap<String, String> defaultData = new HashMap<>();
                    defaultData.put("default_data_str","全部项目");
                    defaultData.put("target_page_title","所属项目");
                    ProjectSingleHelper.getInstance().openAffiliatedProjectPicker(activity, projectId,defaultData);
                    break;

                case R.id.ok:
                    // Unset fields go out as empty strings. projectId is put unchanged, so it
                    // stays null until a project result arrives.
                    filterParams.put("type", contractType);
                    filterParams.put("status", contractStatus);
                    filterParams.put("signTimeStart", signStart == 0 ? "" : String.valueOf(signStart));
                    filterParams.put("signTimeFinish", signEnd == 0 ? "" : String.valueOf(signEnd));
                    filterParams.put("payPsn", payerId == 0 ? "" : String.valueOf(payerId));
                    filterParams.put("subs", buildSubsParam());
                    filterParams.put("projectId",projectId);

                    // Always true at this point, since the handler already returned when the
                    // listener was null.
                    if (selectedListener != null) {
                        selectedListener.onSelected(filterParams);
                    }
                    dismiss();
                    break;

            }
        }
    };

    /**
     * Code 1002 is handled before the null and result-code checks, so the person text refreshes
     * even after a cancelled picker. It reads the ids that the picker callback stored, not the
     * intent. Scene 8 joins full names with "、", so three ids give "A、B、C"; other scenes show the
     * name for payerId.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if(requestCode == 1002){
           if(scene==8){//下属列表选人
                if (selectedPersonIds != null && selectedPersonIds.size()>0) {
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    for (Long id : selectedPersonIds) {
                        sb.append(ContactDoc.getInstance().getContact(id).getFullName());
                        // The separator goes after every name except the last, using the counter
                        // i.
                        if(i != selectedPersonIds.size()-1){
                            sb.append("、");
                        }
                        ++i;
                    }
                    personValueText.setText(sb.toString());
                } else {
                    personValueText.setText("");
                }
           }else{//签约人
                personValueText.setText(ContactDoc.getInstance().getContact(payerId).getFullName());
           }
        }

        // The remaining codes need a returned intent and RESULT_OK; a cancelled picker keeps the
        // earlier choice.
        if (data == null) return;
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {

            // Codes 104 and 103 both set contractType. An id of "0" is stored but shown as empty
            // text.
            case 104:
                contractType = data.getStringExtra("single_select_id_key");
                setTypeText(TextUtils.equals("0",contractType)?"":data.getStringExtra("single_select_title_key"));
                break;
            case 103:
                contractType = data.getStringExtra("single_select_id_key");
                setTypeText(TextUtils.equals("0",contractType)?"":data.getStringExtra("single_select_title_key"));
                break;

            case 105://合同状态
                contractStatus = data.getStringExtra("single_select_id_key");
                setStatusText(TextUtils.equals("0",contractStatus)?"":data.getStringExtra("single_select_title_key"));
                break;

            // Each bound is shown only when it is nonzero. For example, a start date with an end
            // of 0 gives only the start label and date, followed by two spaces.
            case 1000:
                signStart = data.getLongExtra("select_begin_date", 0);
                signEnd = data.getLongExtra("select_end_date", 0);
                StringBuilder timeBuilder = new StringBuilder();
                if (signStart != 0) {
                    timeBuilder.append("开始日期 ").append(DateUtils.formatDate(String.valueOf(signStart))).append("  ");
                }
                if (signEnd != 0) {
                    timeBuilder.append("结束日期 ").append(DateUtils.formatDate(String.valueOf(signEnd)));
                }
                setSignDateText(timeBuilder.toString());
                break;
            // Same "0" handling as the other pickers: the id is stored and the text is left empty.
            case 102:
                projectId = data.getStringExtra("single_select_id_key");
                setProjectText(TextUtils.equals("0",projectId)?"":data.getStringExtra("single_select_title_key"));
                break;
            default:
                break;
        }
    }

    /**
     * With type 0, only the status text is set to the overdue label and the date range is left
     * alone. Any other type stores and formats the range exactly as the 1000 result does.
     */
    public void onDateSelected(int type, long beginDate, long endDate) {
        if (type == 0){
            setStatusText("逾期");
        }else{
            signStart = beginDate;
            signEnd = endDate;
            StringBuilder timeBuilder = new StringBuilder();
            if (signStart != 0) {
                timeBuilder.append("开始日期 ").append(DateUtils.formatDate(String.valueOf(signStart))).append("  ");
            }
            if (signEnd != 0) {
                timeBuilder.append("结束日期 ").append(DateUtils.formatDate(String.valueOf(signEnd)));
            }
            setSignDateText(timeBuilder.toString());
        }
    }

    /**
     * Changes only the shown text; the stored contractStatus is untouched.
     */
    public void setStatusText(String status) {
        if (contractStatusText!=null){
            contractStatusText.setText(status);
        }
    }

    public void setTypeText(String type) {
        if (contractTypeText!=null){
            contractTypeText.setText(type);
        }
    }

    public void setSignDateText(String text) {
        if (signDateText!=null)
            signDateText.setText(text);
    }

    private void setProjectText(String text) {
        if (projectValueText!=null)
            projectValueText.setText(text);
    }

    /**
     * Only hides the row; passing true leaves it as it is.
     */
    public  void setProjectVisible(boolean visible){
        if(!visible && projectLayout!=null){
            projectLayout.setVisibility(View.GONE);
            projectLine.setVisibility(View.GONE);
        }
    }

    /**
     * 文本为空时隐藏该 TextView，否则显示
     */
    private static class MyTextWatcher implements TextWatcher {
        private TextView textView;
        public MyTextWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the setText("") calls from reset, so cleared
            // values vanish and newly chosen ones reappear.
            textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * popup window callback
     *
     */
    public interface OnPopSelectedClickListener {
        /**
         * The map carries the keys type, status, signTimeStart, signTimeFinish, payPsn, subs and
         * projectId.
         */
        void onSelected(Map<String, String> data);
    }

    /**
     * outer caller
     *
     * @param listener listener
     */
    public void setOnPopSelectedClickListener(OnPopSelectedClickListener listener) {
        // Set this before the user interacts, since clicks are ignored until it is set.
        this.selectedListener = listener;
    }
}
