package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.share.model.UnreadCommentItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unread reactions to the user's shares: "gct://share/praise" lists the likes, and
 * "gct://share/remind" the comments and replies that name the user. Each row shows who, what they
 * wrote and the share it belongs to; a tap opens that share. Opening the list reads them, so the
 * share tab's unread count is cleared.
 */
public class UnreadCommentListActivity extends BaseActivity {

    public static final String TYPE_PRAISE = "praise";
    public static final String TYPE_REMIND = "remind";

    private final List<UnreadCommentItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    private TextView emptyView;
    private String type = TYPE_REMIND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = readType();
        setTitle(TYPE_PRAISE.equals(type) ? "收到的赞" : "评论和提醒");

        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnreadCommentItem item = items.get(position);
                ShareDetailActivity.ActionIntent(UnreadCommentListActivity.this, String.valueOf(item.objectId));
            }
        });
        emptyView = new TextView(this);
        emptyView.setText("暂无新消息");
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        load();
    }

    /** "praise" or "remind", from the route's path ("gct://share/praise") or a "type" extra. */
    private String readType() {
        String extra = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(extra)) {
            return extra;
        }
        Uri data = getIntent().getData();
        if (data != null && !TextUtils.isEmpty(data.getLastPathSegment())) {
            return data.getLastPathSegment();
        }
        return TYPE_REMIND;
    }

    private void load() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        PelvaraRestClient.get(this, "posts/comments/unread", params,
                new WbgResponseCallback<WbgResponse<WbgListModel<UnreadCommentItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<UnreadCommentItem>> response) {
                        items.clear();
                        if (response.data != null && response.data.items != null) {
                            items.addAll(response.data.items);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        WbgApplicationLike like = WbgApplicationLike.getInstance();
                        if (like != null) {
                            like.setShareCommnentUnreadNum(0);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        showToast(TextUtils.isEmpty(errorMessage) ? "加载失败" : errorMessage);
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    private class ItemAdapter extends BaseAdapter {
        private final Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UnreadCommentItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).commentId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            if (convertView == null) {
                row = new Row(context);
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (Row) convertView.getTag();
            }
            UnreadCommentItem item = items.get(position);
            row.name.setText(UserMetaUtils.getDisplayName(item.sourceIdInfo));
            row.time.setText(item.createdAt > 0 ? DateUtils.formatSmartTime(item.createdAt) : "");
            String content = TYPE_PRAISE.equals(type) ? "赞了你的分享" : item.commentContent;
            row.content.setText(content == null ? "" : content);
            row.post.setText(item.postShortCut == null ? "" : item.postShortCut);
            return convertView;
        }
    }

    private static class Row {
        final LinearLayout root;
        final TextView name, time, content, post;

        Row(Context context) {
            int pad = Utils.dpToPx(12);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad + pad / 3, pad, pad, pad);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            name = text(context, 15, "#333333");
            time = text(context, 12, "#999999");
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(time);
            content = text(context, 14, "#333333");
            post = text(context, 13, "#666666");
            post.setBackgroundColor(Color.parseColor("#F5F5F5"));
            post.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            post.setMaxLines(2);
            root.addView(top);
            root.addView(content);
            root.addView(post);
        }

        private static TextView text(Context context, int sp, String color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(Color.parseColor(color));
            return view;
        }
    }
}
