/*
 * Shows one project news post as a detail screen built on DetailActivity: a header with author,
 * time, text, attachments, likes and an optional vote block, with comments below. The post id
 * comes from the launch intent, fetchDetail loads the post over REST, and parseDetailModel
 * rebuilds it from a JSON string; both paths end in fillDetailViews. After each successful fetch
 * the owning project is loaded in the background, so its member ids are ready when the comment
 * editor opens. The comment editor is started with request code 1000, and a successful result
 * reloads the post and its comments. Scrolling keeps deciding whether the floating attachment
 * count should show.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectNewsDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectNewsDetailActivity extends DetailActivity {

    /**
     * Null until the first fetch or parse succeeds; fillDetailViews returns early while it is
     * null.
     */
    private ProjectNewsDetail newsDetail;
    /**
     * Filled by loadProject's callback some time after the post loads; stays null if that load
     * fails, and collectMemberIds then yields an empty array.
     */
    private ProjectModel project;

    private TextView projectNameView;
    private TextView createNameView;
    private TextView createTimeView;
    private TextView workContentView;
    private SimpleDraweeView avatarView;

    private VoteElement voteElement;
    private LinearLayout attachmentContainer;
    /** The header with the post's content, hidden until the post has loaded. */
    private View detailContentView;

    /**
     * Passes the id under "postId", the key onCreate reads when the start is not a deep link. A
     * true isFromProject hides the project name link in the header.
     */
    public static void ActionIntentFormProject(Context context, String postId, boolean isFromProject) {
        Intent intent = new Intent(context, ProjectNewsDetailActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("isFromProject", isFromProject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 是否从深度链接进入
        Intent intent = getIntent();
        // Deep links carry the post id under "id", while normal starts use "postId".
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }
        // objectId, title and objectType are assigned before super.onCreate, so the inherited
        // setup sees these values; 602 is also the type used for comments and getModuleType.
        title = "动态详情";
        objectType = String.valueOf(602);
        super.onCreate(savedInstanceState);
        setTitle("动态详情");
        PelvaraAgent.trackEvent("M00066");
        bottomLayout.setText(getResources().getString(R.string.input_comment));
        // Both callbacks run the same check: where the attachment grid sits on screen decides
        // whether the floating count shows.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // The comments are all loaded with the detail; when scrolling stops the floating
                // attachment count is checked once more.
                if (scrollState == SCROLL_STATE_IDLE) {
                    setAttachCountViewVisible(attachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getGridView())));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //计算attachCount View需不需要悬浮
                setAttachCountViewVisible(attachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getGridView())));
            }
        });
        // Only a start marked "collection" sets collected; fillDetailViews reads it to choose
        // whether to call setFlags(2).
        if ("collection".equals(getIntent().getStringExtra("from"))) {
            collected = true;
        }
        // Repeats the check one second after creation, so the count is right even if the user
        // never scrolls.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(attachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getGridView())));
            }
        }, 1000L);
    }

    @Override
    protected View createView() {
        // Inflated against headerContainer for layout params but not attached here; the caller
        // places the returned view.
        View view = LayoutInflater.from(this).inflate(R.layout.project_news_detail_header, headerContainer, false);
        projectNameView = (TextView) view.findViewById(R.id.projectName);
        createNameView = (TextView) view.findViewById(R.id.textview_create_name);
        createTimeView = (TextView) view.findViewById(R.id.textview_createtime);
        workContentView = (TextView) view.findViewById(R.id.textview_work_content);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.contributor_avatar);

        // The attachment grid goes inside the header's attachment_container; a vote block may
        // later be added to the same container.
        attachmentContainer2 = new AttachmentContainer(this, false);
        attachmentContainer = (LinearLayout) view.findViewById(R.id.attachment_container);
        attachmentContainer.addView(attachmentContainer2.getLayout());

        detailContentView = view;
        // Kept INVISIBLE rather than GONE, so it still takes its space until fillDetailViews shows
        // it.
        detailContentView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    protected void fetchDetail() {
        PelvaraRestClient.get(this, "project/projects/news/" + objectId, null, new WbgResponseCallback<WbgResponse<ProjectNewsDetail>>() {
            @Override
            public void onError(String code, String msg) {
                Toast.makeText(ProjectNewsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                // On error code 60023 the screen closes and finishAfterDelete is told the object
                // type; any other code only shows the message.
                if ("60023".equals(code)) {
                    finish();
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<ProjectNewsDetail> response) {
                newsDetail = response.data;
                // Starts the project load in the background; the rest of this method does not wait
                // for it.
                loadProject(StringUtils.toLong(newsDetail.projectId));
                // The comment bar and its divider are only shown, never hidden, so a post without
                // reply permission leaves them as the base layout set them.
                if (ProjectUtils.hasReplyProjectPostsPermission(newsDetail.userPermission)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayoutLine.setVisibility(View.VISIBLE);
                }
                fillDetailViews();
                // Stores the fetched post with its id and type, so it can later be read back
                // through parseDetailModel.
                saveDetail(objectId, objectType, newsDetail);
            }
        });
    }

    @Override
    protected void parseDetailModel(String detailJson) {
        try {
            // Empty or null JSON leaves the screen unchanged; a parse failure is logged and also
            // leaves it unchanged.
            if (!TextUtils.isEmpty(detailJson)) {
                newsDetail = Convert.fromJson(detailJson, ProjectNewsDetail.class);
                fillDetailViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillDetailViews() {
        if (newsDetail == null) return;
        likers = newsDetail.likeList;
        creatorId = newsDetail.createdById;

        // setFlags(2) runs in every case but one: a post opened from a collection whose creator is
        // not the current user.
        if ((collected && Account.getInstance().isCurrentUserId(creatorId))) {
            setFlags(2);
        } else if (!collected) {
            setFlags(2);
        }
        // The project name is shown as a link only when the screen was not opened from within a
        // project.
        if (!getIntent().getBooleanExtra("isFromProject", false)) {
            projectNameView.setVisibility(View.VISIBLE);
            projectNameView.setText(getString(R.string.task_detail_projecttask, newsDetail.projectName));
            projectNameView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (newsDetail != null && !TextUtils.isEmpty(newsDetail.projectId)) {
                        ProjectInvokeHelper.openProjectDetail(newsDetail.projectId);
                    }
                }
            });
        }
        createNameView.setText(newsDetail.getCreatedByName());
        avatarView.setImageURI(ImageUtil.buildUrl(newsDetail.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        createTimeView.setText(DateUtils.formatSmartTime(newsDetail.createdAt));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserContactDetailActivity.runActivity(ProjectNewsDetailActivity.this, newsDetail.getCreatedById());
            }
        });
        // The content view stays in its layout state when the text is empty; otherwise @-mentioned
        // users and groups are highlighted in the reply colour.
        if (!TextUtils.isEmpty(newsDetail.content)) {
            workContentView.setVisibility(View.VISIBLE);
            AtUtils.setHighlightedText(this, workContentView, getResources().getColor(R.color.replay_to_color), newsDetail.content, newsDetail.atUserInfo, newsDetail.atGroupInfo);
        }
        if (newsDetail.attachments.length > 0) {
            addAttachments(newsDetail.attachments);
        }
        // newAttachments uses a separate display path from the older attachments array above.
        if (newsDetail.newAttachments != null) {
            showAttachments(newsDetail.newAttachments);
        }
        // likeCount is a string; any non-empty value shows the like row and its count, e.g. "3"
        // fills the text_like_count format with 3.
        if (!TextUtils.isEmpty(newsDetail.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = newsDetail.likeCount;
            likeContent.setText(String.format(getResources().getString(R.string.text_like_count), newsDetail.likeCount));
            setupLikesDialog(this, likeContent, newsDetail.likeList);
        }
        if (isLikedByCurrentUser()) {
            btnLike.setImageResource(R.drawable.work_liked_bg);
        } else {
            btnLike.setImageResource(R.drawable.work_unlike_bg);
        }
        if (newsDetail.elementsObject != null) {
            List<VoteModel> votes = newsDetail.elementsObject.getVotes();
            if (votes != null) {
                // The vote view is built once and reused; on a later fill, such as after a new
                // comment, old votes are cleared first so they are not added twice.
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    voteElement.setEditable(false);
                    attachmentContainer.addView(voteElement.createView(attachmentContainer));
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(votes);
            }
        }
        // Runs only after all fields are filled, so the header is never shown half-empty.
        detailContentView.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onComment(Comment comment) {
        // Only users with reply permission get the editor; the request code 1000 is matched in
        // onActivityResult.
        if (ProjectUtils.hasReplyProjectPostsPermission(newsDetail.userPermission)) {
            boolean canAt = true;
            // Member ids come from the project loaded after the fetch; if it has not arrived yet,
            // an empty array is passed.
            Intent intent = CommentActivity.getIntent(this, comment, objectId, 602, canAt, collectMemberIds(project));
            startActivityForResult(intent, 1000);
        }
    }

    private void loadProject(long id) {
        try {
            // A failed load only shows the message and leaves project unchanged.
            new ProjectDataSourceImpl(id).loadProject(id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel model) {
                    project = model;
                }

                @Override
                public void onFailed(String code, String message) {
                    showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaders come first, then participators; an id in both lists appears twice. A null project
     * gives an empty array.
     */
    private Long[] collectMemberIds(ProjectModel project) {
        List<Long> ids = new ArrayList<>();
        if (null != project) {
            if (null != project.leaders) {
                ids.addAll(Arrays.asList(project.leaders));
            }
            if (null != project.participators) {
                ids.addAll(Arrays.asList(project.participators));
            }
        }
        Long[] array = new Long[ids.size()];
        return ids.toArray(array);
    }

    private int attachCountVisibility(int viewYLocationOnScreen) {
        // True when the grid's top is below the comment bar, or its bottom is above the toolbar
        // and status bar. With a 1920 px screen and 120 px bar, y = 1850 is below 1800, so the
        // grid is off screen.
        if (viewYLocationOnScreen > Utils.getScreenHeight(this) - bottomLayout.getHeight()
                || viewYLocationOnScreen + attachmentContainer2.getGridView().getHeight() < toolbar.getHeight() + Utils.getStatusBarHeight(this)) {
            String attachCountText = attachmentCount.getText().toString().trim();
            // Even off screen, the count only shows when its text is a whole number above zero:
            // "3" shows it, while "0" or "" hides it.
            if (!"".equals(attachCountText) && attachCountText.matches("^\\d+$")
                    && StringUtils.toInt(attachCountText) > 0) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the comment editor reloads both the post and its comments.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            fetchDetail();
            loadComments();
        }
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        // Null before the post loads.
        return newsDetail;
    }

    @Override
    protected int getModuleType() {
        return 602;
    }
}
