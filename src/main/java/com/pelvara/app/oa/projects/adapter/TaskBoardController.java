/*
 * Renders a project's task boards as pages of a dragged view pager, each page a column of task
 * cards, plus a trailing placeholder page for creating a new board. TaskBoardController binds
 * pages and cards for the base pager. A PageViewController is cached on each page view's tag and
 * switches that page between four states: normal board, rename form, add-board entry and
 * create-board form. Board create, rename and delete go straight to REST endpoints, and success is
 * reported through OnTaskboardEventListener. The page controllers share the outer handler and
 * hideRunnable, and they register on EventBus to hear keyboard-hide and project-change events.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.crm.DropDownPopWindow;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPagerController;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBoardController extends DraggedViewPagerController<TaskBoardModel, TaskDetail> {
    /**
     * Used for inflation, system services, toasts, REST calls and the optional BaseActivity
     * progress dialog.
     */
    private Context context;
    /**
     * Passed to every ProjectUtils permission check, so it must match the project whose boards are
     * shown.
     */
    private long projectId;
    /**
     * Combined with projectId in canEditTaskboard and canMoveTask to decide which batch menu items
     * appear.
     */
    private int userRole;
    /**
     * The card last opened from bindTaskView's click, kept so refreshDraggedTask and
     * removeDraggedView can update or drop it after the detail screen returns.
     */
    private View draggedView;

    private OnTaskboardEventListener eventListener;

    /**
     * Shared by all page controllers; hideRunnable holds at most one pending rename-restore posted
     * on it.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable;

    public TaskBoardController(Context context, List<TaskBoardModel> dataList, int templateItemLayout, int groupId, long projectId) {
        super(dataList, templateItemLayout, groupId);
        this.context = context;
        this.projectId = projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setUserRole(int role) {
        this.userRole = role;
    }

    @Override
    public void bindPageView(View pageView, int position) {
        // A page view may be recycled, so its PageViewController is cached under the
        // dvp_scroll_view tag. On reuse it is registered with EventBus again, because a type-3
        // OnProjectChangedEvent unregisters it.
        final TaskBoardModel boardModel = getGroupItem(position);
        PageViewController controller;
        Object tag = pageView.getTag(R.id.dvp_scroll_view);
        if (tag instanceof PageViewController) {
            controller = (PageViewController) tag;
            if (!EventBus.getDefault().isRegistered(controller)) {
                EventBus.getDefault().register(controller);
            }
        } else {
            controller = new PageViewController(pageView);
            pageView.setTag(R.id.dvp_scroll_view, controller);
        }
        // An id of -1 marks the placeholder page that offers creating a new board rather than a
        // real board.
        if (boardModel.id == -1) {
            controller.showAddBoardEntry(boardModel.projectId);
        } else {
            controller.bindBoard(boardModel);
        }
    }

    /**
     * Fills one task card from detail; it is static so other screens can reuse it. Priority 0
     * hides the badge, 1 uses the mid badge, and any other value uses the high badge. A status
     * other than "0" greys the title and strikes it through.
     */
    public static void fillTaskCard(View itemView, final TaskDetail detail, View.OnClickListener listener) {
        TextView taskPriority = (TextView) itemView.findViewById(R.id.img_task_priority);
        if (detail.priority == 0) {
            taskPriority.setVisibility(View.GONE);
        } else if (detail.priority == 1) {
            taskPriority.setVisibility(View.VISIBLE);
            taskPriority.setText("紧急");
            taskPriority.setBackgroundResource(R.drawable.bg_task_priority_mid);
        } else {
            taskPriority.setVisibility(View.VISIBLE);
            taskPriority.setText("非常紧急");
            taskPriority.setBackgroundResource(R.drawable.bg_task_priority_high);
        }
        TextView title = (TextView) itemView.findViewById(R.id.task_title);
        title.setText(detail.title);
        if (!TextUtils.equals(detail.status, "0")) {
            title.setTextColor(itemView.getResources().getColor(R.color.color_999999));
            title.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            title.setTextColor(itemView.getResources().getColor(R.color.color_333333));
            title.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        //头像显示
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.layout_avatar);
        // Cards are reused, so old avatars are cleared before the new ones are added.
        layout.removeAllViews();
        int size = 0;
        if (detail.principalIdsInfo != null) {
            size = detail.principalIdsInfo.size();
        }
        if (size == 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        // The loop breaks after index 3, so at most four 22dp avatars are shown; with six
        // principals, indices 0–3 are added and 4–5 are dropped.
        for (int i = 0; i < size; i++) {
            View view = createAvatarView(itemView.getContext(), detail.principalIdsInfo.get(i), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(22), Utils.dpToPx(22));
            if (i > 0) {
                params.leftMargin = Utils.dpToPx(3);
            }
            layout.addView(view, params);
            if (i == 3) {
                break;
            }
        }
        // 附件
        TextView fileCount = (TextView) itemView.findViewById(R.id.file_count);
        if (detail.fileAmount > 0) {
            fileCount.setText(String.valueOf(detail.fileAmount));
            fileCount.setVisibility(View.VISIBLE);
        } else {
            fileCount.setVisibility(View.GONE);
        }
        // 子任务
        TextView childCount = (TextView) itemView.findViewById(R.id.child_count);
        if (detail.childTask > 0) {
            // Shows completed over total subtasks, e.g. completedChildTask 2 and childTask 5 give
            // "2/5".
            childCount.setText(detail.completedChildTask + "/" + detail.childTask);
            childCount.setVisibility(View.VISIBLE);
        } else {
            childCount.setVisibility(View.GONE);
        }
        TextView dueDate = (TextView) itemView.findViewById(R.id.tv_task_due_time);
        String dueTime = "";
        if (!TextUtils.isEmpty(detail.dueDate)) {
            dueTime = detail.dueDate;
        }
        if (TextUtils.isEmpty(dueTime)) {
            dueDate.setVisibility(View.GONE);
        } else {
            dueDate.setVisibility(View.VISIBLE);
            if (TextUtils.equals(detail.status, "0")) {
                dueDate.setText(DateUtils.formatDate(String.valueOf(dueTime)) + "截止");
                // dueDate holds epoch milliseconds as a string, so it is parsed and compared with
                // the current time. An open task past that instant turns red; a finished task is
                // always grey.
                if (System.currentTimeMillis() > Long.valueOf(dueTime)) {
                    dueDate.setTextColor(Color.parseColor("#FA4F4F"));
                } else {
                    dueDate.setTextColor(itemView.getResources().getColor(R.color.color_666666));
                }
            } else {
                dueDate.setTextColor(itemView.getResources().getColor(R.color.color_999999));
                dueDate.setText(DateUtils.formatDate(String.valueOf(dueTime)) + "截止");
            }
        }
        itemView.setOnClickListener(listener);

    }

    /**
     * Builds one circular avatar view. Indices 0–2 load the user's small avatar over a
     * placeholder, while index 3 shows a fixed local resource in place of a fourth face.
     */
    private static View createAvatarView(Context context, UserMeta userMeta, int index) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        builder.setRoundingParams(params);
        SimpleDraweeView draweeView = null;
        if (index < 3) {
            builder.setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
            draweeView = new SimpleDraweeView(context, builder.build());
            draweeView.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            draweeView = new SimpleDraweeView(context, builder.build());
            draweeView.setImageURI(Uri.parse("res:///2130839064"));
        }
        return draweeView;
    }

    @Override
    public void bindTaskView(final View itemView, int groupPosition, int childPosition) {
        // Copies any existing params into LinearLayout params, or uses match-parent width and
        // wrap-content height (-1, -2). It then sets 6dp side margins and a 1dp bottom gap between
        // cards.
        LinearLayout.LayoutParams contentParams;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            contentParams = new LinearLayout.LayoutParams(-1, -2);
        } else {
            contentParams = new LinearLayout.LayoutParams(params);
        }
        contentParams.bottomMargin = Utils.dpToPx(1);
        contentParams.leftMargin = Utils.dpToPx(6);
        contentParams.rightMargin = Utils.dpToPx(6);
        itemView.setLayoutParams(contentParams);

        final TaskDetail detail = getChildItem(groupPosition, childPosition);
        fillTaskCard(itemView, detail, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Records the clicked card before opening the detail screen, so refreshDraggedTask
                // can repaint this exact view later.
                draggedView = itemView;
                ProjectInvokeHelper.openTaskDetail(context, detail.id);
            }
        });
    }

    /**
     * Repaints the remembered card with updated data. Nothing happens if no card has been clicked
     * yet or task is null.
     */
    public void refreshDraggedTask(final TaskDetail task) {
        if (draggedView != null && task != null) {
            fillTaskCard(draggedView, task, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectInvokeHelper.openTaskDetail(context, task.id);
                }
            });
        }
    }

    /**
     * Removes the remembered card from its column, but only when its parent is a LinearLayout.
     */
    public void removeDraggedView() {
        if (draggedView != null) {
            ViewParent viewParent = draggedView.getParent();
            if (viewParent instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) viewParent;
                layout.removeView(draggedView);
            }
        }
    }

    public interface OnTaskboardEventListener {
        void onTaskBoardChanged();
        void onAddTask(TaskBoardModel model);
        void onBatchSetPrincipal(TaskBoardModel model);
        void onBatchSetDueTime(TaskBoardModel model);
        void onBatchMove(TaskBoardModel model);
        void onBatchCopy(TaskBoardModel model);
        void onBatchSetCreator(TaskBoardModel model);
    }

    public void setEventListener(OnTaskboardEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Per-page view holder and state machine, created once per page view. It registers itself on
     * EventBus in its constructor.
     */
    private class PageViewController {
        TextView titleView;
        ImageView menuButton;

        LinearLayout createTaskLayout;
        LinearLayout lineLayout;
        ScrollView scrollView;

        TextView createBoardHint;
        Button renameButton;
        EditText titleEditText;

        EditText boardEditText;
        Button createButton;
        Button cancelButton;

        View rootView;

        public PageViewController(View pageView) {
            rootView = pageView;
            titleView = (TextView) pageView.findViewById(R.id.tv_title);
            menuButton = (ImageView) pageView.findViewById(R.id.img_menu);
            createTaskLayout = (LinearLayout) pageView.findViewById(R.id.ll_create_task);
            lineLayout = (LinearLayout) pageView.findViewById(R.id.comment_layout_line);
            scrollView = (ScrollView) pageView.findViewById(R.id.dvp_scroll_view);

            createBoardHint = (TextView) pageView.findViewById(R.id.tv_create_taskboard);
            renameButton = (Button) pageView.findViewById(R.id.btn_rename);
            titleEditText = (EditText) pageView.findViewById(R.id.et_title);

            boardEditText = (EditText) pageView.findViewById(R.id.et_create_board);
            cancelButton = (Button) pageView.findViewById(R.id.btn_cancle);
            createButton = (Button) pageView.findViewById(R.id.btn_create);

            EventBus.getDefault().register(this);
        }

        /**
         * Restores the normal board state. An empty board uses wrap-content height and hides the
         * scroll view, with the create-task row placed under the title. A non-empty board fills
         * the height, puts the scroll view under the title and pins the create row to the bottom.
         * Passing 0 to addRule removes a rule, and -1 sets it.
         */
        public void bindBoard(final TaskBoardModel boardModel) {
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) createTaskLayout.getLayoutParams();
            if (boardModel.getData().isEmpty()) {
                rootView.getLayoutParams().height = -2;
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                contentParams.addRule(RelativeLayout.BELOW, titleView.getId());
                scrollView.setVisibility(View.GONE);
            } else {
                rootView.getLayoutParams().height = -1;
                scrollView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollViewParams.addRule(RelativeLayout.BELOW, titleView.getId());
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                contentParams.addRule(RelativeLayout.BELOW, 0);
                contentParams.topMargin = 0;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(boardModel.title);
            // The menu button shows if the user may either edit or delete the board; each menu
            // item is then checked on its own permission.
            if (ProjectUtils.hasDeleteTaskboardPermission(projectId)
                    || ProjectUtils.hasEditTaskboardPermission(projectId)) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                        DropDownPopWindow window = new DropDownPopWindow(context);
                        View popView = LayoutInflater.from(context).inflate(R.layout.project_taskboard_menu, null);                        window.setContentView(popView);
                        bindMenuItem(popView, R.id.rename, ProjectUtils.hasEditTaskboardPermission(projectId), boardModel, window);
                        bindMenuItem(popView, R.id.batch_add_creator, ProjectUtils.canEditTaskboard(projectId, userRole), boardModel, window);
                        bindMenuItem(popView, R.id.batch_add_principle, ProjectUtils.canEditTaskboard(projectId, userRole), boardModel, window);
                        bindMenuItem(popView, R.id.batch_modify_duedate, ProjectUtils.canEditTaskboard(projectId, userRole), boardModel, window);
                        bindMenuItem(popView, R.id.batch_move, ProjectUtils.canMoveTask(projectId, userRole), boardModel, window);
                        bindMenuItem(popView, R.id.batch_copy, ProjectUtils.canEditTaskboard(projectId, userRole), boardModel, window);
                        bindMenuItem(popView, R.id.delete, ProjectUtils.hasDeleteTaskboardPermission(projectId), boardModel, window);

                        // Shifts the popup from the button's bottom edge by the nav bar height
                        // minus that bottom minus 15px. For example, a 144px nav height and a
                        // bottom of 120 give an offset of 9.
                        int offset = context.getResources().getDimensionPixelSize(R.dimen.nav_height) - v.getBottom() - 15;

                        window.showAsDropDown(v, 0, offset);
                    }
                });
            } else {
                menuButton.setVisibility(View.GONE);
            }
            if (ProjectUtils.hasCreateTaskPermission(projectId)) {
                createTaskLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.VISIBLE);
                createTaskLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) {
                            eventListener.onAddTask(boardModel);
                        }
                    }
                });
            } else {
                createTaskLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.GONE);
            }
            scrollView.setVisibility(boardModel.getData().isEmpty() ? View.GONE : View.VISIBLE);
            createBoardHint.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            titleEditText.setVisibility(View.GONE);

            boardEditText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        /**
         * Hides a menu item the user may not use; otherwise it wires the item to its action by
         * view id. The popup is dismissed after any action, including while a delete confirmation
         * is still open.
         */
        private void bindMenuItem(View parent, int id, boolean showIt, final TaskBoardModel model, final DropDownPopWindow window) {
            TextView textView = (TextView) parent.findViewById(id);
            if (showIt) {
                textView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        switch (v.getId()) {
                            case R.id.rename:
                                startRename(model);
                                break;
                            case R.id.batch_add_creator:
                                if (eventListener != null) {
                                    eventListener.onBatchSetCreator(model);
                                }
                                break;
                            case R.id.batch_add_principle:
                                if (eventListener != null) {
                                    eventListener.onBatchSetPrincipal(model);
                                }
                                break;
                            case R.id.batch_modify_duedate:
                                if (eventListener != null) {
                                    eventListener.onBatchSetDueTime(model);
                                }
                                break;
                            case R.id.batch_move:
                                if (eventListener != null) {
                                    eventListener.onBatchMove(model);
                                }
                                break;
                            case R.id.batch_copy:
                                if (eventListener != null) {
                                    eventListener.onBatchCopy(model);
                                }
                                break;
                            case R.id.delete:

                                // Deletion is confirmed first; only the positive button calls
                                // deleteBoard.
                                new MaterialDialog.Builder(context)
                                        .content("确认删除该列表及任务吗?")
                                        .positiveText(context.getString(R.string.delete))
                                        .negativeText(context.getString(R.string.cancel))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                deleteBoard(model);
                                            }
                                        })
                                        .build()
                                        .show();
                                break;
                            default:
                                break;
                        }
                        window.dismiss();
                    }
                });
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        /**
         * Sends the project id and board id to the delete endpoint while a progress dialog is
         * shown. On success the listener reloads the boards; on failure the server's description
         * is toasted.
         */
        private void deleteBoard(final TaskBoardModel model) {
            final Context ctx = context;
            if (ctx instanceof BaseActivity) {
                ((BaseActivity) ctx).showDialog();
            }
            JSONObject object = new JSONObject();
            try {
                object.put("id", model.projectId);
                object.put("taskBoardId", model.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.put(context,
                    "project/projects/board/delete",
                    null, object.toString(), new PelvaraRestClient.SuccessCallBack() {
                        @Override
                        public void onResult(String s, Object response) {
                            if (ctx instanceof BaseActivity) {
                                ((BaseActivity) ctx).dismissDialog();
                            }
                            if (eventListener != null) {
                                eventListener.onTaskBoardChanged();
                            }
                        }
                    }, new PelvaraRestClient.FailCallBack() {
                        @Override
                        public void onFail(Context context, int errCode, String msg, String desc) {
                            if (ctx instanceof BaseActivity) {
                                ((BaseActivity) ctx).dismissDialog();
                            }
                            Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Switches the header to an edit field prefilled with the title. The model is stored in
         * the field's tag so the keyboard-hide handler can restore the board. The keyboard is
         * shown after 200ms so the field has focus first.
         */
        private void startRename(final TaskBoardModel model) {
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.addRule(RelativeLayout.BELOW, titleEditText.getId());
            titleView.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.VISIBLE);
            titleEditText.setText(model.title);
            titleEditText.setTag(model);
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200L);
            // When no task list is visible, the create-task row is re-anchored under the edit
            // field so it does not overlap it.
            if (!scrollView.isShown() || scrollView.getMeasuredHeight() == 0) {
                RelativeLayout.LayoutParams addLayoutParams = (RelativeLayout.LayoutParams) createTaskLayout.getLayoutParams();
                addLayoutParams.addRule(RelativeLayout.BELOW, titleEditText.getId());
            }
            renameButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Cancels any restore queued by the keyboard-hide event, so pressing rename
                    // does not revert the header before the request finishes.
                    if (hideRunnable != null) {
                        handler.removeCallbacks(hideRunnable);
                        hideRunnable = null;
                    }
                    if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
                        Toast.makeText(context, "请输入任务板名称", Toast.LENGTH_SHORT).show();
                    } else {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDialog();
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", model.projectId);
                            object.put("taskBoardId", model.id);
                            object.put("title", titleEditText.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PelvaraRestClient.put(context, "project/projects/board/rename", null, object.toString(), new PelvaraRestClient.SuccessCallBack() {
                                    @Override
                                    public void onResult(String s, Object response) {
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).dismissDialog();
                                        }
                                        // The local title is updated only after the server accepts
                                        // the rename, and the page then returns to the normal
                                        // board state.
                                        model.title = titleEditText.getText().toString().trim();
                                        bindBoard(model);
                                    }
                                }, new PelvaraRestClient.FailCallBack() {
                                    @Override
                                    public void onFail(Context context, int errCode, String msg, String desc) {
                                        if (TaskBoardController.this.context instanceof BaseActivity) {
                                            ((BaseActivity) TaskBoardController.this.context).dismissDialog();
                                        }
                                        Toast.makeText(TaskBoardController.this.context, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
        }

        /**
         * Shows the placeholder page as a wrap-content hint. Clicking anywhere on the page opens
         * the create form, and the old input text is cleared.
         */
        public void showAddBoardEntry(final long projectId) {
            rootView.getLayoutParams().height = -2;
            titleView.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);

            createBoardHint.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showCreateBoardForm(projectId, null);
                }
            });
            renameButton.setVisibility(View.GONE);
            titleEditText.setVisibility(View.GONE);

            boardEditText.setVisibility(View.GONE);
            boardEditText.setText(null);
            cancelButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        /**
         * Shows the board-name form. When model is null, cancel returns to the add entry;
         * otherwise cancel rebinds that board, and create sends model.sequence as
         * destinationPositionLast.
         */
        private void showCreateBoardForm(final long projectId, final TaskBoardModel model) {
            rootView.getLayoutParams().height = -2;
            titleView.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            titleEditText.setVisibility(View.GONE);
            createBoardHint.setVisibility(View.GONE);

            boardEditText.setVisibility(View.VISIBLE);
            boardEditText.setTag(projectId);
            cancelButton.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (model == null) {
                        showAddBoardEntry(projectId);
                    } else {
                        bindBoard(model);
                    }
                }
            });
            createButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (TextUtils.isEmpty(boardEditText.getText().toString().trim())) {
                        Toast.makeText(context, "请输入任务板名称", Toast.LENGTH_SHORT).show();
                    } else {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDialog();
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", projectId);
                            object.put("title", boardEditText.getText().toString().trim());
                            if (model != null) {
                                object.put("destinationPositionLast", model.sequence);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On success the listener reloads all boards, which rebuilds the pages, so
                        // this form is not reset here.
                        PelvaraRestClient.post(context, "project/projects/board/create", null, object.toString(), new PelvaraRestClient.SuccessCallBack() {
                                    @Override
                                    public void onResult(String s, Object response) {
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).dismissDialog();
                                        }
                                        if (eventListener != null) {
                                            eventListener.onTaskBoardChanged();
                                        }
                                    }
                                }, new PelvaraRestClient.FailCallBack() {
                                    @Override
                                    public void onFail(Context context, int errCode, String msg, String desc) {
                                        if (TaskBoardController.this.context instanceof BaseActivity) {
                                            ((BaseActivity) TaskBoardController.this.context).dismissDialog();
                                        }
                                        Toast.makeText(TaskBoardController.this.context, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
        }

        /**
         * A project-change event of type 3 detaches this page from EventBus; bindPageView
         * registers it again if the page is reused.
         */
        public void onEvent(OnProjectChangedEvent event) {
            if (event == null) {
                return;
            }
            if (event.type == 3) {
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * When the keyboard hides while the rename field had focus, the board is restored from the
         * tagged model after 500ms. Pressing rename within that window cancels the restore.
         */
        public void onEvent(OnInputMethodManagerHideEvent event) {
            if (event.preFocusedView == titleEditText) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bindBoard((TaskBoardModel) titleEditText.getTag());
                    }
                };
                handler.postDelayed(hideRunnable, 500L);
            }
        }
    }
}
