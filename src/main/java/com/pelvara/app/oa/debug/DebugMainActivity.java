/*
 * Hosts a debug screen with a bottom navigation bar. Choosing a tab sets the title text, and the
 * share and contact tabs also open a horizontal pager dialog of new-feature pages. onCreate must
 * bind titleView before the listener can fire, since the listener writes to it. showFeatureGuide
 * builds the pages from three parallel arrays and hands them to a NewFeatureAdapter inside a
 * HorizontalPagerDialog.
 */
package com.pelvara.app.oa.debug;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.HorizontalPagerDialog;
import com.pelvara.design.widget.guide.NewFeatureAdapter;
import com.pelvara.design.widget.guide.NewFeatureInfo;

import java.util.ArrayList;
import java.util.List;

public class DebugMainActivity extends BaseActivity {

    /**
     * Bound in onCreate and written by the navigation listener on each tab change.
     */
    private TextView        titleView;
    /**
     * Returns true for the four known items so the bar marks them selected; any other id returns
     * false and the selection is refused.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    titleView.setText(R.string.tab_me);
                    return true;
                case R.id.navigation_chat:
                    titleView.setText(R.string.tab_chat);
                    return true;
                case R.id.navigation_share:
                    titleView.setText(R.string.tab_share);
                    // Share shows only the first guide page; contact shows all five.
                    showFeatureGuide(1);
                    return true;
                case R.id.navigation_contact:
                    titleView.setText(R.string.tab_contact);
                    showFeatureGuide(5);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_main);
        titleView = (TextView) findViewById(R.id.title);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    /**
     * num is how many pages to show, taken in order from the front of the arrays. It must be 0 to
     * 5, because each array has five entries and a larger value indexes past the end; with num 1
     * only the first title, description and image are used.
     */
    private void showFeatureGuide(int num) {
        String[] titles = {"外勤", "公告","审批", "客户管理", "邮箱"};
        String[] msgs = {getString(R.string.outdoor_desc), getString(R.string.announcement_desc), getString(R.string.approval), getString(R.string.crm_desc), getString(R.string.email_desc)};
        // Entry i pairs with titles[i] and msgs[i]; each is parsed into a Uri below.
        String[] uris = {"res:///2130839864", "res:///2130839867", "res:///2130839866", "res:///2130839862","res:///2130839861"};
        List<NewFeatureInfo> lists = new ArrayList<>();
        for (int i = 0;i<num;i++){
            NewFeatureInfo info = new NewFeatureInfo();
            info.title = titles[i];
            info.description = msgs[i];
            info.imageUri = Uri.parse(uris[i]);
            lists.add(info);
        }
        NewFeatureAdapter adapter = new NewFeatureAdapter(this, lists);
        HorizontalPagerDialog dialog = new HorizontalPagerDialog(this);
        dialog.setAdapter(adapter);
        dialog.show();
    }
}
