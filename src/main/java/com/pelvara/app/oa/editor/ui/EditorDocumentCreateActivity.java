/*
 * Screen for naming a new editor document or spreadsheet, or for renaming an existing one. newDoc
 * and newXls start it with only a type extra, while rename also passes the model. initViews reads
 * those extras, and a present model selects rename mode. Pressing done checks the name, then
 * createDocument posts to editor/create or renameDocument puts to editor/update/{fileId}. On
 * success the activity finishes and posts EventCreateOrUpdateEditorDocSuccess on EventBus with the
 * model the server returned.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventCreateOrUpdateEditorDocSuccess;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public class EditorDocumentCreateActivity extends BaseActivity {

    private EditText nameInput;

    public static void newDoc(Context context) {
        startWithType(context, "ydoc");
    }

    public static void newXls(Context context) {
        startWithType(context, "yxls");
    }

    /**
     * The type is "ydoc" or "yxls" here; initViews turns these into the word shown in the title
     * and hint.
     */
    private static void startWithType(Context context, String type) {
        Intent intent = new Intent(context, EditorDocumentCreateActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void rename(Context context, EditorModel model) {
        Intent intent = new Intent(context, EditorDocumentCreateActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("type", model.type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_create);
        initToolbar();
        initViews();
    }

    /**
     * Set only in rename mode; null means the screen creates a new document.
     */
    private EditorModel model;
    private String docType;

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.item_name);
        Intent intent = getIntent();
        docType = intent.getStringExtra("type");
        model = (EditorModel) intent.getSerializableExtra("model");
        // The word for the title and hint: document for ydoc, spreadsheet for yxls, empty for any
        // other type.
        String type = TextUtils.equals("ydoc", docType) ? "文档" : TextUtils.equals("yxls", docType) ? "表格" : "";
        setTitle(type + "名称");
        // Limits the name to 50 characters, using a too-long message formatted with the same 50.
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(50, getString(R.string.editor_file_name_too_long, 50))});
        if (model != null) {
            // The field shows the name returned by NetDiskFileUtils.stripExtension, not the stored
            // name.
            String name = NetDiskFileUtils.stripExtension(model.name);
            nameInput.setText(name);
            // Places the cursor after the trimmed name, capped at the field length; a 60-character
            // name cut to 50 by the filter gives min(60, 50) = 50.
            nameInput.setSelection(Math.min(TextUtils.getTrimmedLength(name), nameInput.length()));
            nameInput.setHint("请输入" + type + "名称");
        } else if (docType != null) {
            nameInput.setHint("请输入" + type + "名称");
        } else {
            // Without a model or a type there is nothing to create or rename, so onCreate fails.
            throw new IllegalArgumentException("model and type cannot be null at the same time");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        return true;
    }

    @Override
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Empty or whitespace-only names get a toast and a shake, and the menu item still
            // counts as handled.
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                Toast.makeText(this, "文件名不能为空", Toast.LENGTH_SHORT)
                        .show();
                Utils.shakeView(nameInput);
                return true;
            }
            if (model != null) {
                // Compares the stored name with the trimmed input; if they are equal, nothing is
                // sent and the screen just closes.
                if (!TextUtils.equals(model.name, nameInput.getText().toString().trim())) {
                    renameDocument();
                } else {
                    finish();
                }
                return true;
            }
            // In practice docType is set here, because initViews throws when both the model and
            // the type are missing.
            if (docType != null) {
                createDocument();
                return true;
            }
        }
        return super.onOptionsItemSingleSelected(item);
    }

    private void createDocument() {
        showDialog(300L);
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(Collections.EMPTY_LIST)
                .readableUsers(Collections.EMPTY_LIST)
                .type(docType)
                .shareType(1)
                .build();
        PelvaraRestClient.postRequest("editor/create")
                .setTag(this)
                .setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<EditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        showToast("新建成功");
                        finish();
                        // The event carries response.data, the model the server returned.
                        EventBus.getDefault().post(new EventCreateOrUpdateEditorDocSuccess(response.data));
                    }

                    @Override
                    public void onError(String code, String desc) {
                        // onError hides the dialog and shows the server's description; onFinish
                        // hides the dialog as well.
                        dismissDialog();
                        showToast(desc);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    private void renameDocument() {
        showDialog(300L);
        // Rename resends the model's collaborators, readable users, share type and type, with only
        // the name taken from the input.
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(model.collators)
                .readableUsers(model.readableUsers)
                .shareType(model.shareType)
                .type(model.type)
                .build();
        // Sends PUT editor/update/{fileId} with the rebuilt body, tagged with this activity.
        PelvaraRestClient.putRequest(String.format("editor/update/%s", model.fileId))
                .setJsonBody(Convert.toJson(body))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<EditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        showToast("重命名成功");
                        finish();
                        EventBus.getDefault().post(new EventCreateOrUpdateEditorDocSuccess(response.data));
                    }

                    @Override
                    public void onError(String code, String desc) {
                        dismissDialog();
                        showToast(desc);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

}
