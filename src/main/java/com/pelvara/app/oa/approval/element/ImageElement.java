/*
 * An approval-form field that holds image attachments: it reads any stored images from the options
 * model, shows them in a deletable thumbnail list, lets the user add photos from the camera or an
 * album, and uploads them through a queue with a progress dialog. The constructor fills `files`
 * from the model, registers with EventBus and builds the upload dialog, while getView inflates the
 * layout lazily and pushes the same data into the list view. Camera, album and preview results
 * arrive as EventBus events; each updates both `files` and the list, then posts a height-changed
 * event. reset unregisters from the bus and closes open dialogs, and upload returns a Task that
 * settles when the queue reports completion.
 */
package com.pelvara.app.oa.approval.element;

import android.Manifest.permission;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.CameraEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.event.PhotoAlbumEvent;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * `files` is the value behind getValue, getModel and upload, and attachmentList is kept as its
 * on-screen mirror.
 */
public class ImageElement implements IElement {

	/**
	 * Appended to by the camera and album events; cleared and refilled by loadFiles, PreviewEvent
	 * and upload completion.
	 */
	protected List<CommonFileModel> files = new ArrayList<>();
	protected String displayName = "";
	protected ApprovalOptionsModel options;
	protected View rootView;
	protected String id;
	protected Context context;
	protected LayoutInflater inflater;
	protected DeleteableListView attachmentList;
	protected TextView titleView;
	protected TextView asteriskView;
	protected TextView hintView;
	protected View hintLayout;
	protected boolean required = false;
	/**
	 * Fixed at construction and forced false when the properties forbid editing; it decides the
	 * add button, asterisk, hint and what an image tap opens.
	 */
	private boolean editable;
	/**
	 * Set from PreviewEvent.isReady(); when true the upload map action returns null instead of a
	 * compressed copy, and it is passed on to ScanImagesActivity.
	 */
	private boolean readOnly = false;

	/**
	 * Set in initView when a non-editable field's reason is hidden; the list is then hidden and no
	 * minimum height is applied.
	 */
	private boolean reasonHidden = false;
	private MaterialDialog uploadDialog;
	/**
	 * Tag of the queue started by the latest upload call, used by the cancel confirmation to
	 * cancel that queue.
	 */
	private String uploadKey;
	private MaterialDialog cancelDialog;
	/**
	 * Stops progress callbacks from reopening the progress dialog over the cancel prompt.
	 */
	private boolean cancelDialogShowing = false;
	/**
	 * Path returned by takePhoto; consumed and cleared by onEvent(CameraEvent).
	 */
	private String pendingPhotoPath;

	@Override
	public Object getValue() {
		return getFiles();
	}

	/**
	 * setOptions must come before loadFiles, which reads options.getValue(); attachmentList is
	 * still null here, so only `files` is filled.
	 */
	public ImageElement(Context context, ApprovalOptionsModel options, boolean editable) {
		id = options.getId();
		this.context = context;
		this.editable = editable;
        if (options.propertiesForbidden()) {
            this.editable = false;
        }
        setOptions(options);
		loadFiles();
		registerEventBus();
		initUploadDialog();
	}

	public void registerEventBus() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void setOnDataChangedListener(OnDataChangedListener listener) {

	}

	@Override
	public void reset() {
		// Without this the element keeps receiving camera, album and preview events after it
		// leaves the form.
		EventBus.getDefault().unregister(this);
		if (this.uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}

		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}
	}

	@Override
	public View getView() {
		if (rootView == null) {
			initView();
		}
		return rootView;
	}

	/**
	 * Runs when the progress dialog is cancelled with back. Confirming cancels the queue by
	 * uploadKey; declining reopens the progress dialog; either way the dismiss listener clears
	 * cancelDialogShowing.
	 */
	private void showCancelUploadDialog() {
		uploadDialog.dismiss();
		cancelDialogShowing = true;
		cancelDialog = new MaterialDialog.Builder(context)
				.content(R.string.confirm_cancell_uploadfile)
				.positiveText(R.string.okay_action)
				.negativeText(R.string.cancel_action)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						UploadMangerUtils.UploadQueue.cancelTag(uploadKey);
						if (context instanceof BaseActivity) {
							((BaseActivity) context).dismissDialog();
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						uploadDialog.show();
					}
				}).dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancelDialogShowing = false;
					}
				}).build();
		cancelDialog.show();
	}

	@Override
	public boolean checkValid() {
		// `required` only becomes true inside initView, so before getView is called this check
		// always passes.
		if (required && (files == null || files.size() == 0)) {
			showToast("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
			playHintAnimation();
			return false;
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return files == null || files.isEmpty();
	}

	public List<CommonFileModel> getFiles() {
		// A copy, so callers cannot change the element's list.
		return new ArrayList<>(files);
	}

	@Override
	public String getType() {
		return options == null ? "" : options.getType();
	}

	@Override
	public String getName() {
		return id;
	}

	public void setOptions(ApprovalOptionsModel options) {
		this.options = options;
	}

	@Override
	public ApprovalOptionsModel getModel() {
		if (options != null) {
			// Stores the live `files` list, not a copy, into the model before returning it.
			options.setValue(files);
		}
		return options;
	}

	@Override
	public String getPosition() {
		// Falls back to the object's identity string when the id is empty.
		return TextUtils.isEmpty(options.getId()) ? this.toString() : options.getId();
	}

    /**
     * Each call creates a fresh queue keyed by id plus the current millisecond count. On
     * completion `files` is replaced by the queue's results; the task gets the success list, or an
     * error if any file failed.
     */
    public Task<List<CommonFileModel>> upload() {
		final TaskCompletionSource source = new TaskCompletionSource();
		uploadKey = id + String.valueOf(System.currentTimeMillis());
        UploadMangerUtils.UploadQueue.create(uploadKey, files)
				.setMapAction(new UploadMangerUtils.MapAction() {
					@Override
					public Object map(Object path) {
						// Each entry's path is turned into a compressed copy before sending.
						return compressFile((String) path);
					}

					public File compressFile(String s) {
						return readOnly ? null : PhotoUtils.saveCompressedCopy(s);
					}
				}).setStartAction(new UploadMangerUtils.StartAction() {
					@Override
					public void onStart(Collection<UploadMangerUtils.UploadQueueImpl.UploadPriorityEntry> entryCollection) {
						uploadDialog.setContent("上传图片中...");
						uploadDialog.setProgress(0);
						uploadDialog.show();
					}
				})
				.setProgressAction(new UploadMangerUtils.ProgressAction() {
					@Override
					public void onPercent(File file, int index, int size, double percent) {
						// Percent is a 0–1 fraction scaled to the dialog's 0–100 range and index
						// is zero-based: index 1 of 3 at 0.42 shows "2/3" and 42.
						uploadDialog.setProgress((int) (percent * 100));
						uploadDialog.setContent(String.format("正在上传: %d/%d", index + 1, size));
						if (!uploadDialog.isShowing() && !cancelDialogShowing) {
							uploadDialog.show();
						}
					}
				}).setCompleteAction(new UploadMangerUtils.CompleteAction() {
					@Override
					public void onComplete(@NonNull List<CommonFileModel> success, @NonNull List<CommonFileModel> failedList) {
						uploadDialog.dismiss();

						// Cleared first so the results replace the old entries instead of being
						// appended.
						files.clear();
						if (failedList.isEmpty()) {
							files.addAll(success);
							source.setResult(success);
						} else {
							source.setError(new Exception("upload images failed..."));
							// Successes come first, then failures: three files with one failure
							// leave files = [s1, s2, f1], and the list is redrawn with two remote
							// urls then one local path.
							files.addAll(success);
							files.addAll(failedList);
							attachmentList.clearImages();
							attachmentList.addImageView(CommonFileModel.convert2UrlList(success), null);
							attachmentList.addImageView(CommonFileModel.convert2PathList(failedList), null);
							App.showToast("图片上传失败~");
						}
					}
				}).start();
		return source.getTask();
    }

	// 设置View
	private void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.image_element_layout, null);
		attachmentList = (DeleteableListView) rootView.findViewById(R.id.attachment_list);
		titleView = (TextView) rootView.findViewById(R.id.element_title);
		asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
		hintView = (TextView) rootView.findViewById(R.id.element_hint);
		hintLayout = rootView.findViewById(R.id.layout_hint);
		// With no properties, displayName stays empty and required stays false.
		if (options != null && options.getProperties() != null) {
            updateRequiredState(options.propertiesRequird());
            updateHintState(options.propertiesReasonHidden());
            if (!TextUtils.isEmpty(options.propertiesDisplayName())) {
                displayName = options.propertiesDisplayName();
            } else {
                displayName = options.getName();
            }
		}
		titleView.setText(displayName);

		if (!editable) {
			attachmentList.removeAddImage();
			attachmentList.setAddMode(false);
		}

		// The surrounding form's type being "vacate" changes how the reason-hidden property is
		// read.
		ApprovalOptionsModel formOptions = FormUtil.currentFormOptions(context);
		boolean isVacate = false;
		if (formOptions != null) {
			isVacate = TextUtils.equals(formOptions.getType(), "vacate");
		}
		// Only non-editable fields can hide their images; otherwise loadFiles runs again now that
		// attachmentList exists, so stored images reach the view.
		if (!editable && options != null && options.propertiesReasonHidden(isVacate)) {
			reasonHidden = true;
			showReasonHidden();
		} else {
			loadFiles();
		}

		attachmentList.setImageListener(new DeleteableListView.ImageListener() {
			@Override
			public void onImageClick(View imageView, int index) {
				List<String> paths = attachmentList.getPathList();
				if (paths != null && paths.size() > 0) {
					if (editable) {
						// The same id is compared with event.path in onEvent(PreviewEvent).
						ScanImagesActivity.ActionForDelete(context, StringUtils.toFileUris(paths), index, id, true, readOnly);
					} else {
						ScanImagesActivity.ActionForPreview(context, StringUtils.toFileUris(paths), index);
					}
				}
			}
		});
		attachmentList.setImageAddListener(new DeleteableListView.ImageAddListener() {
			@Override
			public void onImageAdd(View view) {
				if (!editable) {
					return;
				}
				// At MAX_IMAGE_NUM images a notice is shown; otherwise the current image count is
				// passed to the picker.
				if (attachmentList.getPathList().size() >= DeleteableListView.MAX_IMAGE_NUM) {
					showMaxSizeDialog(R.string.image_max_size);
				} else {
					showPickDialog(attachmentList.getImageNum());
				}
			}
		});
		rootView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (!reasonHidden) {
			// Gives the parent the full list height; skipped when the list is hidden.
			rootView.setMinimumHeight(attachmentList.getTotalHeight());
		}
	}

	private void initUploadDialog() {
		// Determinate progress out of 100; back cancels and leads to the confirmation, while
		// touching outside does nothing.
		uploadDialog = new MaterialDialog.Builder(context)
				.content("图片上传中...")
				.progress(false,100)
				.cancelable(true)
				.canceledOnTouchOutside(false)
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showCancelUploadDialog();
					}
				}).build();
	}

	private void updateRequiredState(boolean required) {
		// When not editable, required is left at false, so checkValid never blocks. INVISIBLE
		// still keeps the asterisk's space.
		if (!editable) {
			asteriskView.setVisibility(View.INVISIBLE);
		} else {
			if (required) {
				this.required = true;
				asteriskView.setVisibility(View.VISIBLE);
			} else {
				this.required = false;
				asteriskView.setVisibility(View.GONE);
			}
		}
	}

	private void updateHintState(boolean reasonHidden) {
		// The hint shows only on an editable field whose reasonHidden property is true.
		if (!editable) {
			hintView.setVisibility(View.GONE);
		} else {
			if (reasonHidden) {
				hintView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.GONE);
			}
		}
	}

	private void showReasonHidden() {
		// The swap happens only when all three views exist in the layout; the list is replaced by
		// the hidden-reason notice.
		View reasonHide = rootView.findViewById(R.id.reason_hide);
		View reasonLine = rootView.findViewById(R.id.reason_line);
		View bottomLine = rootView.findViewById(R.id.bottom_line);
		if (reasonHide != null && reasonLine != null && bottomLine != null) {
			reasonHide.setVisibility(View.VISIBLE);
			reasonLine.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.GONE);
			attachmentList.setVisibility(View.GONE);
		}
	}

	private void loadFiles() {
		// Anything other than a List is ignored, leaving `files` unchanged.
		if (options.getValue() == null || !(options.getValue() instanceof List)) {
			return;
		}
		List items = (List) options.getValue();
		// An empty list also leaves `files` unchanged, since the clear happens only inside this
		// branch.
		if (items.size() > 0) {
			files.clear();
			ArrayList valués = new ArrayList<>();
			for (Object object : items) {
				if (object instanceof CommonFileModel) {
					CommonFileModel fileModel = (CommonFileModel) object;
					valués.add(fileModel.url);
					files.add(fileModel);
				} else if (object instanceof Map) {
					Map map = (Map) object;
					if (map.containsKey("url")) {
						valués.add(map.get("url"));
					} else if (map.containsKey("src")) {
						valués.add(map.get("src"));
					}
					files.add(DataPreprocessUtil.fileModelFromMap(map));
				}
			}
			// Before the view exists only `files` is filled.
			if (attachmentList != null) {
				attachmentList.clearImages();
				attachmentList.addImageView(valués, null);
			}
		}
	}

	private void addImagePath(String path) {
		if (attachmentList != null)
			attachmentList.addImageView(path, "file://");
	}

	private void showMaxSizeDialog(@StringRes int msgResId) {
		new MaterialDialog.Builder(context)
				.content(msgResId)
				.positiveText("知道了")
				.build().show();
	}

	private void showPickDialog(final int selectCount) {
		// On Android 11 and later without all-files access it opens the settings screen, then
		// carries on with the checks below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				showToast("需要所有文件访问权限，请点击云桥开通");
				Intent intent1 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent1.setData(Uri.parse("package:com.yunqiao.engineering"));
				context.startActivity(intent1);
			}
		}
		// If either permission is missing, a request is made with code 33 and no picker is shown;
		// the context must be an Activity here.
		if (!Utils.checkPermission(context, permission.CAMERA)
				|| !Utils.checkPermission(context, permission.READ_EXTERNAL_STORAGE)) {
			PermissionHintDialog.getInstance().requestPermissionWithHint(
					(Activity) context,
					"此功能需要相机和读写文件的权限",
					new String[]{permission.CAMERA, permission.READ_EXTERNAL_STORAGE},
					33);
		} else {
			new MaterialDialog.Builder(context).items(
					new CharSequence[]{context.getString(R.string.pick_camera),
							context.getString(R.string.pick_picture)}
			).itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// Item 0 is the camera, item 1 the album. Each rechecks its permission, and
					// the album is keyed by id so only this element takes the result.
					switch (which) {
						case 0:
							if (Utils.checkPermission(context, permission.CAMERA)) {
								if (context instanceof Activity) {
									pendingPhotoPath = PhotoUtils.takePhoto(((Activity) context));
								}
							} else {
								App.showToast("权限被禁止，无法拍照");
							}
							break;
						case 1:
							if (Utils.checkPermission(context, permission.READ_EXTERNAL_STORAGE)) {
								if (context instanceof Activity) {
									PhotoUtils.openAlbumWithKey((Activity) context, selectCount, id);
								}
							} else {
								App.showToast("权限被禁止，无法选择本地图片");
							}
							break;
					}
				}
			}).build().show();
		}

	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unused")
	public void onEvent(CameraEvent event) {
		// Every registered element gets this event; only the one with a pending photo acts. The
		// event's path wins; otherwise the pending path is used, and clearing it stops the second
		// branch from adding a duplicate.
		if (!TextUtils.isEmpty(pendingPhotoPath) && !TextUtils.isEmpty(event.path)) {
			addImagePath(event.path);
            files.add(new CommonFileModel(event.path));
			pendingPhotoPath = null;
		}
		if (!TextUtils.isEmpty(pendingPhotoPath)) {
			addImagePath(pendingPhotoPath);
            files.add(new CommonFileModel(pendingPhotoPath));
			pendingPhotoPath = null;
		}
		// 根据计算的高度更新父视图高度
		rootView.setMinimumHeight(attachmentList.getTotalHeight());
		EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
	}

	@SuppressWarnings("unused")
	public void onEvent(PhotoAlbumEvent event) {
		// Only the element whose id matches the album name adds the photos.
		if (event.albumName.equals(id)) {
			attachmentList.addImageView(event.photoPaths, "file://");
			for (String path : event.photoPaths) {
                files.add(new CommonFileModel(path));
			}
		}
		// 根据计算的高度更新父视图高度
		rootView.setMinimumHeight(attachmentList.getTotalHeight());
		EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
	}

	@SuppressWarnings("unused")
	public void onEvent(PreviewEvent event) {
		if (event == null || event.path == null) {
			return;
		}
		// The returned paths replace the whole list; if paths is null the list stays empty and
		// readOnly is unchanged.
		if (event.path.equals(id)) {
			attachmentList.clearImages();
			files.clear();
			if (event.paths != null) {
				attachmentList.addImageView(event.paths, "file://");
				for (String path : event.paths) {
                    files.add(new CommonFileModel(path));
				}
				readOnly = event.isReady();
			}
		}
		// 根据计算的高度更新父视图高度
		rootView.setMinimumHeight(attachmentList.getTotalHeight());
		EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
	}

	/**
	 * Makes the overlay as tall as the element and blinks it: fade in 100 ms, fade out, fade in
	 * again, fade out, then hide, about 400 ms in all.
	 */
	private void playHintAnimation() {
		if (hintLayout == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
		params.height = rootView.getHeight();
		hintLayout.setLayoutParams(params);
		hintLayout.setVisibility(View.VISIBLE);
		final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0f, 1f);
		fadeIn.setDuration(100);
		final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1f, 0f);
		fadeOut.setDuration(100);
		fadeIn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOut.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		fadeOut.addListener(new Animator.AnimatorListener() {
			// 0 after the first fade-out restarts the fade-in; 1 after the second hides the
			// overlay.
			int stepCount = 0;

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (stepCount == 1) {
					hintLayout.setVisibility(View.GONE);
				} else {
					fadeIn.start();
					stepCount++;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		fadeIn.start();
	}
}
