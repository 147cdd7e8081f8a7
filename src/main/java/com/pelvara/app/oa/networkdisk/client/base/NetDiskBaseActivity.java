/*
 * Base activity locked to portrait that builds its own root: a vertical LinearLayout with the
 * app_toolbar layout on top and a FrameLayout below for content. Its setContentView overrides put
 * subclass views into that frame and then run initToolbar. An int bitmask, menuFlags, decides in
 * onPrepareOptionsMenu which menu items to turn visible. initTitle and initMenu change the mask
 * and call invalidateOptionsMenu so the menu is prepared again. Menu clicks go to a registered
 * OnMenuItemSelectedListener when one is set.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.design.app.BaseActivity;

/**
 * 固定竖屏，内容置于工具栏下方
 */
public class NetDiskBaseActivity extends BaseActivity implements OnMenuItemSelectedListener {

    /**
     * Holds whatever subclasses pass to setContentView, so their layouts always sit below the
     * toolbar.
     */
    private FrameLayout contentContainer;

    private OnMenuItemSelectedListener menuItemSelectedListener;
    public SearchView mSearchView;
    // bit flags deciding which menu items are shown
    private int menuFlags = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        View view = LayoutInflater.from(this).inflate(R.layout.app_toolbar, null);

        contentContainer = new FrameLayout(this);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ll.addView(view);
        ll.addView(contentContainer);
        // The super version is needed because this class's own setContentView would try to put ll
        // into contentContainer, which is a child of ll.
        super.setContentView(ll);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.netdisk_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // Assumes action_search in netdisk_menu has a SearchView action view; the cast fails
        // otherwise.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        mSearchView.setIconifiedByDefault(false);
        ((SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.color_333333));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once a listener is set, its return value is final for every item and the base handling
        // is skipped.
        if (menuItemSelectedListener != null) {
            return menuItemSelectedListener.onMenuItemSelected(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each bit only turns its item visible; a clear bit leaves the item as the menu resource
        // declares. For example, flags 0x2 | 0x8 = 0xA show rank and netdisk_search. The default
        // value 1 matches none of the tested bits.
        if ((menuFlags & 0x2) == 0x2) {
            menu.findItem(R.id.rank).setVisible(true);
        }
        if ((menuFlags & 0x4) == 0x4) {
            menu.findItem(R.id.create_folder).setVisible(true);
        }
        if ((menuFlags & 0x8) == 0x8) {
            menu.findItem(R.id.netdisk_search).setVisible(true);
        }
        if ((menuFlags & 0x10) == 0x10) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        if ((menuFlags & 0x20) == 0x20) {
            menu.findItem(R.id.cancel).setVisible(true);
        }
        if ((menuFlags & 0x40) == 0x40) {
            menu.findItem(R.id.action_search).setVisible(true);
        }
        if ((menuFlags & 0x80) == 0x80) {
            menu.findItem(R.id.netdisk_transmission_list).setVisible(true);
        }
        if ((menuFlags & 0x200) == 0x200) {
            menu.findItem(R.id.netdisk_change_folder).setVisible(true);
        }
        if ((menuFlags & 0x400) == 0x400) {
            menu.findItem(R.id.create_root_folder).setVisible(true);
        }
        if ((menuFlags & 0x100) == 0x100) {
            menu.findItem(R.id.edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated without a parent, then routed through the View overload so it lands in the
        // content frame.
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        // Replaces any earlier content, then runs initToolbar again so the toolbar is set up after
        // each content swap.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        initToolbar();
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        initToolbar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The toolbar's navigation icon acts as the back button for every subclass.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clears the text title and shows customView in the custom_layout frame. Needs a toolbar, so
     * initToolbar must already have run, e.g. through setContentView.
     */
    public void initTitle(View customView) {
        setTitle("");

        if (toolbar == null) {
            throw new IllegalStateException("you have to call initToolbar() first, or you layout file does not contain a Toolbar");
        }
        // The title frame sits beside the toolbar in app_toolbar, so it is looked up from their common parent.
        FrameLayout container = (FrameLayout) ((View) toolbar.getParent()).findViewById(R.id.custom_layout);
        // Removes any earlier custom title so repeated calls do not stack views.
        container.removeAllViews();
        container.addView(customView);
    }


    public void initTitle(View customView, int flags) {
        setTitle("");

        if (toolbar == null) {
            throw new IllegalStateException("you have to call initToolbar() first, or your layout does not contain a Toolbar");
        }
        // The title frame sits beside the toolbar in app_toolbar, so it is looked up from their common parent.
        FrameLayout container = (FrameLayout) ((View) toolbar.getParent()).findViewById(R.id.custom_layout);
        container.removeAllViews();
        container.addView(customView);
        // Setting the flags and invalidating makes onPrepareOptionsMenu run again with the new
        // mask.
        menuFlags = flags;
        invalidateOptionsMenu();

    }

    public void initTitle(String title, int flags) {
        setTitle(title);
        menuFlags = flags;
        invalidateOptionsMenu();
    }

    /**
     * Replaces the whole mask instead of adding bits, so pass every item that should be visible.
     */
    public void initMenu(int flags) {
        menuFlags = flags;
        invalidateOptionsMenu();
    }

    /**
     * 设置MenuItem选中的回调监听器
     */
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener menuItemSelectedListener) {
        this.menuItemSelectedListener = menuItemSelectedListener;
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        // Reports the item as not handled; it only takes effect if a subclass registers this
        // activity through setOnMenuItemSelectedListener.
        return  false;
    }
}
