/*
 * Shows a swipeable preview of the items passed in the launching intent and lets the user toggle
 * which ones stay selected before sending them back. initData reads the "mode", "position" and
 * "items" extras, marks every item selected and wires a page listener. The page listener and the
 * toolbar toggle share currentPosition, selectedMap, selectedCount and menuState. Each change to
 * menuState is followed by invalidateOptionsMenu, so onPrepareOptionsMenu redraws the toggle icon
 * from it. The send button calls submitResult, which returns the still-selected items in their
 * original order and finishes.
 */
package com.lanritor.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.adapter.PreviewAdapter;

import java.util.ArrayList;

/**
 * 图片预览／选择
 */
public class ImPhotoScanActivity extends BaseActivity {

    public static final String INTENT_KEY = "_intent_key";
    public static final int MODE_SELECT = 0;
    public static final int MODE_DEL = 1;
    public static final int FLAG_OK = 0;

    private ViewPager viewPager;
    private TextView picNumView;

    /**
     * Selection per item index; an index that was never put reads as false, which the toggle and
     * submitResult rely on.
     */
    private SparseBooleanArray selectedMap = new SparseBooleanArray();
    private ArrayList<PreviewAdapter.PreviewItem> items;
    private PreviewAdapter adapter;
    private int currentPosition;
    /**
     * Kept equal to the number of true entries in selectedMap and shown in picNumView; it starts
     * at items.size() because every item starts selected.
     */
    private int selectedCount;

    //0  表示隐藏菜单
    //1  表示选中
    //2  表示未选中
    private int menuState = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_photoscan_layout);
        initToolbar();
        initViews();
        initData();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Only menuState chooses the toggle's look: 1 shows the pressed (selected) icon, 2 the
        // normal one, and 0 hides the item.
        if (menuState == 1) {
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_pressed);
        } else if (menuState == 2) {
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_normal);
        } else if (menuState == 0) {
            menu.findItem(R.id.next_step).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the current page's selection and keeps the count in step; e.g. with 3 items all
        // selected, toggling page 1 stores false there, drops the count to 2 and sets menuState to
        // 2, so the redrawn icon shows unselected.
        if (item.getItemId() == R.id.next_step) {
            if (selectedMap.get(currentPosition)) {
                selectedMap.put(currentPosition, false);
                selectedCount--;
                picNumView.setText(selectedCount + "");
                menuState = 2;
            } else {
                selectedMap.put(currentPosition, true);
                selectedCount++;
                picNumView.setText(selectedCount + "");
                menuState = 1;
            }

            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * 设置视图
     */
    private void initViews() {
        picNumView = (TextView) findViewById(R.id.pic_num);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        findViewById(R.id.btn_send).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitResult(FLAG_OK);
            }
        });
    }


    /**
     * 初始化状态
     */
    private void initData() {
        // Keeps one page on each side of the visible one in memory.
        viewPager.setOffscreenPageLimit(1);
        adapter = new PreviewAdapter(this);
        Intent intent = getIntent();
        int mode = intent.getIntExtra("mode", MODE_SELECT);
        int position = intent.getIntExtra("position", 0);

        items = intent.getParcelableArrayListExtra("items");

        // A missing "items" extra leaves the count at 0 and hands the adapter null items.
        selectedCount = (items == null ? 0 : items.size());
        picNumView.setText(items == null ? "0" : items.size() + "");
        adapter.setItems(items);
        viewPager.setAdapter(adapter);

        if (items != null) { //默认全选
            for (int i = 0; i < items.size(); i++) {
                selectedMap.put(i, true);
            }
        }

        // An out-of-range position is ignored, leaving the pager on its first page and
        // currentPosition at 0.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
            currentPosition = position;
        }

        // The listener is attached after setCurrentItem, so it does not fire for the starting
        // page; the title and menuState for that page are set below instead.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                setTitle(position + 1 + "/" + (adapter.getItems() != null ? adapter.getItems().size() : 0));

                // Any page change sets menuState to 1 or 2, so after the first swipe the toggle
                // appears in both modes.
                if (selectedMap.get(position)) {
                    menuState = 1;
                } else {
                    menuState = 2;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Delete mode starts with a page counter title and the toggle shown as selected; select
        // mode starts with a fixed title and the toggle hidden.
        if (mode == MODE_DEL) {
            setTitle(position + 1 + "/" + (items != null ? items.size() : 0));
            menuState = 1;
        } else {
            setTitle(R.string.preview_title);
            menuState = 0;
        }

        invalidateOptionsMenu();

    }



    /**
     * Collects items whose index is marked true, in index order, so a null item list yields an
     * empty result; the list goes back under "items" with the given flag and RESULT_OK.
     */
    private void submitResult(int flag) {
        ArrayList<PreviewAdapter.PreviewItem> selectList = new ArrayList<>();
        if (items != null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                if (selectedMap.get(i)) {
                    selectList.add(items.get(i));
                }
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("items", selectList);
        intent.putExtra("flag", flag);
        setResult(RESULT_OK, intent);
        finish();
    }

}
