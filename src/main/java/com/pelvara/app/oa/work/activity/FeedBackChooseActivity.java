/*
 * Shows the strings passed in the "list" extra as a single-choice list with the "selectitem" index
 * checked. It returns the tapped row's index in "chooseResult" with result code 7001. The adapter
 * and view holder read and write the activity's items and selectedIndex directly. A tap updates
 * the selection, redraws the list and finishes at once, with no separate confirm step.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

/**
 * feedback choose module
 *
 */

public class FeedBackChooseActivity extends BaseActivity {

    @BindView(R.id.recyclerView_feedback_choose)
    RecyclerView recyclerView;
    private String[] items;
    private int selectedIndex;
    private FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_choose);
        ButterKnife.bind(this);

        items = getIntent().getStringArrayExtra("list");
        // A missing list gives an empty screen instead of failing in getItemCount.
        if (items == null) items = new String[0];
        selectedIndex = getIntent().getIntExtra("selectitem", 0);
        // A caller value of -1 means nothing has been chosen, and in that case the first row is
        // shown as checked.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        initToolbar();
        setTitle("选择模块");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter();
        adapter.setSelected(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    private class FeedbackAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated into the list, so the row spans it.
            return new ViewHolder(LayoutInflater.from(FeedBackChooseActivity.this.getApplicationContext()).inflate(R.layout.item_feedback_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * Writes the activity's selectedIndex, the same field each row compares its position with,
         * then redraws every row.
         */
        public void setSelected(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.dividerLine)
        View line;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        /**
         * Holders are recycled, so the click listener, the check state and the divider are all set
         * again for each position.
         */
        public void bind(final int position) {
            textView.setText(items[position]);
            checkBox.setChecked(position == selectedIndex);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    finishWithResult();
                }
            });

            // Only the last row hides its divider. The else branch shows it again when a recycled
            // holder moves to another position.
            if (position == adapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * FeedBackActivity checks for result code 7001 to detect a real choice. Leaving with back sets
     * no result here, so the caller gets the default canceled code.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("chooseResult", selectedIndex);
        setResult(7001, intent);
        finish();
    }


}
