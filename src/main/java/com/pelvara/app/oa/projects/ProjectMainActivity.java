/*
 * Hosts two tabs, a project list and a contract screen, each launched as its own activity inside
 * the tab host, and switches between them on event bus messages. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy, so the onEvent handlers receive
 * events only while it is alive. currentTab holds the last chosen index and is applied to the host
 * after setup and after each handled event.
 */
package com.pelvara.app.oa.projects;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractMainActivity;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.event.onProjectOrContractEvent;

import de.greenrobot.event.EventBus;

public class ProjectMainActivity extends TabActivity {
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_main_tabs);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setupTabs();
    }

    private void setupTabs() {
        // Tab order matters: index 0 is the project tab and index 1 the contract tab, and both
        // event handlers rely on these indices.
        getTabHost().addTab(createTab("project", R.string.project_title,
                R.drawable.ic_tab_me, new Intent(this, ProjectsActivity.class)));
        getTabHost().addTab(
                createTab("contract", R.string.contract_title, R.drawable.ic_tab_chat, new Intent(this,
                        ContractMainActivity.class)));
        getTabHost().setCurrentTab(currentTab);
    }

    private TabHost.TabSpec createTab(final String tag, int title, final int tabIconResId,
                              final Intent intent) {
        final TabHost.TabSpec spec = getTabHost().newTabSpec(tag);
        final String tabHeader = getString(title);
        // The resource id is resolved to a drawable so the indicator can show both the title
        // string and the icon.
        final Drawable tabIconResourceId = this.getResources().getDrawable(tabIconResId);
        spec.setIndicator(tabHeader, tabIconResourceId)
                .setContent(intent);
        return spec;
    }

    public void onEvent(onProjectOrContractEvent event) {
        if (event == null) return;
        // Type 0 selects the project tab and type 1 the contract tab; any other type keeps the
        // previous index but still posts the dismiss event and reselects the tab.
        if (event.getType() == 0) {
            currentTab = 0;
        } else if (event.getType() == 1) {
            currentTab = 1;
        }
        EventBus.getDefault().post(OnContractEvent.ofDismiss());
        getTabHost().setCurrentTab(currentTab);
    }

    public void onEvent(String event) {
        // Only this exact string moves to the contract tab; every other string event is ignored.
        if ("contract_select_refresh".equals(event)) {
            currentTab = 1;
            getTabHost().setCurrentTab(currentTab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
