/*
 * Lets the user tick one or more outdoor filter types and hands the ticked ids back to the caller.
 * The rows are built from the od_filter_type string array, and any ids passed in under the "type"
 * extra start out ticked. Each row's isCheck flag on its MutipleFilter is the only selection
 * state. FilterTypeAdapter flips that flag on a tap and reports the new count through SelectCall,
 * which drives the confirm button label. confirm() returns the ticked ids as the result, again
 * under "type".
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ODTypeSelectActivity extends BaseOrientationActivity {

    @BindView(R.id.mConfirmBtn)
    Button mConfirmBtn;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Holds the ids read from the "type" extra in onCreate. markChecked reads them once to tick
     * rows. This is null when the caller passed a null list.
     */
    private List<Long> selectedIds;

    /**
     * Owns the row list after setData; confirm() and the button label both read the ticked state
     * from it.
     */
    private FilterTypeAdapter filterAdapter;

    /**
     * Passes the ids of the list under the same "type" key that onCreate reads as the preselected ids.
     */
    public static void runActivity(Context context, List<MutipleFilter> types) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODTypeSelectActivity.class);
        // ids stays null when types is null, so the extra is null and onCreate gets no
        // preselection. An empty list likewise ticks nothing.
        ArrayList<Long> ids = null;
        if (types != null) {
            ids = new ArrayList<>();
            for (MutipleFilter type : types) {
                ids.add(type.id);
            }
        }
        intent.putExtra("type", (Serializable) ids);
        context.startActivity(intent);
    }

    public static void runActivityForResult(Context context, List<Long> ids, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODTypeSelectActivity.class);
        intent.putExtra("type", (Serializable) ids);

        // startActivityForResult exists only on Activity, so any other Context returns without
        // starting anything. On confirm the caller gets RESULT_OK with the ticked ids under
        // "type".
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_type_select_activity);
        ButterKnife.bind(this);
        // The unchecked cast accepts whatever either launcher put under "type": an ArrayList of
        // Long, or null.
        selectedIds = (List<Long>) getIntent().getSerializableExtra("type");
        initToolbar();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        filterAdapter = new FilterTypeAdapter(this);
        mRecyclerView.setAdapter(filterAdapter);
        // Re-labels the button after every tap, using the count the adapter computes once its
        // toggle is done.
        filterAdapter.setSelectCall(new FilterTypeAdapter.SelectCall() {
            @Override
            public void onSelect(int count) {
                updateConfirmButton(count);
            }
        });

        // The rows must be marked before setData so the first bind already shows the preselection.
        // The next line sets the label by hand because no tap has fired yet.
        filterAdapter.setData(markChecked(loadFilterTypes(R.array.od_filter_type)));
        updateConfirmButton(filterAdapter.getCheckedCount());
    }

    /**
     * Appends the count in parentheses only when it is positive. With 3 rows ticked the label
     * reads the base text followed by "(3)", and with 0 it is the bare text.
     */
    private void updateConfirmButton(int count) {
        if (count > 0) {
            mConfirmBtn.setText("确定(" + String.valueOf(count) + ")");
        } else {
            mConfirmBtn.setText("确定");
        }
    }

    /**
     * Ticks each row whose id matches any passed id. The nested loop costs selectedIds × filters
     * comparisons. A duplicate id just sets true again, and ids with no matching row are ignored.
     */
    private List<MutipleFilter> markChecked(List<MutipleFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return filters;
        }
        if (selectedIds != null) {
            for (Long id : selectedIds) {
                for (MutipleFilter filter : filters) {
                    if (filter.id == id) {
                        filter.isCheck = true;
                    }
                }
            }
        }
        return filters;
    }

    @OnClick(R.id.mConfirmBtn)
    public void confirm() {
        Intent intent = new Intent();
        // getCheckedIds gives null when the adapter has no rows, and an empty list when rows exist
        // but none is ticked, so the caller may receive either.
        intent.putExtra("type", (Serializable) filterAdapter.getCheckedIds());
        setResult(RESULT_OK, intent);
        finish();
    }

    // Each array entry has the form "id,content".
    private List<MutipleFilter> loadFilterTypes(int resId) {
        List<MutipleFilter> filters = new ArrayList<>();
        String[] list = getResources().getStringArray(resId);
        for (String item : list) {
            // For example, "7,Client visit" gives id 7 and content "Client visit". An entry with
            // no comma sets only the id, and any text after a second comma is dropped.
            String[] tmp = item.split(",");
            MutipleFilter filter = new MutipleFilter();
            if (tmp.length > 0) {
                filter.id = StringUtils.toLong(tmp[0]);
            }
            if (tmp.length > 1) {
                filter.content = tmp[1];
            }
            filters.add(filter);
        }
        return filters;
    }


    /**
     * Shows MutipleFilter rows from the base class's data list and treats each row's isCheck as
     * its selection. The activity listens for count changes through SelectCall.
     */
    public static class FilterTypeAdapter extends BaseRecyclerAdapter<MutipleFilter, RecyclerView.ViewHolder> {
        private SelectCall selectCall;

        public interface SelectCall {
            void onSelect(int count);
        }

        public FilterTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.od_filter_type_select_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            MutipleFilter filter = (MutipleFilter) getItem(position);
            if (filter != null) {
                viewHolder.checkImage.setSelected(filter.isCheck);
                viewHolder.contentText.setText(filter.content);
            }
            // The click listener captures the position from this bind. Because toggleItem redraws
            // every row, each listener is replaced on the next bind and its position stays
            // current.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItem(position);
                    if (selectCall != null) {
                        selectCall.onSelect(getCheckedCount());
                    }
                }
            });
        }

        /**
         * Collects the ids of ticked rows in list order. It returns null rather than an empty list
         * when there are no rows at all.
         */
        public List<Long> getCheckedIds() {
            if (data == null || data.isEmpty()) {
                return null;
            }
            List<Long> ids = new ArrayList<>();
            for (MutipleFilter filter : data) {
                if (filter.isCheck) {
                    ids.add(filter.id);
                }
            }
            return ids;
        }

        /**
         * Counts ticked rows by a full scan on every call. A null data list counts as 0.
         */
        public int getCheckedCount() {
            int count = 0;
            if (data != null) {
                for (MutipleFilter filter : data) {
                    if (filter.isCheck) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * A position outside 0..size-1 changes nothing. notifyDataSetChanged still runs, so every
         * visible row is rebound either way.
         */
        public void toggleItem(int pos) {
            if (data != null && pos >= 0 && data.size() > pos) {
                data.get(pos).isCheck = !data.get(pos).isCheck;
            }
            notifyDataSetChanged();
        }

        public void setSelectCall(SelectCall selectCall) {
            this.selectCall = selectCall;
        }

        /**
         * Looks up the row container, check icon and text in od_filter_type_select_item. The
         * container's click toggles the row, and the icon's selected state shows isCheck.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public ImageView checkImage;
            public TextView contentText;

            public ViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.mLinear);
                checkImage = (ImageView) itemView.findViewById(R.id.mCheckImg);
                contentText = (TextView) itemView.findViewById(R.id.mContentText);
            }
        }
    }
}
