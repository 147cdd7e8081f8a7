/*
 * Builds option lists for project-related pickers and opens them with ProjectSingleActivity (one
 * choice) or ProjectMutiSelectActivity (several choices), tagging each launch with a fixed numeric
 * request code. Some pickers build their options in memory. Others first load data through
 * ProjectDataSourceImpl or a PelvaraRestClient request and open the screen only from the success
 * callback, so a failed load ends in a toast and no screen. Every single-choice list is wrapped in
 * a SelectData holding the page title, the options and the preselected id. The helper keeps no
 * state between calls; only openBoardPicker writes data back, into the project object it is given.
 */
package com.pelvara.app.oa.projects.utils;

import android.app.Activity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单选
 */

@SuppressWarnings("all")
public class ProjectSingleHelper {


    /**
     * Set on the first getInstance call and reused after that; the private constructor means
     * getInstance is the only way to get an instance.
     */
    public static ProjectSingleHelper instance;

    private ProjectSingleHelper() {
    }

    public static ProjectSingleHelper getInstance() {
        if (null == instance)
            instance = new ProjectSingleHelper();
        return instance;
    }

    /**
     * 可见性
     *
     * @param selectIds      选中数据的id
     * @param isBelongToTeam 是否属于项目组的  (项目组项目通用)
     */
    public void openVisibilityPicker(Activity activity, String selectIds, boolean isBelongToTeam) {
        // The option ids depend on isBelongToTeam: a team project offers "2" (team) and "1"
        // (public), any other project offers "0" (private) and "1". The picker opens with request
        // code 4097.
        SelectData selectData = new SelectData("可见性", buildVisibilityOptions(isBelongToTeam), selectIds);
        selectData.pageDesc = "选择该项目的任务、文件、分享的可见范围和编辑权限";
        ProjectSingleActivity.startAction(activity, selectData, 4097);
    }

    /**
     * 选择项目所有者
     */
    public void openOwnerPicker(Activity activity, String selectIds) {
        try {
            // Teams are loaded with a data source built for id 0L. A null result is treated as
            // empty, so the picker still opens with only the "无" entry. An exception thrown while
            // starting the load is printed and swallowed, and no picker opens.
            new ProjectDataSourceImpl(0L).loadTeams(new ProjectDataSource.LoadDataCallback<List<TeamModel>>() {
                @Override
                public void onLoaded(List<TeamModel> models) {
                    if (models == null) {
                        models = new ArrayList<>();
                    }
                    openShareToTeamPicker(activity, convertTeams(models), selectIds);
                }

                @Override
                public void onFailed(String code, String message) {
                    App.showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openShareToTeamPicker(Activity activity, List<MutiSelectModel> data, String selectIds) {
        List<MutiSelectModel> datas = data;
        MutiSelectModel selectModel = new MutiSelectModel();
        selectModel.setId("0");
        selectModel.setTitle("无");
        // Prepends a "无" entry with id "0" to the list it is given. convertTeams always returns a
        // new ArrayList, so adding to it works; for example, teams [5 "A"] become ["0" 无, "5" A].
        datas.add(0, selectModel);
        SelectData selectData = new SelectData("共享给团队", datas, selectIds);
        selectData.pageDesc = "选择该项目的所有者";
        ProjectSingleActivity.startAction(activity, selectData, 4096);
    }

    private List<MutiSelectModel> convertTeams(List<TeamModel> data) {
        List<MutiSelectModel> list = new ArrayList<>();
        if (data == null || data.size() == 0) {
            return list;
        }
        for (TeamModel model : data) {
            MutiSelectModel localModel = new MutiSelectModel();
            // The team id is turned into a string because the picker options use string ids.
            localModel.setId(String.valueOf(model.id));
            localModel.setTitle(model.title);
            list.add(localModel);
        }
        return list;
    }

    /**
     * 可见性中显示的数据集
     */
    private List<MutiSelectModel> buildVisibilityOptions(boolean isBelongToTeam) {
        List<MutiSelectModel> models = new ArrayList<>();
        if (isBelongToTeam) { // 属于项目组项目时不显示私有项目
            // "1" (public) appears in both branches, so only the first option changes between team
            // and non-team projects.
            models.add(new MutiSelectModel("2", "团队项目", "团队成员可见该项目，仅项目成员可以编辑项目。"));
            models.add(new MutiSelectModel("1", "公开项目", "全公司可见该项目，仅项目成员可编辑项目。"));
        } else {
            models.add(new MutiSelectModel("0", "私有项目", "仅项目成员可见并编辑项目。"));
            models.add(new MutiSelectModel("1", "公开项目", "全公司可见该项目，仅项目成员可编辑项目。"));
        }

        return models;
    }

    /**
     * Static, so it can be used without the singleton; id "1" means create a group and "0" means
     * do not.
     */
    public static List<MutiSelectModel> buildCreateGroupOptions() {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("1", "创建项目群组"));
        models.add(new MutiSelectModel("0", "不创建项目群组"));
        return models;
    }

    /**
     * The ids rise with urgency: "0" normal, "1" urgent, "2" very urgent. openPriorityPicker
     * preselects one of them with request code 4104.
     */
    public List<MutiSelectModel> buildPriorityOptions() {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("0", "普通"));
        models.add(new MutiSelectModel("1", "紧急"));
        models.add(new MutiSelectModel("2", "非常紧急"));
        return models;
    }

    public void openPriorityPicker(Activity activity, String id) {
        ProjectSingleActivity.startAction(activity, new SelectData("优先级", buildPriorityOptions(), id), 4104);
    }

    /**
     * A null project does nothing. Boards already on the project are reused; otherwise they are
     * loaded and cached on the project first.
     */
    public void openBoardPicker(Activity activity, SelectProjectModel project) {
        if (project != null) {
            if (project.boards != null) {
                openBoardList(activity, project);
            } else {
                loadBoardsAndOpen(activity, project);
            }
        }
    }

    /**
     * Throws if boards is null; openBoardList is only reached after boards has been set.
     */
    private List<MutiSelectModel> convertBoards(List<SelectProjectModel.Board> boards) {
        List<MutiSelectModel> list = new ArrayList<>();
        for (SelectProjectModel.Board board : boards) {
            list.add(new MutiSelectModel(String.valueOf(board.id), board.title));
        }
        return list;
    }

    /**
     * Parses each string id back to a long with StringUtils.toLong so the boards can be stored on
     * SelectProjectModel.
     */
    private List<SelectProjectModel.Board> convertToBoards(List<MutiSelectModel> boards) {
        List<SelectProjectModel.Board> list = new ArrayList<>();
        for (MutiSelectModel board : boards) {
            list.add(new SelectProjectModel.Board(StringUtils.toLong(board.getId()), board.getTitle()));
        }
        return list;
    }

    private void openBoardList(Activity activity, final SelectProjectModel project) {
        List<MutiSelectModel> datas = convertBoards(project.boards);
        // Preselects the project's current board, or "0" when it has none.
        String selectId = project.board != null ? String.valueOf(project.board.id) : "0";
        SelectData selectData = new SelectData("所属任务版", datas, selectId);
        ProjectSingleActivity.startAction(activity, selectData, 4105);
    }

    private void loadBoardsAndOpen(final Activity activity, final SelectProjectModel project) {
        try {
            // On success, the converted boards are written into project.boards, so a later
            // openBoardPicker call with the same object skips the load. A null list shows a toast
            // instead. A non-null empty list still opens an empty picker.
            new ProjectDataSourceImpl(project.id).loadTaskBoards(String.valueOf(project.id), new ProjectDataSource.LoadDataCallback<List<MutiSelectModel>>() {
                @Override
                public void onLoaded(List<MutiSelectModel> board) {
                    if (board != null) {
                        project.boards = convertToBoards(board);
                        openBoardList(activity, project);
                    } else {
                        App.showToast("此项目无任务版");
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    App.showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择任务分组
     */
    public void openTaskGroupPicker(final Activity activity, final List<MutiSelectModel> selected, long projectId) {
        try {
            // Unlike the board picker, the loaded list is not cached, so every call hits the data
            // source. The result opens the multi-select screen in mode 1 with the caller's current
            // selection.
            new ProjectDataSourceImpl(projectId).loadTaskBoards(String.valueOf(projectId), new ProjectDataSource.LoadDataCallback<List<MutiSelectModel>>() {
                @Override
                public void onLoaded(List<MutiSelectModel> board) {
                    if (board != null) {
                        ProjectMutiSelectActivity.startAction(activity, "选择任务分组", board, selected, 1);
                    } else {
                        App.showToast("此项目无任务版");
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    App.showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开选择负责人界面
     */
    public void openResponsiblePicker(Activity activity, List<MutiSelectModel> data, List<MutiSelectModel> selected) {
        // Changes the caller's list in place, so the list must be mutable. Each call adds another
        // "未分配" entry with id "0" at the front of the same list. The screen opens in mode 2.
        data.add(0, new MutiSelectModel("0", "未分配"));
        ProjectMutiSelectActivity.startAction(activity, "选择负责人", data, selected, 2);
    }

    /**
     * 选择项目类型
     */
    public void openProjectTypePicker(final BaseActivity activity, final String id, final Callback<List<AllTypeModel>> callback) {
        try {
            // The progress dialog is closed on success, on failure, and when starting the load
            // throws.
            activity.showDialog(300L);
            new ProjectDataSourceImpl(0L).loadAllTypes(new ProjectDataSource.LoadDataCallback<List<AllTypeModel>>() {
                @Override
                public void onLoaded(List<AllTypeModel> models) {
                    activity.dismissDialog();
                    if (models == null) {
                        models = new ArrayList<>();
                    }

                    // The caller gets the full type list, never null, before the picker starts. It
                    // can then look up the chosen id among the loaded types.
                    callback.onResult(models);

                    // Options and title are built in the success callback, so the picker reflects
                    // the types just loaded. It opens with request code 100.
                    SelectData selectData = new SelectData(activity.getString(R.string.project_type), buildProjectTypeOptions(models), id);
                    ProjectSingleActivity.startAction(activity, selectData, 100);
                }

                @Override
                public void onFailed(String code, String message) {
                    App.showToast(message);
                    activity.dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissDialog();
        }
    }

    private List<MutiSelectModel> buildProjectTypeOptions(List<AllTypeModel> types) {
        List<MutiSelectModel> models = new ArrayList<>();
        // default
        models.add(new MutiSelectModel("0", "其他"));
        for (AllTypeModel model : types) {
            models.add(new MutiSelectModel(String.valueOf(model.id), model.name));
        }
        return models;
    }

    private List<MutiSelectModel> buildDictOptions(List<ProjectTypeModel.ProjectTypeDict> dictList) {
        List<MutiSelectModel> models = new ArrayList<>();
        // default
        models.add(new MutiSelectModel("-1", "无"));
        // Each ProjectTypeDict is read as a DictModel for its id and name, which compiles only
        // because it is a DictModel subtype.
        for (DictModel dictModel : dictList) {
            models.add(new MutiSelectModel(String.valueOf(dictModel.id), dictModel.name));
        }
        return models;
    }

    /**
     * 选择项目类型的二、三级目录
     */
    public void openDictPicker(Activity activity, ProjectTypeModel dict, int requestCode) {
        List<MutiSelectModel> dictOptions = new ArrayList<>();
        String selectDictId = "-1"; // 默认为无
        // Level 2 takes its options from dictList; every other level takes them from optionList.
        if (dict.level == 2) {
            dictOptions.addAll(buildDictOptions(dict.dictList));
        } else {
            dictOptions.addAll(buildDictOptions(dict.optionList));
        }
        // 选择的数据集
        if (dict.selectData.size() > 0) {
            selectDictId = String.valueOf(dict.selectData.get(0).id);
        }
        SelectData selectData = new SelectData(dict.name, dictOptions, selectDictId);
        ProjectSingleActivity.startAction(activity, selectData, requestCode);
    }

    /**
     * 选择项目
     */
    public void openAffiliatedProjectPicker(final BaseActivity activity, String id, final HashMap<String, String> extras) {
        activity.showDialog(300L);
        // A response delivered through onCacheSuccess is forwarded to onSuccess, so a cached list
        // opens the picker exactly as a fresh one does.
        PelvaraRestClient.getRequest("project/projects/query/self")
                .setCacheKey("projects/query/self11")
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        List<MutiSelectModel> receivers = response.data;
                        if (receivers == null) {
                            receivers = new ArrayList<>();
                        }

                        // Two optional keys in extras shape the page. "default_data_str" replaces
                        // the label of the leading id "0" entry, and "target_page_title" replaces
                        // the page title. When extras is null, the defaults "无" and "归属项目" apply.
                        if (extras != null && extras.containsKey("default_data_str")) {
                            MutiSelectModel selectModel = new MutiSelectModel("0", extras.get("default_data_str"));
                            receivers.add(0, selectModel);
                        } else {
                            MutiSelectModel selectModel = new MutiSelectModel("0", "无");
                            receivers.add(0, selectModel);
                        }

                        String title = "归属项目";
                        if (extras != null && extras.containsKey("target_page_title")) {
                            title = extras.get("target_page_title");
                        }
                        SelectData selectData = new SelectData(title, receivers, id);
                        ProjectSingleActivity.startAction(activity, selectData, 102);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(String code, String error) {
                        App.showToast(error);
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is closed in onFinish rather than in each branch, so it goes
                        // away whether the request succeeds or fails.
                        activity.dismissDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * 选择供应商/客户的二级字典
     */

    public void openSupplierDictPicker(final BaseActivity activity, String id, int typeNum, final String title) {
        activity.showDialog(300L);
        PelvaraRestClient.getRequest("project/contract/supplier/getSecDict")
                .addParam("typeNum", String.valueOf(typeNum))
                .enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        // response.data is passed as it is: unlike the affiliated-project picker,
                        // there is no null replacement and no leading "无" entry. The picker opens
                        // with request code 103.
                        SelectData selectData = new SelectData(title, response.data, id);
                        ProjectSingleActivity.startAction(activity, selectData, 103);
                    }

                    @Override
                    public void onError(String code, String error) {
                        App.showToast(error);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> multiSelectModelWbgResponse) {
                        onSuccess(multiSelectModelWbgResponse);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * 供应商/客户转换成选择列表
     */
    public static List<MutiSelectModel> convertSuppliers(List<SupplierCustomer> suppliers) {
        List<MutiSelectModel> models = new ArrayList<>();
        // Null or empty input gives an empty list rather than null.
        if (null == suppliers || suppliers.size() <= 0)
            return models;
        for (SupplierCustomer supplier : suppliers) {
            models.add(new MutiSelectModel(supplier.id, supplier.name, supplier.supplierType));
        }

        return models;
    }

    private List<MutiSelectModel> buildContractTypeOptions() {
        List<MutiSelectModel> models = new ArrayList<>();
        // The options are listed in the order all, receipt, payment, while their ids are "0", "2",
        // "1", so the position in the list does not equal the id.
        models.add(new MutiSelectModel("0", "全部"));
        models.add(new MutiSelectModel("2", "收款合同"));
        models.add(new MutiSelectModel("1", "付款合同"));
        return models;
    }

    /**
     * 选择合同类型
     */
    public void openContractTypePicker(BaseActivity activity, String id) {
        SelectData selectData = new SelectData("合同类型", buildContractTypeOptions(), id);
        ProjectSingleActivity.startAction(activity, selectData, 104);
    }

    /**
     * Traced cases: homePage 11 with type 1 gives ids 0, 1 "付款中", 3, 2; with type 2, id 1 reads
     * "收款中". Any other homePage gives ids 0, 1, 2, 3, 6, and homePage 8 also adds id 4 at the end.
     */
    private List<MutiSelectModel> buildContractStatusOptions(int homePage, int type) {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("0", "全部"));
        if (homePage == 11) {
            models.add(new MutiSelectModel("1", type == 2 ? "收款中" : "付款中"));
            models.add(new MutiSelectModel("3", "已完成"));
            models.add(new MutiSelectModel("2", "逾期"));
        } else {
            models.add(new MutiSelectModel("1", "未提交"));
            models.add(new MutiSelectModel("2", "审批中"));
            models.add(new MutiSelectModel("3", "已通过"));
            models.add(new MutiSelectModel("6", "已作废"));
            if (homePage == 8)
                models.add(new MutiSelectModel("4", "已完成"));
        }

        return models;
    }

    /**
     * 选择合同状态
     */
    public void openContractStatusPicker(BaseActivity activity, int homePage, int type, String id) {
        // The page title comes from ContractUtils.getStatusLabel, using the same type and homePage
        // that pick the options. The picker opens with request code 105.
        SelectData selectData = new SelectData(ContractUtils.getStatusLabel(activity, type, homePage),
                buildContractStatusOptions(homePage, type), id);
        ProjectSingleActivity.startAction(activity, selectData, 105);
    }

    /**
     * 选择归属合同
     */
    public void openBelongContractPicker(BaseActivity activity, List<ContractModel> contracts, String id) {
        SelectData selectData = new SelectData("归属合同", convertContracts(contracts), id);
        ProjectSingleActivity.startAction(activity, selectData, 107);
    }

    /**
     * 合同转换成选择列表
     */
    private List<MutiSelectModel> convertContracts(List<ContractModel> models) {
        List<MutiSelectModel> list = new ArrayList<>();
        if (null == models || models.size() <= 0)
            return list;
        for (ContractModel model : models) {
            // Each option also carries the contract's project id and name, not just its own id and
            // title.
            list.add(new MutiSelectModel(model.id, model.name, model.projectId, model.projectName));
        }
        return list;
    }

    /**
     * 计划延期
     */
    public static void openPlanDelayPicker(BaseActivity activity, String day, String hint) {
        // The caller chooses the page title through hint, and the day argument preselects the
        // matching option. The picker opens with request code 109.
        SelectData selectData = new SelectData(hint, buildPlanDelayOptions(activity), day);
        ProjectSingleActivity.startAction(activity, selectData, 109);
    }

    /**
     * Each id pairs with a string resource: "0" with contract_plan_delay, "7", "15" and "30" with
     * the recent-day resources, and "-1" with contract_plan_recent_user_defined.
     */
    private static List<MutiSelectModel> buildPlanDelayOptions(Activity activity) {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel(String.valueOf(0), activity.getString(R.string.contract_plan_delay)));
        models.add(new MutiSelectModel(String.valueOf(7), activity.getString(R.string.contract_plan_recent_7_day)));
        models.add(new MutiSelectModel(String.valueOf(15), activity.getString(R.string.contract_plan_recent_15_day)));
        models.add(new MutiSelectModel(String.valueOf(30), activity.getString(R.string.contract_plan_recent_30_day)));
        models.add(new MutiSelectModel(String.valueOf(-1), activity.getString(R.string.contract_plan_recent_user_defined)));
        return models;
    }

    /**
     * Uses source retention and has no elements, so it leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DictType {
    }

    /**
     * Implements Serializable, but serialization succeeds only if the datas list and its
     * MutiSelectModel items are serializable as well.
     */
    public static class SelectData implements Serializable {
        public String pageTitle;
        /**
         * Optional subtitle, left null by the constructor. Only the visibility and owner pickers
         * set it.
         */
        public String pageDesc;
        public List<MutiSelectModel> datas;
        /**
         * 已选择的ID
         */
        public String selectIds;

        /**
         * Stores the list by reference, so later changes to that list show through. selectIds
         * holds the single id string that callers pass, such as "0", "-1" or a stored id.
         */
        public SelectData(String pageTitle, List<MutiSelectModel> datas, String selectIds) {
            this.pageTitle = pageTitle;
            this.datas = datas;
            this.selectIds = selectIds;
        }
    }
}
