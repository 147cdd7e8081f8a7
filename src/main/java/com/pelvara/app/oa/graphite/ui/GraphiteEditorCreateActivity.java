/*
 * Lets the user name a new online document or sheet, or rename an existing one, from a single text
 * field. Static starters put a type string, and for rename also the model, into the Intent.
 * initView reads them back, sets the title, hint and a 50-character limit, and when renaming
 * pre-fills the current name without its extension. The done menu item then rejects an empty name,
 * finishes if the name is unchanged, or sends a PUT update or a POST create. On success it
 * finishes and posts an EventGraphiteCreateOrUpdateInfo carrying the model the server returned.
 */
package com.pelvara.app.oa.graphite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.graphite.model.EventGraphiteCreateOrUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public class GraphiteEditorCreateActivity extends BaseActivity {

    /**
     * A null model means create mode; type then selects "document" or "sheet" and must be present.
     */
    private EditText nameInput;
    private GraphiteEditorModel model;
    private String type;

    public static void newDoc(Context context) {
        launch(context, "document");
    }

    public static void newXls(Context context) {
        launch(context, "sheet");
    }


    /**
     * Create mode passes only the type extra, so model stays null in initView.
     */
    private static void launch(Context context, String type) {
        Intent intent = new Intent(context, GraphiteEditorCreateActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    /**
     * Rename mode passes the model and copies its type, so the title matches the existing file.
     */
    public static void rename(Context context, GraphiteEditorModel model) {
        Intent intent = new Intent(context, GraphiteEditorCreateActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("type", model.type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_create);

        initToolbar();
        initView();
    }

    private void initView() {
        nameInput = (EditText) findViewById(R.id.item_name);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        model = (GraphiteEditorModel) intent.getSerializableExtra("model");
        // Types other than "document" and "sheet" leave the title prefix empty.
        String title = "";
        if (TextUtils.equals("document", type)) {
            title = "文档";
        } else if (TextUtils.equals("sheet", type)) {
            title = "表格";
        }
        setTitle(title + "名称");
        // Input is capped at 50 characters, and the filter gets a too-long message built with the
        // same limit.
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(50, getString(R.string.editor_file_name_too_long, 50))});
        if (model != null) {
            // The extension is stripped so the user edits only the base name.
            String name = NetDiskFileUtils.stripExtension(model.name);
            nameInput.setText(name);
            // Places the cursor at the trimmed length, clamped to the text length. For example,
            // "plan " has trimmed length 4 and length 5, so the cursor lands at 4, before the
            // trailing space.
            nameInput.setSelection(Math.min(TextUtils.getTrimmedLength(name), nameInput.length()));
            nameInput.setHint("请输入" + title + "名称");
        } else {
            // Launching with neither model nor type fails here, since no title or request body
            // could be built.
            if (type == null) {
                throw new IllegalArgumentException("model and type cannot be null at the same time");
            } else {
                nameInput.setHint("请输入" + title + "名称");
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        return true;
    }

    /**
     * Branches are checked in order: empty trimmed name, changed name in rename mode, unchanged
     * name in rename mode, then create mode.
     */
    @Override
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.done) {
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                Toast.makeText(this, "文件名不能为空", Toast.LENGTH_SHORT).show();
                Utils.shakeView(nameInput);
                result = true;
            } else if (model != null && !TextUtils.equals(model.name, nameInput.getText().toString().trim())) {
                submitUpdate();
                result = true;
            } else if (model != null) {
                finish();
                result = true;
            } else if (type != null) {
                submitCreate();
                result = true;
            }
        }

        // Any handled case consumes the click, and other items fall through to the base class.
        if (result) return true;

        return super.onOptionsItemSingleSelected(item);
    }


    private void submitCreate() {
        showDialog(300L);
        // New files start with empty collaborator and reader lists, the chosen type and shareType
        // 1.
        GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody
                .newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(Collections.EMPTY_LIST)
                .readableUsers(Collections.EMPTY_LIST)
                .type(type)
                .shareType(1)
                .build();

        PelvaraRestClient
                .postRequest("api/v2/editor/create")
                .setTag(this)
                .setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                        showToast("新建成功");
                        PelvaraAgent.trackTimedEvent("M10608");
                        // Finishes, then posts the model returned by the server so subscribers can
                        // add it.
                        finish();
                        EventBus.getDefault().post(new EventGraphiteCreateOrUpdateInfo(response.data));
                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        showToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }


    /**
     * Sends the model's existing collaborators, readers, share type and type back unchanged, so
     * only the name differs from the stored file.
     */
    private void submitUpdate() {
        showDialog(300L);
        GraphiteEditorCreateRequestBody body =
                GraphiteEditorCreateRequestBody
                        .newBuilder()
                        .name(nameInput.getText().toString().trim())
                        .collators(model.collators)
                        .readableUsers(model.readableUsers)
                        .shareType(model.shareType)
                        .type(model.type)
                        .build();
        PelvaraRestClient
                .putRequest(String.format("api/v2/editor/update/%s", model.fileId))
                .setJsonBody(Convert.toJson(body))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                        showToast("重命名成功");
                        finish();
                        PelvaraAgent.trackTimedEvent("M10611");
                        EventBus.getDefault().post(new EventGraphiteCreateOrUpdateInfo(response.data));
                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        showToast(msg);

                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

}
