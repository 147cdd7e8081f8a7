/*
 * The reimbursement's options and its project and task links travel in as extras; the links are
 * gathered into one RelateModel before the screen starts. onCreate either goes straight to the
 * only expense kind or shows a list of kinds. showCategory hides the list, builds the form from a
 * copy of the kind's item template and sets category. category both enables the "确定" item and lets
 * back return to the list. On confirm, the form's submit hands back its filled elements; these
 * become the children of a copy of the chosen kind, which is posted on the default EventBus.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds one item to a reimbursement: first the kind of expense (the reimbursement form's child forms;
 * with only one it is taken at once), then its fields. "确定" checks them and hands the item back
 * (MultiAddEvent with the child form and the filled item). The reimbursement's project and task
 * are shown as the item's links.
 */
public class ReimburseChildCreateActivity extends BaseActivity {

    /**
     * The reimbursement form's model; its children are the expense kinds.
     */
    private ApprovalOptionsModel options;
    /**
     * The chosen kind, null while the kind list is shown; the menu and back handling depend on it.
     */
    private ApprovalOptionsModel category;
    private RelateModel relate;
    private BaseForm form;
    /**
     * Stays null when there is only one kind, so back leaves the screen instead of returning to a
     * list.
     */
    private ListView categoryList;

    public static void navReimburseChildCreateActivity(Activity activity, ApprovalOptionsModel options,
                                                       ProjectAssociateType project, TaskAssociateType task) {
        Intent intent = new Intent(activity, ReimburseChildCreateActivity.class);
        intent.putExtra("options", options);
        RelateModel relate = new RelateModel();
        addRelate(relate, project);
        addRelate(relate, task);
        intent.putExtra("relate", relate);
        activity.startActivity(intent);
    }

    /**
     * A link with no data is left out, so the item gets no empty project or task entry.
     */
    private static void addRelate(RelateModel relate, AssociateType associate) {
        if (associate != null && associate.getData() != null && !associate.getData().isEmpty()) {
            relate.setData(associate.type, associate.getData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_approval_layout);
        initToolbar();
        setTitle("添加报销项");
        options = (ApprovalOptionsModel) getIntent().getSerializableExtra("options");
        relate = (RelateModel) getIntent().getSerializableExtra("relate");
        // A missing options model or a missing children list counts as no kinds.
        final List<ApprovalOptionsModel> categories = options == null || options.getChildren() == null
                ? new ArrayList<ApprovalOptionsModel>() : options.getChildren();
        if (categories.isEmpty()) {
            showToast("暂无报销项");
            finish();
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        form = new BaseForm(this);
        // The form is added hidden first, so showCategory only has to switch visibility, whether
        // it runs now or after a tap.
        form.setVisibility(View.GONE);
        container.addView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (categories.size() == 1) {
            showCategory(categories.get(0));
            return;
        }
        List<String> names = new ArrayList<>();
        for (ApprovalOptionsModel item : categories) {
            // A null kind is listed with an empty name, and a tap on it is ignored below.
            names.add(item == null ? "" : item.getName());
        }
        categoryList = new ListView(this);
        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (categories.get(position) != null) {
                    showCategory(categories.get(position));
                }
            }
        });
        container.addView(categoryList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showCategory(ApprovalOptionsModel selected) {
        category = selected;
        setTitle(selected.getName());
        if (categoryList != null) {
            categoryList.setVisibility(View.GONE);
        }
        form.setVisibility(View.VISIBLE);
        // the kind's fields are those of its item template (its first child); the form is for input
        ApprovalOptionsModel template = selected.getChildren() == null || selected.getChildren().isEmpty()
                ? selected : selected.getChildren().get(0);
        // The template is copied, so filling the form leaves the kind's own model untouched.
        // Picking the same kind again after going back starts from the template again.
        form.onCreate(ApprovalOptionsModel.copy(template), true);
        if (relate != null) {
            form.setAssociateData(relate);
        }
        // Rebuilds the menu so "确定" appears now that a kind is chosen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (category != null) {
            menu.add(Menu.NONE, 1, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1 && category != null) {
            form.submit(new IFormSubmitListener<FormDataModel>() {
                @Override
                public void onSubmit(Map<String, ApprovalOptionsModel> list, FormDataModel data) {
                    // The posted item is a copy of the kind whose children are the submitted
                    // elements; the event also carries the kind itself as given.
                    ApprovalOptionsModel filled = ApprovalOptionsModel.copy(category);
                    filled.setChildren(new ArrayList<>(list.values()));
                    EventBus.getDefault().post(new MultiAddEvent(category, filled));
                    finish();
                }
            }, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from a kind's form returns to the kind list only when such a list exists; with a
        // single kind, back leaves the screen.
        if (category != null && categoryList != null) {
            category = null;
            form.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            setTitle("添加报销项");
            invalidateOptionsMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // form stays null when onCreate finished early because there were no kinds.
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
