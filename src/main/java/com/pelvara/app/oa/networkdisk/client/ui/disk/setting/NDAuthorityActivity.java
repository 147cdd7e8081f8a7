/*
 * Lets the user pick one of several fixed sets of network-disk permissions and returns the chosen
 * set to the caller as a list of Access index integers. A caller starts it through
 * runActivityForResult with the current list and a project-root flag. onCreate reads both from the
 * Intent, then setupViews adapts the options for project roots, and refreshCheckedOption ticks the
 * option that matches the incoming list. Tapping an option replaces the shared authorityList with
 * that option's entries and finishes at once through finishWithData, while the OK menu item
 * returns the list unchanged. Check marks are compound drawables, and all of them are cleared
 * across the root layout before one is set.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.projects.RolesAboutActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NDAuthorityActivity extends NetDiskBaseActivity{
    /**
     * Access indices currently selected. They are filled from the Intent, replaced wholesale by
     * each option handler and returned in the result Intent; the list received from the Intent is
     * the one mutated in place.
     */
    private List<Integer>      authorityList = null;

    /**
     * True when editing a project root: the exclude-edit option is hidden, the all option is
     * relabelled, and EDIT is dropped from both the all set and its match test.
     */
    private boolean projectRoot;

    /**
     * Root container whose direct TextView children clearCheckIcons resets.
     */
    @BindView(R.id.root_layout)             LinearLayout mLLRoot;
    @BindView(R.id.upload_only)             TextView     mRBUploadOnly;
    @BindView(R.id.preview_only)            TextView     mRBPreviewOnly;
    @BindView(R.id.preview_upload)          TextView     mRBPreviewUpload;
    @BindView(R.id.preview_download_copy)   TextView     mRBPreviewDownloadCopy;
    @BindView(R.id.upload_preview_copy_download)
    TextView     mRBUploadPreviewCopyDownload;
    @BindView(R.id.upload_preview_copy_download_edit)
    TextView     mRBUploadPreviewCopyDownloadEdit;
    @BindView(R.id.all_authorities_exclude_edit)
    TextView     mRBAllAuthoritiesExcludeEdit;
    @BindView(R.id.all_authorities)         TextView     mRBAllAuthorities;
    @BindView(R.id.click_detail)            TextView     clickDetail;

    /**
     * Starts the picker for a result with request code 401, and the result comes back with code
     * 402 from finishWithData. A null list is sent as an empty one, so the picker opens with
     * nothing checked. A context that is not an Activity throws IllegalStateException, because
     * only an Activity can receive the result.
     */
    public static void runActivityForResult(Context context, ArrayList<Integer> authority ,Boolean isProjectRoot) {
        if (authority == null) authority = new ArrayList<>();
        Intent intent = new Intent(context, NDAuthorityActivity.class);
        intent.putExtra("isProjectRoot",isProjectRoot);
        intent.putIntegerArrayListExtra("nd_authority_activity_data_authority", authority);
        if (context instanceof Activity)
            ((Activity)context).startActivityForResult(intent, 401);
        else
            throw new IllegalStateException("startActivityForResult cannot be called through a non-activity context "  + context.getClass().getSimpleName());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ndauthority);
        // Views must be bound before setupViews touches them, and the Intent must be read before
        // setupViews so that projectRoot and authorityList are set when the options are configured
        // and checked.
        ButterKnife.bind(this);
        readIntentData(getIntent());

        setupViews();
    }

    private void setupViews() {
        initTitle("权限", 16);
        setOnMenuItemSelectedListener(this);

        if (authorityList == null) {
            authorityList = new ArrayList<>();
            addDefaultAuthorities();
        }

        // A project root offers no separate exclude-edit choice, so the all option then means the
        // eight non-edit entries and gets the shorter label.
        if (projectRoot){
            mRBAllAuthoritiesExcludeEdit.setVisibility(View.GONE);
            mRBAllAuthorities.setText(R.string.all_authorities_short);
        }

        refreshCheckedOption();
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        // OK returns the list as it was received, since no option was tapped to change it. Every
        // menu id is reported as handled.
        if (R.id.ok == id) {
            finishWithData();
        }

        return true;
    }

    /**
     * Each option handler follows the same order: clear all marks, tick its own view, replace
     * authorityList with its fixed entries, then finish with the result. finish only schedules the
     * close, so the log call after it still runs.
     */
    @OnClick(R.id.upload_only)
    public void uploadOnly() {
        clearCheckIcons();
        setCheckIcon(mRBUploadOnly, true);

        authorityList.clear();
        authorityList.add(Access.UPLOAD_Create.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.preview_only)
    public void previewOnly() {
        clearCheckIcons();
        setCheckIcon(mRBPreviewOnly, true);
        authorityList.clear();
        authorityList.add(Access.PREVIEW.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.preview_upload)
    public void previewUpload() {
        clearCheckIcons();
        setCheckIcon(mRBPreviewUpload, true);
        authorityList.clear();
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.UPLOAD_Create.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.preview_download_copy)
    public void previewDownloadCopy() {
        clearCheckIcons();
        setCheckIcon(mRBPreviewDownloadCopy, true);

        authorityList.clear();
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        authorityList.add(Access.COPY.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.upload_preview_copy_download)
    public void uploadPreviewCopyDownload() {
        clearCheckIcons();
        setCheckIcon(mRBUploadPreviewCopyDownload, true);

        authorityList.clear();
        authorityList.add(Access.UPLOAD_Create.getIndex());
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.COPY.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.upload_preview_copy_download_edit)
    public void uploadPreviewCopyDownloadEdit() {
        clearCheckIcons();
        setCheckIcon(mRBUploadPreviewCopyDownloadEdit, true);

        authorityList.clear();
        authorityList.add(Access.UPLOAD_Create.getIndex());
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.COPY.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        authorityList.add(Access.EDIT.getIndex());
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    /**
     * Uses the same eight entries as addDefaultAuthorities, so the result equals the project-root
     * all set; this option is itself hidden in a project root.
     */
    @OnClick(R.id.all_authorities_exclude_edit)
    public void allAuthorityExcludeEdit() {
        clearCheckIcons();
        setCheckIcon(mRBAllAuthoritiesExcludeEdit, true);

        authorityList.clear();
        addDefaultAuthorities();

        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.all_authorities)
    public void allAuthorities() {
        clearCheckIcons();
        setCheckIcon(mRBAllAuthorities, true);

        // Example: outside a project root the result has nine entries ending with EDIT, while in a
        // project root it has the eight entries without EDIT.
        authorityList.clear();
        if (projectRoot)
            addAllAuthoritiesExceptEdit();
        else
            addAllAuthoritiesWithEdit();
        finishWithData();
        PelvaraLog.logCollection(TAG, authorityList);
    }

    @OnClick(R.id.click_detail)
    public void clickDetail(){
        // Opens the role description screen without waiting for a result and tells it which
        // variant applies.
        Intent intent = new Intent(this, RolesAboutActivity.class);
        intent.putExtra("isProjectRoot",projectRoot);
        startActivity(intent);
    }

    /**
     * Appends the eight non-edit entries without clearing first, so callers that replace the list
     * clear it beforehand.
     */
    private void addDefaultAuthorities() {
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.UPLOAD_Create.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        authorityList.add(Access.COPY.getIndex());
        authorityList.add(Access.MOVE.getIndex());
        authorityList.add(Access.RENAME.getIndex());
        authorityList.add(Access.DELETE.getIndex());
        authorityList.add(Access.SETTING.getIndex());
    }

    /**
     * The same eight entries followed by EDIT, giving nine in all.
     */
    private void addAllAuthoritiesWithEdit() {
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.UPLOAD_Create.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        authorityList.add(Access.COPY.getIndex());
        authorityList.add(Access.MOVE.getIndex());
        authorityList.add(Access.RENAME.getIndex());
        authorityList.add(Access.DELETE.getIndex());
        authorityList.add(Access.SETTING.getIndex());
        authorityList.add(Access.EDIT.getIndex());
    }

    private void addAllAuthoritiesExceptEdit() {
        authorityList.add(Access.PREVIEW.getIndex());
        authorityList.add(Access.UPLOAD_Create.getIndex());
        authorityList.add(Access.DOWNLOAD.getIndex());
        authorityList.add(Access.COPY.getIndex());
        authorityList.add(Access.MOVE.getIndex());
        authorityList.add(Access.RENAME.getIndex());
        authorityList.add(Access.DELETE.getIndex());
        authorityList.add(Access.SETTING.getIndex());
    }

    /**
     * Ticks at most one option. Each branch checks an exact size plus membership. An empty list,
     * or any other combination such as PREVIEW with DOWNLOAD only, matches no branch and leaves
     * every mark cleared. Example: [PREVIEW, UPLOAD_Create] has size 2 and contains both entries,
     * so preview_upload is ticked.
     */
    private void refreshCheckedOption() {
        clearCheckIcons();
        if (ArrayUtils.sizeOf(authorityList) == 1 && authorityList.contains(Access.UPLOAD_Create.getIndex())) { // Upload only
            setCheckIcon(mRBUploadOnly, true);
        }
        else if (CollectionUtils.sizeOf(authorityList) == 1 && authorityList.contains(Access.PREVIEW.getIndex())) { // Preview only
            setCheckIcon(mRBPreviewOnly, true);
        }
        else if (CollectionUtils.sizeOf(authorityList) == 2 && authorityList.contains(Access.UPLOAD_Create.getIndex()) && authorityList.contains(Access.PREVIEW.getIndex())) { // Preview and Upload
            setCheckIcon(mRBPreviewUpload, true);
        }
        else if (CollectionUtils.sizeOf(authorityList) == 3 && authorityList.contains(Access.PREVIEW.getIndex()) &&
                authorityList.contains(Access.DOWNLOAD.getIndex()) && authorityList.contains(Access.COPY.getIndex())) { // Preview, download and copy
            setCheckIcon(mRBPreviewDownloadCopy, true);
        }
        else if (CollectionUtils.sizeOf(authorityList) == 4 && authorityList.contains(Access.UPLOAD_Create.getIndex()) &&
                authorityList.contains(Access.PREVIEW.getIndex()) && authorityList.contains(Access.COPY.getIndex()) &&
                authorityList.contains(Access.DOWNLOAD.getIndex())) { // Upload, Preview, Copy and Download
            setCheckIcon(mRBUploadPreviewCopyDownload, true);
        }
        else if (CollectionUtils.sizeOf(authorityList) == 5 && authorityList.contains(Access.UPLOAD_Create.getIndex()) &&
                authorityList.contains(Access.PREVIEW.getIndex()) && authorityList.contains(Access.COPY.getIndex()) &&
                authorityList.contains(Access.DOWNLOAD.getIndex()) && authorityList.contains(Access.EDIT.getIndex())) { // Upload, Preview, Edit, Copy and Download
            setCheckIcon(mRBUploadPreviewCopyDownloadEdit, true);
        }
        else if (!projectRoot && ArrayUtils.sizeOf(authorityList) == 8
                && authorityList.contains(Access.UPLOAD_Create.getIndex())
                && authorityList.contains(Access.PREVIEW.getIndex())
                && authorityList.contains(Access.DOWNLOAD.getIndex())
                && authorityList.contains(Access.COPY.getIndex())
                && authorityList.contains(Access.MOVE.getIndex())
                && authorityList.contains(Access.DELETE.getIndex())
                && authorityList.contains(Access.RENAME.getIndex())
                && authorityList.contains(Access.SETTING.getIndex())) {
            setCheckIcon(mRBAllAuthoritiesExcludeEdit, true);
        }
        else if (isAllAuthoritiesSelected()) {
            setCheckIcon(mRBAllAuthorities, true);
        }
    }

    /**
     * Membership test only. In a project root it requires the eight non-edit entries; otherwise
     * the required entries are those eight plus EDIT.
     */
    private boolean isAllAuthoritiesSelected() {
        if (projectRoot){
            // The negated OR of missing entries is true only when none of the eight is absent.
            return !(!authorityList.contains(Access.UPLOAD_Create.getIndex()) || !authorityList.contains(Access.PREVIEW.getIndex())
                    || !authorityList.contains(Access.DOWNLOAD.getIndex()) || !authorityList.contains(Access.COPY.getIndex())
                    || !authorityList.contains(Access.MOVE.getIndex()) || !authorityList.contains(Access.DELETE.getIndex())
                    || !authorityList.contains(Access.RENAME.getIndex()) || !authorityList.contains(Access.SETTING.getIndex()));
        }
        else {
            return !(!authorityList.contains(Access.UPLOAD_Create.getIndex()) || !authorityList.contains(Access.PREVIEW.getIndex())
                    || !authorityList.contains(Access.DOWNLOAD.getIndex()) || !authorityList.contains(Access.COPY.getIndex())
                    || !authorityList.contains(Access.MOVE.getIndex()) || !authorityList.contains(Access.DELETE.getIndex())
                    || !authorityList.contains(Access.RENAME.getIndex()) || !authorityList.contains(Access.EDIT.getIndex())
                    || !authorityList.contains(Access.SETTING.getIndex()));

        }
    }

    /**
     * A missing extra, or a null list read from it, leaves an empty list. The project-root flag
     * defaults to false.
     */
    private void readIntentData(Intent intent) {
        if (intent.hasExtra("nd_authority_activity_data_authority")) {
            authorityList = intent.getIntegerArrayListExtra("nd_authority_activity_data_authority");
        }
        projectRoot = intent.getBooleanExtra("isProjectRoot",false);

        if (authorityList == null) authorityList = new ArrayList<>();
    }

    /**
     * Shows either the blue check drawable or a transparent one on the view's left.
     * setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized from the
     * drawable's minimum width and height. A null view is ignored.
     */
    private void setCheckIcon(TextView view, boolean check) {
        if (null == view) return;

        Drawable drawable;
        if (check) drawable = getResources().getDrawable(R.drawable.ic_check_blue);
        else drawable = getResources().getDrawable(R.drawable.ic_transparent);

        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Resets only direct children of the root layout, so an option nested deeper would keep its
     * mark.
     */
    private void clearCheckIcons() {
        final int childCount = mLLRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = mLLRoot.getChildAt(i);
            if(v instanceof TextView){
                setCheckIcon((TextView)v, false);
            }
        }
    }


    /**
     * Returns authorityList under the same extra key the launcher uses, with result code 402. The
     * cast holds because every value assigned to the list is an ArrayList.
     */
    public void finishWithData() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("nd_authority_activity_data_authority", (ArrayList)authorityList);
        setResult(402, intent);
        super.finish();
    }
}
