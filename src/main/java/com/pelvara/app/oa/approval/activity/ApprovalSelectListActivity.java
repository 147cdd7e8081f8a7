/*
 * Shows the approval types a user can start, grouped by category, in an expandable list loaded
 * from the "options/all/withClassification" endpoint. onCreate builds the views first, and
 * loadOptions then fills the shared options model, trims the fixed header and attaches
 * ApprovalExpandableListAdpter. Each category is one group with exactly one child row, and that
 * row holds a grid driven by ApprovalItemAdapter. Tapping the header buttons or a grid item opens
 * another screen and finishes this one. A failed load shows an empty view, and tapping it hides
 * itself and reloads.
 */
package com.pelvara.app.oa.approval.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.MyGridView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.List;

public class ApprovalSelectListActivity extends BaseActivity {
    private Context context;
    private ApprovalOptionsModel options;
    private EmptyView emptyView;
    private ExpandableListView listView;
    private View headerView;
    // Cleared once the first group header has been drawn; group 0 is expanded on load.
    private boolean firstGroupPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transitionOnFinish is a BaseActivity field; it is set before the layout is inflated, and
        // the tap handlers call finish() right after they start the next screen.
        transitionOnFinish = false;
        setContentView(R.layout.approval_list_layout);
        initToolbar();
        context = this;
        // initViews must run before initData, because the network callbacks in loadOptions use
        // listView, headerView and emptyView and expect them to be set.
        initViews();
        initData();
    }

    @TargetApi(21)
    private void initViews() {
        // setElevation exists only from API 21, so the runtime check guards the call; @TargetApi
        // only silences the lint warning for the method.
        if (Utils.getSdkVersion() >= 21) {
            AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
            if (appbar != null) {
                appbar.setElevation(0);
            }
        }
        listView = (ExpandableListView) findViewById(R.id.approval_list);
        if (listView != null) {
            listView.setGroupIndicator(null);
        }
        // The header is inflated without a parent and added here, before loadOptions sets the
        // adapter. Passing false marks it as not selectable, so taps land only on its two buttons.
        headerView = LayoutInflater.from(this).inflate(R.layout.approval_list_head_layout, null);
        listView.addHeaderView(headerView, null, false);
        setTitle(getResources().getString(R.string.approval_list_title));
        headerView.findViewById(R.id.reimburse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReimburseCreateActivity.navReimburseCreateActivity(context);
                finish();
            }
        });
        headerView.findViewById(R.id.vacate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralApprovalActivity.navGeneralApprovalActivity(context, "vacate");
                finish();
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
                if (arrow != null) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        arrow.setImageResource(R.drawable.down_arrow_icon);
                    } else {
                        arrow.setImageResource(R.drawable.up_arrow_icon);
                    }
                }
                return false;
            }
        });
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // The empty view works as a retry button: it hides itself, and loadOptions shows it again
        // if the request fails once more.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                loadOptions();
            }
        });
        PelvaraAgent.trackEvent("M00034");
    }

    private void initData() {
        loadOptions();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog opened here is closed in the callback's onFinish. The request is tagged
     * with this activity.
     */
    private void loadOptions() {
        showDialog();
        PelvaraRestClient.getRequest("options/all/withClassification")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ApprovalOptionsModel> wbgResponse) {
                        // options is the state read by both adapters. It is replaced on every
                        // successful load, including a retry.
                        options = wbgResponse.data;
                        // The helper returns two ints and is given the model before the adapter is
                        // built. If both are zero, the whole header is removed. If only ids[0] is
                        // zero, the vacate entry is hidden; if only ids[1] is zero, the reimburse
                        // entry is hidden.
                        int[] ids = DataPreprocessUtil.removeVacateAndReimburse(options);
                        if (ids[0] == 0 && ids[1] == 0) {
                            if (headerView != null && listView != null) {
                                listView.removeHeaderView(headerView);
                            }
                        } else if (ids[0] == 0) {
                            View layout = findViewById(R.id.vacate_layout);
                            if (layout != null) {
                                layout.setVisibility(View.GONE);
                            }
                        } else if (ids[1] == 0) {
                            View layout = findViewById(R.id.reimburse_layout);
                            if (layout != null) {
                                layout.setVisibility(View.GONE);
                            }
                        }
                        // A null model or null category list leaves the list without an adapter. A
                        // non-empty list gets its first category opened so the user sees items at
                        // once.
                        if (options != null && options.getChildren() != null) {
                            if (listView != null) {
                                listView.setAdapter(new ApprovalExpandableListAdpter());
                            }
                            if (options.getChildren().size() > 0) {
                                listView.expandGroup(0);
                            }
                        }
                    }

                    @Override
                    public void onError(String e, String msg) {
                        // Only the retry view is shown here; the dialog is dismissed in onFinish.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Feeds the two-column grid inside one category's child row. The grid shows the category's
     * item list, and the click on each item decides which screen to open.
     */
    private class ApprovalItemAdapter extends BaseAdapter {

        /**
         * The category's child list, taken from the model as passed in; it is read again in click
         * handlers after binding.
         */
        private List<ApprovalOptionsModel> items;

        public ApprovalItemAdapter(List<ApprovalOptionsModel> items) {
            this.items = items;
        }

        // An odd count is padded with one empty, non-clickable cell.
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else if (items.size() % 2 != 0) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // getCount returns 0 for a null list, so the grid never asks for a view in that case.
            if (items == null) {
                return null;
            }
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.approval_grid_item_layout, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position past the last item is the padding cell: for 5 items getCount gives 6, so
            // position 5 > 4 becomes a blank cell. Reused views can arrive from either branch, so
            // clickability and background are set explicitly on both.
            if (position > items.size() - 1) {
                convertView.setClickable(false);
                convertView.setBackgroundDrawable(null);
            } else {
                convertView.setClickable(true);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_item_bg));
                holder.titleView.setText(items.get(position) == null ? "" : items.get(position).getName());
                // The listener captures the final position and the adapter's list. An item whose
                // properties are enabled opens GeneralApprovalActivity with its type in the
                // "_type" extra; a null item or any other item opens the approval intro page in
                // WebActivity with no menu.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApprovalOptionsModel model = items.get(position);
                        if (model != null && model.propertiesEnabled()) {
                            Intent intent = new Intent(context, GeneralApprovalActivity.class);
                            intent.putExtra("_type", model.getType());
                            context.startActivity(intent);
                        } else {
                            WebActivity.Params params = new WebActivity.Params(AppConstants.getApproveIntroUrl());
                            params.setTitle(context.getString(R.string.plus_approval))
                                    .setMenuFlag(WebActivity.Params.FLAG_M_NONE);
                            WebActivity.runActivity(context, params);
                        }
                        finish();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Maps options.getChildren() to groups, one per category, each with a single child row that
     * shows the category's items as a grid.
     */
    private class ApprovalExpandableListAdpter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return (options != null && options.getChildren() != null) ? options.getChildren().size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every category has one child row, whatever its item count; the grid inside it lays
            // out the items, and an empty category still gets the row so it can show its hint.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (options == null || options.getChildren() == null) {
                return null;
            }
            if (groupPosition < options.getChildren().size()) {
                ApprovalOptionsModel optionsModel = options.getChildren().get(groupPosition);
                return optionsModel;
            } else {
                return null;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the item at childPosition in the group's own list, not the grid row. With
            // one child per group, this is always the group's first item, or null when the list is
            // empty or missing.
            if (options == null || options.getChildren() == null || options.getChildren().size() <= groupPosition) {
                return null;
            }
            ApprovalOptionsModel groupModel = options.getChildren().get(groupPosition);
            if (groupModel != null && groupModel.getChildren() != null && groupModel.getChildren().size() > childPosition) {
                return groupModel.getChildren().get(childPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // childPosition is always 0 here, so the child id equals the group position.
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are derived from positions, and options can be replaced by a reload, so they are
            // not declared stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.approval_grid_title_layout, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A reused header keeps its old title if the position is out of range or the model is
            // null, because the text is only set when a model is found.
            if (options != null && options.getChildren() != null && groupPosition < options.getChildren().size()) {

                ApprovalOptionsModel optionsModel = options.getChildren().get(groupPosition);
                if (optionsModel != null) {
                    holder.titleView.setText(optionsModel.getName());
                }
            }
            // The arrow follows isExpanded, so every bind shows the up arrow for an expanded group
            // and the down arrow otherwise. Click handling also flips the arrow by hand.
            if (isExpanded) {
                holder.arrowView.setImageResource(R.drawable.up_arrow_icon);
                firstGroupPending = false;
            } else {
                holder.arrowView.setImageResource(R.drawable.down_arrow_icon);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.approval_list_class_item_layout, null);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.item_grid);
                holder.emptyHintView = convertView.findViewById(R.id.empty_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is reset to grid-shown on every bind, because a reused row may still
            // carry the hint state from an empty category. A new grid adapter is built on each
            // bind from the group's current list.
            if (options != null && options.getChildren() != null && options.getChildren().size() > 0 && groupPosition < options.getChildren().size()) {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.emptyHintView.setVisibility(View.GONE);
                ApprovalOptionsModel groupModel = options.getChildren().get(groupPosition);
                if (groupModel != null && groupModel.getChildren() != null && groupModel.getChildren().size() > 0) {
                    holder.gridView.setAdapter(new ApprovalItemAdapter(groupModel.getChildren()));
                } else {
                    holder.gridView.setVisibility(View.GONE);
                    holder.emptyHintView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; clicks are handled by the grid cells inside them.
            return false;
        }
    }

    /**
     * One holder class serves three row layouts: grid cells set titleView; group headers set
     * titleView and arrowView; child rows set gridView and emptyHintView. The other fields stay
     * null.
     */
    public class ViewHolder {
        public TextView titleView;
        public MyGridView gridView;
        public View emptyHintView;
        public ImageView arrowView;
    }
}
