/*
 * Shows a modal prompt for a copy or move that hit a name clash, setting the first clashing item
 * from a CopyFilesResponseModel beside the item already in the target folder. The constructor
 * stores the model, and onCreate then inflates the layout, looks up the views and fills them, so
 * the model must be set before the dialog is shown. Folders take precedence over files: if any
 * folders clash, only the first folder is shown; otherwise the first file is shown with its size.
 * Taps on replace, keep and cancel go to an optional dialogClickListner, and the dialog itself
 * neither dismisses nor advances on any tap.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class CopyFileConfirmDialog  extends Dialog implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {
    private TextView titleText;// 提示标题：同名文件或者 同名文件夹
    private TextView moveFileName;// 需要移动或者剪切的文件名
    private TextView moveFileTime;// 需要移动或者剪切的文件创建时间
    private TextView moveFileLength;// 需要移动或者剪切的文件大小
    private ImageView moveFileIcon; // 需要移动或者剪切的文件类型
    private TextView sameFileName; // 文件夹目录已经存在的同名文件名称
    private TextView sameFileTime;// 文件夹目录已经存在的同名文件创建时间
    private TextView sameFileLength;// 文件夹目录已经存在的同名文件大小
    private ImageView sameFileIcon;   //文件夹目录已经存在的同名文件类型

    private CopyFilesResponseModel copyModel; //复制返回 数据
    private RelativeLayout chooseLayout;//    全部覆盖，全部保留布局
    private TextView countText;   //   除当前项外剩余的同名项数量
    /**
     * May stay null; every click branch checks it before forwarding, so without a listener the
     * buttons do nothing.
     */
    private dialogClickListner dialogListener;


    public interface dialogClickListner{
        void onReplace(View view); //替换

        void onPersist(View view);  //保留

        void onCancel(View view);//取消
    }

    public CopyFileConfirmDialog(Context context, CopyFilesResponseModel copyModel) {
        super(context,R.style.myalertdialog);
        this.copyModel = copyModel;
        // The Dialog already owns its window at construction, so gravity can be set here before
        // onCreate runs.
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         setContentView(R.layout.copyfileconfirmdialog);
        initViews();
        bindData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        moveFileIcon = (ImageView) findViewById(R.id.iv_movefile_icon);
        sameFileIcon = (ImageView) findViewById(R.id.iv_samefile_icon);
        moveFileName = (TextView) findViewById(R.id.tv_movefile_name);
        moveFileLength = (TextView) findViewById(R.id.tv_movefile_length);
        moveFileTime = (TextView) findViewById(R.id.tv_movefile_time);
        sameFileName = (TextView) findViewById(R.id.tv_samefile_name);
        sameFileLength = (TextView)findViewById(R.id.tv_samefile_length);
        sameFileTime = (TextView) findViewById(R.id.tv_samefile_time);
        titleText = (TextView) findViewById(R.id.tv_title);
        chooseLayout = (RelativeLayout) findViewById(R.id.ll_choose);
        countText = (TextView) findViewById(R.id.tv_count);

        CheckBox  checkBox = (CheckBox) findViewById(R.id.iv_checkbox);
        // The apply-to-all box starts checked each time the dialog is created.
        checkBox.setChecked(true);
        findViewById(R.id.persist).setOnClickListener(this);
        findViewById(R.id.replace).setOnClickListener(this);
        findViewById(R.id.cancell).setOnClickListener(this);

    }

    /**
     * 绑定数据
     */
    private  void bindData(){
        // Only index 0 of either list is shown. Folder times come from createdOrUpdatedAt, while
        // the file branch below uses createdAt.
        if (copyModel.folders!=null&&copyModel.folders.size()>0){
            moveFileName.setText(copyModel.folders.get(0).toMoveOrCopy.name);
            sameFileName.setText(copyModel.folders.get(0).exist.name);
            moveFileTime.setText(DateUtils.formatDayTimeSmart( copyModel.folders.get(0).toMoveOrCopy.createdOrUpdatedAt));
            sameFileTime.setText(DateUtils.formatDayTimeSmart(copyModel.folders.get(0).exist.createdOrUpdatedAt));

             moveFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
             sameFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
            titleText.setText(R.string.copy_same_folders);

          }else if (copyModel.files!=null&&copyModel.files.size()>0){

            moveFileName.setText(copyModel.files.get(0).toMoveOrCopy.name);
            sameFileName.setText(copyModel.files.get(0).exist.name);
            moveFileTime.setText(DateUtils.formatDayTimeSmart(copyModel.files.get(0).toMoveOrCopy.createdAt));
            sameFileTime.setText(DateUtils.formatDayTimeSmart(copyModel.files.get(0).exist.createdAt));

             moveFileIcon.setBackgroundResource(FileTools.getFileIcon(copyModel.files.get(0).toMoveOrCopy.name));
             sameFileIcon.setBackgroundResource(FileTools.getFileIcon(copyModel.files.get(0).exist.name));
              titleText.setText(R.string.copy_same_files);

              // Size rows are made visible only for files; in the folder branch they keep whatever
              // visibility the layout declares.
              moveFileLength.setVisibility(View.VISIBLE);
              sameFileLength.setVisibility(View.VISIBLE);
              // Both lengths pass through a string and StringUtils.toLong before formatSize, so
              // formatSize always receives a long whatever the field type is.
              String existSize = String.valueOf(copyModel.files.get(0).exist.length);
              String moveSize = String.valueOf(copyModel.files.get(0).toMoveOrCopy.length);
            moveFileLength.setText(formatSize(StringUtils.toLong(moveSize)));
            sameFileLength.setText(formatSize(StringUtils.toLong(existSize)));
        }


        // The count leaves out the item on screen: with 4 clashing folders the choose row shows
        // "3". The folder list wins again here, so clashing files are not counted when any folder
        // clashes. With a single item, or with empty or null lists, the row is hidden.
        if (copyModel.folders!=null&&copyModel.folders.size()>1){
            chooseLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(copyModel.folders.size()-1));
        }else if (copyModel.files!=null&&copyModel.files.size()>1){
            chooseLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(copyModel.files.size()-1));
        }else {
            chooseLayout.setVisibility(View.GONE);
        }

    }



    public void setDialogClickListener(dialogClickListner dialogListener){
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        // Each button maps to one listener method; the dialog stays open after every tap.
        switch (v.getId()) {
            case R.id.replace:
                if (dialogListener != null) {
                    dialogListener.onReplace(v);
                }

                break;
            case R.id.persist:
                if (dialogListener != null) {
                    dialogListener.onPersist(v);
                }

                break;
            case R.id.cancell:
                if (dialogListener != null) {
                    dialogListener.onCancel(v);
                }
                break;


        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Turns a byte count into a binary-unit string with one decimal: 512 gives "512B", 1536 gives
     * 1536/1024 = "1.5K", and 5,242,880 gives "5.0M". Negative input returns "0B". String.format
     * uses the default locale, so the decimal mark may be a comma.
     */
    private String formatSize (long size) {
        String suffix = "";

        if (size < 0) {
            return "0B";
        }

        if ( size < 1024 ) {
            suffix = String.format("%dB",size);
        }
        else if ( size >= 1024 && size < 1024 * 1024 ) {
            double num = size / 1024.0;
            suffix = String.format("%.1fK",num);
        }
        else if ( size >= 1024 * 1024 && size < 1024 * 1024 * 1024 ) {
            double num = size / (1024 * 1024.0);
            suffix = String.format("%.1fM",num);
        }
        else if ( size >= 1024 * 1024 * 1024 ) {
            double num = size / (1024 * 1024 * 1024.0);
            suffix = String.format("%.1fG",num);
        }
        return suffix;
    }



}
