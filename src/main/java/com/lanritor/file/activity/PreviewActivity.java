/*
 * Shows a swipeable full-screen preview of the image items passed in the launching intent, and
 * returns the possibly shortened list to the caller. initViews reads the mode, the start position,
 * an optional key and a parcelable "items" list, hands the list to PreviewAdapter, and wires up
 * the pager, the OK button and, in delete mode only, a delete button. A deletion goes through a
 * confirmation dialog that edits the adapter's list in place, so the result carries the same list
 * object the pager shows. Every exit path (OK, the back key, or deleting the last item) runs
 * through finishWithResult, which posts a PreviewEvent when a key was given and sets RESULT_OK
 * with a flag.
 */
package com.lanritor.file.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.adapter.PreviewAdapter;
import com.lanritor.file.event.PreviewEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    public static final int MODE_SELECT = 0; //默认是选择模式
    public static final int MODE_DEL = 1; //几宫格单张预览,只用于删除操作
    /**
     * Extra name for an optional key; when one is given and non-empty, it is echoed back inside a
     * PreviewEvent when the screen finishes.
     */
    public static final String INTENT_KEY = "_key";
    public static final int REQUEST_PREVIEW = 1003;

    /**
     * Values of the "flag" result extra: FLAG_OK for the OK button or the back key, and FLAG_BACK
     * when the last item has been deleted.
     */
    public static final int FLAG_OK = 0;
    public static final int FLAG_BACK = 1;

    private int mode = MODE_SELECT;
    private ViewPager viewPager;
    private ImageView deleteButton;
    private View okButton;
    private TextView indexText;
    private PreviewAdapter adapter;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setOffscreenPageLimit(1);
        adapter = new PreviewAdapter(this);
        indexText = (TextView) findViewById(R.id.index);

        final Intent intent = getIntent();
        mode = intent.getIntExtra("mode", MODE_SELECT);
        int position = intent.getIntExtra("position", 0);
        if (intent.hasExtra(INTENT_KEY)) {
            key = intent.getStringExtra(INTENT_KEY);
        }

        // This is null if the extra is absent; the adapter then reports zero pages and the counter
        // shows "1/0".
        ArrayList<PreviewAdapter.PreviewItem> items = intent.getParcelableArrayListExtra("items");

        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        // A start position outside the list is ignored, so the pager stays on page 0.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Only delete mode shows a position counter; select mode keeps the fixed title
                // that is set at the end of initViews.
                if (mode == MODE_DEL) {
                    indexText.setText((pos + 1) + "/"+(adapter.getItems() != null ? adapter.getItems().size() : 0 ));
                }
            }
        });

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.nav_button_left);
        deleteButton.setImageResource(R.drawable.goods_ico_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(mode == MODE_DEL ? View.VISIBLE : View.GONE);// NOTE 只有单张模式 可删除

        if (mode == MODE_DEL) {
            // The page opened is shown 1-based: page 0 of 4 items reads "1/4".
            indexText.setText((viewPager.getCurrentItem() + 1) + "/"+(items != null ? items.size() : 0 ));
        } else {
            indexText.setText(R.string.preview_title);
        }
    }

    /**
     * 几宫格单独预览,可删除
     *
     * @param pos Index
     */
    private void deleteItem(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消该张图片？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Only the confirm button changes anything; the cancel button just closes the dialog.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is removed from the adapter's own list. PreviewAdapter returns
                // POSITION_NONE, so notifyDataSetChanged rebuilds every page instead of keeping
                // the removed one.
                adapter.getItems().remove(pos);
                adapter.notifyDataSetChanged();

                // With nothing left to preview, the screen closes and reports FLAG_BACK together
                // with the now-empty list.
                if (adapter.getItems().size() == 0) {
                    finishWithResult(FLAG_BACK);
                } else {
                    // The counter is read again from the pager's current item after the removal,
                    // not from pos, because the pager may have moved when the list shrank.
                    indexText.setText((viewPager.getCurrentItem() + 1) + "/" + (adapter.getItems() != null ? adapter.getItems().size() : 0) );
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void finishWithResult(int flag) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) adapter.getItems());
        intent.putExtra("flag", flag);
        // The event is posted only when a non-empty key came in the intent, and it is posted
        // before the result is set and the activity finishes.
        if (key != null && !TextUtils.isEmpty(key)) {
            EventBus.getDefault().post(new PreviewEvent(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            finishWithResult(FLAG_OK);
        } else if (v == deleteButton) {
            // The page index is taken at the moment of the click, and the dialog removes exactly
            // this index once confirmed.
            final int pos = viewPager.getCurrentItem();

            // The bounds check skips the dialog when there is no list or the index no longer fits
            // it.
            if (adapter.getItems() != null && pos < adapter.getItems().size()) {
                deleteItem(pos);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as confirmation: it returns FLAG_OK with the current list rather than
        // cancelling, and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(FLAG_OK);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
