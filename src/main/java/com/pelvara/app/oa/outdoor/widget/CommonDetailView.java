/*
 * Shows an item's detail screen as a list: a header view holds the item's basic detail, the rows
 * are its comments, and a bottom bar opens the comment editor. Comments load only after setData
 * supplies the object id and type. When isPost is true they come from the local
 * ActivitiesDetailManager cache; otherwise they come from the "comments/list/withLog" request,
 * whose result is also written back to that cache on a background task. setDetail fills the header
 * and shows the bottom bar, and onDestroy releases the header and drops the refresh callback.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.moudle.detail.CommentLongClicklistener;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommonDetailView extends FrameLayout {

    public CommonDetailView(Context context) {
        this(context, null);
    }

    public CommonDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity: a failed inflate or bind casts it to finish it, and every
     * comment launch below casts it to call startActivityForResult.
     */
    public CommonDetailView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.mContext = context;
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.common_detail_view, this, true);
            ButterKnife.bind(this, view);
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) context).finish();
        }
        initView();
    }

    private Context mContext;
    private CommonHeaderDetailView mHeaderDetailView;
    private long mObjectId;
    private int mObjectType;
    /**
     * Starts at 106 and is replaced by setData; it is sent to CommentActivity only when a listed
     * comment is tapped, while the bottom bar always sends the literal 106.
     */
    private int mCommonFlag = 106;

    /**
     * Request code for both CommentActivity launches, so the hosting Activity gets their results
     * under this one code.
     */
    public final static int COMMENTFLAG = 1000;

    @BindView(R.id.mListView)
    ListView mListView;
    private OutdoorDetailAdapter mAdapter;
    @BindView(R.id.comment_layout_line)
    View mBottomLine;
    @BindView(R.id.bottom_layout)
    TextView mBottomView;

    private void initView() {
        mAdapter = new OutdoorDetailAdapter(mContext);
        mHeaderDetailView = new CommonHeaderDetailView(mContext);
        // A like change in the header is passed to the host only if a RefreshCallBack is set;
        // onDestroy clears it.
        mHeaderDetailView.setHeaderDetailCallback(new CommonHeaderDetailView.HeaderDetailCallback() {
            @Override
            public void onLikeStateChanged() {
                if (mRefreshCallBack != null) {
                    mRefreshCallBack.refresh();
                }
            }
        });
        // The header is added before setAdapter and is not selectable; it takes list position 0,
        // so comment index i appears at position i + 1.
        mListView.addHeaderView(mHeaderDetailView, null, false);
        mListView.setAdapter(mAdapter);
        // The ids are turned into strings here, at construction, before setData runs. setData
        // builds this listener again with the ids it receives.
        mCommentLongClicklistener = new CommentLongClicklistener(mContext, String.valueOf(mObjectId), String.valueOf(mObjectType));
        //评论框
        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).startActivityForResult(CommentActivity.getIntent(mContext,
                        null,
                        String.valueOf(mObjectId),
                        106),
                        COMMENTFLAG);
            }
        });
        mAdapter.setScollerCall(new OutdoorDetailAdapter.ScollerCall() {
            @Override
            public void scrollTo(Comment comment, int pos) {
                // The adapter's list index is shifted by one for the header: index 3 selects
                // position 4. A comment not in the list gives indexOf -1, which selects position
                // 0, the header.
                if (comment != null) {
                    int index = mAdapter.getAllComments().indexOf(comment);
                    mListView.setSelection(index + 1);
                }
            }
        });
        mAdapter.setOnCommentClickListener(new OutdoorDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment data) {
                // Replying to a tapped comment passes that comment and the current mCommonFlag;
                // the ids are read when the tap happens, so they reflect the latest setData.
                if (data != null) {
                    ((Activity) mContext).startActivityForResult(CommentActivity.getIntent(mContext,
                            data,
                            String.valueOf(mObjectId),
                            mCommonFlag),
                            COMMENTFLAG);
                }
            }

            @Override
            public void onCommentLongClick(View v, Comment data) {
                // Reads the field when the long click happens, so after setData it uses the
                // listener built there with the real ids.
                mCommentLongClicklistener.show(v, mAdapter.getAllComments(), data);
            }
        });

        // After the long-click listener changes the comment list, the adapter is refilled through
        // updateCommentView.
        mCommentLongClicklistener.setUIRefreshListener(new CommentLongClicklistener.UIRefreshListener() {
            @Override
            public void onRefresh(List<Comment> allcomments) {
                updateCommentView(allcomments);
            }
        });
    }

    /**
     * Loads comments in one of two ways: from the local cache when isPost is true, or from the
     * network otherwise. Both ways end in updateCommentView.
     */
    private void initData(boolean isPost) {
        if (isPost) {
            initDataCache();
            return;
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("objectType", String.valueOf(mObjectType));
        map.put("objectId", String.valueOf(mObjectId));
        PelvaraRestClient.getRequest("comments/list/withLog")
                .setTag(mContext)
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<List<Comment>>>() {
                    @Override
                    public void onSuccess(final WbgResponse<List<Comment>> response) {
                        super.onSuccess(response);
                        // A null response goes to updateCommentView(null), which returns early, so
                        // comments already shown stay on screen.
                        if (response != null) {
                            updateCommentView(response.data);
                            //保存评论到本地数据库
                            Task.callInBackground(new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    return saveComments();
                                }

                                public Void saveComments() {
                                    ActivitiesDetailManager.getInstance().updateComments(String.valueOf(mObjectId),
                                            String.valueOf(mObjectType),
                                            Convert.toJson(response.data));
                                    return null;
                                }
                            });
                        } else {
                            updateCommentView(null);
                        }
                    }
                });
    }

    /**
     * The cached comments are used only when the stored detail and the stored comments are both
     * non-empty. A JSON parse failure is logged and the list is left unchanged.
     */
    private void initDataCache() {
        ActivitiesDetail activitiesDetail = ActivitiesDetailManager.getInstance().findDetail(String.valueOf(mObjectId),
                String.valueOf(mObjectType));
        if (activitiesDetail != null) {
            if (!TextUtils.isEmpty(activitiesDetail.detail) && !TextUtils.isEmpty(activitiesDetail.comments)) {
                try {
                    List<Comment> list =
                            Convert.fromJson(activitiesDetail.comments, new TypeToken<List<Comment>>() {
                            }.getType());
                    updateCommentView(list);
                } catch (Exception e) {
                    PelvaraLog.error("JsonParse", "parse local comments", e);
                }
            }
        }
    }

    /**
     * A null list is ignored, but an empty list is passed to the adapter and so replaces the
     * comments shown.
     */
    private void updateCommentView(List<Comment> list) {
        if (list == null) {
            return;
        }
        mAdapter.setAllComments(list);
    }

    private CommentLongClicklistener mCommentLongClicklistener;


    /**
     * The fields are set first, so the rebuilt long-click listener and the request that follows
     * both use the new id and type.
     */
    public void setData(long objectId, int objectType, int commonFlag, boolean isPost) {
        this.mObjectId = objectId;
        this.mObjectType = objectType;
        this.mCommonFlag = commonFlag;
        mCommentLongClicklistener = new CommentLongClicklistener(mContext, String.valueOf(mObjectId), String.valueOf(mObjectType));
        mCommentLongClicklistener.setUIRefreshListener(new CommentLongClicklistener.UIRefreshListener() {
            @Override
            public void onRefresh(List<Comment> allcomments) {
                updateCommentView(allcomments);
            }
        });
        initData(isPost);
    }

    /**
     * The bottom comment bar and its divider are shown only once a detail model has been given.
     */
    public void setDetail(BasicDetailModel detail) {
        mHeaderDetailView.setBasicDetailModel(detail);
        mBottomView.setVisibility(VISIBLE);
        mBottomLine.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        mHeaderDetailView.onDestory();
        mRefreshCallBack = null;

    }


    private RefreshCallBack mRefreshCallBack;

    public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    public interface RefreshCallBack {

        void refresh();
    }


}
