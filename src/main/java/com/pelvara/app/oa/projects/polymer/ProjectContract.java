/*
 * Declares the view and presenter pair for the project screen, with View extending
 * BaseView<Presenter> and Presenter extending BasePresenter, so each side is typed against the
 * other. View methods take ready values such as strings, longs, lists and models. Presenter
 * exposes setters for project ids and state, plus getters for data the screen reads back.
 */
package com.pelvara.app.oa.projects.polymer;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;

import java.util.List;

public interface ProjectContract {
    interface View extends BaseView<Presenter> {
        void setTitle(String main, String sub);

        /**
         * Takes start and end times as longs in that order;
         * ProjectCreateContract.View.setDateSwitch takes the same pair in reverse order.
         */
        void setDate(long startAt, long endAt);

        void dismisRefresh();

        void setLineChartData(long startAt, long endAt, List<ProjectStatisticModel> statisticModels);

        void finishSelf();

        void isShowLogBtn(boolean isShow);

        void refreshMenu(long ownerId, boolean showMenu);

        void initCustomData(List<GeneralModel> customModels);

        void setMyTaskCountTxt(String total, String allocation);

        void setWorkloadTxt(String total, String allocation);

        /**
         * Takes a boolean ahead of three strings, where the neighbouring text setters take two
         * strings.
         */
        void setMyContractTxt(boolean showALL, String total, String under, String allocation);

        void setMyExpenseCostTxt(String total, String allocation);

        /**
         * Progress and its maximum are plain ints, and the interface sets no range for them.
         */
        void setTaskCompleteDegress(int progress, int maxprogress);

        void setBottomLayout(long userid, boolean status);

        void setViewByUserpermission(long userid);

        void showToast(String message);

        void initApprovalData(ApprovalListItem item);

        void showProjectNewsData(List<ProjectPost> data);
    }

    interface Presenter extends BasePresenter {
        void setProjectId(long projectId);

        void setOwnerId(long ownerId);

        void updateProjectStatus(long projectId, int status);

        void setProjectVisibility(long visibility);

        long getOwnerId();

        String getProjectName();

        String getProjectTitle();

        ProjectExpenseModel getExpenseModel();

        ProjectExpenseStaffModel getExpenseStaffModel();

        void setParentId(long parentId);

        long getParentId();

        /**
         * Returns boxed Long values, so elements can be null, which a long[] could not hold.
         */
        Long[] getMemberIds();

    }
}
