/*
 * Shows the report templates fetched from the server in a three-column grid under a full-width
 * title header, and opens ReportCreateActivity with the template the user taps. A deep-link launch
 * that already names a template, comes from a conference, or carries a questionnaire id or type is
 * re-targeted to ReportCreateActivity at once. Otherwise onCreate builds the grid and
 * loadTemplates fills templates one item at a time, each insert animated by BottomInAnimator. The
 * launch intent's extras decide how a tapped template is handed on, and both finish and
 * finishActivity apply the same transition.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.views.recyclerview.animator.BottomInAnimator;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.qiyu.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateActivity extends BaseActivity {

    /**
     * Taken from the activity in onCreate and used by the adapter to inflate each grid cell.
     */
    LayoutInflater inflater;
    /**
     * Column count; also the header's span and the number of cells in the first row.
     */
    final int spanCount = 3;
    /**
     * Backing list for the inner adapter, filled only by the delayed runnables in loadTemplates.
     */
    List<Template> templates = new ArrayList<>();
    /**
     * Inner adapter for the template cells; it is wrapped in HeaderAndFooterRecyclerViewAdapter,
     * and insert notifications go to this inner one.
     */
    RecyclerView.Adapter adapter;
    @BindView(R.id.template_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_close)
    TextView closeBtn;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.layout_content)
    View mLayoutContent;

    /**
     * Read once from the is_deep_link_flag extra; it chooses the redirect branches in onCreate and
     * how a tapped template is passed on.
     */
    private boolean deepLinkFlag;

    /**
     * Launch used from a customer context: from_customer makes a tap pass relate_mode on to
     * ReportCreateActivity.
     */
    public static void runActivity(Context context, RelateModel relateModel){
        Intent intent=new Intent(context,SelectTemplateActivity.class);
        intent.putExtra("relate_mode",relateModel);
        intent.putExtra("from_customer",true);
        context.startActivity(intent);
    }

    /**
     * Plain launch with no extras, so a tap passes no relate model.
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, SelectTemplateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The same intent object is re-targeted and restarted below, so its categories are emptied
        // first rather than carried over to ReportCreateActivity.
        if (intent.getCategories() != null) {
            intent.getCategories().clear();
        }
        deepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);
        // Deep link that already names a template: skip the picker and forward the whole intent,
        // extras included.
        if (deepLinkFlag && !TextUtils.isEmpty(getIntent().getStringExtra("templateId"))) {
            intent.setClass(this, ReportCreateActivity.class);
            // With FLAG_ACTIVITY_FORWARD_RESULT, a result set by ReportCreateActivity goes
            // straight back to whoever started this activity for a result. Without a caller there
            // is no result to forward.
            if (getCallingActivity() != null)
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else if (deepLinkFlag && "conference".equals(intent.getStringExtra("from"))) {
            intent.setClass(this, ReportCreateActivity.class);
            intent.putExtra("previous_flag", 4);
            if (getCallingActivity() != null)
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
        else if(deepLinkFlag && (!TextUtils.isEmpty(intent.getStringExtra("questionnaireId")) ||
                !TextUtils.isEmpty(intent.getStringExtra("type")))){
            // Deep link carrying a questionnaire id or a type: forwarded with previous_flag 6.
            intent.setClass(this, ReportCreateActivity.class);
            intent.putExtra("previous_flag", 6);
            if (getCallingActivity() != null)
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.layout_select_report_template);
        ButterKnife.bind(this);
        inflater = getLayoutInflater();
        // Three equal columns; the lookup below gives the row at position 0 all three spans.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the title header spans the whole row
                if (position == 0) {
                    // Position 0 is the title header added in loadTemplates, so it fills a whole
                    // row while each template takes one column.
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        BottomInAnimator bottomInAnimator = new BottomInAnimator(mRecyclerView);
        // New cells slide in over 250 ms each; together with the staggered inserts in
        // loadTemplates this gives a cascading entrance.
        bottomInAnimator.setAddDuration(250);
        mRecyclerView.setItemAnimator(bottomInAnimator);
        adapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                bindHolder((MViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public MViewHolder createHolder(ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.layout_template_item, parent, false);
                MViewHolder holder = new MViewHolder(itemView);
                return holder;
            }

            public void bindHolder(MViewHolder holder, final int position) {
                // Position indexes templates. Cells in the first row keep the layout's top padding
                // and later cells drop it, so only the first row sits away from the header.
                if (position >= spanCount) {
                    holder.setTopPadding(0);
                }
                holder.name.setText(templates.get(position).getName());
                holder.icon.setImageResource(getIconRes(templates.get(position).getIcon()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Three hand-offs: a customer launch passes relate_mode with code 3; a
                        // deep link re-targets its own intent with the template under
                        // report_template so its other extras survive; otherwise the template goes
                        // alone with a null relate model and -1.
                        if(getIntent().getBooleanExtra("from_customer",false)){
                            ReportCreateActivity.runActivity(SelectTemplateActivity.this,templates.get(position),(RelateModel) getIntent().getSerializableExtra("relate_mode"),3);
                        }else {
                            if (deepLinkFlag) {
                                Intent intent = getIntent();
                                if (getCallingActivity() != null)
                                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                intent.setClass(SelectTemplateActivity.this, ReportCreateActivity.class);
                                intent.putExtra("report_template", templates.get(position));
                                SelectTemplateActivity.this.startActivity(intent);
                            } else {
                                ReportCreateActivity.runActivity(SelectTemplateActivity.this, templates.get(position), null, -1);
                            }
                        }
                        // The picker closes after any tap, so going back from ReportCreateActivity
                        // does not land here.
                        SelectTemplateActivity.this.finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        };
        // The wrapper lets loadTemplates add the title as a header view without shifting the
        // templates indexes used by bindHolder.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // Starts the request; the list stays empty until the response arrives.
        loadTemplates();
        closeBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    private void loadTemplates() {
        // Progress dialog stays up until either callback calls dismissDialog.
        showDialog();
        PelvaraRestClient.get(this, "reports/templates", null, new WbgResponseCallback<WbgResponse<List<Template>>>() {
            @Override
            public void onError(String errorCode, String error) {
                super.onError(errorCode, error);
                dismissDialog();
                Toast.makeText(SelectTemplateActivity.this, R.string.get_template_failed, Toast.LENGTH_SHORT).show();
                // On failure the content area is swapped for the empty view, and the header is
                // never added.
                hideView(mLayoutContent);
                showView(mEmptyView);
            }

            @Override
            public void onSuccess(final WbgResponse<List<Template>> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    View titleView = LayoutInflater.from(SelectTemplateActivity.this).inflate(R.layout.select_template_title, mRecyclerView, false);

                    // The header's top padding grows when there are few templates so a short grid
                    // does not hug the top. The product is cut back to int: a padding of 20 with 5
                    // templates becomes 36, and with 13 instead it becomes 23. Ten or more
                    // templates keep the padding unchanged.
                    int titlePadding = titleView.getPaddingTop();
                    if (response.data.size() <= 3) {
                        titlePadding *= 2.4;
                    } else if (response.data.size() <= 6) {
                        titlePadding *= 1.8;
                    } else if (response.data.size() <= 9) {
                        titlePadding *= 1.2;
                    }

                    titleView.setPadding( titleView.getPaddingLeft(), titlePadding,  titleView.getPaddingRight(), titleView.getPaddingBottom());
                    ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).addHeaderView(titleView);
                    for (int i = 0; i < response.data.size(); i++) {
                            // Copied into a final local because the runnable needs the index after
                            // the loop has moved on.
                            final int index = i;
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    templates.add(response.data.get(index));
                                    adapter.notifyItemInserted(index);
                                }
                            }, 50 * (i + 1));
                    }
                } else {
                    // A null data field, as opposed to an empty list, is treated as having no
                    // templates: a toast plus the empty view with this message and a blank title.
                    Toast.makeText(SelectTemplateActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                    hideView(mLayoutContent);
                    mEmptyView.setMessage("糟糕！没有可用模板？");
                    mEmptyView.setTitle("");
                    showView(mEmptyView);
                }
                dismissDialog();
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every close, including those after a tap or a redirect,
        // uses these animations, looked up by name through ContextUtil.getAnimId.
        super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"),ContextUtil.getAnimId("no_anim"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Gives a finished child activity the same transition as finish.
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"),ContextUtil.getAnimId("no_anim"));
    }

    /**
     * Holds the icon and name views of one grid cell.
     */
    class MViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View itemView;

        public MViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            this.itemView = itemView;
        }

        /**
         * Changes only the top padding; left, right and bottom stay as the layout set them.
         */
        public void setTopPadding(int v) {
            int bottom = itemView.getPaddingBottom();
            int left = itemView.getPaddingLeft();
            int right = itemView.getPaddingRight();
            itemView.setPadding(left, v, right, bottom);
        }
    }

    /**
     * Maps a template's icon code to a drawable. Codes 2 to 12 each have their own image, and any
     * other value, 1 included, falls back to the general icon.
     */
    private int getIconRes(int iconType) {
        int iconRes = R.drawable.report_icon_general;
        switch (iconType) {
            case 2:
                iconRes = R.drawable.report_icon_day;
                break;
            case 3:
                iconRes = R.drawable.report_icon_week;
                break;
            case 4:
                iconRes = R.drawable.report_icon_month;
                break;
            case 5:
                iconRes = R.drawable.report_icon_education;
                break;
            case 6:
                iconRes = R.drawable.report_icon_science;
                break;
            case 7:
                iconRes = R.drawable.report_icon_travel;
                break;
            case 8:
                iconRes = R.drawable.report_icon_service;
                break;
            case 9:
                iconRes = R.drawable.report_icon_sale;
                break;
            case 10:
                iconRes = R.drawable.report_icon_goverment;
                break;
            case 11:
                iconRes = R.drawable.report_icon_manufacture;
                break;
            case 12:
                iconRes = R.drawable.report_icon_other;
                break;
        }
        return iconRes;
    }
}
