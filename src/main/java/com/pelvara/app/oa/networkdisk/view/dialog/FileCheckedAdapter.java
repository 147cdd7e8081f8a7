/*
 * Backs a list of CommonFileModel rows, each showing an icon, name, creation time, size, a source
 * label and a selection toggle. The constructor copies the given list into the adapter's own
 * display list and also marks every entry as selected, so the list starts fully selected. A
 * touch-down on a row's checkbox image flips its selected look, updates the selection list and
 * reports the file to the listener. The source label is picked by the model's runtime type.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import java.util.ArrayList;
import java.util.List;

public class FileCheckedAdapter extends BaseAdapter {

    public interface OnFileCheckedChangeListener{
        void onFileChecked(CommonFileModel file,boolean isSelect);
    }
    /**
     * This is the adapter's own copy, so later changes to the caller's list do not appear here.
     */
    protected List<CommonFileModel> mObjectList;
    /**
     * Membership uses contains and remove, so selection relies on CommonFileModel equality; remove
     * drops only the first equal entry.
     */
    protected List<CommonFileModel> mMyFilesSelected;
    protected Context mContext;

    private OnFileCheckedChangeListener mOnFileCheckedChangeListener;

    /**
     * objectList is iterated directly, so it must not be null; the listener is called on every
     * toggle, so it must not be null either.
     */
    public FileCheckedAdapter(Context context,List<CommonFileModel> objectList,OnFileCheckedChangeListener listener) {
        this.mContext = context;
        this.mOnFileCheckedChangeListener = listener;
        mObjectList = new ArrayList<CommonFileModel>();
        mMyFilesSelected = new ArrayList<>();
        for (CommonFileModel file:objectList){
            mObjectList.add(file);
            mMyFilesSelected.add(file);
        }
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public Object getItem(int i) {
        return mObjectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Rows are recycled; a fresh ViewHolder is built only when the ListView supplies no old
        // view.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.disk_choose_cell, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.folderName = (TextView) view.findViewById(R.id.folder_name);
            holder.createTime = (TextView) view.findViewById(R.id.folder_createtime);
            holder.sizeText = (TextView) view.findViewById(R.id.folder_size);
            holder.fromText= (TextView) view.findViewById(R.id.from);
            holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        }

        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final CommonFileModel file = mObjectList.get(i);
        viewHolder.icon.setImageResource(FileTools.getFileIcon(file.name));
        viewHolder.folderName.setText(file.name);
        viewHolder.createTime.setText(DateUtils.formatDateTimeNoPad(file.createdAt));
        viewHolder.sizeText.setVisibility(View.VISIBLE);
        viewHolder.fromText.setVisibility(View.VISIBLE);
        viewHolder.sizeText.setText(FileTools.formatFileSize(Long.valueOf(file.length)));
            viewHolder.checkBox.setFocusable(false);
            viewHolder.checkBox.setFocusableInTouchMode(false);
            // The selected state is recomputed on every bind, because a recycled row still shows
            // the previous file's state.
            viewHolder.checkBox.setSelected(mMyFilesSelected.contains(file));
            // A new touch listener is set on each bind, replacing the one tied to whatever file
            // the recycled row showed before.
            viewHolder.checkBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN toggles the state, and returning true consumes every event
                    // of the gesture on this image.
                    if (event.getAction() == MotionEvent.ACTION_DOWN ) {//判断是否是按下按钮
                        viewHolder.checkBox.setSelected(!mMyFilesSelected.contains(file));
                        boolean isSelect;
                        if (mMyFilesSelected.contains(file)) {
                            mMyFilesSelected.remove(file);
                           isSelect = true;
                        } else {
                            mMyFilesSelected.add(file);
                            isSelect = false;
                        }

                        mOnFileCheckedChangeListener.onFileChecked(file,isSelect);
                        }

                                        return true;
                }
            });


        // NetDiskFileModel rows name their creator through the file_from_prefix format, or show a
        // fixed system label when creator info is null. LocalFileWrapper rows and every other type
        // get fixed labels.
        if (file instanceof NetDiskFileModel){
            NetDiskFileModel netDiskFileModel = (NetDiskFileModel) file;
            if(netDiskFileModel.creatorIdInfo == null){
                viewHolder.fromText.setText("来自系统");
            }else{
                viewHolder.fromText.setText(String.format(mContext.getString(R.string.file_from_prefix), netDiskFileModel.creatorIdInfo.fullname));
            }
        }else if (file instanceof LocalFileWrapper){
            viewHolder.fromText.setText("来自本地文档");
        }else {
            viewHolder.fromText.setText("来自最近文档");
        }
        return view;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView folderName;
        public TextView createTime;
        public TextView sizeText;
        public TextView fromText;


        public ImageView checkBox;

    }

}
