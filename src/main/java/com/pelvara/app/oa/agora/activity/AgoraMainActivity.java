/*
 * Opens the conference screen with audio and video meeting tabs backed by a ViewPager, a menu
 * entry leading to AgoraHybridActivity and a floating button that shows a CreateDialog. The "type"
 * extra picks which tab is shown first.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.adapter.AgoraMainPagerAdapter;
import com.pelvara.app.oa.agora.fragment.ChannelAudioFragment;
import com.pelvara.app.oa.agora.fragment.ChannelVideoFragment;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.CreateDialog;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AgoraMainActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    private CreateDialog createDialog;

    public static void runActivity(Context context) {
        // Without a type the audio tab opens first.
        runActivity(context, 0);
    }

    public static void runActivity(Context context, int type) {
        Intent intent = new Intent(context, AgoraMainActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_conference_main);
        ButterKnife.bind(this);
        setTitle("电话会议");
        initToolbar();
        setupViewPager();
        // Posting runs setTabIndent after onCreate returns rather than during it.
        tab.post(new Runnable() {
            @Override
            public void run() {
                AgoraUtils.setTabIndent(tab, true, 0, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            AgoraHybridActivity.runActivity(this);
        }
        // Every item returns true, whether or not it is the history entry.
        return true;
    }

    private void setupViewPager() {
        List<Fragment> list = new ArrayList<>();
        list.add(new ChannelAudioFragment());
        list.add(new ChannelVideoFragment());
        // Titles are matched to fragments by position, so both lists must keep the same order and
        // length.
        List<String> title = new ArrayList<>();
        title.add("音频会议");
        title.add("视频会议");
        AgoraMainPagerAdapter adapter = new AgoraMainPagerAdapter(getSupportFragmentManager(), list, title);
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);

        // Type 0 selects the audio page at index 0; any other value, such as 1, selects the video
        // page at index 1.
        if (getIntent().getIntExtra("type", 0) == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @OnClick(R.id.fab_button)
    public void create(View view) {
        // The dialog is created once and reused, and show is skipped while it is already visible,
        // so repeated taps do not stack dialogs.
        if (createDialog == null) {
            createDialog = new CreateDialog(this);
        }
        if (!createDialog.isShowing()) {
            createDialog.show();
        }
    }
}
