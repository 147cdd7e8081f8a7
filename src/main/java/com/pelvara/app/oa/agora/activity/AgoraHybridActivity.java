/*
 * Hosts a single ChannelHybridFragment in R.id.container under the conference toolbar title;
 * AgoraMainActivity opens it from its history menu item, and runActivity passes no extras.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.fragment.ChannelHybridFragment;
import com.pelvara.design.app.BaseActivity;

public class AgoraHybridActivity extends BaseActivity {

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraHybridActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_hybrid_activity);

        initToolbar();
        setTitle("电话会议");
        ButterKnife.bind(this);
        ChannelHybridFragment fragment = new ChannelHybridFragment();
        // replace rather than add, so the container holds only this fragment once the transaction
        // commits.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
