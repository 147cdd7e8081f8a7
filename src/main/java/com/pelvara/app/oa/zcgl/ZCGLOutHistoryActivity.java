/*
 * Outbound-history screen: onCreate inflates the history layout and binds its refresh container,
 * list and empty view to the three fields, attaching no adapter or listeners to them.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * 出库记录
 */
public class ZCGLOutHistoryActivity extends BaseActivity {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Launches the screen from any Context; onCreate reads no extras, so the single extra carries
     * no data it uses.
     */
    public static void toZCGLOutHistory(Context context) {
        Intent intent = new Intent(context, ZCGLOutHistoryActivity.class);
        intent.putExtra("", "");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_history);
        ButterKnife.bind(this);


    }
}
