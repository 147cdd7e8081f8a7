/*
 * Base for contract creation screens. It provides a create action in the menu that validates input
 * and then uploads, an exit sheet offering to save a draft or discard, and a date-time picker.
 * Subclasses plug in through validateInput, canSaveDraft, getCreateTitle and onTimePicked. Both
 * the menu action and the draft option end in creatFKHT, which records the source type and starts
 * the inherited upload helper.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

public class ContractBaseCreateActivity extends BaseCreateActivity {
    /**
     * Read when the options menu is built and when an item is selected. When false, the menu is
     * not inflated and the create action is not handled, so set it with setInitMenu before the
     * menu is created.
     */
    protected boolean createMenuEnabled = false;

    public void setInitMenu(boolean enabled) {
        createMenuEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setItemData(GeneralItemView view, String title, String hint, int newType, boolean necessary) {
        view.setTitle(title);
        view.setContentHide(hint);
        view.showNecessaryMark(necessary);
        view.setItemViewType(newType);
    }

    /**
     * The picker itself does not use type. It is passed back unchanged to onTimePicked, so one
     * callback can serve several fields.
     */
    protected void showTimePicker(int type, long timestamp) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View button, int year, int month, int day, int hour, int minute,
                                int second, int flag) {
                // The picked fields are converted to epoch millis and passed on together with the
                // caller's type.
                long startTime = TimePickerDialog.toMillis(year, month, day,
                        hour, minute, second);
                onTimePicked(type, startTime);
            }
        });
        // A timestamp of 0 means no value yet, so the picker opens on the current time.
        if (timestamp != 0) {
            builder.setCurrentDate(timestamp);
        } else {
            builder.setCurrentDate(System.currentTimeMillis());
        }

        TimePickerDialog dialog = builder.build();
        dialog.show();
    }

    protected void onTimePicked(int type, long timestamp) {

    }

    /**
     * Builds three entries: save draft, leave without saving, and cancel. Each entry dismisses the
     * sheet before doing anything else.
     */
    protected void showExitSheet() {
        ArrayList<ActionSheetItem> dataList = new ArrayList<>();
        dataList.add(new ActionSheetItem("保存草稿", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                // The draft upload runs only if canSaveDraft allows it; otherwise the sheet just
                // closes and the screen stays open.
                if (canSaveDraft()) {
                    creatFKHT(1);//保存草稿
                }
            }
        }));
        dataList.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                deleteCreate();
            }
        }));
        dataList.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, dataList, true);
        dialog.show();
    }

    /**
     * 不进行存储退出
     */
    public void deleteCreate() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (createMenuEnabled) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
            // The title comes from getCreateTitle, "下一步" by default. The icon is cleared so the
            // text is shown.
            menu.findItem(R.id.action_create).setTitle(getCreateTitle());
            menu.findItem(R.id.action_create).setIcon(null);
            menu.findItem(R.id.action_create).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (createMenuEnabled && item.getItemId() == R.id.action_create) {
            // Clicks that StringUtils.isNotFastClick rejects are consumed here with no action.
            if (!StringUtils.isNotFastClick()) {
                return true;
            }
            // Only input that passes validateInput is uploaded, with source type 0. In either case
            // the item is then passed on to super.
            if (validateInput()) {
                creatFKHT(0);//正常创建
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void creatFKHT(int type) {
        // Stores the type before starting the upload, so it is already set when the upload begins.
        this.sourceType = type;
        createHelper.startUpload();
    }

    /**
     * By default everything is accepted; override this to block the create action.
     */
    protected boolean validateInput() {
        return true;
    }

    protected String getCreateTitle() {
        return "下一步";
    }

    protected boolean canSaveDraft() {
        return true;
    }
}
