/*
 * Lets the user rename a disk folder or file, which arrives as a Serializable intent extra under
 * the key "bundle". onCreate reads that extra before binding views, and initView pre-fills the
 * name field from it. For a NetDiskFileModel, the extension after the last dot is split off into
 * fileExtension, so only the base name is editable. A text watcher caps the name at 50 characters.
 * Tapping ok passes the original object, the saved extension and the trimmed text to
 * NDRenamePresenter; the view callbacks then either flag an empty name or return RESULT_OK and
 * finish.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDRenamePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskRenameView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;

public class DiskFolderRenameActivity extends MVPBaseActivity implements IDiskRenameView {

    /**
     * The raw extra, which may be a FolderModel, a NetDiskFileModel, another type or null; it is
     * handed unchanged to the presenter on confirm.
     */
    private Object serializableExtra;
    /**
     * Holds the extension with its leading dot, e.g. ".pdf"; it stays null for folders, for other
     * extra types and for names without a usable dot.
     */
    private String fileExtension;

    @BindView(R.id.folder_name_et)
    EditText mEditTextName;
    @BindView(R.id.name_layout)
    View mNameLayout;

    @Override
    protected BasePresenter createPresenter() {
        return createRenamePresenter();
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the requestCode comes
     * back in that Activity's onActivityResult.
     */
    public static void runActivityForResult(Context context, Serializable serializable, int requestCode) {
        Intent intent = new Intent(context, DiskFolderRenameActivity.class);
        intent.putExtra("bundle", serializable);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_rename_activity);
        // Must be read before initView, which decides how to pre-fill the field from it.
        serializableExtra = getIntent().getSerializableExtra("bundle");
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Protected factory, so a subclass can supply a different presenter; createPresenter delegates
     * here.
     */
    protected NDRenamePresenter createRenamePresenter() {
        return new NDRenamePresenter(this, this);
    }

    private void initView() {
        initTitle("重命名", 16);
        setOnMenuItemSelectedListener(this);
        if (serializableExtra != null) {
            if (serializableExtra instanceof FolderModel) {
                FolderModel folder = (FolderModel) serializableExtra;
                mEditTextName.setText(folder.name);
            } else if (serializableExtra instanceof NetDiskFileModel) {
                String fileName = ((NetDiskFileModel) serializableExtra).name;
                int index = fileName.lastIndexOf('.');

                // Example: "report.pdf" gives index 6, so the extension is ".pdf" and the field
                // shows "report". ".gitignore" (index 0) and "a." (dot last) fail the test, so the
                // whole name is shown and no extension is kept.
                if (index > 0 && index < fileName.length() - 1) {
                    fileExtension = fileName.substring(index);
                    mEditTextName.setText(fileName.substring(0, index));
                } else {
                    mEditTextName.setText(fileName);
                }
            }
            // Puts the cursor at the end of the pre-filled text.
            mEditTextName.setSelection(mEditTextName.getText().length());
        }
        mEditTextName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mEditTextName.getText();
                int len = editable.length();

                // Example: pasting that brings the text to 53 characters keeps the first 50, and a
                // cursor at 53 is clamped to 50. The setText below fires this watcher again, but
                // the length is then exactly 50, so the check fails and it does not loop.
                if (len > 50) {
                    int selectEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, 50);
                    mEditTextName.setText(newStr);
                    // setText installs a new Editable, so it is fetched again before the selection
                    // is set on it.
                    editable = mEditTextName.getText();
                    int newLen = editable.length();
                    if (selectEndIndex > newLen) {
                        selectEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selectEndIndex);
                    showToast(getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int item) {
        // Only the ok item acts. The text is trimmed, so a name of only spaces reaches the
        // presenter as empty; false is returned in every case.
        if (item == R.id.ok) {
            ((NDRenamePresenter) this.presenter).rename(serializableExtra, fileExtension, mEditTextName.getText().toString().trim());
        }
        return false;
    }

    @Override
    public void onSuccessRenameFolder() {
        // The result intent carries no data; the caller learns only that the rename succeeded.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onEmptyName() {
        // Shakes the whole name row as a visual cue alongside the toast.
        Utils.shakeView(mNameLayout);
        showToast("请输入名称");
    }
}
