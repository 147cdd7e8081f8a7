/*
 * Renders one group of search results as a titled block of rows. setValue stores the keyword and
 * the group model, sets the title and a "more" link, and builds one row per element. The row
 * builder is chosen by the group's numeric docTypeId. The builders inflate item layouts and attach
 * click handlers that open detail screens through activities or Router URLs; report, message and
 * document rows also record the click through SearchActivity.searchCollection first.
 * searchResultGroupModel and mSearchKey are set by setValue and read later by getTitle,
 * getChildeViewByType and every click handler, so setValue must run before any of them.
 */
package com.pelvara.app.oa.core.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.module.Router;

import java.net.URLEncoder;
import java.util.List;

/**
 * One instance shows one SearchResultGroupModel at a time. Each setValue call rebuilds the rows
 * from scratch, so the view can be reused for another group.
 */
public class SearchResultGroupView extends LinearLayout implements View.OnClickListener{
    /**
     * Kept because the "more" handler casts it to Activity for startActivityForResult. The view
     * must therefore be created with an Activity context, or that cast throws a ClassCastException
     * that the handler's catch does not cover.
     */
    private Context mContext;

    private TextView mTextViewTitle;
    private View mViewMoreLayout;
    private TextView mTextViewMore;
    private LinearLayout mLinearLayoutGroups;
    /**
     * Keyword from the latest setValue call. Rows use it when recording clicks, when extracting a
     * single chat snippet and when opening message search.
     */
    private String mSearchKey;

    public SearchResultGroupView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public SearchResultGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    /**
     * Inflates the group layout with this view as its root, then caches the title, more-text,
     * more-container and row-container views. Both constructors call it, so these fields are set
     * once construction finishes.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_result_group, this);
        mTextViewTitle = (TextView) findViewById(R.id.result_group_title);
        mTextViewMore = (TextView) findViewById(R.id.search_more);
        mViewMoreLayout = findViewById(R.id.search_more_layout);
        mLinearLayoutGroups = (LinearLayout) findViewById(R.id.groups);

    }


    /**
     * Assigned only in setValue. getTitle, getChildeViewByType and the row click handlers
     * dereference it without a null check, so none of them may run before setValue.
     */
    SearchResultGroupModel searchResultGroupModel;
    //点击更多点击跳转
    public void setValue(final SearchResultGroupModel model,final String keyWord){
        mSearchKey = keyWord;
        searchResultGroupModel = model;

        // getTitle reads the field assigned just above, so the assignment has to stay before this
        // line.
        mTextViewTitle.setText(getTitle());
        // The group title is inserted into the more_result format string, so the link text follows
        // the title mapping in getTitle.
        mTextViewMore.setText(String.format(getResources().getString(R.string.more_result), getTitle()));
        // The link shows only when the server reports more than three hits; foundNum 4 shows it
        // and 3 hides it. The number of rows built below depends on elements.size(), not on
        // foundNum.
        mViewMoreLayout.setVisibility(model.getFoundNum() > 3 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every setValue. It captures the final model and keyWord
        // parameters rather than the fields.
        mViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // Almost every docTypeId opens the by-type search with the same type number.
                    // Type 13 opens the type-9 search. Any other value leaves intent null, so
                    // nothing starts. A NumberFormatException or a missing resource is caught and
                    // printed.
                    switch (StringUtils.toInt(model.docTypeId)){
                        case 1:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 1, keyWord);
                            break;
                        case 2:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 2, keyWord);
                            break;
                        case 3:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 3, keyWord);
                            break;
                        case 4:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 4, keyWord);
                            break;
                        case 5:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 5, keyWord);
                            break;
                        case 105:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 105, keyWord);
                            break;
                        case 6:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 6, keyWord);
                            break;
                        case 7:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 7, keyWord);
                            break;
                        case 9:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 9, keyWord);
                            break;
                        case 10:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 10, keyWord);
                            break;
                        case 12:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 12, keyWord);
                            break;
                        case 13:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 9, keyWord);
                            break;
                        case 101:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 101, keyWord);
                            break;
                        case 102:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 102, keyWord);
                            break;
                        case 103:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 103, keyWord);
                            break;
                        default:
                            break;
                    }
                    if (intent != null) {
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Clearing happens before the null check, so a model with null elements leaves an empty
        // group instead of rows left over from an earlier setValue.
        mLinearLayoutGroups.removeAllViews();

        if (model.elements == null) {
            return ;
        }

        // Builds one row per element and passes its index. Null rows, which come from an unknown
        // docTypeId or a caught exception, are skipped. The index also selects the project in
        // getProjectView and is sent with each recorded click.
        for (int i = 0; i < model.elements.size(); i++) {
            View v = getChildeViewByType(model.elements.get(i),i);
            if (v != null) {
                mLinearLayoutGroups.addView(v);
            }
        }
    }

    /**
     * Maps docTypeId to a resource string or a literal title. Types 5 and 105 share the
     * file-centre title, and types 9 and 12 share the same literal. An unknown type, or any caught
     * exception, yields an empty string.
     */
    private String getTitle() {
        try {
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)){
                case 1:
                    return getResources().getString(R.string.report);
                case 2:
                    return getResources().getString(R.string.outsideCenter);
                case 3:
                    return getResources().getString(R.string.taskCenter);
                case 4:
                    return getResources().getString(R.string.announcementCenter);
                case 5:
                case 105:
                    return getResources().getString(R.string.filecenter);
                case 6:
                    return getResources().getString(R.string.colleague);
                case 7:
                    return getResources().getString(R.string.approval);
                case 9:
                    return "项目";
                case 10:
                    return getResources().getString(R.string.bpm);
                case 12:
                    return "项目";
                case 13:
                    return "项目记录";

                case 101:
                    return "聊天记录";
                case 102:
                    return "联系人";
                case 103:
                    return "群聊";
                default:
                    return "";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Chooses the row builder. Types 1–4, 6, 9 and 13 use the report row, with 13 reusing the
     * type-9 click branch. Types 5 and 105 use the document row and 7 and 10 the approval row.
     * Type 12 ignores the element and reads the group's projectModelList at the same position.
     * Types 101 and 102/103 use the message and contact rows.
     */
    private View getChildeViewByType(SearchResultGroupModel.Elements ele,int pos){
        try {
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)){
                case 1:
                    return getReportView(ele, ele.userInfo, 1, pos);
                case 2:
                    return getReportView(ele, ele.userInfo, 2, pos);
                case 3:
                    return getReportView(ele, ele.userInfo, 3, pos);
                case 4:
                    return getReportView(ele, ele.userInfo, 4, pos);
                case 5:
                case 105:
                    return getDocumentView(ele, pos);
                case 6:
                    return getReportView(ele, ele.userInfo, 6, pos);
                case 7:
                    return getApprovalView(ele, ele.userInfo, pos);
                case 9:
                    return getReportView(ele, ele.userInfo, 9, pos);
                case 10:
                    return getApprovalView(ele, ele.userInfo, pos);
                case 12:
                    return getProjectView(searchResultGroupModel.projectModelList, pos);
                case 13:
                    return getReportView(ele, ele.userInfo, 9, pos);

                case 101:
                    return getMsgView(ele, pos);
                case 102:
                    return getContactView(ele, ele.userInfo);
                case 103:
                    return getContactView(ele, ele.userInfo);

                default:
                    return null;
            }
        } catch (NumberFormatException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the project by row index instead of using the element. If the list is null, empty
     * or too short, it returns an empty View so that every element still gets a row; with three
     * elements and two projects, the third row is blank.
     */
    private View getProjectView(List<ProjectModel> projectModelList, final int pos) {
        if (CollectionUtils.isNullOrEmptyList(projectModelList) || projectModelList.size() <= pos) {
            return new View(mContext);
        }
        final ProjectModel model = projectModelList.get(pos);
        View projectView = LayoutInflater.from(mContext).inflate(R.layout.search_item_project_recort, null);
        TextView tvName = (TextView) projectView.findViewById(R.id.tv_name);//项目名称
        TextView tv_date = (TextView) projectView.findViewById(R.id.date);//结束时间
        TextView tvTeamName = (TextView) projectView.findViewById(R.id.teamName);//团队名称
        ImageView projectStar = (ImageView) projectView.findViewById(R.id.project_star);//项目星星
        ProjectProgressView progressView = (ProjectProgressView) projectView.findViewById(R.id.progress);//项目进度条
        TextView progressTv = (TextView) projectView.findViewById(R.id.progress_text);//项目进度
        View project_archive = projectView.findViewById(R.id.archive);//项目是否归档

        // All bindings are skipped for a null list entry, so the row keeps the layout defaults and
        // gets no click listener.
        if (model != null) {
            tvName.setText(model.title);
            tvTeamName.setVisibility(View.GONE);
            tv_date.setVisibility(View.VISIBLE);
            TaskListAdapterHelper.setRemainingDays(tv_date, model.dueDate, false);
            if (model.isArchived()) {
                project_archive.setVisibility(View.VISIBLE);
            } else {
                project_archive.setVisibility(View.GONE);
            }
            if (model.attention) {
                projectStar.setVisibility(View.VISIBLE);
            } else {
                projectStar.setVisibility(View.GONE);
            }

            // The single-click listener opens the project by its id as a string. Unlike the report
            // rows, this row does not record the click through searchCollection.
            projectView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(model.id));
                }
            });
            // A dueDate of 0 counts as having no deadline. Otherwise the deadline is compared with
            // System.currentTimeMillis(); a past deadline gets the first colour and anything else
            // the second.
            progressView.setProgressColor(Color.parseColor(model.dueDate != 0 && model.dueDate - System.currentTimeMillis() < 0 ? "#FF7979" : "#48C2A9"));
            if (model.taskStat == null) {
                progressTv.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                progressTv.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setMaxProgress(model.taskStat.done + model.taskStat.todo);
                progressView.setProgress(model.taskStat.done);
                progressTv.setText(model.taskStat.done + "/" + (model.taskStat.done + model.taskStat.todo));
            }
            progressView.invalidate();

        }
        return projectView;
    }

    /**
     * Reuses the report row, then styles its content in grey at 14dp and fills the approval_brief
     * field. Missing content makes the content view INVISIBLE, so it still takes up layout space.
     * A missing brief leaves that field at its layout default visibility.
     */
    private View getApprovalView(final SearchResultGroupModel.Elements ele, UserMeta user, final int pos) {
        // The group's own docType is passed, so type 10 rows open through the bpm branch of the click switch.
        View elements  = getReportView(ele, user, StringUtils.toInt(searchResultGroupModel.docTypeId), pos);
        // Both ids are looked up in the search_item_report layout inflated by getReportView, and
        // the code below calls methods on them, so that layout must contain these ids.
        TextView briefText = (TextView) elements.findViewById(R.id.approval_brief);//brief
        TextView contentText = (TextView) elements.findViewById(R.id.content);//content内容
        contentText.setTextColor(getResources().getColor(R.color.color_999999));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        if (!TextUtils.isEmpty(ele.content)){
            // Overwrites the content getReportView already set, this time with the approval colour
            // and size applied.
            contentText.setText(Html.fromHtml(getHtmlString(ele.content)));
        }else {
            contentText.setVisibility(INVISIBLE);
        }
        if (!TextUtils.isEmpty(ele.brief)){
            briefText.setVisibility(View.VISIBLE);
            briefText.setText(Html.fromHtml(getHtmlString(ele.brief)));
        }
        return elements;
    }

    /**
     * Builds a chat-hit row. Avatar and title come from instanceInfo and are cleared when it is
     * null. The body has two forms: an aggregate count when numFound is above 1, or a single
     * highlighted snippet with its time.
     */
    private View getMsgView(final SearchResultGroupModel.Elements ele,final int pos) {
        View msgView = LayoutInflater.from(mContext).inflate(R.layout.search_item_msg,null);
        TextView msgTitle           = (TextView) msgView.findViewById(R.id.title);
        TextView msgContent         = (TextView) msgView.findViewById(R.id.content);
        TextView msgTime            = (TextView) msgView.findViewById(R.id.time);
        View msgRightArrow          = msgView.findViewById(R.id.mRightArrow);
        SimpleDraweeView msgAvator  = (SimpleDraweeView) msgView.findViewById(R.id.avatar);

        if(ele.instanceInfo != null){
            if (!TextUtils.isEmpty(ele.instanceInfo.avatar)) {
                msgAvator.setImageURI(ImageUtil.buildUrl(ele.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                msgAvator.setImageURI("");
            }
            msgTitle.setText(ele.instanceInfo.fullname);
        }else {
            msgAvator.setImageURI("");
            msgTitle.setText("");
        }

        // For numFound 5, the content is "5" followed by the literal suffix, the arrow is shown
        // and the time is hidden.
        if(ele.numFound > 1){
            msgContent.setText(ele.numFound + "条相关聊天记录");
            msgRightArrow.setVisibility(View.VISIBLE);
            msgTime.setVisibility(View.GONE);
        }else {
            // getSingleChatContent gets the current keyword, and its result goes through
            // getHtmlString so that <em> hits are highlighted.
            msgContent.setText(Html.fromHtml(getHtmlString(ele.getSingleChatContent(mSearchKey))));
            msgRightArrow.setVisibility(View.GONE);
            msgTime.setVisibility(View.VISIBLE);
            msgTime.setText(DateUtils.formatSmartTime(ele.createAt));
        }

        msgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before the instanceInfo check, so it is counted even when
                // no screen opens.
                SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, ele.docId, "" + pos);
                if(ele.instanceInfo == null){
                    return;
                }
                if (ele.numFound > 1) {
                    // Instance types "1" and "11" set showCircle. The total hit count goes with
                    // the call so that the message search screen opens inside that conversation.
                    String type = String.valueOf(ele.instanceInfo.type);
                    boolean showCircle = false;
                    if ("1".equals(type) || "11".equals(type)) {
                        showCircle = true;
                    }
                    SearchMsgActivity.navChatMessageSearchActivity(mContext, ele.instance, mSearchKey, type, ele.instanceInfo.fullname,showCircle, ele.numFound);
                } else {
                    // A single hit opens the result screen at message ele.id within conversation
                    // ele.instance, passing whether the conversation is a group.
                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(mContext, ele.instance, ele.id, ele.instanceInfo.fullname, ele.instanceInfo.isGroup());
                }
            }
        });

        return msgView;
    }

    /**
     * Builds a contact or group row. The department path comes from the user's id, or from an
     * empty string when user is null. The path line is hidden when the department is invalid or
     * its path is empty. With a null user, the avatar is left untouched.
     */
    private View getContactView(final SearchResultGroupModel.Elements ele, UserMeta user) {
        View msgView = LayoutInflater.from(mContext).inflate(R.layout.search_item_contact,null);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) msgView.findViewById(R.id.avatar);
        TextView title = (TextView) msgView.findViewById(R.id.title);
        DepartObj departObj = DepartObj.fromDepartId(user == null ? "" : user.id);
        TextView tvPath = (TextView) msgView.findViewById(R.id.tvPath);
        String strPath = DepartObj.isValidDepart(departObj)? departObj.getFullDepartPath() : "";
        if(TextUtils.isEmpty(strPath)){
            tvPath.setVisibility(View.GONE);
        }else {
            tvPath.setText(strPath);
            tvPath.setVisibility(View.VISIBLE);
        }
        title.setText(ele.title);
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar)) {
                simpleDraweeView.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                simpleDraweeView.setImageURI("");
            }
        }

        // Opens the chat for dbId parsed as a long. A parse failure is caught and printed. This
        // row does not record the click.
        msgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ChatMessageActivity.runActivity(mContext, StringUtils.toLong(ele.dbId), false);
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return msgView;
    }

    /**
     * Shared row used by most document types. docType chooses the click destination and can differ
     * from the group's own type; for example, type 13 passes 9. Author and avatar are set only
     * when user is non-null.
     */
    private View getReportView(final SearchResultGroupModel.Elements ele, UserMeta user, final int docType, final int pos) {
        View reportView = LayoutInflater.from(mContext).inflate(R.layout.search_item_report,null);
        TextView authorText = (TextView) reportView.findViewById(R.id.name);
        TextView createdTimeText = (TextView) reportView.findViewById(R.id.createdTime);//创建时间
        TextView titleText = (TextView) reportView.findViewById(R.id.title);//title
        TextView contentText = (TextView) reportView.findViewById(R.id.content);//content内容

        SimpleDraweeView reportHeader = (SimpleDraweeView) reportView.findViewById(R.id.avatar);

        if (user != null) {
            String authorName = user.fullname;
            authorText.setText(authorName);

            if (!TextUtils.isEmpty(user.avatar)) {
                reportHeader.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                reportHeader.setImageURI("");
            }
        }
        // createAt goes through formatBriefDate here, while message rows use formatSmartTime.
        createdTimeText.setText(DateUtils.formatBriefDate(ele.createAt));
        // A missing title hides the title line and lets the content use up to three lines instead.
        if (!TextUtils.isEmpty(ele.title)){
            titleText.setText(Html.fromHtml(getHtmlString(ele.title)));
        }else {
            titleText.setVisibility(View.GONE);
            contentText.setMaxLines(3);
        }
        // Content is chosen in this order: the element's content, then the first project-news
        // item's content, then nothing. With nothing, the view is made INVISIBLE so the row height
        // stays the same.
        if (!TextUtils.isEmpty(ele.content)){
            contentText.setText(Html.fromHtml(getHtmlString(ele.content)));
        }else if(!CollectionUtils.isNullOrEmptyList(ele.projectNews)){
            contentText.setText(Html.fromHtml(getHtmlString(ele.projectNews.get(0).content)));
        }else {
            contentText.setVisibility(View.INVISIBLE);
        }
        LabelView labelView = (LabelView) reportView.findViewById(R.id.label_view);
        // tagList is dereferenced directly, so each element must carry a non-null list. An empty
        // list hides the label row, and a non-empty list is shown read-only.
        if (!ele.tagList.isEmpty()){
            labelView.setEditable(false);
            labelView.setDataList(ele.tagList);
            labelView.setVisibility(VISIBLE);
        }else {
            labelView.setVisibility(GONE);
        }
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded with the group's docTypeId, the element's docId and the
                // row position as a string.
                SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, ele.docId, "" + pos);

                try {
                    // Types 1–4 and 6 open a detail screen by dbId. Type 9 opens the project
                    // detail when there is no project news; otherwise it opens the first news
                    // item, which matches the content shown above. Types 101–105 do nothing, and
                    // an unknown type returns.
                    switch (docType) {
                        case 1:
                            ReportDetailActivity.runActivity(mContext, ele.dbId);
                            break;
                        case 2:
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("gct://outdoor/detail")
                                    .setId(ele.dbId)
                                    .open();
                            break;
                        case 3:
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("gct://task/detail")
                                    .setId(ele.dbId)
                                    .open();
                            break;
                        case 4:
                            Router.builder(mContext)
                                    .setUrl("gct://announce/detail")
                                    .setId(ele.dbId)
                                    .open();
                            break;
                        case 9:
                            if (CollectionUtils.isNullOrEmptyList(ele.projectNews)) {
                                new Router.Builder()
                                        .setContext(mContext)
                                        .setUrl("gct://project/detail")
                                        .addParam("projectId", ele.dbId)
                                        .open();
                            } else {
                                new Router.Builder()
                                        .setContext(mContext)
                                        .setUrl("gct://project/news")
                                        .setId(ele.projectNews.get(0).id)
                                        .open();
                            }
                            break;
                        case 101:
                        case 105:
                            break;
                        case 102:
                        case 103:
                            break;
                        case 10:
                            // The param value embeds approvalDbId in a brace-delimited string. It
                            // is URL-encoded so that its braces, colons and quotes can travel as
                            // one query value.
                            new Router.Builder().setContext(mContext).setUrl("gct://reactnative/run?module=bpm&param=" + URLEncoder.encode("{initPage:formPost,params:{id:'" + ele.approvalDbId + "'}}")).open();
                            break;
                        case 6:
                            Router.builder(mContext)
                                    .setUrl("gct://share/detail")
                                    .setId(ele.dbId)
                                    .open();
                            break;
                        case 7:
                            // Reimbursement approvals open their own screen and return early.
                            // Every other type opens the general approval detail, with ele.type
                            // passed to both.
                            if ("reimburse".equals(ele.type)) {
                                ReimburseDetailActivity.navReimburseDetailActivity(mContext, ele.approvalDbId, ele.type);
                                return;
                            }
                            ApprovalDetailActivity.navApprovalDetailActivity(mContext, ele.approvalDbId, ele.type);
                            break;
                        default:
                            return;
                    }
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        return reportView;
    }

    /**
     * Builds a file row. The source line shows the literal prefix plus the source name, or stays
     * empty when any link in that chain is null. When fileMeta is null, the name, size and icon
     * keep their layout defaults and the row has no click listener.
     */
    private View getDocumentView(final SearchResultGroupModel.Elements ele,final int pos){
        View documentItem = LayoutInflater.from(mContext).inflate(R.layout.search_item_document,null);
        ImageView documentIcon = (ImageView) documentItem.findViewById(R.id.document_icon);//文档图标
        TextView documentName = (TextView) documentItem.findViewById(R.id.document_name);//文档名称
        TextView documentSize = (TextView) documentItem.findViewById(R.id.document_size);//文档大小
        TextView createdTimeText = (TextView) documentItem.findViewById(R.id.createdTime);//创建时间
        TextView sourceText = (TextView) documentItem.findViewById(R.id.source);//文件来源
        CommonFileModel file = ele.fileMeta;
        if(file != null && file.sourceIdInfo != null && file.sourceIdInfo.fullname != null){
            sourceText.setText("来自" + file.sourceIdInfo.fullname);
        }else {
            sourceText.setText("");
        }
        createdTimeText.setText(DateUtils.formatBriefDate(ele.createAt));
        if(ele.fileMeta != null) {
            documentName.setText(Html.fromHtml(getHtmlString(ele.fileMeta.name)));

            // The size is set only when the length string is non-empty; that string is parsed to a
            // long before formatSize.
            if (!TextUtils.isEmpty(ele.fileMeta.length)) {
                documentSize.setText(FileUtils.formatSize(StringUtils.toLong(ele.fileMeta.length)));
            }
            documentIcon.setImageResource(FileUtils.getFileIcon(ele.fileMeta.name));
            documentItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, ele.docId, "" + pos);
                    // Opens a preview containing only this element's fileMeta, after the click has
                    // been recorded.
                    OpenFiles.previewFile(
                            mContext,
                            PreviewParam.create()
                                    .addFile(ele.fileMeta)
                    );
                }
            });
        }

        return documentItem;
    }

    /**
     * 把搜索结果中的<em>标签替换为高亮颜色的font标签
     */
    private String getHtmlString(String str){
        // Null or empty input returns "", so Html.fromHtml always gets a string and missing fields
        // show as blank.
        if (TextUtils.isEmpty(str)){
            return "";
        }
       // Only the tag text is swapped, so "a<em>b</em>" becomes "a<font
       // color=\"#289bf0\">b</font>", which Html.fromHtml then shows with b coloured.
       return str.replace("<em>","<font color=\"#289bf0\">")
               .replace("</em>","</font>");
    }


}
