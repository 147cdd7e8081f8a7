/*
 * Connects the activity's layout to its fields and click handlers for ButterKnife. The constructor
 * looks up each required view by id in source and casts it into the matching field of target. It
 * also keeps its own reference to the view and attaches a debouncing listener that calls the
 * handler method. unbind undoes this once: it nulls the target's fields, removes each listener and
 * drops its references, and a second call throws. Binding must happen after the layout is set,
 * since findRequiredView fails when an id is absent.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class NDAuthorityActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind nulls it and checks it to detect a repeated call.
   */
  private NDAuthorityActivity target;

  /**
   * Views are kept apart from the target's fields so that unbind can still detach their listeners
   * after those fields are cleared.
   */
  private View viewUploadOnly;

  private View viewPreviewOnly;

  private View viewPreviewUpload;

  private View viewPreviewDownloadCopy;

  private View viewUploadPreviewCopyDownload;

  private View viewUploadPreviewCopyDownloadEdit;

  private View viewAllAuthoritiesExcludeEdit;

  private View viewAllAuthorities;

  private View viewClickDetail;

  @UiThread
  public NDAuthorityActivity_ViewBinding(final NDAuthorityActivity target, View source) {
    this.target = target;

    View view;
    // The root layout only becomes a field and gets no listener.
    target.mLLRoot = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mLLRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.upload_only, "field 'mRBUploadOnly' and method 'uploadOnly'");
    target.mRBUploadOnly = Utils.castView(view, R.id.upload_only, "field 'mRBUploadOnly'", TextView.class);
    viewUploadOnly = view;
    // DebouncingOnClickListener drops further clicks until the main thread has moved past the
    // current one. A double tap therefore cannot run a handler, and its immediate finish, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadOnly();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_only, "field 'mRBPreviewOnly' and method 'previewOnly'");
    target.mRBPreviewOnly = Utils.castView(view, R.id.preview_only, "field 'mRBPreviewOnly'", TextView.class);
    viewPreviewOnly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previewOnly();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_upload, "field 'mRBPreviewUpload' and method 'previewUpload'");
    target.mRBPreviewUpload = Utils.castView(view, R.id.preview_upload, "field 'mRBPreviewUpload'", TextView.class);
    viewPreviewUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previewUpload();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_download_copy, "field 'mRBPreviewDownloadCopy' and method 'previewDownloadCopy'");
    target.mRBPreviewDownloadCopy = Utils.castView(view, R.id.preview_download_copy, "field 'mRBPreviewDownloadCopy'", TextView.class);
    viewPreviewDownloadCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previewDownloadCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_preview_copy_download, "field 'mRBUploadPreviewCopyDownload' and method 'uploadPreviewCopyDownload'");
    target.mRBUploadPreviewCopyDownload = Utils.castView(view, R.id.upload_preview_copy_download, "field 'mRBUploadPreviewCopyDownload'", TextView.class);
    viewUploadPreviewCopyDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadPreviewCopyDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_preview_copy_download_edit, "field 'mRBUploadPreviewCopyDownloadEdit' and method 'uploadPreviewCopyDownloadEdit'");
    target.mRBUploadPreviewCopyDownloadEdit = Utils.castView(view, R.id.upload_preview_copy_download_edit, "field 'mRBUploadPreviewCopyDownloadEdit'", TextView.class);
    viewUploadPreviewCopyDownloadEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadPreviewCopyDownloadEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_authorities_exclude_edit, "field 'mRBAllAuthoritiesExcludeEdit' and method 'allAuthorityExcludeEdit'");
    target.mRBAllAuthoritiesExcludeEdit = Utils.castView(view, R.id.all_authorities_exclude_edit, "field 'mRBAllAuthoritiesExcludeEdit'", TextView.class);
    viewAllAuthoritiesExcludeEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allAuthorityExcludeEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_authorities, "field 'mRBAllAuthorities' and method 'allAuthorities'");
    target.mRBAllAuthorities = Utils.castView(view, R.id.all_authorities, "field 'mRBAllAuthorities'", TextView.class);
    viewAllAuthorities = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allAuthorities();
      }
    });
    // The detail view is both a field and a click target, and its handler only opens another
    // screen.
    view = Utils.findRequiredView(source, R.id.click_detail, "field 'clickDetail' and method 'clickDetail'");
    target.clickDetail = Utils.castView(view, R.id.click_detail, "field 'clickDetail'", TextView.class);
    viewClickDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NDAuthorityActivity target = this.target;
    // Clearing twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so even a throw further down leaves the binding marked
    // as cleared.
    this.target = null;

    // Fields are nulled so the activity holds no views after unbinding.
    target.mLLRoot = null;
    target.mRBUploadOnly = null;
    target.mRBPreviewOnly = null;
    target.mRBPreviewUpload = null;
    target.mRBPreviewDownloadCopy = null;
    target.mRBUploadPreviewCopyDownload = null;
    target.mRBUploadPreviewCopyDownloadEdit = null;
    target.mRBAllAuthoritiesExcludeEdit = null;
    target.mRBAllAuthorities = null;
    target.clickDetail = null;

    // Each listener references target, so removing them lets the activity be released even if a
    // view outlives it.
    viewUploadOnly.setOnClickListener(null);
    viewUploadOnly = null;
    viewPreviewOnly.setOnClickListener(null);
    viewPreviewOnly = null;
    viewPreviewUpload.setOnClickListener(null);
    viewPreviewUpload = null;
    viewPreviewDownloadCopy.setOnClickListener(null);
    viewPreviewDownloadCopy = null;
    viewUploadPreviewCopyDownload.setOnClickListener(null);
    viewUploadPreviewCopyDownload = null;
    viewUploadPreviewCopyDownloadEdit.setOnClickListener(null);
    viewUploadPreviewCopyDownloadEdit = null;
    viewAllAuthoritiesExcludeEdit.setOnClickListener(null);
    viewAllAuthoritiesExcludeEdit = null;
    viewAllAuthorities.setOnClickListener(null);
    viewAllAuthorities = null;
    viewClickDetail.setOnClickListener(null);
    viewClickDetail = null;
  }
}
