/*
 * Settings screen for the CRM module with three actions: opening platform settings, choosing how
 * business cards are recognized, and re-fetching all CRM data after a confirmation dialog.
 * initViews builds the three recognition choices and shows the saved one. Choosing a new one opens
 * CrmDictsActivity, whose result comes back through EventBus as OnSelectDictEvent and is saved via
 * RecognizeCardController. The data refresh shows a loading indicator that stays until an
 * OnSyncAllDataEvent with flag 2 arrives. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so both onEvent handlers fire only in between.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.RecognizeCardController;
import com.pelvara.app.oa.crm.db.CrmDataFetcher;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CrmSetupActivity extends RootActivity implements View.OnClickListener {

    @BindView(R.id.setup_select)
    TextView setupSelect;
    @BindView(R.id.btn_crm_platform)
    View mViewPlatformSetting;
    @BindView(R.id.clear_data_btn)
    View mViewClearData;
    @BindView(R.id.crm_setup_btn)
    View mViewTakeCardSetting;  // 拍名片设置

    /**
     * Three recognition choices in display order. Their ids (1, 2, 0) are the values stored by
     * RecognizeCardController and matched in showSelected and the picker.
     */
    private ArrayList<DictItem> dictItems = new ArrayList<>();
    /**
     * Built lazily on the first clear-data click and reused afterwards, so its two callbacks
     * always refer to this one dialog.
     */
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_setup);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle("设置");
        mViewPlatformSetting.setOnClickListener(this);
        mViewTakeCardSetting.setOnClickListener(this);
        mViewClearData.setOnClickListener(this);
        /** 本地识别 */
        DictItem dictItem = new DictItem("本地识别", 1);
        RecognizeCardController controller = new RecognizeCardController(this);
        // The local option's description reflects whether the helper app is installed when the
        // screen is created; it is not refreshed later.
        boolean installed = controller.isAppInstalled();

        dictItem.setDescription("需要安装第三方APP（" + (installed ? "已安装" : "尚未安装") + "）");
        dictItems.add(dictItem);

        /** 网络识别 */
        dictItem = new DictItem("网络识别", 2);
        dictItem.setDescription("无需安装第三方APP，建议wifi环境下使用");
        dictItems.add(dictItem);

        /** 总是询问 */
        dictItem = new DictItem("总是询问", 0);
        dictItem.setDescription("每次使用时询问识别方式");
        dictItems.add(dictItem);

        showSelected(RecognizeCardController.getRecognizeType());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_crm_platform:
                CrmPageUtils.openPlatformSetting(CrmSetupActivity.this);
                break;
            case R.id.crm_setup_btn:
                // resultList holds a copy of the item whose id equals the stored type. With ids 1,
                // 2 and 0 distinct it has at most one entry, and none if the stored type matches
                // no item.
                ArrayList<DictItem> resultList = new ArrayList<>();
                int selectedType = RecognizeCardController.getRecognizeType();
                for (DictItem d : dictItems) {
                    if (d.getId() == selectedType) {
                        resultList.add(new DictItem(d.getName(), d.getId()));
                    }
                }
                // Request code 4107 is the value onEvent(OnSelectDictEvent) checks, so a change
                // here must be mirrored there.
                startActivity(CrmDictsActivity.getIntent(this, resultList,
                        dictItems, true, "选择拍名片方式", true, 4107));
                break;
            case R.id.clear_data_btn:
                if(dialog==null){
                    dialog = new MaterialDialog.Builder(this)
                            .content("获取客户管理完整数据")
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    // Loading stays on screen until onEvent(OnSyncAllDataEvent)
                                    // sees flag 2; nothing else in this class dismisses it.
                                    showLoading();
                                    SyncVersionManager.getInstance().initDefaults();
                                    CrmDataFetcher.getInstance().refresh();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .build();
                }
                // The guard keeps repeated taps from calling show on a dialog that is already
                // visible.
                if(!dialog.isShowing()){
                    dialog.show();
                }
                break;
        }
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmSetupActivity.class);
    }

    /**
     * Sets the label to the name of the item whose id matches. If none matches, for example an
     * unknown stored type, the label keeps its previous text.
     */
    private void showSelected(int selectedType) {
        for (DictItem dictItem : dictItems) {
            if (dictItem.getId() == selectedType) {
                setupSelect.setText(dictItem.getName());
            }
        }
    }

    /**
     * CrmDictsActivity 回调
     */
    public void onEvent(OnSelectDictEvent event) {
        // Events carrying any other request code are ignored. Only the first selected item's id is
        // used, then saved and shown.
        if (event.requestCode == 4107) {
            int type = event.selectedItems.get(0).getId();
            RecognizeCardController.saveRecognizeType(type);
            showSelected(type);
        }
    }

    /**
     * EventBus delivers to onEvent methods by parameter type, so this handler and the one above
     * each receive only their own event class.
     */
    public void onEvent(OnSyncAllDataEvent event) {
        if (event.flag == 2) {  // 同步完成
            dismissLoading();
            Toast.makeText(this, "手动同步数据成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
