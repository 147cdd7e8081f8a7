package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One item of a reimbursement's child form, shown read-only. Where the item may be changed,
 * "编辑" turns the form editable and "保存" hands the changed item back (MultiEditEvent with the
 * child form's id); "删除" removes it (MultiDelEvent). Opened with editing true it starts editable.
 */
public class ChildFormPreviewActivity extends BaseActivity {

    private static final int MENU_EDIT = 1;
    private static final int MENU_SAVE = 2;
    private static final int MENU_DELETE = 3;

    private ApprovalOptionsModel model;
    private String formId;
    private boolean changeable;
    private boolean editing;
    private BaseForm form;

    /**
     * @param model      the item (its children are the fields)
     * @param formName   the child form's name, the title
     * @param formId     the child form's id, the key of the events
     * @param changeable the item may be edited and removed
     * @param editing    open it editable at once
     */
    public static void navChildFormPreviewActivity(Context context, ApprovalOptionsModel model, String formName,
                                                   String formId, boolean changeable, boolean editing) {
        Intent intent = new Intent(context, ChildFormPreviewActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("formName", formName);
        intent.putExtra("formId", formId);
        intent.putExtra("changeable", changeable);
        intent.putExtra("editing", editing);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_approval_layout);
        initToolbar();
        model = (ApprovalOptionsModel) getIntent().getSerializableExtra("model");
        formId = getIntent().getStringExtra("formId");
        changeable = getIntent().getBooleanExtra("changeable", false);
        editing = changeable && getIntent().getBooleanExtra("editing", false);
        String formName = getIntent().getStringExtra("formName");
        setTitle(TextUtils.isEmpty(formName) ? (model == null ? "" : model.getName()) : formName);
        if (model == null) {
            showToast("数据不存在");
            finish();
            return;
        }
        form = new BaseForm(this);
        ((ViewGroup) findViewById(R.id.container)).addView(form,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showForm();
    }

    private void showForm() {
        form.onCreate(model, editing);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (changeable) {
            if (editing) {
                menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EDIT:
                editing = true;
                showForm();
                return true;
            case MENU_SAVE:
                save();
                return true;
            case MENU_DELETE:
                EventBus.getDefault().post(new MultiDelEvent(formId, model));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** The checked fields become the item's children; the item keeps its id. */
    private void save() {
        form.submit(new IFormSubmitListener<FormDataModel>() {
            @Override
            public void onSubmit(Map<String, ApprovalOptionsModel> list, FormDataModel data) {
                List<ApprovalOptionsModel> children = new ArrayList<>(list.values());
                model.setChildren(children);
                EventBus.getDefault().post(new MultiEditEvent(formId, model));
                finish();
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
